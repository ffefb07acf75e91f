/*
 * Lets the user pick up to five date and time-span entries across the current and next month,
 * stored as Calendar objects in one list. A caller passes any earlier list in with
 * setSelectedCalendars before the view is built. onCreatePageView marks those days on two
 * CalendarView grids. Each day click opens a TimeSpanSelectDialog whose answer replaces that day's
 * entries. The submit button only goes back, and the result is read through getSelectedDates.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evlanix.android.gui.CalendarView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.net.Utility;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.dialog.TimeSpanSelectDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateTimeSelectPage extends ActionBarPage implements CalendarView.OnCalendarClickListener {
	final String[] mFootStrings = new String[] { "早", "午", "晚", "夜" };

	/**
	 * Shared by the grid marking, the click handler and the getters. One day can hold several
	 * entries when several spans are chosen for it.
	 */
	List<Calendar> mSelectedCalendars = new ArrayList<Calendar>();

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_calendar, null);

		CalendarView thisMonthCalendarView = (CalendarView) ret.findViewById(R.id.calendarView);
		Calendar thisMonthCalendar = Calendar.getInstance(Locale.CHINA);
		thisMonthCalendarView.setCurrentCalendar(thisMonthCalendar);
		thisMonthCalendarView.setOnCalendarClickListener(this);

		CalendarView nextMonthCalendarView = (CalendarView) ret.findViewById(R.id.calendarView2);
		Calendar nextMonthCalendar = Calendar.getInstance(Locale.CHINA);
		// Adding one month makes the second grid show the following month, and Calendar rolls the
		// year over after December.
		nextMonthCalendar.add(Calendar.MONTH, 1);
		nextMonthCalendarView.setCurrentCalendar(nextMonthCalendar);
		nextMonthCalendarView.setOnCalendarClickListener(this);

		Button submitButton = (Button) ret.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});

		// Each stored entry is placed by its MONTH field alone, and entries matching neither
		// grid's month are not drawn. The footer joins the captions of every entry on that day, so
		// a day with two spans shows both captions.
		for (Calendar calendar : mSelectedCalendars) {
			CalendarView targetCalendarView = null;
			if (calendar.get(Calendar.MONTH) == thisMonthCalendar.get(Calendar.MONTH)) {
				targetCalendarView = thisMonthCalendarView;
			} else if (calendar.get(Calendar.MONTH) == nextMonthCalendar.get(Calendar.MONTH)) {
				targetCalendarView = nextMonthCalendarView;
			}

			if (targetCalendarView != null) {
				String footInfoString = "";
				for (Calendar subCalendar : getSameDayCalendars(calendar)) {
					footInfoString += TimeSpanSelectDialog.getTimeSpanCaption(subCalendar);
				}
				Map<Calendar, CalendarView.AttachedInfor> attachInforMap = new HashMap<Calendar, CalendarView.AttachedInfor>();
				CalendarView.AttachedInfor infor = new CalendarView.AttachedInfor(true, "", footInfoString);
				attachInforMap.put(calendar, infor);
				targetCalendarView.addAttachedInfos(attachInforMap);
			}
		}

		return ret;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetupActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.add_date_time);
		super.onSetupActionBar(actionBar);
	}

	@SuppressWarnings("deprecation")
	private void doSubmit() {
		// Nothing is copied out here, because the choices already live in mSelectedCalendars and
		// stay readable through getSelectedDates.
		getPageActivity().goPreviousPage();
	}

	public List<Calendar> getSelectedDates() {
		// Sorts the live list in place by time, since Calendar is Comparable, and returns that
		// same list rather than a copy.
		Collections.sort(mSelectedCalendars);
		return mSelectedCalendars;
	}

	/**
	 * Collects, in list order, the stored entries on the same day as the given calendar according
	 * to Utility.isSameDay. An empty result means nothing is selected for that day.
	 */
	@SuppressWarnings("deprecation")
	private List<Calendar> getSameDayCalendars(Calendar calendar) {
		List<Calendar> ret = new ArrayList<Calendar>();

		for (Calendar tempCalendar : mSelectedCalendars) {
			if (Utility.isSameDay(tempCalendar, calendar)) {
				ret.add(tempCalendar);
			}
		}

		return ret;
	}

	private void addSelectedCalendar(Calendar calendar) {
		mSelectedCalendars.add(calendar);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCalendarClick(CalendarView.CommonView view, Calendar calendar, CalendarView.AttachedInfor info) {
		Calendar today = com.evlanix.android.gui.Utility.convert2DayCalendar(Calendar.getInstance(Locale.CHINA));

		// Clicks on earlier days only show a toast. The check is a strict before, so a calendar
		// equal to today passes.
		if (calendar.before(today)) {
			Toast.makeText(getActivity(), R.string.add_date_time_was_past, Toast.LENGTH_SHORT).show();
		} else {
			TimeSpanSelectDialog dialog = new TimeSpanSelectDialog(getActivity());
			List<Calendar> calendars = getSameDayCalendars(calendar);
			// With no stored spans for the day, the clicked calendar itself seeds the dialog's
			// first choice.
			if (calendars.size() == 0) {
				calendars.add(calendar);
			}

			dialog.setInitChoosedCalendars(calendars);

			if (dialog.doModal() == TimeSpanSelectDialog.RESULT_OK) {
				String footInfoString = "";
				List<Calendar> selectedCalendars = dialog.getChoosedCalendars();
				if (selectedCalendars != null) {
					// All of the day's old entries are removed first, so the dialog's answer
					// replaces them instead of adding to them.
					List<Calendar> delList = new ArrayList<Calendar>();
					for (Calendar tempCalendar : mSelectedCalendars) {
						if (Utility.isSameDay(tempCalendar, calendar)) {
							delList.add(tempCalendar);
						}
					}
					mSelectedCalendars.removeAll(delList);

					// The cap counts entries on other days plus the new ones. With 3 elsewhere and
					// 3 chosen, 3 + 3 = 6 > 5 rejects the choice, and because the day's old
					// entries were already removed, the cell is shown unselected.
					if ((mSelectedCalendars.size() + selectedCalendars.size()) > 5) {
						Toast.makeText(getActivity(), R.string.add_datetime_max, Toast.LENGTH_SHORT).show();
						view.setInfor(new CalendarView.AttachedInfor(false, "", ""));
					} else {

						for (int i = 0; i < selectedCalendars.size(); i++) {
							if (selectedCalendars.get(i) != null) {
								footInfoString += TimeSpanSelectDialog.getTimeSpanCaption(selectedCalendars.get(i));
								addSelectedCalendar(selectedCalendars.get(i));
							}
						}

						// An empty footer, as when the dialog returns only nulls or an empty list,
						// marks the cell unselected.
						if (!TextUtils.isEmpty(footInfoString)) {
							view.setInfor(new CalendarView.AttachedInfor(true, "", footInfoString));
						} else {
							view.setInfor(new CalendarView.AttachedInfor(false, "", ""));
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the given list by reference. Call it before the view is created so its days get
	 * marked.
	 */
	public void setSelectedCalendars(List<Calendar> selectedCalendars) {
		mSelectedCalendars = selectedCalendars;
	}
}
