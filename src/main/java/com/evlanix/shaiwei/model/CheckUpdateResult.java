/*
 * Holds two integer version fields and one String field, category_versoin, each exposed through a
 * plain getter and setter with no checks; the ints default to 0 and the String to null until set.
 */
package com.evlanix.shaiwei.model;

public class CheckUpdateResult {
private int latest_version;
private int required_version;
private String category_versoin;
public int getLatest_version() {
	return latest_version;
}
public void setLatest_version(int latest_version) {
	this.latest_version = latest_version;
}
public int getRequired_version() {
	return required_version;
}
public void setRequired_version(int required_version) {
	this.required_version = required_version;
}
public String getCategory_versoin() {
	return category_versoin;
}
public void setCategory_versoin(String category_versoin) {
	this.category_versoin = category_versoin;
}

}
