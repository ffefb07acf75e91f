package com.evlanix.shaiwei.model;

/**
 * The logged-in user as user/account/get_self_info returns it: id 0 means no one is logged in,
 * login_name is the phone number and city_id -1 means no city.
 */
public class UserInfo {
	private int id;
	private String login_name;
	private int city_id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLogin_name() {
		return login_name;
	}
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
}
