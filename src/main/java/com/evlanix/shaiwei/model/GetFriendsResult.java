package com.evlanix.shaiwei.model;

import java.util.List;

/**
 * user/friends/list: my friends and the phone numbers of those who asked to be my friends.
 */
public class GetFriendsResult {
	private List<Friend> friends;
	private List<String> requests;
	public List<Friend> getFriends() {
		return friends;
	}
	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}
	public List<String> getRequests() {
		return requests;
	}
	public void setRequests(List<String> requests) {
		this.requests = requests;
	}
}
