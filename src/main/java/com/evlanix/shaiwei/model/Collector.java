/*
 * Holds one collector record: a concerned user id plus a phone number, comment name and collect
 * time, all set and read through plain getters and setters with no checks.
 */
package com.evlanix.shaiwei.model;

//收藏者数据模型
public class Collector {
private int concerned_id;//关注用户id
private String phone_number;
private String comment_name;
/**
 * Kept as a String, so no date parsing or format check happens here.
 */
private String collect_time;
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
public String getCollect_time() {
	return collect_time;
}
public void setCollect_time(String collect_time) {
	this.collect_time = collect_time;
}


}
