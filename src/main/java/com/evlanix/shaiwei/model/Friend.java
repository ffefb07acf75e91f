/*
 * Holds one friend record with the same four kinds of data as Collector minus collect time plus a
 * user_id, all set and read through plain getters and setters with no checks or derived values.
 */
package com.evlanix.shaiwei.model;

//好友数据模型
public class Friend {
private String phone_number;
private String comment_name;
private int concerned_id;
private int user_id;
public int getUser_id() {
	return user_id;
}
public void setUser_id(int user_id) {
	this.user_id = user_id;
}
public int getConcerned_id() {
	return concerned_id;
}
public void setConcerned_id(int concerned_id) {
	this.concerned_id = concerned_id;
}
public String getPhone_number() {
	return phone_number;
}
public void setPhone_number(String phone_number) {
	this.phone_number = phone_number;
}

public String getComment_name() {
	return comment_name;
}
public void setComment_name(String comment_name) {
	this.comment_name = comment_name;
}


}
