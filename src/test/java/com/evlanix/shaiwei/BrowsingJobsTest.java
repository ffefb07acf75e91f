/*
 * Robolectric tests that drive the main page's browsing flows end to end: the best, latest and
 * my-cates tabs, pull-to-refresh, search and the right drawer's filters, the map of the latest
 * cates, and the pinyin city chooser. Each test first seeds the backend through User.call and the
 * add helper, then launches the activity logged in as that user. The helpers read rows from the
 * ViewPager's RecyclerViews and send taps, clicks and touches. They idle the main looper so that
 * posted work runs before each assertion. Helpers such as list and names look views up again
 * through page() on each call, so they follow page changes.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.evlanix.model.grouplist.PinyinGroupFactory;

import com.evlanix.shaiwei.adapter.MainPagePagerAdapter;
import com.evlanix.shaiwei.gui.page.AddDatePage;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.gui.page.CityChooserPage;
import com.evlanix.shaiwei.gui.page.MainPage;
import com.evlanix.shaiwei.gui.page.MyCateListPage;
import com.evlanix.shaiwei.gui.page.ShowOnMapPage;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.view.ShaiweiRoundVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BrowsingJobsTest extends AppTestCase {
    /**
     * Builds alternating key/value pairs for cate/editor/add. The address is derived from the
     * name, so "火锅" gets "火锅路1号", which later checks against cate_address_text_view. The default
     * coordinates are 30.66/104.06. Extra pairs in more are appended after the defaults. The
     * result is the new cate's id, read from result.id.
     */
    private static int add(User user, String name, String city, String category, String... more) {
        List<String> params = new ArrayList<>(Arrays.asList("name", name, "address", name + "路1号", "city_id", city,
                "category", category, "latitude", "30.66", "longitude", "104.06"));
        params.addAll(Arrays.asList(more));
        return user.call("cate/editor/add", params.toArray(new String[0])).getJSONObject("result").getIntValue("id");
    }

    @Test
    public void mainPageLoadsTheCatesAndPullToRefreshReloadsThem() {
        User me = new User(newPhone(), "secret1");
        add(me, "面馆", "510100", "1");
        launchLoggedIn(me);
        // Tab 0 is the best list, tab 1 the latest list and tab 2 my cates, as the tests below use
        // them.
        idleUntil("the best list", () -> names(0).equals(Arrays.asList("面馆")));
        // The map button stays hidden on the best tab; the map test expects it visible on the
        // latest tab.
        assertEquals(View.GONE, page().getView().findViewById(R.id.show_map_button).getVisibility());
        add(me, "粉店", "510100", "1");

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page().getView().findViewById(R.id.swipeRefreshLayout);
        // a pull down ends in the layout's listener once its spinner has settled, which takes drawing
        pullToRefresh(refresh);
        // Waits for both the second row and the spinner turning off, so the reload has finished
        // and not just started.
        idleUntil("the new cate", () -> names(0).size() == 2 && !refresh.isRefreshing());
    }

    @Test
    public void bestTabSortsByRatingAndATapOpensTheCate() {
        User me = new User(newPhone(), "secret1");
        int liked = add(me, "火锅", "510100", "1");
        add(me, "串串", "510100", "1");
        // Only 火锅 gets a rating, and it is expected ahead of 串串.
        me.call("cate/editor/remark", "cate_id", "" + liked, "desc", "好", "rate", "1");
        launchLoggedIn(me);
        idleUntil("the best list", () -> names(0).equals(Arrays.asList("火锅", "串串")));
        tap(list(0), 0);
        // The address check makes sure the page shows the tapped cate, not just any cate page.
        idleUntil("the cate's page", () -> page() instanceof CateDetailPage
                && text(page().getView(), R.id.cate_address_text_view).equals("火锅路1号"));
    }

    @Test
    public void latestTabShowsFriendsCatesWithMediaAndDistanceAndPlaysTheVideo() {
        User friend = new User(newPhone(), "secret1");
        // The friend's cates are the ones expected on the latest tab; my own 面馆 is expected to be
        // absent from it.
        int photo = add(friend, "甜品", "510100", "2", "latitude", "30.673", "longitude", "104.072");
        friend.call("cate/editor/add_photo", "cate_id", "" + photo, "photo_data", "jpeg");
        int video = add(friend, "烧烤", "510100", "4");
        friend.call("cate/editor/add_video", "cate_id", "" + video, "video_data", "mp4", "thumb_data", "jpeg", "length", "3");
        User me = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", "Ann");
        add(me, "面馆", "510100", "1");
        launchLoggedIn(me);
        // 烧烤 was added after 甜品 and is expected first.
        idleUntil("the latest list", () -> names(1).equals(Arrays.asList("烧烤", "甜品")));
        // Row 1 is 甜品, the cate given its own coordinates 30.673/104.072.
        assertEquals("1.11km", text(list(1).getChildAt(1), R.id.textView_distance));

        // Selecting the tab is what lets row 0's video start; the wait needs the row laid out with
        // a round video view that reports playing.
        tab(1);
        idleUntil("the video playing", () -> {
            View row = list(1).getChildAt(0);
            return row.findViewById(R.id.textView_distance) != null && videoIn(row) != null && videoIn(row).isPlaying();
        });
    }

    @Test
    public void myCatesTabShowsTheCatesICollectedAndATapOpensOne() {
        User friend = new User(newPhone(), "secret1");
        int kept = add(friend, "包子", "510100", "3");
        add(friend, "饺子", "510100", "3");
        User me = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", "Ann");
        me.call("cate/editor/addfavorite", "cate_id", "" + kept);
        launchLoggedIn(me);
        idleUntil("the lists", () -> names(2).equals(Arrays.asList("包子")) && names(1).equals(Arrays.asList("饺子")));
        tab(2);
        // Lets the tab switch settle before the row in tab 2 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(list(2), 0);
        idleUntil("the cate's page", () -> page() instanceof CateDetailPage
                && text(page().getView(), R.id.cate_address_text_view).equals("包子路1号"));

        // Going back should restore the main page with the same lists and leave the pager on tab
        // 2.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil("the main page's lists again", () -> page() instanceof MainPage
                && names(2).equals(Arrays.asList("包子")) && names(1).equals(Arrays.asList("饺子")));
        assertEquals(2, ((ViewPager) page().getView().findViewById(R.id.pstab_pager)).getCurrentItem());
    }

    @Test
    public void searchAndTheRightDrawerNarrowTheListsAndKeepTheCity() {
        User me = new User(newPhone(), "secret1");
        add(me, "成都面馆", "510100", "1");
        add(me, "成都甜品", "510100", "2");
        add(me, "北京面馆", "110100", "1");
        MainActivity activity = launchLoggedIn(me);
        idleUntil("the best list", () -> names(0).size() == 3);

        View bar = activity.getActionBar().getCustomView();
        click(bar, R.id.action_bar_right_button);
        ExpandableListView drawer = drawer();
        // Category "2" is the dessert type here, so only 成都甜品 remains; choosing no type afterwards
        // undoes the filter before the search.
        chooseCateType(drawer, R.id.dessert_radio_button);
        assertEquals(Arrays.asList("成都甜品"), names(0));
        chooseCateType(drawer, R.id.none_type_radio_button);
        type(bar, R.id.search_edit, "面馆");
        // The search is expected to narrow both the best tab and my cates to the two 面馆 cates.
        idleUntil("the search", () -> names(0).size() == 2 && names(2).size() == 2);

        click(bar, R.id.action_bar_right_button);
        ListView cities = cityList(drawer);
        clickRow(cities, "北京市");
        idleUntil("the city filter", () -> names(0).equals(Arrays.asList("北京面馆")));
        // Choosing a city also saves it as the default city, both in CateManager and in the
        // default shared preferences.
        assertEquals(110100, CateManager.theOne.getDefaultCity().optInt("id"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("user_default_city", "").contains("北京市"));

        click(bar, R.id.action_bar_right_button);
        // Choosing "不限" lifts the city filter and retitles group 0. The saved default stays the
        // earlier choice, 110100.
        clickRow(cityList(drawer), "不限");
        idleUntil("no city filter", () -> names(0).size() == 2);
        assertEquals("城市-不限", drawer.getExpandableListAdapter().getGroup(0));
        assertEquals(110100, CateManager.theOne.getDefaultCity().optInt("id"));
    }

    @Test
    public void mapOfTheLatestCatesFiltersAndLeadsToACate() {
        User friend = new User(newPhone(), "secret1");
        // Both cates belong to a friend so that they show on the latest tab, which is the tab
        // whose map button is visible.
        add(friend, "羊肉汤", "510100", "1", "latitude", "30.60", "longitude", "104.00");
        add(friend, "冰粉", "510100", "2", "latitude", "30.70", "longitude", "104.10");
        User me = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", "Ann");
        MainActivity activity = launchLoggedIn(me);
        idleUntil("the latest list", () -> names(1).size() == 2);
        tab(1);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.show_map_button).getVisibility());
        click(page().getView(), R.id.show_map_button);
        idleUntil("the map", () -> page() instanceof ShowOnMapPage && markers().size() == 2);
        BaiduMap map = ((MapView) page().getView().findViewById(R.id.baidu_map_view)).getMap();
        assertEquals(30.663, map.getMyLocationData().latitude, 1e-6);

        // The map's markers follow the action bar search, so "冰" should leave only 冰粉's marker.
        type(activity.getActionBar().getCustomView(), R.id.search_edit, "冰");
        idleUntil("the filter", () -> markers().size() == 1);
        // Clicking the marker shows its info window; clicking the window's root view opens the
        // cate.
        map.performMarkerClick(markers().get(0));
        ((ShowOnMapPage.ShowOnMapInfoWindow) map.getInfoWindow()).getRootView().performClick();
        idleUntil("the cate's page", () -> page() instanceof CateDetailPage
                && text(page().getView(), R.id.cate_address_text_view).equals("冰粉路1号"));
    }

    @Test
    public void cityChooserGroupsCitiesByPinyinAndGivesBackTheChoice() {
        launchLoggedIn(new User(newPhone(), "secret1"));
        // The chooser is reached through the party flow: the date tab, then the add-date page,
        // then my cates and its city button.
        tab(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(page().getView(), R.id.add_date_button);
        idleUntil("the party page", () -> page() instanceof AddDatePage);
        click(page().getView(), R.id.openCateList);
        idleUntil("my cates", () -> page() instanceof MyCateListPage);
        click(page().getView(), R.id.citySelectButton);
        idleUntil("the cities", () -> page() instanceof CityChooserPage);

        ListView cities = (ListView) page().getView().findViewById(com.evlanix.android.R.id.fragment_pinyin_list_country_lvcountry);
        View sideBar = page().getView().findViewById(com.evlanix.android.R.id.fragment_pinyin_list_sidrbar);
        Object[] letters = ((SectionIndexer) cities.getAdapter()).getSections();
        // Touches the side bar at the vertical centre of the middle letter's slice. With 20
        // letters and a 400 px bar, x = 10 and y = 10.5 * 400 / 20 = 210.
        int x = letters.length / 2;
        long t = SystemClock.uptimeMillis();
        float y = (x + 0.5f) * sideBar.getHeight() / letters.length;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        int first = ((SectionIndexer) cities.getAdapter()).getPositionForSection(x);
        // The list should jump so that its first visible row is the first row of the touched
        // letter's section.
        assertEquals(first, cities.getFirstVisiblePosition());
        clickRow(cities, "重庆市");
        idleUntil("my cates again", () -> page() instanceof MyCateListPage
                && text(page().getView(), R.id.citySelectButton).equals("重庆市"));
    }

    /**
     * Group 1 of the drawer holds the type radio buttons. Clicking a group header toggles it, so
     * it is clicked only while collapsed. The looper is idled so the children are laid out before
     * the radio button is looked up.
     */
    private void chooseCateType(ExpandableListView drawer, int radio) {
        if (!drawer.isGroupExpanded(1)) {
            drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        drawer.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does the same as chooseCateType but for group 0, then returns the pinyin ListView inside the
     * city chooser.
     */
    private ListView cityList(ExpandableListView drawer) {
        if (!drawer.isGroupExpanded(0)) {
            drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) drawer.findViewById(R.id.cityChooseView).findViewById(com.evlanix.android.R.id.fragment_pinyin_list_country_lvcountry);
    }

    /**
     * Scans the rows in adapter order and clicks the first one whose item text equals text,
     * passing the position as the id. It throws an AssertionError when no row matches. Every item
     * must be a PinyinGroupItemModel, or the cast fails.
     */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((PinyinGroupFactory.PinyinGroupItemModel) list.getItemAtPosition(i)).getText().equals(text)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private ExpandableListView drawer() {
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer's ExpandableListView is taken to be the first child of the right drawer
        // container.
        return (ExpandableListView) ((ViewGroup) controller.get().findViewById(com.evlanix.android.R.id.right_meneu_drawer)).getChildAt(0);
    }

    /**
     * Builds a new list on each call from the map's current overlays, keeping Markers and skipping
     * every other overlay type.
     */
    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : ((MapView) page().getView().findViewById(R.id.baidu_map_view)).getMap().getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    private void tab(int index) {
        ((ViewGroup) ((ViewGroup) page().getView().findViewById(R.id.ps_tabs)).getChildAt(0)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches only the row's direct children and returns null when none is a round video view.
     */
    private static ShaiweiRoundVideoView videoIn(View row) {
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof ShaiweiRoundVideoView) {
                return (ShaiweiRoundVideoView) ((ViewGroup) row).getChildAt(i);
            }
        }
        return null;
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // Reads the private listener field by reflection, sets the spinner on and calls
            // onRefresh directly, so no drag gesture is needed. A renamed field surfaces as an
            // AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private RecyclerView list(int tab) {
        ViewPager pager = (ViewPager) page().getView().findViewById(R.id.pstab_pager);
        // Asks the pager adapter for the tab's fragment and casts its view; that view can be null
        // before the fragment has been created.
        return (RecyclerView) ((MainPagePagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /**
     * Returns an empty list when the tab's view is null. It reads only attached child rows, so it
     * reports what is laid out, not everything in the adapter.
     */
    private List<String> names(int tab) {
        RecyclerView list = list(tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cate_name_text_view)).getText().toString());
        }
        return names;
    }

    /**
     * Sends a down and an up at the row's centre, 50 ms apart and at the same point, so the
     * RecyclerView receives a tap.
     */
    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
