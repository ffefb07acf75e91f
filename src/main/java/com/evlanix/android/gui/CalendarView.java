package com.evlanix.android.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One month as a grid of days, Sunday first. A day may carry an AttachedInfor (selected mark,
 * text above and below the day number); a tap on a day is reported with its date at 00:00.
 */
public class CalendarView extends LinearLayout {
	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int SELECTED_COLOR = 0xFFFFC107;

	public static class AttachedInfor {
		final boolean mSelected;
		final String mHead;
		final String mFoot;

		public AttachedInfor(boolean selected, String head, String foot) {
			mSelected = selected;
			mHead = head;
			mFoot = foot;
		}
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(CommonView view, Calendar calendar, AttachedInfor info);
	}

	/** The cell of one day. */
	public class CommonView extends LinearLayout {
		final Calendar mDay;
		AttachedInfor mInfor;
		private final TextView mHeadView;
		private final TextView mFootView;

		CommonView(Calendar day) {
			super(CalendarView.this.getContext());
			mDay = day;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			mHeadView = addText("", 10);
			addText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), 16);
			mFootView = addText("", 10);
			setInfor(mInfos.get(day.getTimeInMillis()));
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCalendarClick(CommonView.this, (Calendar) mDay.clone(), mInfor);
					}
				}
			});
		}

		private TextView addText(String text, int sp) {
			TextView view = new TextView(getContext());
			view.setText(text);
			view.setTextSize(sp);
			view.setTextColor(Color.DKGRAY);
			addView(view);
			return view;
		}

		/**
		 * Shows infor on this day and keeps it for the day; null clears it.
		 */
		public void setInfor(AttachedInfor infor) {
			mInfor = infor;
			mInfos.put(mDay.getTimeInMillis(), infor);
			mHeadView.setText(infor == null ? "" : infor.mHead);
			mFootView.setText(infor == null ? "" : infor.mFoot);
			setBackgroundColor(infor != null && infor.mSelected ? SELECTED_COLOR : Color.TRANSPARENT);
		}
	}

	/** Keyed by the day's time at 00:00. */
	private final Map<Long, AttachedInfor> mInfos = new HashMap<Long, AttachedInfor>();
	private Calendar mMonth;
	private OnCalendarClickListener mListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Shows the month of calendar.
	 */
	public void setCurrentCalendar(Calendar calendar) {
		mMonth = Utility.convert2DayCalendar(calendar);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		rebuild();
	}

	/**
	 * Attaches each info to the day of its calendar (the time of day is ignored).
	 */
	public void addAttachedInfos(Map<Calendar, AttachedInfor> infos) {
		for (Map.Entry<Calendar, AttachedInfor> entry : infos.entrySet()) {
			mInfos.put(Utility.convert2DayCalendar(entry.getKey()).getTimeInMillis(), entry.getValue());
		}
		rebuild();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		mListener = listener;
	}

	private void rebuild() {
		removeAllViews();
		if (mMonth == null) {
			return;
		}
		TextView title = new TextView(getContext());
		title.setText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		addView(title);

		LinearLayout row = newRow();
		for (String name : WEEK_DAYS) {
			TextView view = new TextView(getContext());
			view.setText(name);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.GRAY);
			row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Blank cells up to the first day's weekday, then the days, seven to a row.
		row = newRow();
		for (int i = Calendar.SUNDAY; i < mMonth.get(Calendar.DAY_OF_WEEK); i++) {
			row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		Calendar day = (Calendar) mMonth.clone();
		while (day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH)) {
			if (row.getChildCount() == WEEK_DAYS.length) {
				row = newRow();
			}
			row.addView(new CommonView((Calendar) day.clone()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		while (row.getChildCount() < WEEK_DAYS.length) {
			row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}
}
