/*
 * Keeps an in-memory cache of cates fetched from the server and the lists derived from it, and
 * sends the editor requests that change them. getCateList loads the full list into mCateList.
 * filter() narrows that list into mFilteredCateList using the keyword, city and type held in the
 * shared filter object. The latest, collected and best lists are built lazily from the filtered
 * list and stay cached until filter(), a reload or clear() nulls them. Edit calls patch these
 * lists in place so they match the server without a reload, and registered listeners hear about
 * each filter pass.
 */
package com.evlanix.shaiwei.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evlanix.app.BasicStorage;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.app.SessionExpiredException;
import com.evlanix.district.CityItem;
import com.evlanix.district.DistrictManager;
import com.evlanix.net.HttpClient;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.exception.DataNotExistedException;
import com.evlanix.shaiwei.http.Constant;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.DateUtil;
import com.evlanix.http.utils.JsonUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CateManager {
    public static final String FUN_updateCate = "updateCate";
    public static final String URL_updateCate = "/cate/editor/update";

    public static final String FUN_delCatePhoto = "delCatePhoto";
    public static final String URL_delCatePhoto = "/cate/editor/del_photo";
    public static final String FUN_delCateVideo = "delCateVideo";
    public static final String URL_delCateVideo = "/cate/editor/del_video";

    /**
     * Single shared instance; the constructor is protected, so other code goes through theOne.
     */
    public static final CateManager theOne = new CateManager();

    public static final int CODE_DATE_NOT_EXISTED = 4001;
    public static final int CODE_CATE_IN_PARTY = 4001;
    public static final int CT_DINNER = 1;
    public static final int CT_DESSERT = 2;
    public static final int CT_SNACK = 3;
    public static final int CT_NIGHT_SNACK = 4;

    /**
     * Full list from the last successful getCateList; null until loaded, and the source every
     * other list is built from.
     */
    protected ArrayList<Cate> mCateList = null;
    protected JSONObject mCity = null;
    protected ArrayList<Cate> mBestCateList = null;
    protected ArrayList<Cate> mCollectedCateList = null;
    protected ArrayList<Cate> mLatestCateList = null;
    /**
     * mCateList narrowed by the current filter; the latest, collected and best lists are all built
     * from this list and share its Cate objects.
     */
    protected ArrayList<Cate> mFilteredCateList = null;

    public interface OnFilterStatusChangedListener {
        void onFilterStatusChanged();
    }

    /**
     * Guarded by synchronizing on the list itself in every method that touches it.
     */
    private List<OnFilterStatusChangedListener> mListeners = new ArrayList<OnFilterStatusChangedListener>();

    /**
     * Ignores null and listeners already registered, so each listener is called once per
     * notification.
     */
    public void addOnFilterStatusChangedListener(OnFilterStatusChangedListener l) {
        synchronized (mListeners) {
            if (l != null && !mListeners.contains(l)) {
                mListeners.add(l);
            }
        }
    }

    public void removeOnFilterStatusChangedListener(OnFilterStatusChangedListener l) {
        synchronized (mListeners) {
            if (l != null && mListeners.contains(l)) {
                mListeners.remove(l);
            }
        }
    }

    public void removeAllListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /**
     * Iterates over a copy so a listener can be removed during the loop. A listener that throws
     * NullPointerException is dropped, while any other exception is printed and the remaining
     * listeners still run. The lock is held through the callbacks.
     */
    private void notifyOnFilterStatusChanged() {
        synchronized (mListeners) {
            for (OnFilterStatusChangedListener listener : new ArrayList<>(mListeners)) {
                try {
                    listener.onFilterStatusChanged();
                } catch (NullPointerException e) {
                    mListeners.remove(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected CateManager() {
    }

    /**
     * Drops all cached lists and the cached default city but keeps the filter and listeners; the
     * next getCateList call refetches.
     */
    public void clear() {
        this.mCateList = null;
        this.mCity = null;
        this.mLatestCateList = null;
        this.mBestCateList = null;
        this.mCollectedCateList = null;
        this.mFilteredCateList = null;
    }

    /**
     * Shared filter state with the fields keyword, city_id and cate_type, where -1 means no
     * constraint.
     */
    JSONObject mFilterObj = null;

    /**
     * Creates the filter lazily with every field unset and afterwards returns the same object, so
     * changes made through updateFilter persist across calls. city_id starts as the string "-1",
     * which optInt still reads as -1.
     */
    public JSONObject getFilter() {
        if (mFilterObj != null) {
            return mFilterObj;
        }

        try {

            mFilterObj = new JSONObject();
            mFilterObj.put("keyword", "");
            mFilterObj.put("city_id", "-1");
            mFilterObj.put("cate_type", -1);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return mFilterObj;
    }

    /**
     * A null keyword or a zero city or type leaves that field as it is, so passing -1 is how a
     * caller clears a constraint. For example, updateFilter(null, 7, -1) keeps the keyword, sets
     * city 7 and allows every type. It always refilters and notifies listeners.
     */
    public void updateFilter(String keyword, int cityId, int cateType) {

        if (mFilterObj == null) {
            mFilterObj = getFilter();
        }

        try {

            if (keyword != null) {
                mFilterObj.put("keyword", keyword);
            }

            if (cityId != 0) {
                mFilterObj.put("city_id", cityId);
            }

            if (cateType != 0) {
                mFilterObj.put("cate_type", cateType);
            }

            filter();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    @SuppressLint("DefaultLocale")
    public void filter() {
        if (mCateList == null) {
            notifyOnFilterStatusChanged();
            return;
        }

        JSONObject ob = getFilter();
        if (ob == null) {

            mFilteredCateList = (ArrayList<Cate>) mCateList.clone();
            mBestCateList = null;
            mCollectedCateList = null;
            mLatestCateList = null;

            notifyOnFilterStatusChanged();
        } else {
            // Values of 0 or below disable the type and city checks below.
            int cateType = ob.optInt("cate_type", -1);
            String keyword = ob.optString("keyword");
            // Keyword and name are both upper-cased, making the match a case-insensitive substring
            // test. For example, keyword "noodle" becomes "NOODLE" and matches a cate named "Beef
            // Noodle Soup". An empty keyword matches every name, including empty ones.
            if (TextUtils.isEmpty(keyword)) {
                keyword = "";
            } else {
                keyword = keyword.toUpperCase();
            }
            int cityId = ob.optInt("city_id", -1);

            mFilteredCateList = new ArrayList<Cate>();
            for (Cate cate : mCateList) {

                if (cateType > 0 && cate.getCategory() != cateType) {
                    continue;
                }

                if (cityId > 0 && cate.getCity_id() != cityId) {
                    continue;
                }

                String cateName = cate.getName();

                if (TextUtils.isEmpty(cateName)) {
                    cateName = "";
                } else {
                    cateName = cateName.toUpperCase();
                }

                if (keyword.length() > 0) {
                    if (cateName.indexOf(keyword) < 0) {
                        if (cateName.indexOf(keyword) < 0) {
                            continue;
                        }
                    }
                }

                mFilteredCateList.add(cate);
            }

            mBestCateList = null;
            mCollectedCateList = null;
            mLatestCateList = null;

            notifyOnFilterStatusChanged();
        }

    }


    public List<Cate> getCateList() {
        return mCateList;
    }

    /**
     * Searches only the cached latest list, so it returns null for cates that are favorited or
     * filtered out, and for every id while that list has not been built.
     */
    public Cate getLatestCateInfoById(long id) {
        if (mLatestCateList != null) {
            int length = mLatestCateList.size();
            for (int i = 0; i < length; ++i) {
                if (mLatestCateList.get(i).getId() == id) {
                    return mLatestCateList.get(i);
                }
            }
        }

        return null;
    }


    /**
     * Returns the cached list unless reload is set or nothing is loaded yet; includeFriend adds
     * incr_friend=1 to the request. A null response, session expiry or any nonzero code throws and
     * leaves the cache as it was.
     */
    public List<Cate> getCateList(boolean reload, boolean includeFriend) throws Exception {

        if (mCateList != null && !reload) {
            return mCateList;
        }

        Map<String, Object> paramMap = null;

        if (includeFriend) {
            paramMap = new HashMap<String, Object>(1);
            paramMap.put("incr_friend", 1);
        }

        JSONObject ob = HttpClient.instance().getJSONObject("/cate/browser/search", paramMap, null);
        if (ob == null) {
            throw new ConnectException("Unexpected  /cate/browser/search");
        }

        GetCateListResult result = JsonUtil.fromJsonObject(ob, GetCateListResult.class);
        int code = result.getCode();
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code != 0) {
            throw new ConnectException("Unexpected code:" + code + " from /cate/browser/search");
        }

        // A new list replaces the old one. All derived lists, including the filtered one, are
        // nulled so the next getter calls filter() on the fresh data.
        this.mCateList = new ArrayList<Cate>();
        this.mCateList.addAll(result.getResult());

        this.mBestCateList = null;
        this.mCollectedCateList = null;
        this.mLatestCateList = null;
        this.mFilteredCateList = null;

        return this.mCateList;
    }

    /**
     * Wraps getCateList: the work runs on a new thread once subscribed, and the result or error is
     * delivered on the Android main thread. Nothing is fetched until something subscribes.
     */
    public Observable<List<Cate>> getCateListAsync(final boolean reload, final boolean includeFriend) {

        return Observable.create(new Observable.OnSubscribe<List<Cate>>() {
            @Override
            public void call(Subscriber<? super List<Cate>> subscriber) {
                try {
                    List<Cate> cateList = getCateList(reload, includeFriend);
                    subscriber.onNext(cateList);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    subscriber.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                ;

    }


    /**
     * Returns the cates in the filtered list that are not favorited (getFavorited() of 0 or less),
     * in filtered order. It calls filter() first if needed, which also notifies listeners. If no
     * cates are loaded, the result is an empty list, and that empty list is cached.
     */
    public List<Cate> getLatestCateList() {


        if (mLatestCateList != null) {
            return mLatestCateList;
        }

        if (mFilteredCateList == null) {
            filter();
        }

        this.mLatestCateList = new ArrayList<Cate>();
        if (mFilteredCateList != null) {
            int length = mFilteredCateList.size();
            for (int i = 0; i < length; ++i) {
                Cate cate = mFilteredCateList.get(i);
                if (cate.getFavorited() <= 0) {
                    mLatestCateList.add(cate);
                }
            }
        }


        return mLatestCateList;
    }


    /**
     * Complement of getLatestCateList: the filtered cates with getFavorited() above 0, cached the
     * same way.
     */
    public List<Cate> getCollectedCateList() {
        if (mCollectedCateList != null) {
            return mCollectedCateList;
        }

        if (mFilteredCateList == null) {
            filter();
        }

        this.mCollectedCateList = new ArrayList<Cate>();
        if (mFilteredCateList != null) {
            int length = mFilteredCateList.size();
            for (int i = 0; i < length; ++i) {
                Cate cate = mFilteredCateList.get(i);
                if (cate.getFavorited() > 0) {
                    mCollectedCateList.add(cate);
                }
            }
        }

        return mCollectedCateList;
    }

    /**
     * Returns a copy of the filtered list sorted by getSum_rate() in descending order; copying
     * leaves the filtered list's order untouched. The result is cached until filter(), a reload or
     * reorderBestCateList() nulls it.
     */
    public List<Cate> getBestCateList() {
        if (mBestCateList != null) {
            return mBestCateList;
        }

        if (mFilteredCateList == null) {
            filter();
        }

        if (mFilteredCateList != null) {
            this.mBestCateList = (ArrayList<Cate>) mFilteredCateList.clone();
        } else {
            this.mBestCateList = new ArrayList<Cate>();
        }

        // rhs minus lhs puts larger rates first. With lhs rate 8 and rhs rate 3 it returns 3 - 8 =
        // -5, so 8 sorts before 3.
        Collections.sort(mBestCateList, new Comparator<Cate>() {
            @Override
            public int compare(Cate lhs, Cate rhs) {
                return rhs.getSum_rate() - lhs.getSum_rate();
            }
        });

        return mBestCateList;
    }

    /**
     * Neither cached nor filtered: scans the full list for cates whose user id equals friendId and
     * sorts them by rate, highest first. Returns an empty list if nothing is loaded.
     */
    public List<Cate> getBestCateListByFriendId(long friendId) {
        ArrayList<Cate> ret = new ArrayList<Cate>();
        if (mCateList != null) {
            int count = mCateList.size();
            for (int i = 0; i < count; i++) {
                Cate cate = mCateList.get(i);
                if (cate.getUser_id() == friendId) {
                    ret.add(cate);
                }
            }

            Collections.sort(ret, new Comparator<Cate>() {
                @Override
                public int compare(Cate lhs, Cate rhs) {
                    return rhs.getSum_rate() - lhs.getSum_rate();
                }
            });
        }

        return ret;
    }

    /**
     * Builds "<time> <who> <verb>" text for a cate; if the cate's user is not a known friend, it
     * returns only the current user's collect time. Otherwise one of three cases applies: the
     * current user found it; a friend of mine favorited it; or the favoriter is a friend's friend.
     * In the last two cases, matching finder and favoriter ids give "discover" with the earliest
     * collect time, and differing ids give "collect" with the collect time.
     */
    public String generateCateAuthorString(Cate cate) {
        int finderId = cate.getFinder_id();
        int userId = cate.getUser_id();
        int favoriteId = cate.getFavorite_userid();

        Friend cateAuthor = GlobalDataManager.getFriendByID(userId);
        if (cateAuthor == null) {
            return DateUtil.long2Short(cate.getMy_collect_time());
        }


        String authorNameString = cateAuthor.getComment_name();
        String collectTimeString = "";
        String discoveryWords = "";


        if (GlobalDataManager.isMe(finderId)) {
            collectTimeString = DateUtil.long2Short(cate.getMy_collect_time());
            discoveryWords = ContextUtil.getAppContext().getString(R.string.me)
                    + " "
                    + ContextUtil.getAppContext().getString(R.string.discover);
        } else if (GlobalDataManager.isMyFriend(favoriteId)) {
            if (finderId == favoriteId) {
                collectTimeString = DateUtil.long2Short(cate.getMin_collect_time());
                discoveryWords = authorNameString
                        + " "
                        + ContextUtil.getAppContext().getString(R.string.discover);
            } else {
                collectTimeString = DateUtil.long2Short(cate.getCollect_time());
                discoveryWords = authorNameString
                        + " "
                        + ContextUtil.getAppContext().getString(R.string.collect);
            }
        } else {
            if (favoriteId == finderId) {
                collectTimeString = DateUtil.long2Short(cate.getMin_collect_time());
                discoveryWords = authorNameString
                        + ContextUtil.getAppContext().getString(R.string.str_friend_s_friend)
                        + " "
                        + ContextUtil.getAppContext().getString(R.string.discover);
            } else {
                collectTimeString = DateUtil.long2Short(cate.getCollect_time());
                discoveryWords = authorNameString
                        + ContextUtil.getAppContext().getString(R.string.str_friend_s_friend)
                        + " "
                        + ContextUtil.getAppContext().getString(R.string.collect);
            }
        }

        return collectTimeString + " " + discoveryWords;

    }

    /**
     * True when any cate in the full list, ignoring the filter, has the current user's id as its
     * user id.
     */
    public boolean hasRecommendedCate() {
        if (mCateList != null) {
            int count = mCateList.size();
            for (int i = 0; i < count; i++) {
                Cate item = mCateList.get(i);
                if (item.getUser_id() == GlobalDataManager.getUserInfo().getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the cached city and persists it as a JSON string under user_default_city, so
     * getDefaultCity can find it when the in-memory copy is gone.
     */
    public void setDefaultCity(int id, String name) {


        BasicStorage bs = BasicStorageFactory.instance().getStorage();

        try {
            mCity = new JSONObject();
            mCity.put("id", id);
            mCity.put("name", name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        bs.put("user_default_city", mCity.toString());

    }

    /**
     * Resolves the city in this order: memory, the stored JSON, the district manager's current
     * city, then the city in the user's profile. A city found by lookup is cached and stored. If
     * no name can be found, it returns null and caches nothing, so the lookup repeats on the next
     * call.
     */
    public JSONObject getDefaultCity() {

        if (mCity != null) {
            return mCity;
        }

        int cityId = -1;
        String cityName = null;

        BasicStorage bs = BasicStorageFactory.instance().getStorage();
        String cityString = bs.getString("user_default_city", null);

        try {

            if (cityString != null) {
                mCity = new JSONObject(cityString);
            } else {
                CityItem currentCity = DistrictManager.sTheOne.getCurrentCity();
                if (currentCity != null) {
                    cityId = currentCity.getId();
                    cityName = currentCity.getName();
                } else {
                    UserInfo ui = GlobalDataManager.getUserInfo();
                    cityId = ui.getCity_id();
                    // A profile city of -1 skips the name lookup, which leads to the null return
                    // below.
                    if (cityId != -1) {
                        cityName = DistrictManager.sTheOne.getCityNameById(cityId);
                    }
                }

                if (cityName == null) {
                    return null;
                }

                mCity = new JSONObject();
                mCity.put("id", cityId);
                mCity.put("name", cityName);

                bs.put("user_default_city", mCity.toString());
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return mCity;
    }

    /**
     * Every value is sent as a string via optString. On code 0 the returned cate is put at the
     * front of mCateList, which must already be loaded. Any other response is returned untouched
     * with the lists unchanged.
     */
    public JSONObject addCate(JSONObject cateInfo) throws Exception {

        Map<String, Object> args = new HashMap<String, Object>();
        Iterator<String> i = cateInfo.keys();
        while (i.hasNext()) {
            String key = i.next();
            args.put(key, cateInfo.optString(key));
        }

        JSONObject obj = HttpClient.instance().getJSONObject("/cate/editor/add", args, null);
        if (obj != null && obj.optInt("code", -1) == 0) {
            JSONObject ret = obj.getJSONObject("result");
            Cate cate = JsonUtil.fromJsonObject(ret, Cate.class);
            mCateList.add(0, cate);
            // If the filter is set to another city, the new cate would be hidden, so the filter
            // switches to the cate's city. For filter city 5 and cate city 7, the filter becomes
            // city 7 and -1 clears the type constraint.
            int filterCityId = getFilter().optInt("city_id", -1);
            if (filterCityId != -1 && filterCityId != cate.getCity_id()) {
                this.updateFilter(null, cate.getCity_id(), -1);
            } else {
                filter();
            }
            // Either way filter() has rebuilt the filtered list and cleared the derived ones, so
            // each getter rebuilds its list with the new cate.
            getLatestCateList();
            getCollectedCateList();
            getBestCateList();
        }

        return obj;
    }

    /**
     * Sends all fields as strings and throws on a null response, session expiry or any nonzero
     * code. The returned cate replaces the cached object with the same id at the same index,
     * keeping list order; derived lists are not rebuilt.
     */
    public JSONObject updateCate(JSONObject cateInfo) throws Exception {

        Map<String, Object> args = new HashMap<String, Object>();
        Iterator<String> i = cateInfo.keys();
        while (i.hasNext()) {
            String key = i.next();
            args.put(key, cateInfo.optString(key));
        }
        JSONObject obj = HttpClient.instance().getJSONObject("/cate/editor/update", args, null);
        if (obj == null) {
            throw new ConnectException(URL_updateCate);
        }

        int code = obj.getInt("code");
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code != 0) {
            throw new ConnectException(URL_updateCate);
        }

        JSONObject newJsonObject = obj.optJSONObject("result");
        Cate newCate = JsonUtil.fromJsonObject(newJsonObject, Cate.class);

        if(newCate != null) {
            Cate oldCate = GlobalDataManager.getCateByID(newCate.getId());
            if(oldCate != null) {
                int index = mCateList.indexOf(oldCate);
                mCateList.remove(oldCate);
                mCateList.add(index,newCate);
            }
        }

        return obj;
    }

    /**
     * Code 4001 (CODE_CATE_IN_PARTY) is accepted without error: the server response is returned
     * and no list is changed. On code 0 the cached lists are patched and an empty JSONObject is
     * returned instead.
     */
    public JSONObject removeFavoriteCate(long cateId) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cate_id", String.valueOf(cateId));
        JSONObject ob = HttpClient.instance().getJSONObject("/cate/editor/delfavorite", args, null);
        if (ob == null) {
            throw new ConnectException("Unexpected  /cate/editor/delfavorite");
        }

        int code = ob.getInt("code");
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code != 0) {

            if (code != CODE_CATE_IN_PARTY) {
                throw new ConnectException("Unexpected code:" + code + " from /cate/browser/delfavorite with message:" + ob.optString("message"));
            }

        }

        if (code != CODE_CATE_IN_PARTY) {

            int i, cateCount;

            cateCount = mCateList.size();
            for (i = 0; i < cateCount; i++) {
                Cate item = mCateList.get(i);
                if (item.getId() == cateId) {
                    item.setFavorited(0);
                    // A ref count of 2 or more keeps the cate listed but no longer favorited.
                    // Otherwise its count drops to 0 and it leaves the full list; for example,
                    // count 1 becomes 0 and the cate is removed.
                    if (item.getRef_count() >= 2) {
                        // do nothing
                    } else {
                        item.setRef_count(0);
                        mCateList.remove(i);
                    }
                    break;
                }
            }

            // The filtered and best lists hold the same Cate objects as the full list. The count
            // set to 0 above therefore makes the >= 1 test fail and removes the cate here too,
            // while a count of 2 or more keeps it.
            if (mBestCateList != null) {
                cateCount = mBestCateList.size();
                for (i = 0; i < cateCount; i++) {
                    Cate item = mBestCateList.get(i);
                    if (item.getId() == cateId) {
                        if (item.getRef_count() >= 1) {
                            // do nothing
                        } else {
                            mBestCateList.remove(i);
                        }
                        break;
                    }
                }
            }

            if (mCollectedCateList != null) {
                cateCount = mCollectedCateList.size();
                for (i = 0; i < cateCount; i++) {
                    Cate item = mCollectedCateList.get(i);
                    if (item.getId() == cateId) {
                        item.setFavorited(0);
                        mCollectedCateList.remove(i);
                        break;
                    }
                }
            }

            if (mFilteredCateList != null) {
                cateCount = mFilteredCateList.size();
                for (i = 0; i < cateCount; i++) {
                    Cate item = mFilteredCateList.get(i);
                    if (item.getId() == cateId) {
                        if (item.getRef_count() >= 1) {
                            // do nothing
                        } else {
                            mFilteredCateList.remove(i);
                        }

                        break;
                    }
                }
            }


            // Rebuilt rather than patched, so a cate that stayed in the filtered list now shows in
            // the latest list as unfavorited.
            mLatestCateList = null;
            getLatestCateList();

            ob = new JSONObject();
        }

        return ob;
    }

    /**
     * Code 4001 returns the response without error and without changing the list. Only code 0
     * together with removeFromList removes the cached object, and the id is cast to int for that
     * lookup.
     */
    public JSONObject removeCate(long cateId, boolean removeFromList) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cate_id", String.valueOf(cateId));
        JSONObject ob = HttpClient.instance().getJSONObject("/cate/editor/delcate", args, null);
        if (ob == null) {
            throw new ConnectException("Unexpected  /cate/editor/delcate");
        }

        int code = ob.getInt("code");
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code != 0) {

            if (code != CODE_CATE_IN_PARTY) {
                throw new ConnectException("Unexpected code:" + code + " from /cate/editor/delcate with message:" + ob.optString("message"));
            }
        }

        if (removeFromList && (code == 0)) {
            theOne.getCateList().remove(GlobalDataManager.getCateByID((int) cateId));
        }

        return ob;
    }


    /**
     * Throws only for a null response, session expiry and the not-found code; other nonzero codes
     * return the response for the caller to check. Caches are not touched.
     */
    public JSONObject getCateDetailByID(long cateID) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cate_id", String.valueOf(cateID));

        JSONObject ob = HttpClient.instance().getJSONObject("/cate/browser/get_cate_by_id", args, null);
        if (ob == null) {
            throw new ConnectException("Unexpected  /cate/browser/get_cate_by_id");
        }

        int code = ob.getInt("code");
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code == HttpCode.CODE_CATE_NOT_FOUND) {
            throw new DataNotExistedException();
        }

        return ob;
    }

    /**
     * After the server accepts, the cached cate gets its ref count raised by one and is marked
     * favorited. It is put at the front of the collected list if that list is built and is removed
     * from the latest list. The filtered and best lists need no change because they hold the same
     * object.
     */
    public void addFavoriteCate(long cateId) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cate_id", String.valueOf(cateId));
        JSONObject ob = HttpClient.instance().getJSONObject("/cate/editor/addfavorite", args, null);
        if (ob == null) {
            throw new ConnectException("Unexpected  /cate/editor/addfavorite");
        }

        int code = ob.getInt("code");
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code != 0) {
            throw new ConnectException("Unexpected code:" + code + " from /cate/browser/search");
        }

        int i, cateCount;

        cateCount = mCateList.size();
        Cate item = null;
        for (i = 0; i < cateCount; i++) {
            Cate candidate = mCateList.get(i);
            if (candidate.getId() == cateId) {
                item = candidate;
                item.setRef_count(item.getRef_count() + 1);
                item.setFavorited(1);
                break;
            }
        }

        if (mCollectedCateList != null && item != null) {
            mCollectedCateList.add(0, item);
        }

        if (mLatestCateList != null) {
            cateCount = mLatestCateList.size();
            for (i = 0; i < cateCount; i++) {
                Cate latestItem = mLatestCateList.get(i);
                if (latestItem.getId() == cateId) {
                    mLatestCateList.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Only drops the cached best list; the next getBestCateList call re-sorts the filtered cates
     * by their current rates.
     */
    public void reorderBestCateList() {
        this.mBestCateList = null;
    }

    /**
     * Sends the ids as ints and throws on a null response, session expiry or any nonzero code;
     * cached cates are not updated.
     */
    public JSONObject delCatePhoto(int cateID, int photoID) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cate_id", cateID);
        args.put("photo_id", photoID);
        JSONObject obj = HttpClient.instance().getJSONObject(URL_delCatePhoto, args, null);
        if (obj == null) {
            throw new ConnectException(URL_delCatePhoto);
        }

        int code = obj.getInt("code");
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code != 0) {
            throw new ConnectException(URL_delCatePhoto);
        }

        return obj;
    }

    /**
     * Same contract as delCatePhoto, with a video id in place of the photo id.
     */
    public JSONObject delCateVideo(int cateID, int videoID) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cate_id", cateID);
        args.put("video_id", videoID);
        JSONObject obj = HttpClient.instance().getJSONObject(URL_delCateVideo, args, null);
        if (obj == null) {
            throw new ConnectException(URL_delCateVideo);
        }

        int code = obj.getInt("code");
        if (code == Constant.HTTP_CODE_NOT_LOGIN) {
            throw new SessionExpiredException();
        } else if (code != 0) {
            throw new ConnectException(URL_delCateVideo);
        }

        return obj;
    }

}
