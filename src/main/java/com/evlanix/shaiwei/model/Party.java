/*
 * Holds one party's state as seven integers: ids for the party and its sponsor, a status code,
 * preferred cate and time index, and joined and inviting counts. Each has a plain getter and
 * setter with no checks. Two empty subclasses, DealtPartyDivider and WaitingPartyDivider, extend
 * it without adding members.
 */
package com.evlanix.shaiwei.model;

public class Party {
	

	 private int party_id;
	 private int status;
	 private int prefer_cate;
	 private int prefer_time_index;
	 private int sponsor_id;
	 private int joined_count ;
	 private int inviting_count ;
	public int getParty_id() {
		return party_id;
	}
	public void setParty_id(int party_id) {
		this.party_id = party_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getPrefer_cate() {
		return prefer_cate;
	}
	public void setPrefer_cate(int prefer_cate) {
		this.prefer_cate = prefer_cate;
	}
	public int getPrefer_time_index() {
		return prefer_time_index;
	}
	public void setPrefer_time_index(int prefer_time_index) {
		this.prefer_time_index = prefer_time_index;
	}
	public int getSponsor_id() {
		return sponsor_id;
	}
	public void setSponsor_id(int sponsor_id) {
		this.sponsor_id = sponsor_id;
	}
	public int getJoined_count() {
		return joined_count;
	}
	public void setJoined_count(int joined_count) {
		this.joined_count = joined_count;
	}
	public int getInviting_count() {
		return inviting_count;
	}
	public void setInviting_count(int inviting_count) {
		this.inviting_count = inviting_count;
	}
	
	
	}
