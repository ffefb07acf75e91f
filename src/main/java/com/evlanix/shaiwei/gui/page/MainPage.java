/*
 * Builds the app's main screen: a tabbed pager of list fragments with a tab strip, a
 * swipe-to-refresh layout, left and right drawers and a custom action bar holding a search field.
 * The search text and the right drawer's city and category choices feed filterCate, which starts
 * or stops filtering on every tab's adapter. On each resume the page applies a pending start tab,
 * copies the unexpired OkHttp cookies into a shared-preferences store, clears and redraws the tab
 * event markers, and reloads the category list. A pull to refresh then reloads every tab.
 * Notification events light tab indicators and the left action-bar icon, and selecting a tab
 * clears that tab's events.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evlanix.android.gui.ClearEditText;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.DrawerPageActivity;
import com.evlanix.android.gui.page.DrawerPageActivity.DrawGravity;
import com.evlanix.android.gui.page.DrawerPageActivity.DrawerPageController;
import com.evlanix.android.push.Utils;
import com.evlanix.district.CityItem;
import com.evlanix.http.cookie.CookieSaveHelper;
import com.evlanix.http.cookie.CookieSerializeHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.ShaiweiApplication;
import com.evlanix.shaiwei.adapter.MainPagePagerAdapter;
import com.evlanix.shaiwei.adapter.RightMenuListViewAdapter;
import com.evlanix.shaiwei.base.BaseListAdapter;
import com.evlanix.shaiwei.base.BaseListFragment;
import com.evlanix.shaiwei.gui.fragment.MainBottomToolBarFragment;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.CateService;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.model.Notification;
import com.evlanix.shaiwei.model.NotificationLoader;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.RightSideFilterMenuListView;
import com.loopj.android.http.SerializableCookie;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A page that owns the pager of list tabs, its drawers and its action bar, and that listens for
 * drawer open and close changes, pending notification events and swipe-to-refresh gestures.
 */
public class MainPage extends ActionBarPage 
					  implements DrawerPageActivity.DrawerPageController.OnDrawerOpenStatusChangedListener,
					  			 NotificationLoader.OnHasEventListener,
					  			 SwipeRefreshLayout.OnRefreshListener 
{
	public static final String LIST_INDEX = "list_index";
	public static final String TAB_INDEX = "tab_index";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(null != args)
		{
			// A missing TAB_INDEX leaves -1, which onResumePage treats as no start tab.
			mStartPagerIndex = args.getInt(MainPage.TAB_INDEX, -1);
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) 
	{
		// The root view is kept so that findUIs and later handlers can look up views in it.
		mRootView = inflater.inflate(R.layout.fragment_main, null);
		findUIs();
		initDrawerPageController();
		return mRootView;
	}

	/**
	 * Child fragments must go through the child fragment manager, which the framework Fragment has
	 * only from API 17. Older releases fall back to the activity's manager.
	 */
	private void findUIs()
	{
		mTabHost = (PagerSlidingTabStrip)mRootView.findViewById(R.id.ps_tabs);
		mPager = (ViewPager) mRootView.findViewById(R.id.pstab_pager);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
		{
			mMainPagePagerAdapter = new MainPagePagerAdapter(getChildFragmentManager());
		}
		else
		{
			mMainPagePagerAdapter = new MainPagePagerAdapter(getFragmentManager());
		}
		mPager.setAdapter(mMainPagePagerAdapter);
		// A limit equal to the tab count keeps every tab's fragment alive. filterCate and
		// onRefresh rely on this when they reach all tabs through the adapter.
		mPager.setOffscreenPageLimit(MainPagePagerAdapter.TITLES.length);
		mTabHost.setViewPager(mPager);
		mTabHost.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Forwards to the page's own onPageSelected, so choosing a tab clears that tab's
				// pending events.
				MainPage.this.onPageSelected(position);
			}});
		refreshLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
	}
	
	private void onPageSelected(int position)
	{
		clearTabHostEvent(position);
	}
	
	
	@SuppressLint("InflateParams")
	private void initDrawerPageController()
	{
		// The menu views and the right adapter are built once and reused each time the page view
		// is made again, which keeps the drawer selections.
		if(null == mLeftMenuView)
		{
			mLeftMenuView
				= LayoutInflater.from(getActivity()).inflate(R.layout.view_left_drawer_menu, null);
		}
		if(null == mRightMenuView || null == mRightMenuListAdapter)
		{
			mRightMenuView = RightSideFilterMenuListView.getDefaultMenuListView(getActivity());
			mRightMenuListAdapter = new RightMenuListViewAdapter(getActivity(), mRightMenuView);
		}
		
		// A view can have only one parent, so a menu view still attached to a previous drawer
		// layout is detached before it is handed to the controller again.
		if(mLeftMenuView.getParent() instanceof ViewGroup)
		{
			((ViewGroup)mLeftMenuView.getParent()).removeView(mLeftMenuView);
		}
		if(mRightMenuView.getParent() instanceof ViewGroup)
		{
			((ViewGroup)mRightMenuView.getParent()).removeView(mRightMenuView);
		}

		mDrawerPageController =
				((DrawerPageActivity)getActivity()).getDrawerController();
		mDrawerPageController.setLeftDrawerView(mLeftMenuView, null);
		// Choosing an item in the right filter menu closes both drawers, then applies the new city
		// or category through filterCate.
		mRightMenuListAdapter.setOnMenuItemSelectedListener(new RightMenuListViewAdapter.OnMenuItemSelectedListener(){
			@Override
			public void onMenuItemSelected()
			{
				MainPage.this.mDrawerPageController.closeAllDrawers();
				MainPage.this.filterCate();
			}});
		mDrawerPageController.setRightDrawerView(mRightMenuView, null);
		mDrawerPageController.setOnDrawerOpenStatusChangedListener(this);
		// Both drawers open by swipe while this page is shown.
		mDrawerPageController.unLockAllDrawers();
	}
	
	@Override
	protected boolean onRetainCustomView() 
	{
		// The page view is made again, drawers included: the old pager's adapter belongs to the
		// child fragment manager that went when the page was left. It opens on the tab left.
		mStartPagerIndex = mPager.getCurrentItem();
		return false;
	}
	
	@Override
	public void onResumePage()
	{
		super.onResumePage();
		
		try
		{
			// Called with a null keyword and zero values. Any exception is printed and does not
			// stop the resume.
			CateManager.theOne.updateFilter(null, 0, 0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The start tab (from TAB_INDEX, or the tab left when the view is made again) is applied
		// once. It is reset to -1 so later resumes keep the tab the user chose. Out-of-range values
		// are ignored.
		if(mStartPagerIndex >= 0 && mStartPagerIndex < MainPagePagerAdapter.TITLES.length)
		{
			mPager.setCurrentItem(mStartPagerIndex, false);
			mStartPagerIndex = -1;
		}	

		// Copy the still valid OkHttp cookies into the preferences used by the loopj cookie store
		try 
		{
			List<Cookie> cookies = CookieSaveHelper.getInstance(ShaiweiApplication.instance())
				.getCookies(HttpUrl.parse("http://" + UrlGenerator.HOST_NAME));
			
			SharedPreferences cookiePrefs = ShaiweiApplication.instance()
					.getSharedPreferences("CookiePrefsFile",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsWriter = cookiePrefs.edit();
			ArrayList<String> names = new ArrayList<String>();
			for (Cookie cookie : cookies) 
			{
				// Cookies with expiresAt before now are skipped.
				if(cookie.expiresAt() >= System.currentTimeMillis())
				{
					// The key joins the name and the domain with no separator, so a cookie named
					// sid on domain d is stored under cookie_sidd. Its key part is also added to
					// the comma-joined names list.
					String name = cookie.name() + cookie.domain();
					names.add(name);
					BasicClientCookie apacheCookie = new BasicClientCookie(cookie.name(),
							cookie.value());
					apacheCookie.setDomain(cookie.domain());
					apacheCookie.setPath(cookie.path());
					apacheCookie.setSecure(cookie.secure());
					Date date = new Date(cookie.expiresAt());
					apacheCookie.setExpiryDate(date);
					
					// Each cookie is rebuilt as an Apache cookie with the same name, value,
					// domain, path, secure flag and expiry, then wrapped, serialized and stored as
					// a hex string.
					prefsWriter.putString("cookie_" + name, encodeCookie(new SerializableCookie(apacheCookie)));
				}
			}
			prefsWriter.putString("names", TextUtils.join(",", names));
			// commit writes synchronously, so the preferences hold the copied cookies before the
			// page carries on.
			prefsWriter.commit();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Clearing the current tab's events comes before onHasEvent redraws the indicators, so the
		// visible tab is never marked.
		onPageSelected(mPager.getCurrentItem());
		
		// Added on every resume and removed in onPause, so the listener is registered only while
		// the page is visible. The events still pending are shown again, on tabs that may be new.
		NotificationLoader.sTheOne.addListener(this);
		onHasEvent(true);
		startPushService();
		
		// Reloads the categories and every tab each time the page resumes.
		onRefresh();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		NotificationLoader.sTheOne.removeListener(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the private child fragment manager so it is not reused after detaching
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// Any exception from the reflection, such as a missing field, is swallowed and
			// detaching goes on.
			childFragmentManager.set(this, null);
		} catch (Exception e) {}
	}
	/**
	 * Serializes the cookie with Java serialization and encodes the bytes as hex. It returns null
	 * for a null cookie or when writing fails, and that null is what gets stored.
	 */
	protected String encodeCookie(SerializableCookie cookie) {
        if (cookie == null)
            return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return CookieSerializeHelper.byteArrayToHexString(os.toByteArray());
    }
	private void startPushService()
	{
		// Push is started only for a logged-in user, once per resume.
		if(GlobalDataManager.isLogined())
		{
			Utils.startPush(getActivity(), false);
		}
	}
	
	final void showRefreshing()
	{
		refreshLayout.setRefreshing(true);
	}
	@Override
	public void onRefresh()
	{
		// setRefreshing is posted to the layout's message queue rather than called directly, so
		// the spinner is shown after the current layout pass.
		refreshLayout.post(new Runnable(){
			@Override
			public void run()
			{
				showRefreshing();
			}});
		CateService.getCateList()
			.subscribe(new CommonHttpObserver<CommonHttpResult<List<Cate>>>(){
				@Override
				protected void onSuccess(HttpResult<CommonHttpResult<List<Cate>>> result)
				{
					super.onSuccess(result);
					GlobalDataManager.setCateList(result.response.getResult());
					// After the category list is stored, every tab except the last is refreshed.
					// With four tabs, indexes 0 to 2 refresh here.
					for(int i = 0; i < mMainPagePagerAdapter.getCount() - 1; i++)
					{
						BaseListFragment fragment = 
								(BaseListFragment) mMainPagePagerAdapter.getItem(i);
						fragment.refresh();
					}
				}
				// The last tab is refreshed here whether the request succeeded or failed, so it
				// reloads even when the category list could not be fetched.
				public void onCompleted(boolean successful)
				{
					super.onCompleted(successful);
					((BaseListFragment) mMainPagePagerAdapter
							.getItem(mMainPagePagerAdapter.getCount() - 1))
							.refresh();
	
				}});
	}
	@Override
	public void onDrawerOpenStatusChanged( DrawGravity gravity, boolean opened )
	{
		// Closing the right filter drawer hides the soft keyboard, using the drawer layout's
		// window token.
		if(!opened && gravity == DrawGravity.RIGHT)
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mDrawerPageController.getDrawerLayout().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			Log.i("Main", "start");
			Log.i("Main", "end");
		}
	}

	
	/**
	 * Needs mDrawerPageController and mPager, which onCreatePageView sets up, so the page view
	 * must exist before the action bar is set up.
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	@Override
	public void onSetupActionBar(ActionBar actionBar)
	{	
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(		  
				ActionBar.LayoutParams.MATCH_PARENT,  
				ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View view = LayoutInflater.from(getActivity())
				  		.inflate(R.layout.action_bar_main, null);
		mLeftCheckBox = 
				(CheckBox)view.findViewById(R.id.action_bar_left_button);
		mRightCheckBox = 
				(CheckBox)view.findViewById(R.id.action_bar_right_button);
		
		mDrawerPageController.bindDrawerWithCompoundButton(DrawGravity.LEFT, mLeftCheckBox);
		mDrawerPageController.bindDrawerWithCompoundButton(DrawGravity.RIGHT, mRightCheckBox);
		
		mSearchEdit = (ClearEditText)view.findViewById(R.id.search_edit);
		// The search field starts with the filter's keyword, or empty when there is none.
		mSearchEdit.setText(CateManager.theOne.getFilter().optString("keyword", ""));
		mSearchEdit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				mDrawerPageController.closeAllDrawers();
				// Returning false lets the touch still reach the edit text, so it still takes
				// focus and the keyboard opens.
				return false;
			}});
		mSearchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Every edit, including clearing the text, runs filterCate again on all tabs.
				filterCate();
			}
			@Override
			public void beforeTextChanged(
				CharSequence s, int start, int count, int after){}
			@Override
			public void onTextChanged(
				CharSequence s, int start, int before, int count){}});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == R.id.search)
				{
					// Only the action whose id is R.id.search moves focus to the root view and
					// stores the typed text as the filter keyword. Returning false leaves the
					// editor's default handling in place.
					mRootView.requestFocus();
					CateManager.theOne.updateFilter(mSearchEdit.getText().toString(), 0, 0);
				}
				return false;
			}});
		mActionBarLeftImageView = 
				(ImageView)view.findViewById(R.id.action_bar_left_imageview);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, params);
	
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.show();	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
		{
			// replace rather than add, so setting up the action bar again swaps the bottom toolbar
			// and does not stack a second one. The toolbar receives the pager and the search
			// field.
			getChildFragmentManager().beginTransaction()
				.replace(R.id.view_bottom_tool_bar_container, MainBottomToolBarFragment.newInstance(mPager, mSearchEdit))
				.commit();
		}
		else
		{
			getFragmentManager().beginTransaction()
				.replace(R.id.view_bottom_tool_bar_container, MainBottomToolBarFragment.newInstance(mPager, mSearchEdit))
				.commit();
		}
	}
	
	/**
	 * The hasEvent argument is not read: indicators are rebuilt from the loader's current event
	 * types. New-category events mark tab 1, party create, update and delete events mark tab 3,
	 * and friend request or confirmation events switch the left action-bar icon to its highlighted
	 * selector.
	 */
	public void onHasEvent(boolean hasEvent) 
	{
		Set<Integer> eventTypeSet = NotificationLoader.sTheOne.getEventTypes();
		PagerSlidingTabStrip.IndicatorController controller = 
				mTabHost.getIndicatorController();
		for(Integer type : eventTypeSet)
		{
			if(type == Notification.T_NEW_CATE)
			{
				controller.showIndicator(1, true);
			}
			else if(type == Notification.T_PARTY_CREATE
				 || type == Notification.T_PARTY_UPDATE
					 || type == Notification.T_PARTY_DELETE)
			{
				controller.showIndicator(3, true);
			}
			else if(type == Notification.T_NEW_FRIEND_REQUEST
				|| type == Notification.T_FRIEND_CONFIRMED)
			{
				mActionBarLeftImageView
					.setImageResource(R.drawable.action_bar_left_button_on_selector);
			}
		}
	}
	
	protected void clearTabHostEvent(int position)
	{
		PagerSlidingTabStrip.IndicatorController controller = 
				mTabHost.getIndicatorController();
		// Only tabs 1 and 3 carry event markers. Selecting any other tab clears nothing.
		if(position == 1)
		{
			NotificationLoader.sTheOne.clearEventByType(Notification.T_NEW_CATE);
			controller.showIndicator(1, false);
		}
		else if(position == 3)
		{
			Set<Integer> clearTypeSet = new HashSet<Integer>();
			clearTypeSet.add(Notification.T_PARTY_CREATE);
			clearTypeSet.add(Notification.T_PARTY_UPDATE);
			clearTypeSet.add(Notification.T_PARTY_DELETE);
			NotificationLoader.
				sTheOne.clearByTypes(clearTypeSet);
			controller.showIndicator(3, false);
		}
	}

	private void filterCate()
	{
		String name = mSearchEdit.getText().toString();
		CityItem cityItem = mRightMenuListAdapter.getSelectedCity();
		int cateType = mRightMenuListAdapter.getSelectedCateType();
		// -1 stands for no selected city, matching the negative cateType used for no category.
		int cityID = -1;
		if(cityItem != null)
		{
			cityID = cityItem.getId();
		}
		for(int i = 0; i < mMainPagePagerAdapter.getCount(); i++)
		{
			BaseListFragment fragment = 
					(BaseListFragment) mMainPagePagerAdapter.getItem(i);
			BaseListAdapter adapter = fragment.createAdapter();
			// Tabs whose adapter has filtering turned off are left untouched.
			if(adapter.filterEnabled())
			{
				// Filtering stops only when the text is empty and neither a city nor a category is
				// chosen. With empty text, no city and category 2, startFilter gets "", "-1" and
				// "2".
				if(Util.isNullOrEmpty(name) &&
						cityID < 0 && cateType < 0)
				{
					adapter.stopFilter();
				}
				else
				{
					adapter.startFilter(name, "" + cityID, "" + cateType);
				}
			}
		}
	}
	
	/**
	 * -1 means no start tab is pending. onRetainCustomView sets it to the current tab and
	 * onResumePage applies it once.
	 */
	private int mStartPagerIndex = -1;
	
	protected View mLeftMenuView = null;
	protected View mRootView;
	protected RightSideFilterMenuListView mRightMenuView = null;
	private DrawerPageController mDrawerPageController;
	protected CheckBox mLeftCheckBox = null;
	protected CheckBox mRightCheckBox	= null;
	private ImageView mActionBarLeftImageView;
	/**
	 * Package-private, unlike the other view fields.
	 */
	PagerSlidingTabStrip mTabHost	= null;
	ViewPager mPager				= null;
	private MainPagePagerAdapter mMainPagePagerAdapter;
	
	private RightMenuListViewAdapter mRightMenuListAdapter;
	
	private ClearEditText mSearchEdit;
	
	private SwipeRefreshLayout refreshLayout;
}
