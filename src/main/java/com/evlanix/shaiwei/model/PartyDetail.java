package com.evlanix.shaiwei.model;

import java.util.List;

/**
 * party/browser/get_party_detail: the party with its candidate cates and times and everyone
 * invited; the party's own fields are Party's.
 */
public class PartyDetail extends Party {

	private List<Cate> opt_cates;
	private List<String> opt_times;
	private List<PartyAttender> attenders;

	public List<Cate> getOpt_cates() {
		return opt_cates;
	}
	public void setOpt_cates(List<Cate> opt_cates) {
		this.opt_cates = opt_cates;
	}
	/** "yyyy-MM-dd HH:mm:ss"; prefer_time_index counts in this list */
	public List<String> getOpt_times() {
		return opt_times;
	}
	public void setOpt_times(List<String> opt_times) {
		this.opt_times = opt_times;
	}
	public List<PartyAttender> getAttenders() {
		return attenders;
	}
	public void setAttenders(List<PartyAttender> attenders) {
		this.attenders = attenders;
	}

	/**
	 * One invited friend: status 0 waiting, 1 refused, 2 joined (PartyConstant); prefer_cate is
	 * the id of the cate chosen on joining.
	 */
	public static class PartyAttender {
		private int user_id;
		private int status;
		private int prefer_cate;
		private int prefer_time_index;
		public int getUser_id() {
			return user_id;
		}
		public void setUser_id(int user_id) {
			this.user_id = user_id;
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
	}
}
