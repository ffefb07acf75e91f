/*
 * Holds one record's fields as plain getters and setters and adds three behaviours over them.
 * generateCateAuthorString builds a display line from a date and who found or collected the
 * record, looking users up through GlobalDataManager and taking localised strings from the app
 * context. filter tests the record against an optional keyword, city and category. equals and
 * hashCode compare records by id alone, so two instances with the same id are interchangeable in
 * sets and maps.
 */
package com.evlanix.shaiwei.model;

import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.DateUtil;
import com.evlanix.shaiwei.utils.Util;

public class Cate {

	private int id;

	private String name;

	private String address;

	private int city_id;

	private int category;

	private String rec_time;
	
	private int finder_id;

	private double latitude;

	private double longitude;

	private int ref_count;

	private String remark;
	
	private int rate;
	
	private int sum_rate;

	private String collect_time;
	
	private int user_id;
	
	private String rate_user_id;

	private String collected;
	
	/**
	 * Shortened through DateUtil.long2Short when no friend matches user_id or when the finder is
	 * the current user.
	 */
	private String my_collect_time;
	
	/**
	 * Used as the date when the finder is also favorite_userid.
	 */
	private String min_collect_time;
	
	/**
	 * Looked up as a friend and compared against finder_id to choose the wording in
	 * generateCateAuthorString.
	 */
	private int favorite_userid;
	
	private int favorited;

    private int photo_id;

    private int thumb_id;

    private int video_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getRec_time() {
        return rec_time;
    }

    public void setRec_time(String rec_time) {
        this.rec_time = rec_time;
    }

    public int getFinder_id() {
        return finder_id;
    }

    public void setFinder_id(int finder_id) {
        this.finder_id = finder_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRef_count() {
        return ref_count;
    }

    public void setRef_count(int ref_count) {
        this.ref_count = ref_count;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getCollect_time() {
		return collect_time;
	}

	public void setCollect_time(String collect_time) {
		this.collect_time = collect_time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getRate_user_id() {
		return rate_user_id;
	}
	
	public void setRate_user_id(String rate_user_id) {
		this.rate_user_id = rate_user_id;
	}

	public String getCollected() {
		return collected;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public int getSum_rate() {
		return sum_rate;
	}

	public void setSum_rate(int sum_rate) {
		this.sum_rate = sum_rate;
	}

	public String getMin_collect_time() {
		return min_collect_time;
	}

	public void setMin_collect_time(String min_collect_time) {
		this.min_collect_time = min_collect_time;
	}

	public String getMy_collect_time() {
		return my_collect_time;
	}

	public void setMy_collect_time(String my_collect_time) {
		this.my_collect_time = my_collect_time;
	}

	public int getFavorited() {
		return favorited;
	}

	public void setFavorited(int favorited) {
		this.favorited = favorited;
	}

	public int getFavorite_userid() {
		return favorite_userid;
	}

	public void setFavorite_userid(int favorite_userid) {
		this.favorite_userid = favorite_userid;
	}

	public int getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(int photo_id) {
		this.photo_id = photo_id;
	}

	public int getThumb_id() {
		return thumb_id;
	}

	public void setThumb_id(int thumb_id) {
		this.thumb_id = thumb_id;
	}

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}
	
	/**
	 * Picks the text by a fixed order of checks. If no friend matches user_id, the result is only
	 * the short my_collect_time with no label. Otherwise, the finder being the current user wins
	 * first, then whether favorite_userid is a friend, then whether the finder equals
	 * favorite_userid. Example: finder 7 equals favorite_userid 7, and 7 is a friend, giving
	 * "<short min_collect_time> <friend name> <discover string>".
	 */
	public String generateCateAuthorString() {
        int finderID = this.getFinder_id();
        int user_id = this.getUser_id();
        int favorite_userid = this.getFavorite_userid();
        String cateAuthorString = "";
        String dateString = "";
        Friend friend = GlobalDataManager.getFriendByID(user_id);
        if (friend == null) {
		    cateAuthorString = DateUtil.long2Short(this.getMy_collect_time());
        } else {
            // The name always comes from the user_id friend, even in branches that test
            // favorite_userid.
            String friendName = friend.getComment_name();
            if (GlobalDataManager.isMe(finderID)){
                dateString = DateUtil.long2Short(this.getMy_collect_time());
                cateAuthorString = ContextUtil.getAppContext().getString(R.string.me)+" "+ContextUtil.getAppContext().getString(R.string.discover);
            } else
            if (GlobalDataManager.getFriendByID(favorite_userid) != null) {
                if (finderID == favorite_userid){
                    dateString = DateUtil.long2Short(this.getMin_collect_time());
                    cateAuthorString = friendName+" "+ContextUtil.getAppContext().getString(R.string.discover);
                } else {
                    dateString = DateUtil.long2Short(this.getCollect_time());
                    cateAuthorString = friendName+" "+ContextUtil.getAppContext().getString(R.string.collect);
                }
            } else
            if (favorite_userid == finderID){
                dateString = DateUtil.long2Short(this.getMin_collect_time());
                cateAuthorString = friendName+ContextUtil.getAppContext().getString(R.string.str_friend_s_friend)+" "+ContextUtil.getAppContext().getString(R.string.discover);
            } else {
                dateString = DateUtil.long2Short(this.getCollect_time());
                cateAuthorString = friendName+ContextUtil.getAppContext().getString(R.string.str_friend_s_friend)+" "+ContextUtil.getAppContext().getString(R.string.collect);
            }

            // Only the friend branch joins a date and a label; the null-friend branch returns the
            // bare date.
            cateAuthorString = dateString + " " + cateAuthorString;
        }

       return cateAuthorString;
	}
	
	/**
	 * Conditions are positional: keyword, city id, category id. Missing trailing entries are not
	 * checked, and null or no arguments match everything. Example: filter("noodle", "0", "2")
	 * requires the name to contain "noodle" and the category to be 2, ignoring the city.
	 */
	public boolean filter(String...condition) {
	    if ((condition == null) || (condition.length == 0)) return true;

	    boolean match = true;
	    if(condition.length > 0) {
	       String keyword = condition[0];
	       // A null or empty keyword puts no constraint on the name; the match is a case-sensitive
	       // substring test.
	       if(!Util.isNullOrEmpty(keyword)) {
	           match &= this.getName().contains(keyword);
	       }
	    }
	    if(condition.length > 1) {
	       // Integer.parseInt throws NumberFormatException for a non-numeric or null entry; an id
	       // of zero or less means any city.
	       int cityId = Integer.parseInt(condition[1]);
	       if(cityId > 0) {
	           match &= (this.getCity_id() == cityId);
	       }
	    }
	    if(condition.length > 2) {
	       // As with the city, a category of zero or less means any category.
	       int cateType = Integer.parseInt(condition[2]);
	       if(cateType > 0) {
	           match &= (this.getCategory() == cateType);
	       }
	    }
	    return match;
	}
	
	@Override
	public boolean equals(Object o){
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof Cate))
			return false;
		Cate other = (Cate) o;
		return other.getId() == getId();
	}

	@Override
	public int hashCode() {
		// Returns the id itself, so equal records, which share an id, share a hash code.
		return getId();
	}

}
