/*
 * Keeps one process-wide list of received notifications behind the sTheOne instance and tells
 * registered listeners whether any remain. Pushed JSON strings go through
 * parsePushedNotifications, which parses, stores and returns a copy; that copy can then be passed
 * to processAutoJump to open the matching page of a PageActivity. Clearing by one type, by a set
 * of types or entirely prunes the list, and every add or clear calls notifyHasEvent with the new
 * state.
 */
package com.evlanix.shaiwei.model;

import android.content.Context;
import android.os.Bundle;

import com.evlanix.android.gui.page.LauncherPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.gui.page.DateDetailsPage;
import com.evlanix.shaiwei.gui.page.FriendsPage;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.gui.page.MainPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLoader {
	private final static String TAG = "NotificationLoader";
	/**
	 * Stays false in the shown code, so Logf writes nothing unless this is changed.
	 */
	private boolean isDebug = false;
	private void Logf(String msg) {
		if (isDebug) {
			Logger.getLogger(TAG).log(Level.INFO, msg);
		}
	}

	/**
	 * Single shared instance; the private constructor stops any other from being created.
	 */
	public static NotificationLoader sTheOne = new NotificationLoader();

	private NotificationLoader() {

	}

	/**
	 * Stored notifications in arrival order; duplicates and several entries of one type are
	 * allowed.
	 */
	private ArrayList<Notification> mNotifications = new ArrayList<Notification>();

	public void clear() {
		mNotifications.clear();
		// Always reports false, even if the list was already empty.
		notifyHasEvent(false);
	}

	// 判断是否有某一类型的事件
	private boolean hasEventType(int eventType) {
		boolean flag = false;
		for (int i = 0; i < mNotifications.size(); i++) {
			if (mNotifications.get(i).getEventType() == eventType) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 清除某一类型的事件
	private void clearByType(int eventType) {
		for (int i = 0; i < mNotifications.size(); i++) {
			if (mNotifications.get(i).getEventType() == eventType) {
				mNotifications.remove(i);
				// Step back so the element shifted into index i by remove is checked too; without
				// this, of two adjacent matches the second would be skipped.
				i--;
			}
		}
		// Reports the remaining state, so listeners still get true if other types are stored.
		notifyHasEvent(mNotifications.size() != 0);
	}

	// 新事件增加
	private void add(Notification notification) {
		mNotifications.add(notification);
		notifyHasEvent(true);
	}

	// 获取当前所有事件类型
	public Set<Integer> getEventTypes() {
		// A HashSet collapses duplicates: stored types 1, 1 and 3 give the set {1, 3}.
		Set<Integer> eventTypeSet = new HashSet<>();// 不存在重复的事件类型
		for (int i = 0; i < mNotifications.size(); i++) {
			eventTypeSet.add(mNotifications.get(i).getEventType());
		}
		return eventTypeSet;
	}

	// 根据一组事件类型进行清除
	public void clearByTypes(Set<Integer> eventTypeSet) {

		// Same step-back removal as clearByType; an empty set removes nothing but listeners are
		// still notified.
		for (int i = 0; i < mNotifications.size(); i++) {
			if (eventTypeSet.contains(mNotifications.get(i).getEventType())) {
				mNotifications.remove(i);
				i--;
			}
		}
		notifyHasEvent(mNotifications.size() != 0);
	}
	
	public void clearEventByType(int eventType){
		// Checking first means listeners are notified only when something of that type is actually
		// removed.
		if(hasEventType(eventType)){
			clearByType(eventType);
		}
	}

	/************************* 接收服务器事件的更新区域 **********************************/
	// 有无事件的监听
	public interface OnHasEventListener {
		public void onHasEvent(boolean hasEvent);
	}

	/**
	 * 解析接收到的通知
	 * 
	 * @param notification
	 * @return 返回的通知Notification
	 */
	public Notification parsePushedNotifications(String notification) {

		Logf("parsePushedNotifications"+notification);
		Notification noti = null;
		// A null string returns null without storing or notifying anything.
		if (notification != null) {
			JSONObject results = null;
			try {
				results = new JSONObject(notification);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Malformed JSON is logged and dropped: null is returned and nothing is stored.
				return noti;
			}			
			noti = Notification.jSonToNotifications(results,
					Notification.EventFrom.PUSHED);
			// The parsed object itself is stored, before any copy is made.
			add(noti);
			try {
				// Callers get a copy, so changing the returned Notification does not alter the
				// stored one.
				noti = (Notification) noti.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				noti = null;
			}
			return noti;
		}
		return noti;
	}
	/**
	 * 解析接收到的通知，并可自动跳转到相应页面
	 * 
	 * @param notification
	 */
	public void parsePushedNotifications(String notification,  boolean autoJump, Context context) {
		Notification noti=parsePushedNotifications(notification);
		// Jumps only when autoJump is true and parsing succeeded; a parsed notification is stored
		// either way.
		if(noti!=null && autoJump)
			processAutoJump(context,noti);
	}

	// 获取事件列表副本
	public List<Notification> getEventSummariesList() {
		Logf("getEventSummariesList");
		@SuppressWarnings("unchecked")
		List<Notification> tempList = (List<Notification>) mNotifications
				.clone();
		return tempList;
	}

	private List<OnHasEventListener> mOnHasEventListeners = new ArrayList<OnHasEventListener>();

	public void addListener(OnHasEventListener listener) {
		// Null and already registered listeners are ignored, so each listener is called once per
		// change.
		if (listener != null && !mOnHasEventListeners.contains(listener)) {
			mOnHasEventListeners.add(listener);
		}
	}

	public void removeListener(OnHasEventListener listener) {
		if (listener != null) {
			mOnHasEventListeners.remove(listener);
		}
	}

	private void notifyHasEvent(boolean b) {
		Logf("notifyHasEvent:"+b);
		// Each listener is called directly on the caller's thread, in registration order.
		for (OnHasEventListener l : mOnHasEventListeners) {
			l.onHasEvent(b);
		}
	}

	public void processAutoJump(Context context, Notification notification) {
		// Only a PageActivity can switch pages here; a null or other context makes this a no-op.
		if (context == null || !(context instanceof PageActivity))
			return;

		int eventType = notification.getEventType();
		PageActivity pageActivity = (PageActivity) context;
		// Logged-out users are sent to LoginPage whatever the event type, unless the current page
		// is a LauncherPage, in which case nothing happens.
		if(!GlobalDataManager.isLogined()) {
			if (! (pageActivity.getCurrentPage() instanceof LauncherPage) ) {
				// The target class is passed to popupPage before a new instance is set; the
				// detail-page branches below use the same pair of calls.
				pageActivity.popupPage(LoginPage.class);
				pageActivity.setPage(new LoginPage(), true);
			}
			return;
		}
		// Cate events carry the cate id in value1: a payload with value1 42 opens CateDetailPage
		// for cate 42.
		if(eventType == Notification.T_NEW_REPLY || eventType == Notification.T_NEW_COMMENT 
				|| eventType == Notification.T_NEW_CATE || eventType == Notification.T_COLLECT_NEW_CATE) {
			if (! (pageActivity.getCurrentPage() instanceof LauncherPage) ) {
				int cateId = notification.getValue1();
				CateDetailPage page = new CateDetailPage();
				page.setCateID(cateId);
				pageActivity.popupPage(CateDetailPage.class);
			     pageActivity.setPage(page, true);
			}
			return;
		} else if(eventType == Notification.T_NEW_FRIEND_REQUEST
				|| eventType == Notification.T_FRIEND_CONFIRMED) {
			// Friend events need no id; value1 and value2 are not read.
			if (! (pageActivity.getCurrentPage() instanceof LauncherPage) ) {
				FriendsPage page = new FriendsPage();
				pageActivity.setPage(page, true);
			}
			return;
		} else if( eventType == Notification.T_PARTY_CREATE 
                || eventType == Notification.T_PARTY_UPDATE
                || eventType == Notification.T_PARTY_DELETE ) {
			if (! (pageActivity.getCurrentPage() instanceof LauncherPage) ) {
				// Delete opens MainPage with tab_index 3 instead of a detail page, and passes
				// false to setPage, unlike the other branches.
				if(eventType == Notification.T_PARTY_DELETE) {
					MainPage mainPage = new MainPage();
					Bundle args = new Bundle();
					args.putInt("tab_index", 3);
					mainPage.setArguments(args);
					pageActivity.setPage(mainPage, false);
				}else {
					int dateId = notification.getValue1();
					DateDetailsPage page = new DateDetailsPage();
					page.setDateID(dateId);
					pageActivity.setPage(page, true);
				}
			}
			return;
		} else if( eventType == Notification.T_PARTY_NEW_REPLY
                || eventType == Notification.T_PARTY_NEW_COMMENT) {
			// Unlike the other branches, party reply and comment events open DateDetailsPage even
			// when the current page is a LauncherPage; any type not listed, including 0 from a
			// missing key, falls through and does nothing.
			int dateId = notification.getValue1();
			DateDetailsPage page = new DateDetailsPage();
			page.setDateID(dateId);
			pageActivity.popupPage(DateDetailsPage.class);
			pageActivity.setPage(page, true);
			return;
		}
	}
}
