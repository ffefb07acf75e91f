/*
 * Holds the logged-in user, their friends, pending friend-request phone numbers and the cate list
 * in static fields that the whole app shares. The setters clear and refill the existing lists in
 * place, so a list taken from a getter stays the same live object and sees later updates, and
 * changes made through it alter the shared state. Lookups scan each list in order and return the
 * first match or null. The derived cate views build new lists, filtered by favorited count or
 * owner, or sorted by sum_rate from highest to lowest.
 */
package com.evlanix.shaiwei;

import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalDataManager {
	
	private static UserInfo userInfo ;
	private static ArrayList<Friend> myFriends = new ArrayList<Friend>();
	private static ArrayList<String> friendRequests = new ArrayList<String>();
	private static ArrayList<Cate> cateList = new ArrayList<Cate>();
	
	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo usrInfo) {
		GlobalDataManager.userInfo = usrInfo;
	}
	
	public static boolean isLogined(){
		// A user counts as logged in only when one is set and its id is positive, so an id of 0
		// reads as logged out.
		return (getUserInfo()!=null && getUserInfo().getId()>0);
	}

	public static boolean isMe(int userId){
		return (userInfo != null && userInfo.getId() == userId);
	}

	public static List<Friend> getFriends() {
		return myFriends;
	}

	public static void setFriends(List<Friend> friends) {
		myFriends.clear();
		if(friends!=null) { 
			for (Friend friend : friends) {
				// Entries whose concerned_id is the current user's id are dropped, so the user
				// never appears as their own friend; with no user set, isMe is false and nothing
				// is filtered, so setUserInfo should come first.
				if(!isMe(friend.getConcerned_id())) myFriends.add(friend);
			}
			
		}
	}
	
	public static void deleteFriend(String phoneNumber) {
		if(myFriends!=null) { 
			for (Friend friend : myFriends) {
				if(friend.getPhone_number().contentEquals(phoneNumber))
				{
					// Returning right after the remove ends the for-each before its iterator
					// advances again, which avoids a ConcurrentModificationException; only the
					// first matching friend is removed.
					myFriends.remove(friend);
					return;
				}
			}
		}
	}

	public static ArrayList<String> getFriendRequests() {
		return friendRequests;
	}

	public static void setFriendRequests(List<String> friendRequests) {
		GlobalDataManager.friendRequests.clear();
		if(friendRequests!=null) { 
			GlobalDataManager.friendRequests.addAll(friendRequests);
		}
	}
	
	public static void deleteFriendRequest(String requestedTelNo) {
		if(friendRequests!=null) { 
			// List.remove(Object) removes only the first equal phone number, so a duplicate stays
			// in the list.
			GlobalDataManager.friendRequests.remove(requestedTelNo);
		}
	}
	
	public static Friend getFriendByID(int userId) {
		if(myFriends!=null) { 
			for (Friend friend : myFriends) {
				if(friend.getConcerned_id() == userId)
				{
					return friend;
				}
			}
		}
		
		return null;
	}
	
	public static Friend getFriendByPhone(String phoneNumber) {
		if(myFriends!=null) { 
			for (Friend friend : myFriends) {
				if(friend.getPhone_number().contentEquals(phoneNumber))
				{
					return friend;
				}
			}
		}
		return null;
	}
	
	public static boolean isMyFriend(int userId) {
		return getFriendByID(userId) != null;
	}

	public static List<Cate> getCateList() {
		return cateList;
	}
	
	public static Cate getCateByID(int cateId) {
		if (cateList != null) {
			for (Cate cate : cateList) {
				if (cate.getId() == cateId) {
					return cate;
				}
			}
		}

		return null;
	}

	public static void setCateList(List<Cate> cateList) {
		GlobalDataManager.cateList.clear();
		if(cateList!=null) { 
			GlobalDataManager.cateList.addAll(cateList);
		}
	}
	
	public static void deleteCate(int cateId) {
		if(cateList!=null) { 
			for (Cate cate : cateList) {
				if (cate.getId() == cateId) {
					cateList.remove(cate);
					return;
				}
			}
		}
	}
	
	public static List<Cate> getBestCateList(){
		// The shallow clone lets sorting reorder a copy, leaving the shared list's order
		// untouched; the Cate objects themselves are still shared.
		ArrayList<Cate> result = (cateList==null)?null:(ArrayList<Cate>)cateList.clone();
		if(result!=null)
			Collections.sort(result, (a,b)->b.getSum_rate()-a.getSum_rate());
		return result;
	}
	
	public static List<Cate> getLatestCateList(){
		ArrayList<Cate> result = (cateList==null)?null:(new ArrayList<Cate>());

		if(result!=null) {
			for (Cate cate : cateList) {
				// Cates with favorited at 0 or below land here, and getCollectedCateList takes the
				// rest, so each cate falls into exactly one of the two views.
				if(cate.getFavorited() <= 0) {
					result.add(cate);
				}
			}
		}
		return result;
	}
	
	public static List<Cate> getCollectedCateList(){
		ArrayList<Cate> result = (cateList==null)?null:(new ArrayList<Cate>());
		if(result!=null) {
			for (Cate cate : cateList) {
				if(cate.getFavorited() > 0) {
					result.add(cate);
				}
			}
		}
		return result;
	}

	public static List<Cate> getCateListByFriendId(long user_id) {
		ArrayList<Cate> result = (cateList==null)?null:(new ArrayList<Cate>());

		if(result!=null) {
			for (Cate cate : cateList) {
				if(cate.getUser_id() == user_id) {
					result.add(cate);
				}
			}

			// Only this user's cates are kept, then ranked the same way as getBestCateList.
			Collections.sort(result, (o1, o2) -> o2.getSum_rate() - o1.getSum_rate());
		}
		return result;
	}
}
