/*
 * A vertical container whose content is built by a TimeSpanViewSetupMethod. The Impl turns a list
 * of hour spans into a row of icons, a row of radio buttons under it, and one shared
 * TimeSelectorView below them. Each span gets its own HourAdapter with its own Calendar. Tapping
 * an icon binds that span's adapter to the shared picker and marks the span enabled. Tapping the
 * checked icon again disables that span and moves the check to the next enabled span.
 * getTimeSpanCalendars collects copies of the enabled spans' calendars. Calendars passed to
 * setAlreadySelectedCalendars are matched to spans by hour, and every view is then rebuilt.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evlanix.android.gui.Utility;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.view.TimeSelectorView.HourAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeSpanSelectorView extends LinearLayout
{

	public TimeSpanSelectorView (Context context)
	{
		this(context, null);
	}

	public TimeSpanSelectorView (Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TimeSpanSelectorView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Builds and drives the span UI inside mView. List index i is shared by the span info, its
	 * HourAdapter, its icon id and its radio button id, and the click and selection code relies on
	 * these matching.
	 */
	public static class TimeSpanViewSetupMethodImpl extends TimeSpanViewSetupMethod
	{

		/**
		 * These values serve both as LevelListDrawable levels, which pick the icon image, and as
		 * icon tags, which isAllUnChecked reads.
		 */
		public static final int SELECTED = 1;
		public static final int UNSELECTED = 0;
		private List<HourAdapter> mTimeSelectorHourAdapters = null;
		private RadioGroup mRadioGroup = null;
		private TimeSelectorView mTimeSelectorView = null;

		/**
		 * Describes one span: a drawable for the selected state, a drawable for the unselected
		 * state, and an inclusive hour range.
		 */
		public static class TimeSpanViewItemInfo
		{
			final int rangeBegin;
			final int rangeEnd;
			final int selectedDrawableResID;
			final int unSelectedDrawableResID;

			public TimeSpanViewItemInfo (final int selectedDrawable, final int unSelectedDrawable,
					final int rangeBegin, final int rangeEnd)
			{
				// The begin must be strictly less than the end, so every span covers at least two
				// hours. For example, (8, 8) throws.
				if (rangeBegin >= rangeEnd)
				{
					throw new IllegalArgumentException("rangeBegin should smaller than rangeEnd");
				}
				selectedDrawableResID = selectedDrawable;
				unSelectedDrawableResID = unSelectedDrawable;
				this.rangeBegin = rangeBegin;
				this.rangeEnd = rangeEnd;
			}

			public int getSelectedDrawableResID ()
			{
				return selectedDrawableResID;
			}

			public int getUnSelectedDrawableResID ()
			{
				return unSelectedDrawableResID;
			}

			public int getRangeBegin ()
			{
				return rangeBegin;
			}

			public int getRangeEnd ()
			{
				return rangeEnd;
			}

		}

		List<TimeSpanViewItemInfo> mTimeSpanItemInfors = null;

		/**
		 * The order matters: the list must be stored before initAdapters, because initAdapters
		 * reads it and then builds the child views. An empty list adds no children at all.
		 */
		public TimeSpanViewSetupMethodImpl (Context context, TimeSpanSelectorView view,
				List<TimeSpanViewItemInfo> timeSpanItems)
		{
			super(context, view);
			if (context == null || view == null || timeSpanItems == null)
			{
				throw new IllegalArgumentException("setTimeSpanViewItemInfors:params should not be null");
			}
			initUIs();
			mTimeSpanItemInfors = timeSpanItems;
			initAdapters();
		}

		private void initUIs ()
		{
			mView.setFocusable(true);
			mView.setFocusableInTouchMode(true);
			mView.setOrientation(LinearLayout.VERTICAL);
		}

		/**
		 * Rebuilds one adapter per span in list order. A span that matches an already-selected
		 * calendar starts from that calendar and is enabled. The other spans start from
		 * mBaseCalendar with the hour clamped into their range. All child views are then
		 * recreated, which discards the previous picker and its icon states.
		 */
		private void initAdapters ()
		{
			if (mTimeSpanItemInfors == null || 0 == mTimeSpanItemInfors.size())
			{
				return;
			}
			if (mTimeSelectorHourAdapters == null)
			{
				mTimeSelectorHourAdapters = new ArrayList<HourAdapter>();
			}
			mTimeSelectorHourAdapters.clear();
			for (TimeSpanViewItemInfo item : mTimeSpanItemInfors)
			{
				Calendar alreadySelectedCalendar = getAlreadySelectedCalendarInTimeSpan(item);
				if (null == alreadySelectedCalendar)
				{
					mTimeSelectorHourAdapters.add(new HourAdapter(mContext, mBaseCalendar, new int[] {
							item.getRangeBegin(), item.getRangeEnd() }));
				} else
				{
					HourAdapter selectedHourAdapter = new HourAdapter(mContext, alreadySelectedCalendar, new int[] {
							item.getRangeBegin(), item.getRangeEnd() });
					selectedHourAdapter.setEnable(true);
					mTimeSelectorHourAdapters.add(selectedHourAdapter);
				}
			}
			updateViewLayout();
		}

		private void updateViewLayout ()
		{
			mView.removeAllViews();
			addChildViews();
			mView.requestLayout();
		}

		/**
		 * Returns the first stored calendar whose hour lies in the inclusive range. Spans are
		 * checked independently, so an 11:00 calendar matches both 8..11 and 11..14.
		 */
		private Calendar getAlreadySelectedCalendarInTimeSpan (TimeSpanViewItemInfo info)
		{
			if ((mAlreadySelectedCalendars == null) || (0 == mAlreadySelectedCalendars.size()) || info == null)
			{
				return null;
			}

			for (Calendar item : mAlreadySelectedCalendars)
			{
				int hour = item.get(Calendar.HOUR_OF_DAY);
				if (hour >= info.getRangeBegin() && hour <= info.getRangeEnd())
				{
					return item;
				}
			}
			return null;
		}

		/**
		 * Returns null for a position outside the adapter list, so callers can pass any id.
		 */
		private HourAdapter getTimeSelectorHourAdapter (final int pos)
		{
			return (mTimeSelectorHourAdapters == null || (pos < 0) || (pos > mTimeSelectorHourAdapters.size() - 1)) ? null
					: mTimeSelectorHourAdapters.get(pos);
		}

		private boolean hasAlreadySelected (final int pos)
		{
			final HourAdapter adapter = getTimeSelectorHourAdapter(pos);
			return adapter == null ? false : adapter.isEnable();
		}

		/**
		 * Child order is relied on elsewhere: isAllUnChecked reads child 0 as the icon row. The
		 * icon row is added before the radio group, so findViewById(nextPos) in select reaches the
		 * icon before the radio button that has the same id.
		 */
		@Override
		public void addChildViews ()
		{
			LinearLayout iconlayout = new LinearLayout(mContext);
			iconlayout.setOrientation(LinearLayout.HORIZONTAL);
			final int paddings = Utility.dip2Px(5, mContext);
			iconlayout.setPadding(paddings, 0, paddings, 0);
			// Width 0 with weight 1 splits the row equally among the icons.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
					1);
			lParams.gravity = Gravity.CENTER;
			lParams.leftMargin = paddings;
			lParams.rightMargin = paddings;
			for (int i = 0; i < mTimeSpanItemInfors.size(); i++)
			{
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ScaleType.FIT_CENTER);
				LevelListDrawable ld = new LevelListDrawable();
				ld.addLevel(UNSELECTED, UNSELECTED, getDrawableByID(mTimeSpanItemInfors.get(i)
						.getUnSelectedDrawableResID()));
				ld.addLevel(SELECTED, SELECTED, getDrawableByID(mTimeSpanItemInfors.get(i).getSelectedDrawableResID()));
				iv.setImageDrawable(ld);
				iv.setOnClickListener(this);
				iv.setAdjustViewBounds(true);
				iv.setPadding(paddings, paddings, paddings, paddings);
				boolean isSelected = hasAlreadySelected(i);
				// The drawable level and the tag are set together so that the image and
				// isAllUnChecked agree.
				iv.setImageLevel(isSelected ? SELECTED : UNSELECTED);
				iv.setTag(isSelected ? SELECTED : UNSELECTED);
				iv.setId(i);
				iconlayout.addView(iv, lParams);
			}

			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mView.addView(iconlayout, vlp);

			mRadioGroup = new RadioGroup(mContext);
			mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
			mRadioGroup.setPadding(paddings, 0, paddings, 0);
			// Uses the same equal-weight split as the icons, so each radio button sits under its
			// icon.
			RadioGroup.LayoutParams rlParams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
			rlParams.gravity = Gravity.CENTER;
			rlParams.leftMargin = paddings;
			rlParams.rightMargin = paddings;
			for (int i = 0; i < mTimeSpanItemInfors.size(); i++)
			{
				RadioButtonCenter rb = new RadioButtonCenter(mContext);
				rb.setCenterButtonDrawable(getDrawableByID(R.drawable.ic_date_down_arrow_selector));
				rb.setGravity(Gravity.CENTER);
				rb.setId(i);
				mRadioGroup.addView(rb, i, rlParams);
			}
			vlp.bottomMargin = Utility.dip2Px(5, mContext);
			mView.addView(mRadioGroup, vlp);

			View hrDivider = new View(mContext);
			hrDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			hrDivider.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint_color));
			mView.addView(hrDivider);

			// One picker serves every span. It stays hidden until some icon is selected.
			mTimeSelectorView = TimeSelectorView.instance(mContext);
			mTimeSelectorView.setVisibility(View.GONE);
			mView.addView(mTimeSelectorView, vlp);

			hrDivider = new View(mContext);
			hrDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			hrDivider.setBackgroundColor(mContext.getResources().getColor(R.color.text_hint_color));
			mView.addView(hrDivider);
		}

		/**
		 * With true, this checks the span and binds its adapter. The picker jumps to the position
		 * the first time it appears and scrolls smoothly on later switches. With false, it
		 * disables the span. If other icons are still tagged SELECTED, it walks forward cyclically
		 * to the next enabled span: with four spans and only span 3 enabled, deselecting 1 checks
		 * 2 and then 3, and selects 3.
		 */
		private void select (ImageView iv, int pos, boolean isResponsedBySelect)
		{
			if (isResponsedBySelect)
			{
				iv.setImageLevel(SELECTED);
				iv.setTag(SELECTED);
				mRadioGroup.check(pos);
				if (mTimeSelectorView.getVisibility() == View.GONE)
				{
					mTimeSelectorView.setVisibility(View.VISIBLE);
					mTimeSelectorView.setAdapter(getTimeSelectorHourAdapter(pos), false);

				} else
				{
					mTimeSelectorView.setAdapter(getTimeSelectorHourAdapter(pos), true);
				}
				getTimeSelectorHourAdapter(pos).setEnable(true);
			} else
			{
				iv.setImageLevel(UNSELECTED);
				iv.setTag(UNSELECTED);
				mRadioGroup.clearCheck();
				getTimeSelectorHourAdapter(pos).setEnable(false);
				if (isAllUnChecked())
				{
					mTimeSelectorView.setVisibility(View.GONE);

				} else
				{
					// 还有其他已选中的时段时，切换到下一个已选中的时段
					int nextPos = pos;
					do {
						// The loop ends because isAllUnChecked found a SELECTED tag, and select
						// updates tags and adapter flags together.
						nextPos = (nextPos + 1) % mTimeSpanItemInfors.size();
					} while (!hasAlreadySelected(nextPos));
					final ImageView nextIv = (ImageView) mView.findViewById(nextPos);
					select(nextIv, nextPos, true);
				}
			}
			mView.invalidate();
		}

		/**
		 * Scans the icon row's tags, not the adapters' flags, to decide whether any span is still
		 * selected.
		 */
		private boolean isAllUnChecked ()
		{
			ViewGroup vg = (ViewGroup) mView.getChildAt(0);
			for (int i = 0; i < vg.getChildCount(); i++)
			{
				Object tag = vg.getChildAt(i).getTag();
				if (tag instanceof Integer && (Integer) tag == SELECTED)
				{
					return false;
				}

			}
			return true;
		}

		/**
		 * A tap on the checked icon deselects it. A tap on any other icon selects it and moves the
		 * radio check there. Spans that were enabled before stay enabled.
		 */
		public void onClick (View v)
		{
			if (v instanceof ImageView)
			{
				final ImageView iv = (ImageView) v;
				if (mRadioGroup.getCheckedRadioButtonId() == iv.getId())
				{
					select(iv, iv.getId(), false);
				} else
				{
					select(iv, iv.getId(), true);
				}
			}

		}

		Drawable getDrawableByID (int resID)
		{
			return mContext == null ? null : mContext.getResources().getDrawable(resID);
		}

		/**
		 * Returns null only if the adapters were never built. Each calendar is cloned, so later
		 * wheel changes do not alter the returned list, which follows span order.
		 */
		@Override
		public List<Calendar> getTimeSpanCalendars ()
		{
			if (mTimeSelectorHourAdapters == null)
			{
				return null;
			}
			List<Calendar> calendars = new ArrayList<Calendar>();
			for (HourAdapter adapter : mTimeSelectorHourAdapters)
			{
				if (adapter.isEnable())
				{
					calendars.add((Calendar) adapter.getCalendar().clone());
				}
			}
			return calendars;
		}

		/**
		 * A null or empty list is ignored. The first calendar becomes the base for spans without a
		 * match, and the adapters and views are rebuilt, which drops the current selection.
		 */
		@Override
		public void setAlreadySelectedCalendars (List<Calendar> calendars)
		{
			if (calendars == null || calendars.size() == 0)
			{
				return;
			}
			super.setAlreadySelectedCalendars(calendars);
			super.setBaseCalendar(calendars.get(0));
			initAdapters();
		}

	}

	/**
	 * Holds the shared state for a setup: the context, the target view, the base calendar and the
	 * preselected calendars. The base starts from the current time in the China locale, passed
	 * through Utility.convert2DayCalendar.
	 */
	public static abstract class TimeSpanViewSetupMethod implements OnClickListener
	{
		protected Context mContext;
		protected TimeSpanSelectorView mView;
		protected Calendar mBaseCalendar;
		protected List<Calendar> mAlreadySelectedCalendars = new ArrayList<Calendar>();

		TimeSpanViewSetupMethod (Context context, TimeSpanSelectorView view)
		{
			mContext = context;
			mView = view;
			mBaseCalendar = Utility.convert2DayCalendar(Calendar.getInstance(Locale.CHINA));
		}

		public void setBaseCalendar (final Calendar calendar)
		{
			if (calendar != null)
			{
				mBaseCalendar = Utility.convert2DayCalendar(calendar);
			}
		}

		/**
		 * Stores the list reference as given. Matching against the spans happens later in
		 * initAdapters.
		 */
		public void setAlreadySelectedCalendars (List<Calendar> calendars)
		{
			mAlreadySelectedCalendars = calendars;
		}

		public abstract void addChildViews ();

		/**
		 * 返回一个时间列表
		 */
		public abstract List<Calendar> getTimeSpanCalendars ();

	}
}
