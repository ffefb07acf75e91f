/*
 * Shows one party in a list as a clickable row. The row gives the sponsor's name and a line of
 * party info whose style depends on the party's status. Strings, colors and padding are read from
 * resources by the first row built and then shared by every row through static fields. A click
 * opens the details page for the bound party through the hosting PageActivity.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.Utility;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.page.DateDetailsPage;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.Party;

public class DateListItemView extends LinearLayout implements View.OnClickListener{

	Context mContext;
	Party mDateInfo;
	TextView mSubmitterTextView;
	TextView mInfoTextView;
	
	/**
	 * These are shared by all rows and filled in once by initUIs. A value of -1 or an empty string
	 * means it has not been read yet.
	 */
	static int sPaddings=-1;
	static String sInforStringFormat= "";
	static String sUnknownSubmitterString= "";
	static int sThemeColor=-1;
	static int sNormalTextColor=-1;
	
	public DateListItemView(Context context) {
		this(context,null,0);
	}
	public DateListItemView(Context context, AttributeSet attrs){
		this(context,attrs,0);
	}
	public DateListItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);	
		initUIs(context);
	}
	private void initUIs(Context context){
		this.mContext=context;
		LayoutInflater inflater=LayoutInflater.from(context);
		View rootView=inflater.inflate(R.layout.view_datelist_item,this, true);
		mSubmitterTextView=(TextView) rootView.findViewById(R.id.dateSubmitter);
		mInfoTextView=(TextView) rootView.findViewById(R.id.dateInfos);
		setOnClickListener(this);
		
		if(sPaddings<0)
			sPaddings= Utility.dip2Px(2,context);
		if(TextUtils.isEmpty(sInforStringFormat))
			sInforStringFormat=mContext.getString(R.string.date_list_item_info);
		if(TextUtils.isEmpty(sUnknownSubmitterString))
			sUnknownSubmitterString=mContext.getString(R.string.date_list_item_unknow_sumbitter);
		if(sThemeColor<0)
			sThemeColor=mContext.getResources().getColor(R.color.theme_color);
		if(sNormalTextColor<0)
			sNormalTextColor=mContext.getResources().getColor(R.color.text_color);
	}
	public Party getDateInfo() {
		return mDateInfo;
	}

	/**
	 * A null party is ignored, so the row keeps its earlier binding and text.
	 */
	public void setDateInfo(Party dateInfo) {
		if(dateInfo!=null){
			this.mDateInfo= dateInfo;
				//set submitter text
			int submitterID=dateInfo.getSponsor_id();
			// When the sponsor is the logged-in user, the row shows a fixed label in the theme
			// color. Anyone else is shown by the friend's comment name, or by the unknown-sponsor
			// string when no friend matches, in the normal text color.
			if(submitterID==GlobalDataManager.getUserInfo().getId()){
				mSubmitterTextView.setText("我");
				mSubmitterTextView.setTextColor(sThemeColor);
			}else{
				Friend friend=GlobalDataManager.getFriendByID(submitterID);
				if(friend!=null){
					mSubmitterTextView.setText(friend.getComment_name());
				}else{
					mSubmitterTextView.setText(sUnknownSubmitterString);
				}
				mSubmitterTextView.setTextColor(sNormalTextColor);
			}
			
			//set date info
			mInfoTextView.setText(String.format(sInforStringFormat, dateInfo.getJoined_count()));
			// A status above 1 gets white text on the flag drawable. Statuses 0 and 1 use the
			// normal color and the city flag drawable.
			if(dateInfo.getStatus()>1){
				//已关闭
				mInfoTextView.setTextColor(Color.WHITE);
				mInfoTextView.setBackgroundResource(R.drawable.main_snack_round_flag);				
			}else{
				//nromal
				mInfoTextView.setTextColor(sNormalTextColor);
				mInfoTextView.setBackgroundResource(R.drawable.main_cate_city_flag);
			}
			// A background resource can replace the view's padding with the drawable's own, so the
			// padding is set again after the background.
			mInfoTextView.setPadding(sPaddings, sPaddings, sPaddings, sPaddings);
			
		}		
	}
	@Override
	public void onClick(View v) {
		// With nothing bound the click does nothing. The cast needs the context to be a
		// PageActivity, and any failure to switch pages is only logged.
		if(mDateInfo!=null){
			DateDetailsPage detailPage=new DateDetailsPage();
			detailPage.setDateID(mDateInfo.getParty_id());
			try{
				((PageActivity)mContext).setPage(detailPage,true);
			}catch(Exception e){
				Log.d("ERROR", "trun to DateDetailsPage failed due to:"+e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
