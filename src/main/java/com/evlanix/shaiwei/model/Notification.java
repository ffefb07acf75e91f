/*
 * Represents one event as a type code, two integer values and a source flag, WEB or PUSHED.
 * jSonToNotifications builds one from a JSON object's event_type, value1 and value2 keys;
 * NotificationLoader uses it on pushed payloads and later reads value1 as the cate or date id when
 * choosing a page. compareTo orders by event type, and clone copies every field into a new object
 * so a caller can change its copy without touching a stored one.
 */
package com.evlanix.shaiwei.model;

import org.json.JSONObject;

public class Notification implements Comparable<Notification>, Cloneable {
	public static final int T_NEW_REPLY = 1;// 被人回复
	public static final int T_NEW_COMMENT = 2;// 被人评论
	public static final int T_NEW_FRIEND_REQUEST = 3;// 新好友请求
	public static final int T_FRIEND_CONFIRMED = 4;// 好友请求被确认
	public static final int T_NEW_CATE = 5;// 有人发布新邀约
	public static final int T_COLLECT_NEW_CATE = 6;// 被人收藏邀约
	public static final int T_PARTY_CREATE = 10;//  被人创建派对
	public static final int T_PARTY_UPDATE = 11;//  被人更新派对
	public static final int T_PARTY_DELETE = 12;//  被人删除派对
	public static final int T_PARTY_NEW_REPLY = 13;//  派对新留言回复	
	public static final int T_PARTY_NEW_COMMENT = 14;// 派对新留言
	
	public static final int DEFAULT_NULL_VALUE = -1;
	private int mEventType;
	private int mValue1;
	private int mValue2;
	/**
	 * Defaults to PUSHED, so the no-argument constructor yields a pushed event unless setFrom is
	 * called.
	 */
	private EventFrom mFrom = EventFrom.PUSHED;// 默认值

	public enum EventFrom {
		WEB, PUSHED
	}

	private static final String EVENT_TYPE_KEY = "event_type";// 事件类型
	private static final String EVENT_VALUE1_KEY = "value1";
	private static final String EVENT_VALUE2_KEY = "value2";

	public int getEventType() {
		return mEventType;
	}

	public void setEventType(int eventType) {
		this.mEventType = eventType;
	}

	public int getValue1() {
		return mValue1;
	}

	public void setValue1(int value1) {
		this.mValue1 = value1;
	}

	public int getValue2() {
		return mValue2;
	}

	public void setValue2(int value2) {
		this.mValue2 = value2;
	}

	public EventFrom getFrom() {
		return mFrom;
	}

	public void setFrom(EventFrom from) {
		this.mFrom = from;
	}

	public Notification() {

	}

	public Notification(int event_type, int value1, int value2, EventFrom from) {
		this.mEventType = event_type;
		this.mValue1 = value1;
		this.mValue2 = value2;
		this.mFrom = from;
	}

	/**
	 * Missing or non-numeric keys become 0 through optInt, so a payload without value1 gives
	 * value1 0, and an empty object gives event type 0, which matches no T_ constant.
	 */
	public static Notification jSonToNotifications(JSONObject jSONObject,
			EventFrom from) {
		Notification event = new Notification();
		event.setEventType(jSONObject.optInt(EVENT_TYPE_KEY));
		event.setValue1(jSONObject.optInt(EVENT_VALUE1_KEY));
		event.setValue2(jSONObject.optInt(EVENT_VALUE2_KEY));
		event.setFrom(from);
		return event;
	}

	@Override
	public int compareTo(Notification another) {
		// Orders by ascending event type: T_NEW_REPLY (1) against T_NEW_COMMENT (2) gives 1 - 2 =
		// -1, so replies sort first.
		return getEventType() - another.getEventType();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds a fresh instance and copies all four fields instead of calling super.clone, so
		// this body never throws despite the declared exception.
		Notification event = new Notification();
		event.mEventType = getEventType();
		event.mValue1 = getValue1();
		event.mValue2 = getValue2();
		event.mFrom = getFrom();
		return event;
	}
}
