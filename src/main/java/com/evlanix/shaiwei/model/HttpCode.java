/*
 * Groups two named integer code constants, 4001 and 4002.
 */
package com.evlanix.shaiwei.model;

public class HttpCode {
	public static final int CODE_DATA_NOT_EXISTED = 4001;
	public static final int CODE_CATE_NOT_FOUND = 4002;

}
