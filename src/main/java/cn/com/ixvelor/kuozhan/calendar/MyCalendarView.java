/*
 * Vertical layout with a month selector on top and a seven-column grid below it. The grid is
 * rebuilt once at construction and again each time the selector reports a month change. Each
 * rebuild adds a header row of weekday names, blank cells up to the weekday of the 1st, then one
 * cell per day, with today's cell in red. Each day cell carries its yyyy-MM-dd date as a tag and,
 * on click, passes that date to the hosting context, which is cast to DayTopicActivity.
 */
package cn.com.ixvelor.kuozhan.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.mryt.DayTopicActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日历：月份栏(MyCalendarSearchView)下显示该月的日期，点选某天后把日期(yyyy-MM-dd)交给
 * DayTopicActivity.getChooseDate
 */
public class MyCalendarView extends LinearLayout implements MyCalendarSearchView.MyCalendarSearchViewListener {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private GridLayout dayGrid;// 日期格，每行一周

	public MyCalendarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		MyCalendarSearchView monthView = new MyCalendarSearchView(context);
		monthView.setListener(this);
		addView(monthView);
		dayGrid = new GridLayout(context);
		dayGrid.setColumnCount(7);
		addView(dayGrid);
		// Fills the grid for the selector's starting month.
		onMonthChanged(monthView);
	}

	/** 月份改变时重画日期格 */
	@Override
	public void onMonthChanged(MyCalendarSearchView v) {
		dayGrid.removeAllViews();
		for (String w : WEEK) {
			dayGrid.addView(cell(w, Color.GRAY));
		}
		// Works on a clone, so stepping through the days does not move the selector's own
		// calendar.
		Calendar day = (Calendar) v.getCalStartDate().clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Pads from Sunday: if the 1st is a Wednesday (DAY_OF_WEEK 4), three blank cells fill
		// Sunday to Tuesday.
		for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
			dayGrid.addView(cell("", Color.BLACK));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String today = format.format(Calendar.getInstance().getTime());
		// Read after day 1 is set; February in a leap year gives 29.
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			final String date = format.format(day.getTime());
			// Today is matched by the formatted string, so only a cell with the same year, month
			// and day turns red.
			TextView txtDay = cell(String.valueOf(d), date.equals(today) ? Color.RED : Color.BLACK);
			txtDay.setTag(date);
			txtDay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					((DayTopicActivity) getContext()).getChooseDate(date);
				}
			});
			dayGrid.addView(txtDay);
		}
	}

	private TextView cell(String text, int color) {
		TextView txt = new TextView(getContext());
		txt.setText(text);
		txt.setTextColor(color);
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(0, 12, 0, 12);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
				GridLayout.spec(GridLayout.UNDEFINED, 1f));
		// A width of 0 with a column weight of 1 splits each row evenly across the seven columns.
		params.width = 0;
		txt.setLayoutParams(params);
		return txt;
	}
}
