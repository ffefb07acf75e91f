/*
 * Keeps one shared instance, theOne, holding the current collector list; the getter returns null
 * until a list is set, and the setter stores the given reference.
 */
package com.evlanix.shaiwei.model;

import java.util.List;

public class CateDataManager {

	public static final CateDataManager theOne = new CateDataManager();

	List<Collector> mCurrentCollectors = null;

	public List<Collector> getCurrentCollectors() {
		return mCurrentCollectors;
	}

	public void setCurrentCollectors(List<Collector> currentCollectors) {
		this.mCurrentCollectors = currentCollectors;
	}

}
