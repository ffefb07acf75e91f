/*
 * Lists who collected the current cate, read from CateDataManager.theOne on every resume. Each
 * resume clears the container and inflates one row per collector. A row shows the me string for
 * the current user and the comment name otherwise, followed by the collect date.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.CateDataManager;
import com.evlanix.shaiwei.model.Collector;

import java.util.List;

public class CateCollectorsPage extends ActionBarPage {

	/**
	 * Kept so onResumePage can reach the container after creation.
	 */
	View mRootView = null;
	
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.fragment_cate_collectors, container, false);
		
    	return mRootView;
	}

	@SuppressLint("InflateParams") 
	@Override
	public void onSetupActionBar(ActionBar actionBar) {
		getActivity().setTitle("收藏记录");
		super.onSetupActionBar(actionBar);
	}

	@Override
	public void onResumePage() 
	{
		super.onResumePage();
		
		ViewGroup v = (ViewGroup)mRootView.findViewById(R.id.collectors_view);
		// Cleared first so that repeated resumes do not stack duplicate rows.
		v.removeAllViews();
		List<Collector> collectors = CateDataManager.theOne.getCurrentCollectors();
		// After the clear the child count is zero, so this returns for a null or empty list.
		if(collectors == null || collectors.size() == v.getChildCount())
			return ;
		
		LayoutInflater inflater = LayoutInflater.from(mRootView.getContext());
		for(int i = 0; i < collectors.size(); i++)
		{
			View cv = inflater.inflate(R.layout.collectors_item, null);
			if(i==0)
			{//第一个不要虚线, 好看一些
				cv.findViewById(R.id.sep_view).setVisibility(View.INVISIBLE);
			}
			
			TextView tv = (TextView)cv.findViewById(R.id.collector_name_text_view);
			Collector current = collectors.get(i); 
			int userID = current.getConcerned_id();
			if(GlobalDataManager.isMe(userID))
				tv.setText(getString(R.string.me));
			else
				tv.setText(current.getComment_name());
			tv = (TextView)cv.findViewById(R.id.collected_time_text_view);
			String text = collectors.get(i).getCollect_time();
			// Keeps only the text before the first space of the collect time; for a value of the
			// form "day time", only "day" is shown.
			text = text.substring(0, text.indexOf(" "));
			tv.setText("于" + text + "收藏");
			v.addView(cv);
		}		
	}

	
}
