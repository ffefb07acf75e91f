package com.evlanix.shaiwei.model;

/**
 * 事件总线（用于Fragment间或其他无Activity的通信）的Intent,包括Action与Extra-key
 * 
 *  Action规则：
 *  		1.Action的命名由两部分组成，即由责任模块和描述事件类型组成
 *  		2.责任模块为使用模块名称
 *  		3.描述事件类型需尽量简洁明了
 *  		4.Action尽量以static final的变量进行引用
 *  	例如： 筛选页面与主页面的action则设置为
 *  
 *  	private static final String ACTION_FILTER = "ACTION_FILTER" //主页面接收与筛选面传递过来的时间进行过滤，所以以主页面为主，此action以筛选页面为责任模块
 *  
 *  Extra-key规则：
 *  		1.Extra-key 的数据类型需尽量详尽，如String,Integer,boolean等
 *  		2.Extra-key 的值需维护成一对，即接收与发送都需要是同一Key
 *  		2.Extar-key 的命名需加上key字符组成的，即中间用 _ 隔开
 *  
 *  	例如： 筛选页面发给主页面的筛选条件的Extar_key
 *  	    
 *  private static final String TAG_FILTER_TAGS = "TAG_FILTER_TAGS"
 */
public class EventBusIntent {

	//筛选页面（即城市条件 ，活动类型条件）
	public static final String ACTION_FILTER = "ACTION_FILTER";
	/**
	 * Each value equals its constant name, and sender and receiver must use the same constant;
	 * changing a value silently breaks receivers matching the old string.
	 */
	public static final String KEY_FILTER_CITY_ID = "KEY_FILTER_CITY_ID";
	public static final String KEY_FILTER_CATE_TYPE = "KEY_FILTER_CATE_TYPE";
	public static final String KEY_FILTER_KEY_WORDS = "KEY_FILTER_KEY_WORDS";
	
	//活动列表 
	public static final String ACTION_PARTY_LIST_REFRESHED = "ACTION_PARTY_LIST_REFRESHED";
	/**
	 * Extra key sent together with ACTION_PARTY_LIST_REFRESHED.
	 */
	public static final String KEY_PARTY_LIST_COUNT = "KEY_PARTY_LIST_COUNT";
	
	//主页面ViewPager的当前位置改变
	public static final String ACTION_MAIN_VIEWPAGER_CURRENT_ITEM_CHANGED = "ACTION_MAIN_VIEWPAGER_CURRENT_ITEM_CHANGED";
	/**
	 * Extra key sent together with ACTION_MAIN_VIEWPAGER_CURRENT_ITEM_CHANGED.
	 */
	public static final String KEY_MAIN_VIEWPAGER_CURRENT_POSITION = "KEY_MAIN_VIEWPAGER_CURRENT_POSITION";
	
}
