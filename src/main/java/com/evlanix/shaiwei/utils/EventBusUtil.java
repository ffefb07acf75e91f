/*
 * Publishes app-wide events on the default EventBus as Intents. Subscribers tell events apart by
 * the action string and read values from the extras.
 */
package com.evlanix.shaiwei.utils;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
    public static void postPartyListRefreshed(int partyCount){
        Intent intent = new Intent("ACTION_PARTY_LIST_REFRESHED");
        intent.putExtra("KEY_PARTY_LIST_COUNT", partyCount);
        postIntent(intent);
    }

    public static void postFilter(String keyword,int cityId,int cate){
        Intent intent = new Intent("ACTION_FILTER");
        // Null keywords become "", so subscribers never read a null string from this extra.
        intent.putExtra("KEY_FILTER_KEY_WORDS",Util.nullToDefault(keyword));
        intent.putExtra("KEY_FILTER_CITY_ID",cityId);
        intent.putExtra("KEY_FILTER_CATE_TYPE",cate);
        postIntent(intent);
    }

    public static void postMainViewPagerCurrentPositionChanged(int position){
        Intent intent = new Intent("ACTION_MAIN_VIEWPAGER_CURRENT_ITEM_CHANGED");
        intent.putExtra("KEY_MAIN_VIEWPAGER_CURRENT_POSITION", position);
        postIntent(intent);
    }

    /**
     * Same action and extra as the non-sticky version, but EventBus keeps this event and hands it
     * to subscribers that register later.
     */
    public static void postMainViewPagerCurrentPositionChangedSticky(int position){
        Intent intent = new Intent("ACTION_MAIN_VIEWPAGER_CURRENT_ITEM_CHANGED");
        intent.putExtra("KEY_MAIN_VIEWPAGER_CURRENT_POSITION", position);
        postStickyIntent(intent);
    }
    private static void postStickyIntent(Intent intent){
        EventBus.getDefault().postSticky(intent);
    }
    private static void postIntent(Intent intent){
        EventBus.getDefault().post(intent);
    }
}
