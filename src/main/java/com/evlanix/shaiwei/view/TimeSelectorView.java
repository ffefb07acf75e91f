/*
 * Shows two vertical wheels, one for hours and one for quarter-hour minutes, and writes each wheel
 * change straight into the Calendar held by the bound HourAdapter. Until setAdapter receives a
 * non-null adapter, the hour wheel shows two blank items and both listeners do nothing, because
 * each one checks mAdapter for null. setAdapter places the wheels from the calendar's current hour
 * and minute. getSelectTime then returns that same Calendar object, so it changes as the user
 * scrolls.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.evlanix.shaiwei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 上下滚动式时间选取器,</br>
 * 可以设置一个{@link HourAdapter}来显示几点钟</br>
 * {@link HourAdapter}中包含一个{@link Calendar}</br>
 * 该{@link Calendar}将被{@link #mMinutesWheel 分钟滚动选择}和{@link #mHourWheel 小时滚动选择}控制
 */
public class TimeSelectorView extends LinearLayout
{
	static final String TAG = TimeSelectorView.class.getSimpleName();
	WheelVerticalView mHourWheel = null;// 小时选择
	WheelVerticalView mMinutesWheel = null; // 分钟选择
	HourAdapter mAdapter = null;// 小时选择Adapter绑定到mHourWheel
	ArrayWheelAdapter<String> mHourWheelAdapter = null;
	AbstractWheelTextAdapter mMinutesAdapter = null;

	public TimeSelectorView (Context context)
	{
		this(context, null);
	}

	public TimeSelectorView (Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TimeSelectorView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUIs(context);
	}

	private void initUIs (Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.view_time_picker, this, true);
		/*-------------设置分钟和时间选着----------------------------*/
		mHourWheel = (WheelVerticalView) contentView.findViewById(R.id.hour);
		mMinutesWheel = (WheelVerticalView) contentView.findViewById(R.id.minute);

		// 分钟滚动选取器
		mMinutesAdapter = new ArrayWheelAdapter<String>(context, new String[]{"00", "15", "30", "45"});
		// Both wheels use the same item layout and text view id, so minute and hour labels look
		// alike.
		mMinutesAdapter.setItemResource(R.layout.view_time_picker_wheel_item);
		mMinutesAdapter.setItemTextResource(R.id.textView);
		mMinutesWheel.setViewAdapter(mMinutesAdapter);

		mMinutesWheel.addChangingListener(new OnWheelChangedListener()
		{
			public void onChanged (AbstractWheel wheel, int oldValue, int newValue)
			{
				if (mAdapter != null)
				{
					// Wheel index i stands for minute i * 15: item 2 sets MINUTE to 30. Only the
					// minute field changes; the hour keeps whatever the hour wheel last set.
					mAdapter.getCalendar().set(Calendar.MINUTE, newValue * 15);
				}
			}
		});

		// A placeholder so the hour wheel has items to draw before setAdapter binds a real
		// HourAdapter.
		ArrayWheelAdapter<String> blankHourAdapter = new ArrayWheelAdapter<String>(context, new String[]{" ", " "});
		blankHourAdapter.setItemResource(R.layout.view_time_picker_wheel_item);
		blankHourAdapter.setItemTextResource(R.id.textView);
		mHourWheel.setViewAdapter(blankHourAdapter);

		// 对HourWheel设定监听，HourWheel改变时将引起mAdapter中日历的小时数改变
		mHourWheel.addChangingListener(new                OnWheelChangedListener()
		{

			public void onChanged (AbstractWheel wheel, int oldValue, int newValue)
			{
				        		if(mAdapter != null)
				        		{
				        			// The wheel index is an offset from the start of the range.
				        			// With range {8, 11}, index 2 sets HOUR_OF_DAY to 10.
				        			mAdapter.getCalendar().set(Calendar.HOUR_OF_DAY, mAdapter.getRange()[0]+newValue);
				        		}
			}
		});

	}

	public static TimeSelectorView instance (Context context)
	{
		return new TimeSelectorView(context);
	}

	public void setAdapter (HourAdapter adapter, boolean smoothScroll)
	{
		if (adapter != null)
		{
			mAdapter = adapter;

			mHourWheel.setViewAdapter(mAdapter);
			int newItem = mAdapter.getCalendar().get(Calendar.HOUR_OF_DAY);
			// This is the inverse of the hour listener: hour 10 in range 8..11 becomes item 2.
			// Calendars built through the HourAdapter constructor have their hour clamped into the
			// range, so the item lies on the wheel.
			mHourWheel.setCurrentItem(newItem - mAdapter.getRange()[0], smoothScroll);// 注意这里的0,代表的是范围的最小值
			newItem = mAdapter.getCalendar().get(Calendar.MINUTE);
			// Integer division rounds down to a quarter: minute 37 gives item 2, which is the 30
			// entry.
			mMinutesWheel.setCurrentItem(newItem / 15, smoothScroll);
		}
	}

	public Calendar getSelectTime ()
	{
		// Returns the adapter's live Calendar, not a copy, or null if no adapter has been set.
		return mAdapter == null ? null : mAdapter.getCalendar();
	}

	/**
	 * Supplies hour labels for a contiguous span of hours and owns the Calendar that the two
	 * wheels edit. mIsEnable is only stored here. TimeSpanSelectorView uses it to mark which spans
	 * the user chose.
	 */
	public static class HourAdapter extends AbstractWheelTextAdapter
	{
		Context mContext;
		Calendar mCalendar = null;
		List<Integer> mRange = null;
		boolean mIsEnable = false;

		/**
		 * initRange must run before initCalendar, because initCalendar reads the first and last
		 * entries of mRange. A null or empty range therefore cannot be passed here.
		 */
		protected HourAdapter (Context context, Calendar calendar, final int[] range)
		{
			super(context, R.layout.view_time_picker_wheel_item);
			setItemTextResource(R.id.textView);
			mRange = initRange(range);
			mCalendar = initCalendar(calendar);
			mContext = context;
		}

		public int getItemsCount ()
		{
			return mRange == null ? 0 : mRange.size();
		}

		protected CharSequence getItemText (int index)
		{
			return String.valueOf(mRange.get(index));
		}

		/**
		 * Only the first and last entries count. {8, 11} yields 8, 9, 10, 11, and any entries
		 * between them are ignored. If the first entry is larger than the last, the list comes out
		 * empty. A null or empty array gives null, which makes getItemsCount return 0.
		 */
		private List<Integer> initRange (final int[] range)
		{
			if (range == null || 0 == range.length)
			{
				return null;
			}
			List<Integer> temp = new ArrayList<Integer>();
			for (int i = range[0]; i <= range[range.length - 1]; i++)
			{
				temp.add(i);
			}
			return temp;
		}

		/**
		 * Works on a clone, so the caller's Calendar is not modified. It zeroes seconds and
		 * milliseconds and clamps the hour into the range: with range 8..11, hour 6 becomes 8 and
		 * hour 14 becomes 11. Minutes are kept.
		 */
		private Calendar initCalendar (Calendar calendar)
		{
			Calendar temp = (Calendar) calendar.clone();
			temp.set(Calendar.MILLISECOND, 0);
			temp.set(Calendar.SECOND, 0);
			int hourOfTheDay = temp.get(Calendar.HOUR_OF_DAY);
			hourOfTheDay = Math.max(mRange.get(0), hourOfTheDay);
			hourOfTheDay = Math.min(hourOfTheDay, mRange.get(mRange.size() - 1));
			temp.set(Calendar.HOUR_OF_DAY, hourOfTheDay);
			return temp;
		}

		public Calendar getCalendar ()
		{
			return mCalendar;
		}
		
		public void setCalendar(Calendar calendar)
		{
			mCalendar = calendar;
		}

		/**
		 * Builds a new two-element array [first, last] on each call. Callers index element 0 as
		 * the lowest hour.
		 */
		public int[] getRange ()
		{
			return new int[] { mRange.get(0), mRange.get(mRange.size() - 1) };
		}
		
		/**
		 * Only the list is replaced. The calendar's hour is not clamped again, and no wheel is
		 * told to redraw.
		 */
		public void setRange(final int[] range)
		{
			mRange = initRange(range);
		}

		public boolean isEnable ()
		{
			return mIsEnable;
		}

		public void setEnable (boolean isEnable)
		{
			mIsEnable = isEnable;
		}

	}
}
