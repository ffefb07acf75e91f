package com.evlanix.shaiwei.model;

/**
 * DATE_WAIT equals the int default 0, so an unset int holding these values reads as waiting.
 */
public class PartyConstant {

	// 用户参与状态常量
	public static final int DATE_WAIT = 0;// 用户还没答复是否参加
	public static final int DATE_REFUSED = 1;// 用户拒绝参与
	public static final int DATE_JOINED = 2;// 用户已经参与

	// 新建邀约的常量
	public static final int CREATE_NEW_DATE_ID = -1;// 传递一个负数代表新建邀约

}
