/*
 * Builds a focusable popup that holds a list view from the popwindow layout, with its width taken
 * from a dimension resource. The constructor stores the activity and the item list and builds the
 * window at once; callers get the window from getPopupwindow and the list from getmListView to
 * fill and show. The class extends PopupWindow, but the window it sets up is a separate inner
 * instance.
 */
package cn.com.ixvelor.tools;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopWindow extends PopupWindow{

	private Activity mActivity;
	
	private PopupWindow popupwindow;
	
	private ListView mListView;
	
	private ArrayList<HashMap<String, Object>> listitem;
	
	public PopWindow(Activity mActivity,ArrayList<HashMap<String, Object>> listitem) {
		this.mActivity = mActivity;
		this.listitem = listitem;
		createPopWin();
	}

	@SuppressWarnings("deprecation")
	private void createPopWin(){
		LayoutInflater mLayoutInflater = mActivity.getLayoutInflater();
		View contentView = mLayoutInflater.inflate(R.layout.popwindow, null, false);
		
		float item_height =  mActivity.getResources().getDimension(R.dimen.popwindow_item)*listitem.size();
		
		float item_width = mActivity.getResources().getDimension(R.dimen.popwindow_width);
		
		// The width comes from the popwindow_width dimension in pixels, and the height wraps the
		// content.
		popupwindow = new PopupWindow(contentView, (int)item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A background is set because on older Android versions a PopupWindow without one does not
		// close on an outside touch or the back key.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		
		//设置弹出窗体可点击
		popupwindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupwindow.setOutsideTouchable(true);
		
		// No adapter is set here, so the caller must give the list an adapter before showing the
		// window.
		mListView = (ListView) contentView.findViewById(R.id.pop_list);
		
		
	}

	public PopupWindow getPopupwindow() {
		return popupwindow;
	}

	public ListView getmListView() {
		return mListView;
	}

	
	

}
