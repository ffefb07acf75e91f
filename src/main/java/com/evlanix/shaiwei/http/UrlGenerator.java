/*
 * Builds the request URLs for the backend's HTTP endpoints and returns them as plain strings, with
 * one static method per operation and no mutable state. Each method adds a fixed path to HOST.
 * When the endpoint takes arguments, the method adds them as query parameters through Android's
 * Uri.Builder, which percent-encodes both keys and values. Endpoints without arguments are built
 * by plain concatenation. Callers get back the finished URL and perform the request themselves, so
 * nothing here touches the network. Lists and maps are flattened either into semicolon-joined
 * values or into indexed keys, as described at those methods.
 */
package com.evlanix.shaiwei.http;

import android.net.Uri;

import com.evlanix.shaiwei.utils.Util;

import java.util.List;
import java.util.Map;

public class UrlGenerator {
	/** the backend's host[:port], from the system property shaiwei.backend */
	public static final String HOST_NAME = System.getProperty("shaiwei.backend", "www.diner.example");
	/**
	 * HOST is computed once, during class initialization, so setting shaiwei.backend after this
	 * class loads changes no URL. The trailing slash lets every method append a path that has no
	 * leading slash.
	 */
	private static final String HOST = "http://" + HOST_NAME + "/";
	
	/**
	 * channelId is a long written with Long.toString, so values beyond the int range keep all
	 * their digits. userId and deviceType are sent as the decimal ints they are.
	 */
	public static String bindPushAccount(int userId, long channelId, int deviceType) {
		String url = HOST + "pushmessage/account/bind";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("user_id", Integer.toString(userId))
				.appendQueryParameter("channel_id", Long.toString(channelId))
				.appendQueryParameter("device_type", Integer.toString(deviceType))
				.build().toString();
	}

	public static String checkUpdate() {
		// The query string is part of the literal, so this result never passes through Uri.Builder
		// and gets no encoding step.
		return HOST + "client/info/version?device=1";
	}

	public static String getUpdateUrl() {
		return HOST + "download/android/client.apk";
	}

	public static String submitSuggestion(String content) {
		String url = HOST + "contactus/suggestion/submit";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("content", content)
				.build().toString();
	}

	public static String getSelfInfo() {
		return HOST + "user/account/get_self_info";
	}

	public static String login(String phoneNum, String psd) {
		// keep_login is computed as 60*60*24*90 = 7,776,000, which is 90 days in seconds and fits
		// an int without overflow. The phone number is sent as login_name.
		String url = HOST + "user/account/auth";
		// keep login 3 month
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("keep_login", Integer.toString(60*60*24*90))
				.appendQueryParameter("login_name", phoneNum)
				.appendQueryParameter("password", psd)
				.build().toString();
	}

	public static String register(String psd, String checkCode) {
		// Unlike login, this URL carries no phone number. It carries only the password, the SMS
		// code and the same keep_login value of 7,776,000.
		String url = HOST + "user/account/submit_register";
		// keep login 3 month
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("keep_login", Integer.toString(60*60*24*90))
				.appendQueryParameter("password", psd)
				.appendQueryParameter("sms_auth_code", checkCode)
				.build().toString();
	}

	public static String resetPsd(String psd, String checkCode) {
		String url = HOST + "user/account/reset_password_by_sms";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("password", psd)
				.appendQueryParameter("sms_auth_code", checkCode)
				.build().toString();
	}

	public static String changePsd(String oldPsd, String newPsd) {
		String url = HOST + "user/account/resetpwd";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("old_password", oldPsd)
				.appendQueryParameter("password", newPsd)
				.build().toString();
	}

	public static String getCheckCodeForRegister(String phoneNum) {
		// This method and getCheckCodeForPassword build the same path and the same phone
		// parameter. Only sms_auth_type differs: Registration here, and Login in the password
		// variant.
		String url = HOST + "smsauth/codesend";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("sms_phone_number", phoneNum)
				.appendQueryParameter("sms_auth_type", "Registration")
				.build().toString();
	}

	public static String getCheckCodeForPassword(String phoneNum) {
		String url = HOST + "smsauth/codesend";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("sms_phone_number", phoneNum)
				.appendQueryParameter("sms_auth_type", "Login")
				.build().toString();
	}

	public static String getFriends() {
		return HOST + "user/friends/list";
	}

	public static String deleteFriend(String phoneNumber) {
		// The number goes into phones as given. The ';' cleanup that the concern methods apply to
		// names is not applied here.
		String url = HOST + "user/friends/unconcern";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("phones", phoneNumber)
				.build().toString();
	}

	public static String concernFriends(Map<String, String> values) {
		// Map keys are sent as phones and values as names. Both strings grow in one pass over
		// entrySet, so the nth phone and the nth name always come from the same entry, and their
		// order follows the map's iteration order.
		StringBuffer phoneString = new StringBuffer();
		StringBuffer nameString = new StringBuffer();
		for(Map.Entry<String, String> m : values.entrySet()) {
			// Only the first entry is written without a leading ';'. For example, entries 111→Ann
			// and then 222→Bo;b give phones=111;222 and names=Ann;Bo b.
			if (phoneString.length() > 0) {
				phoneString.append(';').append(m.getKey());
				// A ';' inside a name becomes a space, so one name cannot split into two fields
				// and shift the pairing with phones. A null name throws NullPointerException at
				// replaceAll.
				nameString.append(';').append(m.getValue().replaceAll(";", " "));
			} else {
				phoneString.append(m.getKey());
				nameString.append(m.getValue().replaceAll(";", " "));
			}
		}
		// With an empty map, both phones and names are still added, each as an empty string.
		String url = HOST + "user/friends/concern";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("phones", phoneString.toString())
				.appendQueryParameter("names", nameString.toString())
				.build().toString();
	}

	public static String agreeFriendRequest(String phoneNumber, String name) {
		// This reuses the concern endpoint of concernFriends with a single phone/name pair and the
		// same ';'-to-space replacement. A null name throws here too.
		String url = HOST + "user/friends/concern";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("phones", phoneNumber)
				.appendQueryParameter("names", name.replaceAll(";", " "))
				.build().toString();
	}

	public static String ignoreFriendRequest(String phoneNumber) {
		String url = HOST + "user/friends/ignore_requests";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("phones", phoneNumber)
				.build().toString();
	}

	public static String getCateList() {
		String url = HOST + "cate/browser/search";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("incr_friend", "1")
				.build().toString();
	}

	public static String getCateDetailByID(int id) {
		String url = HOST + "cate/browser/get_cate_by_id";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(id))
				.build().toString();
	}

	public static String collectCate(int id) {
		String url = HOST + "cate/editor/addfavorite";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(id))
				.build().toString();
	}

	public static String deleteCate(int id) {
		String url = HOST + "cate/editor/delcate";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(id))
				.build().toString();
	}

	public static String getCateCollectors(int id) {
		String url = HOST + "cate/browser/get_collectors_by_cate_id";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(id))
				.build().toString();
	}

	public static String getCatePhotos(int id) {
		String url = HOST + "cate/browser/get_photos_by_cate_id";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(id))
				.build().toString();
	}

	public static String getCateVideos(int id) {
		String url = HOST + "cate/browser/get_videos_by_cate_id";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(id))
				.build().toString();
	}

	public static String getCateRemarks(int id) {
		String url = HOST + "cate/browser/get_remarks_by_cate_id";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(id))
				.build().toString();
	}

	public static String getCommentCate(int cateId, String remark, int rate) {
		// The remark text goes out as desc, and the rating is sent as given, with no range check
		// in this method.
		String url = HOST + "cate/editor/remark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(cateId))
				.appendQueryParameter("desc", remark)
				.appendQueryParameter("rate", Integer.toString(rate))
				.build().toString();
	}

	public static String deleteCateComment(int remarkId) {
		String url = HOST + "cate/editor/del_remark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("remark_id", Integer.toString(remarkId))
				.build().toString();
	}

	public static String deleteCateSubComment(int subRemarkId) {
		String url = HOST + "cate/editor/del_sub_remark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("sub_remark_id", Integer.toString(subRemarkId))
				.build().toString();
	}

	public static String replyCateComment(int remarkId, int toUserId, String comment) {
		// The reply text passes through Util.nullToDefault before it is added as desc. The cate
		// variant uses the keys parent_remark_id and replied_user_id.
		String url = HOST + "cate/editor/sub_remark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("parent_remark_id", Integer.toString(remarkId))
				.appendQueryParameter("replied_user_id", Integer.toString(toUserId))
				.appendQueryParameter("desc", Util.nullToDefault(comment))
				.build().toString();
	}

	/**
	 * update (or add) cate info
	 */
	public static String updateCate(int cateId, String cateName, int cityId, int type, String remark, String addr, double latitude, double longitude) {
		// A cateId of exactly 0 selects the add endpoint and leaves cate_id out. Any other value,
		// negative ones included, selects update and sends cate_id. For example, 0 gives
		// cate/editor/add?name=..., while 7 gives cate/editor/update?cate_id=7&name=....
		boolean isAdd = false;
		if (0 == cateId) {
			// add cate
			isAdd = true;
		}
		String url = HOST;
		
		if (isAdd) {
			url += "cate/editor/add";
		} else {
			url += "cate/editor/update";
		}
		
		Uri.Builder builder = Uri.parse(url).buildUpon();
		
		if (!isAdd) {
			builder.appendQueryParameter("cate_id", Integer.toString(cateId));
		}
		
		// The remaining fields are added in the same order in both cases. Coordinates use
		// Double.toString, so 31.5 is sent as 31.5, while a magnitude below 0.001 such as 0.0001
		// is sent as 1.0E-4.
		builder
		.appendQueryParameter("name", cateName)
		.appendQueryParameter("address", addr)
		.appendQueryParameter("city_id", Integer.toString(cityId))
		.appendQueryParameter("category", Integer.toString(type))
		.appendQueryParameter("remark", remark)
		.appendQueryParameter("latitude", Double.toString(latitude))
		.appendQueryParameter("longitude", Double.toString(longitude));
		
		return builder.build().toString();
	}
	
	public static String deleteCatePhoto(int cateId, int photoId) {
		// A deletion sends both the cate id and the media id. deleteCateVideo follows the same
		// pattern with video_id.
		String url = HOST + "cate/editor/del_photo";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(cateId))
				.appendQueryParameter("photo_id", Integer.toString(photoId))
				.build()
				.toString();
	}
	
	public static String deleteCateVideo(int cateId, int videoId) {
		String url = HOST + "cate/editor/del_video";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("cate_id", Integer.toString(cateId))
				.appendQueryParameter("video_id", Integer.toString(videoId))
				.build()
				.toString();
	}
	
	public static String addCatePhoto() {
		// Both upload URLs are bare paths with no parameters added here.
		return HOST + "cate/editor/add_photo";
	}
	
	public static String addCateVideo() {
		return HOST + "cate/editor/add_video";
	}

	/**
	 * get party list
	 */
	public static String getPartyList(int offset, int count) {
		// offset and count are sent unchanged for paging, with no check that either is
		// non-negative.
		String url = HOST + "party/browser/get_parties";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("offset", Integer.toString(offset))
				.appendQueryParameter("count", Integer.toString(count))
				.build().toString();
	}

	public static String getPartyDetail(int partyId) {
		String url = HOST + "party/browser/get_party_detail";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("party_id", Integer.toString(partyId))
				.build().toString();
	}

	public static String getPartyRemarks(int partyId) {
		String url = HOST + "party/browser/getremarksbypartyid";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("party_id", Integer.toString(partyId))
				.build().toString();
	}

	public static String getCommentParty(int partyId, String remark) {
		String url = HOST + "party/editor/remark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("party_id", Integer.toString(partyId))
				.appendQueryParameter("desc", remark)
				.build().toString();
	}

	public static String deletePartyComment(int remarkId) {
		String url = HOST + "party/editor/delremark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("remark_id", Integer.toString(remarkId))
				.build().toString();
	}

	public static String deletePartySubComment(int subRemarkId) {
		// The sub remark id goes out under remark_id, the same key deletePartyComment uses, so
		// only the path tells the two requests apart.
		String url = HOST + "party/editor/delsubremark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("remark_id", Integer.toString(subRemarkId))
				.build().toString();
	}

	public static String replyPartyComment(int remarkId, int repliedUserId, String content) {
		// This mirrors replyCateComment on the party path, with the same keys, and it also passes
		// content through Util.nullToDefault.
		String url = HOST + "party/editor/subremark";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("parent_remark_id", Integer.toString(remarkId))
				.appendQueryParameter("replied_user_id", Integer.toString(repliedUserId))
				.appendQueryParameter("desc", Util.nullToDefault(content))
				.build().toString();
	}

	/**
	 * add or update party info
	 * @param partyId, id of party, 0 for sponsor a new party
	 * @param opt_cate_ids , candidate cate ids
	 * @param opt_times , candidate times
	 * @param attenderIds, selected friend ids
	 */
	public static String updatePartyInfo(int partyId, List<Integer> opt_cate_ids, List<Integer> attenderIds, List<String> opt_times) {
		// A partyId above 0 adds id, per the doc's note that 0 sponsors a new party. Zero or a
		// negative value sends no id, and both cases use the same update path.
		String url = HOST + "party/editor/update";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (partyId > 0) {
			builder.appendQueryParameter("id", Integer.toString(partyId));
		}
		
		// Each list becomes indexed keys. For example, opt_cate_ids [4, 9] yields
		// opt_cate_ids[0]=4 and opt_cate_ids[1]=9, and the builder encodes the brackets as %5B and
		// %5D. The loop bound comes from Util.getCollectSize, and elements are read with get(i).
		for (int i = 0; i < Util.getCollectSize(opt_cate_ids); ++i) {
			String indexString = String.format("opt_cate_ids[%d]", i);
			// A null element in an Integer list throws NullPointerException at intValue, so every
			// element must be non-null.
			builder.appendQueryParameter(indexString, Integer.toString(opt_cate_ids.get(i).intValue()));
		}
		
		// Attender ids follow the same indexed pattern under attender_ids[i], numbered from 0
		// independently of the cate ids.
		for (int i = 0; i < Util.getCollectSize(attenderIds); ++i) {
			String indexString = String.format("attender_ids[%d]", i);
			builder.appendQueryParameter(indexString, Integer.toString(attenderIds.get(i).intValue()));
		}
		
		for (int i = 0; i < Util.getCollectSize(opt_times); ++i) {
			String indexString = String.format("opt_times[%d]", i);
			// Times are added as strings without conversion, each under its own opt_times[i] key,
			// in list order.
			builder.appendQueryParameter(indexString, opt_times.get(i));
		}
		return builder.build().toString();
	}

	public static String deleteParty(int partyId) {
		String url = HOST + "party/editor/del";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("party_id", Integer.toString(partyId))
				.build().toString();
	}

	public static String joinParty(int partyId, int preferCateId, int preferTimeId) {
		String url = HOST + "party/editor/join";
		// The third argument is sent under the key prefer_time_index.
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("party_id", Integer.toString(partyId))
				.appendQueryParameter("prefer_cate_id", Integer.toString(preferCateId))
				.appendQueryParameter("prefer_time_index", Integer.toString(preferTimeId))
				.build().toString();
	}

	public static String refuseParty(int partyId) {
		// Refusing sends only party_id to the deny path, like deleteParty does on the del path.
		String url = HOST + "party/editor/deny";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("party_id", Integer.toString(partyId))
				.build().toString();
	}

	public static String getPhotoUrl(int photoId) {
		// Media URLs point at browser endpoints keyed by the numeric id. The photo and video ids
		// are sent as photo_id and video_id.
		String url = HOST + "cate/browser/get_photo";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("photo_id", Integer.toString(photoId))
				.build().toString();
	}
	
	public static String getVideoUrl(int videoId) {
		String url = HOST + "cate/browser/get_video";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("video_id", Integer.toString(videoId))
				.build().toString();
	}

	public static String getVideoThumbUrl(int videoId) {
		// The thumbnail URL is keyed by the video id itself, not by a separate thumbnail id.
		String url = HOST + "cate/browser/get_thumb";
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("video_id", Integer.toString(videoId))
				.build().toString();
	}
}
