/*
 * Popup dialog for picking day time spans. Four parallel tables give, at each index, a caption, an
 * inclusive start and end hour, and an on and off drawable. onCreateView builds one selector item
 * per span, seeds the selector with the calendars chosen earlier, and on submit reads the
 * selection and ends with RESULT_OK. setInitChoosedCalendars must run before the view is created
 * for its calendars to be shown, and getChoosedCalendars is read after the dialog ends.
 */
package com.evlanix.shaiwei.gui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.view.TimeSpanSelectorView;
import com.evlanix.shaiwei.view.TimeSpanSelectorView.TimeSpanViewSetupMethodImpl;
import com.evlanix.shaiwei.view.TimeSpanSelectorView.TimeSpanViewSetupMethodImpl.TimeSpanViewItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeSpanSelectDialog extends BlockPopupDialog
{
	/**
	 * The submit button's view id doubles as the result code passed to endModal.
	 */
	public final static int RESULT_OK = R.id.submit_button;
	
	/**
	 * The caption at each index describes the span at the same index in sTimeSpan.
	 */
	public final static String[] sTimeSpanCaptions = {
		"早","午","晚","夜"
	};

	/**
	 * Each row is an inclusive start and end hour of day. Hours between rows, such as 15 or 3,
	 * match no span.
	 */
	public final static int[][] sTimeSpan ={
	      { 6,10 }, //上午六点只点到上午10点
	      { 11,14 }, //中午只点到午间两点
	      { 17,21 },
	      { 22,23 }
	};
	
	/**
	 * Each row holds the selected and the unselected drawable for the span at the same index.
	 */
	public final static int[][] sTimeSpanDrawResIDs = {{R.drawable.ic_date_morning_on,R.drawable.ic_date_morning_off},
																  {R.drawable.ic_date_middlenoon_on,R.drawable.ic_date_middlenoon_off},
																  {R.drawable.ic_date_laternoon_on,R.drawable.ic_date_laternoon_off},
																  {R.drawable.ic_date_night_on,R.drawable.ic_date_night_off}
	};
	
	
    TimeSpanViewSetupMethodImpl mTimeSpanViewSetupMethodImpl;
    List<Calendar> mChoosedCalendars;
  
    public TimeSpanSelectDialog(final Context parent)
    {
    	this(parent,0);
    }
    
    /**
     * The popup is centered and 80% of the screen width wide, so a 1080 pixel screen gives 864
     * pixels.
     */
    public TimeSpanSelectDialog (final Context parent ,final int theme) 
    {
    	super(parent, theme );
    	super.setGravity(Gravity.CENTER);
    	final int width = parent.getResources().getDisplayMetrics().widthPixels;
    	super.setLayoutWidth((int) (width * 0.8f));
    	super.setWindowAnimations(android.R.anim.fade_in);
	}
    
    
    
    
	/**
	 * Returns the caption of the first span whose inclusive range holds the hour of day. Example:
	 * 13:30 has hour 13, which lies in 11 to 14, so the second caption is returned. Hour 15
	 * matches no span, and a null calendar also gives an empty string.
	 */
	public static String getTimeSpanCaption(final Calendar calendar) 
	{
		if(calendar!= null)
		{
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			for(int i = 0; i< sTimeSpan.length;i++ )
			{
				if(hour >= sTimeSpan[i][0] && hour <= sTimeSpan[i][1])
				{
					return sTimeSpanCaptions[i];
				}
			}
		}
		
		return "";
	}




	@SuppressLint("InflateParams") 
	@Override
	protected View onCreateView(Bundle savedInstanceState) 
	{
		final View view = LayoutInflater.from(mParent).inflate(R.layout.dialog_add_date_time_selector, null);
		
  		final TimeSpanSelectorView timeSpanSelectorView = (TimeSpanSelectorView)view.findViewById(R.id.timeSpanSelectorView);
  		
  		final List<TimeSpanViewItemInfo> timeSpanViewItemInfos = new ArrayList<TimeSpanViewItemInfo>();
  		// One item is built per span, so the three tables must keep the same length.
  		for(int i = 0; i< sTimeSpan.length;i++ )
  		{
  			timeSpanViewItemInfos.add(new TimeSpanViewItemInfo(sTimeSpanDrawResIDs[i][0],sTimeSpanDrawResIDs[i][1],sTimeSpan[i][0],sTimeSpan[i][1]));
  		}
  		
  	   mTimeSpanViewSetupMethodImpl = new TimeSpanViewSetupMethodImpl(mParent, timeSpanSelectorView, timeSpanViewItemInfos);
  	   // Calendars passed through setInitChoosedCalendars before this point are shown as already
  	   // selected. Otherwise mChoosedCalendars is still null here.
  	   mTimeSpanViewSetupMethodImpl.setAlreadySelectedCalendars(mChoosedCalendars);

	   

    	final Button button = (Button) view.findViewById(R.id.submit_button);
        
        button.setOnClickListener(new View.OnClickListener() 
        {      	 
            @Override
            public void onClick(View v) 
            {
            	// The selection is only captured on submit. Closing the popup any other way leaves
            	// the earlier list in place.
            	mChoosedCalendars =  mTimeSpanViewSetupMethodImpl.getTimeSpanCalendars();
            	endModal(RESULT_OK);
            }
         });
	    
		return view;
	}

	
	/**
	 * Returns null until calendars have been set or submitted.
	 */
	public List<Calendar> getChoosedCalendars() 
	{
		return mChoosedCalendars;
	}


	public void  setInitChoosedCalendars(List<Calendar> calendars)  
	{
		// A null or empty list is ignored, so any earlier selection is kept.
		if(calendars == null || calendars.size() == 0)return;
		mChoosedCalendars = calendars;
	}

	
}
