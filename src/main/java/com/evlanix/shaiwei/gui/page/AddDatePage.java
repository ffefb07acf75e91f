/*
 * Collects a date's cates, times and members on three sub-pages, shows them in three lists whose
 * rows can be removed, and submits them in one PartyService.updatePartyInfo call. Tapping a
 * section creates its sub-page if none is pending, seeds it with the current list and shows it. On
 * return, onResumePage copies each sub-page's result back, clears the reference, then rebuilds all
 * three adapters over the page's own lists. The party ID set with setPartyID before showing
 * selects between the new and edit title and success message.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.net.Utility;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.FriendsInfo;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.PartyService;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.PartyConstant;
import com.evlanix.shaiwei.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Page for creating a date, or editing one when a non-negative party ID is set. It holds three
 * selections (cates, times, members) that are edited on sub-pages and submitted together.
 */
public class AddDatePage extends ActionBarPage {


	/**
	 * Each sub-page reference is non-null only between opening that sub-page and the next
	 * onResumePage, which reads its result and clears it.
	 */
	MyCateListPage mMyCateListPage = null; 	
	DateTimeSelectPage mDateTimeSelectPage;
	MyFriendListPage mMyFriendListPage;
	/**
	 * Negative values mean a new date; doAddOrUpdateDate maps any negative value to
	 * CREATE_NEW_DATE_ID before sending.
	 */
	int mPartyID = PartyConstant.CREATE_NEW_DATE_ID;
	/**
	 * These lists are handed by reference to the sub-pages and adapters, and are replaced
	 * wholesale by the setters or by sub-page results.
	 */
	List<Cate> mCateList = new ArrayList<Cate>(); 
	List<Calendar> mCalendars = new ArrayList<Calendar>();
	List<FriendsInfo> mFriendsInfos = new ArrayList<FriendsInfo>();
	ListView mCateListView;
	ListView mTimeListView;
	ListView mMemberListView;
	@SuppressLint("InflateParams") 
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{      
		
		// Inflated with a null parent, so the root's layout_* attributes are not resolved against
		// the container.
		View rootView = inflater.inflate(R.layout.fragment_add_date, null);
		LinearLayout layout =  (LinearLayout)rootView.findViewById(R.id.openCateList);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// A pending sub-page is reused rather than recreated, and it is seeded with the
				// current selection on every tap.
				if(mMyCateListPage == null)
					mMyCateListPage = new MyCateListPage();
				
				mMyCateListPage.setSelectedCateList(mCateList);
				PageActivity.setPage(mMyCateListPage, true);
			}
		});
		
		LinearLayout dateLayout =  (LinearLayout)rootView.findViewById(R.id.openDateList);
		dateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(mDateTimeSelectPage == null)
					mDateTimeSelectPage = new DateTimeSelectPage();
				
				mDateTimeSelectPage.setSelectedCalendars(mCalendars);
				PageActivity.setPage(mDateTimeSelectPage, true);
			}
		});
		
		LinearLayout memberLayout =  (LinearLayout)rootView.findViewById(R.id.openMemberList);
		memberLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(mMyFriendListPage == null)
					mMyFriendListPage = new MyFriendListPage();
				
				// Unlike the other two sub-pages, the friend page is also given the activity.
				mMyFriendListPage.setSelectedFriendsLists(getActivity(), mFriendsInfos);
				PageActivity.setPage(mMyFriendListPage, true);
			}
		});
		
		// Kept as fields because initAdapters, run on every resume, sets their adapters.
		mCateListView = (ListView) rootView.findViewById(R.id.cateListView);
		mTimeListView = (ListView) rootView.findViewById(R.id.dateListView);
		mMemberListView = (ListView) rootView.findViewById(R.id.memberListView);
		
		Button button = (Button)rootView.findViewById(R.id.submit_button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				doAddOrUpdateDate();
			}
		});
		return rootView;
	}

	/**
	 * 15 * 60 * 1000 = 900000 ms.
	 */
	static final long TIME_15MIN_IN_MILLISECOND = 15*60*1000;
	/**
	 * Returns true when any calendar is less than 15 minutes after now, past times included; null
	 * or empty gives false. Example: a time 10 minutes ahead gives a difference of 600000, which
	 * is below 900000, so true. The locale has no effect on getTimeInMillis, which counts from the
	 * epoch.
	 */
	boolean checkCalendarsPastOrNot(List<Calendar> calendars)
	{
		boolean result = false;
		if(calendars != null && calendars.size() != 0)
		{
			long nowInMillis = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
			for(Calendar calendar : calendars)
			{
				if(calendar.getTimeInMillis() - nowInMillis  < TIME_15MIN_IN_MILLISECOND)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private void doAddOrUpdateDate() 
	{
		// Checks run in order and only the first failure is shown: cates, then times, then
		// members, then the 15-minute rule.
		if(mCateList.size() == 0)
			Toast.makeText(getActivity(), R.string.add_date_failed_cate_empty, Toast.LENGTH_LONG).show();
		else if(mCalendars.size() == 0)
			Toast.makeText(getActivity(), R.string.add_date_failed_time_empty, Toast.LENGTH_LONG).show();
		else if(mFriendsInfos.size() == 0)
			Toast.makeText(getActivity(), R.string.add_date_failed_member_empty, Toast.LENGTH_LONG).show();
		else if(checkCalendarsPastOrNot(mCalendars))
			Toast.makeText(getActivity(), R.string.add_date_time_was_past2, Toast.LENGTH_LONG).show();
		else
		{
			// Converts each selection to what the service takes, keeping list order: cate IDs,
			// times in server format, member IDs.
			List<Integer> cateIDs = new ArrayList<Integer>();
			for(int i = 0; i < mCateList.size(); i++)
			{
				cateIDs.add(mCateList.get(i).getId());
			}
			
			List<String> times = new ArrayList<String>();
			for(int i = 0; i< mCalendars.size(); i++)
				times.add(Utility.formatTimeAsServerFormat(mCalendars.get(i)));
			
			List<Integer> memberIDs = new ArrayList<Integer>();
			for(int i = 0; i < mFriendsInfos.size(); i++)
			{
				memberIDs.add(mFriendsInfos.get(i).getID());
			}
			
			int partyID = mPartyID<0 ? PartyConstant.CREATE_NEW_DATE_ID : mPartyID; 
			
			
			// Hidden again in onCompleted, which calls hideProgressWindow regardless of isSuccess.
			ProgressWindowHelper.showProgressWindow(false);
			PartyService.updatePartyInfo(partyID, cateIDs, memberIDs, times
					).subscribe(new CommonHttpObserver<CommonHttpResult>(){

						@Override
						protected void onSuccess(HttpResult<CommonHttpResult> result) 
						{
							super.onSuccess(result);
							
							// The message depends on mPartyID; a non-negative one means edit mode.
							int msgID =  mPartyID < 0 ? R.string.add_date_success : R.string.my_date_modify_success;
							
							BlockIconDialog dialog = new BlockIconDialog (R.drawable.ok, msgID);
							dialog.doModal();
							
							// Returns to the previous page once the success dialog is shown.
							PageActivity.goPreviousPage();
						}

						@Override
						protected void onFailed(
								HttpResult<CommonHttpResult> result) 
						{
							super.onFailed(result);
							
							// Shows a fixed prefix followed by the response message, passed
							// through Util.nullToDefault.
							BlockIconDialog dialog = new BlockIconDialog (R.drawable.failed 
									, "提交失败, 原因:\n" + Util.nullToDefault(result.response.getMessage()));
							dialog.doModal();
							
						}

						@Override
						public void onCompleted(boolean isSuccess) 
						{
							super.onCompleted(isSuccess);
							
							ProgressWindowHelper.hideProgressWindow();
						}
						
					});
		}
	}


	
	@Override
    public void onResumePage() 
    {
    	super.onResumePage();    	
    	
    	// Order matters: selections must be pulled from the sub-pages before the adapters are
    	// rebuilt over the lists.
    	initSelectedDatas();
    	initAdapters();
    }

	private void initSelectedDatas() 
	{
		if(mMyCateListPage != null)
		{	
			// Cates are taken only when confirm was clicked on that page, while times and members
			// are always taken from a returning sub-page; in all three cases the reference is
			// cleared so a later resume does not reread it.
			if(mMyCateListPage.isConfirmClicked())
				mCateList = mMyCateListPage.getSelectedLists();
			mMyCateListPage = null; 
		}
		
		if(mDateTimeSelectPage != null)
		{
			mCalendars = mDateTimeSelectPage.getSelectedDates();
			mDateTimeSelectPage = null;
		}
		
		if(mMyFriendListPage != null)
		{
			mFriendsInfos = mMyFriendListPage.getSelectedFriendsLists();
			mMyFriendListPage = null;
		}
		
	}
	
	private void initAdapters() 
	{
		// Each adapter wraps the live field list, so removing a row changes what doAddOrUpdateDate
		// submits.
		mCateListView.setAdapter(new CateAdapter<Cate>(getActivity(), mCateList){

			@Override
			ItemView makeItemView(Context context) 
			{
				return new ItemView(context)
				{

					@Override
					public void showTitles() 
					{
						getTextView().setText(getData().getName());
					}
					
				};
			}});
		
		mTimeListView.setAdapter(new CateAdapter<Calendar>(getActivity(), mCalendars){

			@Override
			ItemView makeItemView(Context context) 
			{
				return new ItemView(context)
				{

					@Override
					public void showTitles() 
					{
						// Times are displayed in the same server format used for submission.
						getTextView().setText(
								Utility.formatTimeAsServerFormat(getData()));
					}
					
				};
			}});
		
		
		mMemberListView.setAdapter(new CateAdapter<FriendsInfo>(getActivity(), mFriendsInfos){

			@Override
			ItemView makeItemView(Context context) 
			{
				return new ItemView(context)
				{

					@Override
					public void showTitles() 
					{
						getTextView().setText(
								getData().getText());
					}
					
				};
			}});
		
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetupActionBar(ActionBar actionBar) 
	{
		// A non-negative mPartyID means edit mode.
		if(mPartyID >= 0)
			getActivity().setTitle(R.string.my_date_modify_title);
		else
			getActivity().setTitle(R.string.add_date);
		super.onSetupActionBar(actionBar);
	}
	
	/**
	 * Set this before the page is shown, since onSetupActionBar reads it to pick the title.
	 */
	public void setPartyID(int partyID)
	{
		mPartyID = partyID;
	}
	
	/**
	 * The setters store the given list itself, so later row removals modify the caller's list.
	 */
	public void setCateList(List<Cate> cateList)
	{
		mCateList = cateList;
	}
	
	public void setCalendars(List<Calendar> calendars)
	{
		mCalendars = calendars;
	}
	
	public void setFriendsInfos(List<FriendsInfo> friendsInfos)
	{
		mFriendsInfos = friendsInfos;
	}
	
	/**
	 * Adapter over a shared list in which each row shows one item and removes it when clicked;
	 * subclasses supply the row view and its text.
	 */
	static abstract class CateAdapter<T> extends BaseAdapter
	{
		List<T> mDatas;
		Context mContext;
		
		public CateAdapter(Context context, List<T> datas)
		{	
			mDatas = datas;
			mContext = context;
		}
		
		@Override
		public int getCount() 
		{
			// A null list counts as empty.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mDatas == null ? null : mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ItemView itemView = null;
			
			// A recycled row is reused only if it is an ItemView; otherwise makeItemView supplies
			// a new one.
			if(convertView != null && convertView instanceof CateAdapter.ItemView)
				itemView = (ItemView)convertView;
			else
				itemView = makeItemView(mContext);
			
			itemView.setData(mDatas.get(position));
			// The listener is set again on every bind, so it always acts on this adapter's list.
			itemView.setListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					// Removes by equality, so with duplicate items the first equal element is
					// removed, not necessarily this row's position.
					mDatas.remove(((ItemView)v).getData());
					notifyDataSetChanged();
				}});
			
			return itemView;
		}
		
		abstract ItemView makeItemView(Context context);
		
		/**
		 * Row view that inflates its layout into itself and forwards clicks, with itself as the
		 * view, to the listener the adapter set.
		 */
		abstract class ItemView extends LinearLayout implements View.OnClickListener
		{
			TextView textView;
			ImageView icon;
			View.OnClickListener listener;
			T data;
			
			public ItemView(Context context) 
			{
				super(context);
				// attachToRoot is true, so the layout becomes a child of this ItemView.
				View view = LayoutInflater.from(context).inflate(R.layout.view_add_date_page_list_item, this, true);
				
				textView = (TextView) view.findViewById(R.id.title);
				
				view.setOnClickListener(this);
			}
			
			public void setText(String text)
			{
				textView.setText(text);
			}
			
			@Override
			public void onClick(View v) 
			{
				// Passes this rather than the clicked child so the adapter's handler can cast it
				// and read getData.
				if(listener != null)
					listener.onClick(this);
			}
			
			public void setListener(View.OnClickListener l)
			{
				listener = l;
			}
			
			public T getData()
			{
				return data;
			}
			
			/**
			 * setData calls showTitles, so the row text is refreshed every time the row is bound.
			 */
			public void setData(T data)
			{
				this.data = data;
				showTitles();
			}
			
			public abstract void showTitles();
			
			public TextView getTextView()
			{
				return textView;
			}
		}
	}
}
