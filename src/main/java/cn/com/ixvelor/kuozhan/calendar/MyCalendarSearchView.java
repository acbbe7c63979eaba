/*
 * A month-picker header. It inflates calendar_main, shows the current year and month in Top_Date,
 * and steps back or forward one month with two buttons, notifying an optional listener. Month and
 * year are tracked in two int fields and copied into calStartDate, whose day is set to 1 on every
 * step. Because calStartDate is static, all instances share one Calendar. Each new instance's init
 * resets it to the current time.
 */
package cn.com.ixvelor.kuozhan.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

import java.util.Calendar;

public class MyCalendarSearchView extends LinearLayout {
	
	/**
	 * Static: every instance and every caller of getCalStartDate sees the same object.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	TextView Top_Date = null;
	
	/**
	 * Zero-based like Calendar.MONTH, where 0 is January and 11 is December.
	 */
	private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;
    
    private int iFirstDayOfWeek = Calendar.MONDAY;
    
    /**
     * Set only after construction, so the first display update inside init notifies nobody.
     */
    public MyCalendarSearchViewListener listenr = null;
    
	public interface MyCalendarSearchViewListener{
		public void onMonthChanged(MyCalendarSearchView v);
	}
	
	public void setListener(MyCalendarSearchViewListener l){
		listenr = l;
	}
	
	public MyCalendarSearchView(Context context) {
		super(context);
		
		init();
	}
	
	public MyCalendarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
	
	public void init(){
		
		// Once the inflated layout is added as a child, findViewById on this view can reach its
		// widgets.
		LinearLayout MainLayout = (LinearLayout)View.inflate(this.getContext(), R.layout.calendar_main, null);
		
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
					
		this.addView(MainLayout, params);
		
		// Resets the shared calendar for every instance, not just this one.
		calStartDate.setTimeInMillis(System.currentTimeMillis());
		
		Top_Date = (TextView)findViewById(R.id.Top_Date);
		Top_Date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		ImageButton btn_pre_month = (ImageButton)findViewById(R.id.btn_pre_month);
		ImageButton btn_next_month = (ImageButton)findViewById(R.id.btn_next_month);
		
		btn_pre_month.setOnClickListener(new Pre_MonthOnClickListener());
		btn_next_month.setOnClickListener(new Next_MonthOnClickListener());
		
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
        
        UpdateCurrentMonthDisplay();
        
        MainLayout.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Adds 1 because Calendar months start at 0. MONTH 11 is shown as "12月" after the year and
	 * "年".
	 */
	private void UpdateCurrentMonthDisplay() {
       
        String strDate = calStartDate.get(Calendar.YEAR) + "年" + (calStartDate.get(Calendar.MONTH)
                + 1) + "月";
        Top_Date.setText(strDate);
         
       if(listenr != null){
    	   listenr.onMonthChanged(MyCalendarSearchView.this);
       }
    }
	
	public Calendar getCalStartDate(){
		return calStartDate;
	}
	
	/**
	 * Steps back one month. From month 0 it wraps to 11 and lowers the year by one.
	 */
	class Pre_MonthOnClickListener implements OnClickListener {
        public void onClick(View v) {
        	iMonthViewCurrentMonth--;
           
            if (iMonthViewCurrentMonth == -1) 
            {
                iMonthViewCurrentMonth = 11;
                iMonthViewCurrentYear -= 1;
            }
            
            // Day 1 is set first so that moving away from a long month resolves to a valid date.
            // For example, day 31 moved into a 30-day month would otherwise roll into the month
            // after it.
            calStartDate.set(Calendar.DAY_OF_MONTH, 1);
            calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
            calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
                        
            UpdateCurrentMonthDisplay();
        }
    }
	
	/**
	 * Steps forward one month. From month 11 it reaches 12, which wraps to 0 and raises the year
	 * by one.
	 */
	class Next_MonthOnClickListener implements OnClickListener {
        public void onClick(View v) {
            
        	iMonthViewCurrentMonth++;
           
            if (iMonthViewCurrentMonth == 12) 
            {
               iMonthViewCurrentMonth = 0;
               iMonthViewCurrentYear += 1;
            }
            
            calStartDate.set(Calendar.DAY_OF_MONTH, 1);
            calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
            calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
            
            UpdateCurrentMonthDisplay();
        }
    }
}
