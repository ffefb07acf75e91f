/*
 * Static helpers that turn org.json arrays into Java lists and that copy or filter arrays of
 * objects. The list converters read each index with opt getters, so elements of an unexpected kind
 * become null or text instead of failing. The copy and filter methods make independent objects by
 * parsing each object's toString text again. filterJsonArrayByValue and findJSONObjectByValue
 * choose a JSONObject opt getter from the runtime type of the wanted value and compare with
 * equals.
 */
package com.evlanix.net;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 处理JSON的一些实用方法
 *
 */
public class JSONUtility {

	/**
	 * 把一个JSONArray变成一个ArrayList{@link JSONObject}
	 * 
	 * @param array
	 *            代替转换的{@link JSONArray}
	 * 
	 * @return 转换后的任务ArrayList {@link JSONObject}
	 */
	public static ArrayList<JSONObject> toArrayList(JSONArray array) {

		ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();

		// A null array throws here; an element that is not an object becomes a null entry, so
		// [{...}, 3] gives [{...}, null].
		int length = array.length();

		for (int i = 0; i < length; i++)
			arrayList.add(array.optJSONObject(i));

		return arrayList;
	}
	
	/**
	 * 把一个JSONArray变成一个ArrayList{@link Integer}
	 * 
	 * @param array
	 *            代替转换的{@link JSONArray}
	 * 
	 * @return 转换后的任务ArrayList {@link Integer}
	 */
	public static ArrayList<Integer> toIntegers(JSONArray array){

		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		
		try {
			int length = array.length();
			
			// The cast fails at the first element that is not an Integer, such as a Long, a Double
			// or "3", and the catch keeps what was gathered: [1, 2, "3", 4] gives [1, 2]; a null
			// array gives an empty list.
			for (int i = 0; i < length; i++)
				arrayList.add((Integer)array.opt(i));
		} catch (Exception e) {}
		
		return arrayList;
	}
	
	/**
	 * 把一个JSONArray变成一个ArrayList{@link String}
	 * 
	 * @param array
	 *            代替转换的{@link JSONArray}
	 * 
	 * @return 转换后的任务ArrayList {@link String}
	 */
	public static ArrayList<String> toStringArrayList(JSONArray array) {

		ArrayList<String> arrayList = new ArrayList<String>();

		int length = array.length();

		// optString turns numbers into text, so [1, "a"] gives ["1", "a"]; a null array throws.
		for (int i = 0; i < length; i++)
			arrayList.add(array.optString(i));

		return arrayList;
	}
	
	/**
	 * 
	 * 把一个JSONArray反转之后变成一个ArrayList{@link JSONObject}
	 * 
	 * @param array
	 *            代替转换的{@link JSONArray}
	 * @return 转换后的任务ArrayList {@link JSONObject}
	 */
	public static ArrayList<JSONObject> toReversedArrayList(JSONArray array) {

		ArrayList<JSONObject> reversedArrayList = new ArrayList<JSONObject>();

		int length = array.length();

		// Walks from the last index down; non-object elements become null, as in toArrayList.
		for (int i = length - 1; i >= 0; i--)
			reversedArrayList.add(array.optJSONObject(i));

		return reversedArrayList;
	}
	
	/**
	 * 获取当前JSON对像的副本，会完全复制到一个新的JSONArray类对像
	 * 
	 * @param jaroot
	 *            JSONArray
	 * @return 对应对像的副本
	 * <p>
	 *         如果jaroot为null则返回null
	 * 
	 */
	public static JSONArray getCopyFromJsonArray(JSONArray jaroot) {

		// The new array holds the same JSONObject instances that toArrayList returns, so a change
		// to one shows in both, and non-object elements are lost as nulls.
		return (jaroot == null) ? null : new JSONArray(toArrayList(jaroot));

	}
	
	/**
	 * 获取当前数组的备份
	 * 
	 * @param src
	 *            源数组
	 * @return 创建完成的目标数组
	 */
	public static List<JSONObject> getCopyFromJsonList(List<JSONObject> src) {
		// A null list gives null and an empty list gives a new empty list.
		List<JSONObject> ret = (null == src) ? null
				: new ArrayList<JSONObject>();
		if (null != src) {
			for (JSONObject obj : src) {
				try {
					// Parsing the text again makes a deep copy; a null element throws at toString.
					ret.add(new JSONObject(obj.toString()));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 过虑JSONArray指定的字段
	 * @param srcArray
	 * @param keyName
	 * @param filterValue
	 * @return 返回过虑后的结果，不会影响原来的值
	 */
	public static JSONArray filterJsonArrayByValue(JSONArray srcArray, String keyName, Object filterValue) {
		JSONArray ret = null;
		if (null != srcArray) {
			Method m = null;
			
			Class<JSONObject> c = JSONObject.class;
			
			// 根据不同的类型确定不同的取值函数
			try {
				// Only these four exact wrapper types are accepted; a Long, a Float or a null
				// filterValue reaches the else branch.
				if (filterValue instanceof Integer) {
					m = c.getDeclaredMethod("optInt", String.class);
				} else if (filterValue instanceof String) {
					m = c.getDeclaredMethod("optString", String.class);
				} else if (filterValue instanceof Boolean) {
					m = c.getDeclaredMethod("optBoolean", String.class);
				} else if (filterValue instanceof Double) {
					m = c.getDeclaredMethod("optDouble", String.class);
				} else {
					throw new UnsupportedOperationException("only support Integer, String, Boolean, Double!");
				}
			} catch (Exception e) {
				// The unsupported-type exception is caught here as well, so the caller gets null,
				// the same as for a null srcArray.
				e.printStackTrace();
				return ret;
			}
			
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < srcArray.length(); i++) {
				try {
					// With a Double filter, optDouble gives NaN for a missing key and a boxed NaN
					// equals NaN, so filtering by Double.NaN matches the objects that lack the
					// key.
					JSONObject o = srcArray.optJSONObject(i);
					
					// Elements that are not objects are skipped. The opt getters coerce and
					// default: Integer 5 matches "5", and a missing key reads as 0, "", false.
					if (o != null && m.invoke(o, keyName).equals(filterValue)) {
						list.add(new JSONObject(o.toString()));
					}
				} catch (JSONException | IllegalAccessException
						| IllegalArgumentException
						| InvocationTargetException e) {
					// A reflection or copy failure aborts the whole filter with an unchecked
					// exception.
					throw new RuntimeException(e);
				}
			}
			// No matches still gives an empty JSONArray, not null.
			ret = new JSONArray(list);
		}
		return ret;
	}
	
	/**
	 * 查找JSONArray中指定字段等于给定值的第一个对像
	 * @param srcArray
	 * @param keyName
	 * @param filterValue
	 * @return 匹配对像的副本，不会影响原来的值；没有匹配时返回null
	 */
	public static JSONObject findJSONObjectByValue(JSONArray srcArray, String keyName, Object filterValue) {
		// Uses the same getter choice and coercion rules as filterJsonArrayByValue.
		JSONObject ret = null;
		if (null != srcArray) {
			Method m = null;
			
			Class<JSONObject> c = JSONObject.class;
			
			// 根据不同的类型确定不同的取值函数
			try {
				if (filterValue instanceof Integer) {
					m = c.getDeclaredMethod("optInt", String.class);
				} else if (filterValue instanceof String) {
					m = c.getDeclaredMethod("optString", String.class);
				} else if (filterValue instanceof Boolean) {
					m = c.getDeclaredMethod("optBoolean", String.class);
				} else if (filterValue instanceof Double) {
					m = c.getDeclaredMethod("optDouble", String.class);
				} else {
					throw new UnsupportedOperationException("only support Integer, String, Boolean, Double!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// null means either no match or an unsupported filter type, and callers cannot
				// tell which.
				return ret;
			}
			
			for (int i = 0; i < srcArray.length(); i++) {
				try {
					JSONObject o = srcArray.optJSONObject(i);
					
					if (o != null && m.invoke(o, keyName).equals(filterValue)) {
						ret = new JSONObject(o.toString());
						// Stops at the first match in index order, so later duplicates are
						// ignored.
						break;
					}
				} catch (JSONException | IllegalAccessException
						| IllegalArgumentException
						| InvocationTargetException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		return ret;
	}

}
