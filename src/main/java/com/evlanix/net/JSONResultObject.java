/*
 * A JSONObject in the server's code, message and result envelope, with static helpers that search
 * nested JSON for a key and convert the value they find. The constructors fill the three fields,
 * and a code of 0 is what isOk treats as success. getRecursive walks objects and arrays depth
 * first and returns the first match. The typed getters build on it, fall back to a default when
 * the key is absent or its text cannot be parsed, and log parse failures.
 */
package com.evlanix.net;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回结果的数据类
 *
 *
 *         <Server返回结果的结构:>
 *         {"code":1024,"message":"just a message, if needed","result":{...includes of info...}}
 */
public class JSONResultObject extends JSONObject {

    /**
     * 一般正常
     */
    public final static int CODE_OK = 0;
    /**
     * 请求登陆超时
     */
    public final static int CODE_NOT_LOGIN = 2305;
    /**
     * 操作失败
     */
    public final static int CODE_OPERATE_FAILED = 2500;

    /**
     * A shared instance; JSONObject is mutable, so a put on it is seen by everyone who uses OK.
     */
    public static final JSONResultObject OK = new JSONResultObject();

    /**
     * @return 操作是否成功
     */
    public boolean isOk(){
        // A missing or non-numeric code reads as -1, so only a code that reads as 0 counts as ok.
        return optInt("code", -1) == CODE_OK;
    }

    public JSONResultObject(int code, String message, JSONObject result){
        super();

        try {

            put("code", code);
            put("message", message);
            // org.json removes the key when put gets a null value, so a null result leaves no
            // result field.
            put("result", result);

        } catch (Exception e) {
            // The checked JSONException is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public JSONResultObject( JSONObject result){
        this(CODE_OK, "", result);
    }

    public JSONResultObject(){
        this(CODE_OK, "", null);
    }

    /**
     * 遍历多层级JSON类去查找js节点的值
     *
     * @param ret
     *            JSONObject 类对像
     * @param name
     *            节点名
     * @return 第一个匹配项的值
     */
    public static Object getRecursive(JSONObject ret, String name) {
        Object value = null;
        if (ret == null) {
            return null;
        } else if (ret.has(name)) {
            // A key at this level wins over any nested match, even when its value is JSON null.
            return ret.opt(name);
        } else {
            JSONArray jsonArray = ret.names();
            // an empty object has no names
            if (jsonArray == null) {
                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // Children are visited in the order names() returns them, and the first child that
                // yields a value wins.
                Object subValue = ret.opt(jsonArray.optString(i));
                if (subValue instanceof JSONObject) {
                    value = getRecursive((JSONObject) subValue, name);
                } else if (subValue instanceof JSONArray) {
                    value = getRecursive((JSONArray) subValue, name);
                } else {
                    // Scalar values cannot contain the key, so they are skipped.
                    continue;
                }

                // Example: in {a:{x:1}, b:[{name:2}]}, the search under a yields null, then b's
                // array yields 2; a nested JSON null match is a non-null sentinel and also ends
                // the search.
                if (value != null) {
                    return value;
                }
            }

            return null;
        }
    }

    /**
     * 遍历多层级JSON类去查找js节点的值
     *
     * @param ret
     *            JSONArray 类对像
     * @param name
     *            节点名
     * @return 第一个匹配项的值
     */
    public static Object getRecursive(JSONArray ret, String name) {

        Object value = null;

        if (ret == null) {
            return null;
        } else {

            // Elements are searched in index order, nested arrays recurse, and scalars are
            // ignored.
            for (int i = 0; i < ret.length(); i++) {

                Object subValue = ret.opt(i);

                if (subValue instanceof JSONArray) {

                    value = getRecursive((JSONArray) subValue, name);
                    if (value != null) {

                        return value;
                    }
                } else if (subValue instanceof JSONObject) {
                    value = getRecursive((JSONObject) subValue, name);
                    if (value != null) {
                        return value;
                    }
                }

            }

            return null;
        }
    }
    /**
     * 遍历多层级JSON类去查找js节点的值
     *
     * @param ret
     *            JSONObject 类对像
     * @param name
     *            节点名
     * @return 第一个匹配项的值
     */
    public static int getIntRecursive(JSONObject ret, String name) {
        // With the default 0, a missing key looks the same as a real 0.
        return getIntRecursive(ret, name, 0);
    }

    /**
     * 遍历多层级JSON类去查找js节点的值
     *
     * @param ret
     *            JSONObject 类对像
     * @param name
     *            节点名
     * @return 第一个匹配项的值
     */
    public static String getStringRecursive(JSONObject ret, String name) {
        // The default is the empty string, and a value whose text is null in any letter case also
        // becomes empty through replaceNullString.
        return getStringRecursive(ret, name, "");
    }

    /**
     * 在递归查找的基础上获取字符时间
     *
     * @param ret
     *            JSONObject 类对像
     * @param name
     *            节点的名字
     * @return
     */
    public static Calendar getTimeRecursive(JSONObject ret, String name) {
        // The default is a new Calendar for the current time, created on each call.
        return getTimeRecursive(ret, name, Calendar.getInstance());
    }

    /**
     * 通过递归去获取节点的Double值
     *
     * @param ret
     *            JSONObject类对像
     * @param name
     *            节点的名称
     * @return
     */
    public static double getDoubleRecursive(JSONObject ret, String name) {
        // The default is 0.0.
        return getDoubleRecursive(ret, name, 0d);
    }

    /**
     * 遍历多层级JSON类去查找js节点的值
     *
     * @param ret
     *            JSONObject 类对像
     * @param name
     *            节点名
     * @param defaultV
     *            默认值
     * @return 第一个匹配项的值
     */
    public static int getIntRecursive(JSONObject ret, String name,
                                      int defaultV) {
        int value = defaultV;
        Object obj = getRecursive(ret, name);
        // Empty text is skipped without logging; a value like 3.5 or JSON null fails
        // Integer.parseInt, is logged, and leaves the default.
        if (obj != null && obj.toString().length() >= 1) {
            try {
                value = Integer.parseInt(obj.toString());
            } catch (Exception ex) {
                Logger log = Logger.getLogger("TEST");//DEBUG
                log.log(Level.WARNING, ex.getMessage());
            }
        }
        return value;
    }

    /**
     * 遍历多层级JSON类去查找js节点的值
     *
     * @param ret
     *            JSONObject 类对像
     * @param name
     *            节点名
     * @param defaultV
     *            默认值
     * @return 第一个匹配项的值
     */
    public static String getStringRecursive(JSONObject ret, String name,
                                            String defaultV) {
        String value = defaultV;
        Object obj = getRecursive(ret, name);
        if (obj != null) {
            // toString gives JSON text for a nested object or array.
            value = replaceNullString(obj.toString(), defaultV);
        }
        return value;
    }

    /**
     * 在递归查找的基础上获取字符时间
     *
     * @param ret
     *            JSONObject
     * @param name
     *            节点的名字
     * @param defaultV
     * @return
     */
    public static Calendar getTimeRecursive(JSONObject ret, String name,
                                            Calendar defaultV) {
        Calendar value = defaultV;
        Object obj = getRecursive(ret, name);
        if (obj != null) {
            try {
                // Any exception from the parser keeps defaultV, which is the same Calendar object
                // the caller passed in.
                value = Utility.parseTimeFromServerFormat(obj.toString());
            } catch (Exception ex) {
                Logger log = Logger.getLogger("TEST");
                log.log(Level.WARNING, ex.getMessage());
            }
        }
        return value;
    }

    /**
     * 通过递归去获取节点的double值
     *
     * @param ret
     *            JSONObject
     * @param name
     *            节点名称
     * @param defaultV
     *            默认值
     * @return 对应的值
     */
    public static double getDoubleRecursive(JSONObject ret, String name,
                                            double defaultV) {
        double value = defaultV;
        Object obj = getRecursive(ret, name);
        if (obj != null && obj.toString().length() >= 1) {
            try {
                // Example: 12 gives 12.0 and "1e3" gives 1000.0; "abc" is logged and the default
                // is returned.
                value = Double.parseDouble(obj.toString());
            } catch (Exception ex) {
                Logger log = Logger.getLogger("TEST");
                log.log(Level.WARNING, ex.getMessage());
            }
        }
        return value;
    }

    /**
     * 替换字面上的Null字符
     *
     * @param oldString
     *            旧的字符
     * @param defaultV
     *            默认的字符
     * @return 替换后的新字符
     */
    private static String replaceNullString(String oldString, String defaultV) {
        String newString = defaultV;
        if (oldString != null) {
            String oldStringTrimmed = oldString.trim();
            // Only text whose trimmed form equals null in any letter case is replaced: " null "
            // and "NULL" give defaultV, while "" and "nullable" are kept unchanged.
            if (oldStringTrimmed.length() <= 0
                    || !oldStringTrimmed.equalsIgnoreCase("null")) {
                newString = oldString;
            }
        }
        return newString;
    }
}
