/*
 * Builds a dropdown popup from the popwindow layout, with a fixed width from dimensions and a
 * height that wraps its content. The visible popup is the inner PopupWindow returned by
 * getPopupwindow, not this object. Callers fetch its ListView through getmListView to attach an
 * adapter and handle clicks.
 */
package cn.com.ixvelor.wybl.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopWindow extends PopupWindow {
	private ArrayList<HashMap<String, Object>> listitem;
	private Activity mActivity;
	private PopupWindow popupwindow;
	private ListView mListView;

	/**
	 * mActivity and listitem must be non-null, because createPopWin calls into both right away.
	 */
	public PopWindow(Activity mActivity,
			ArrayList<HashMap<String, Object>> listitem) {
		this.mActivity = mActivity;
		this.listitem = listitem;
		createPopWin();
	}

	private void createPopWin() {
		float popheight, popwidth;
		LayoutInflater mLayoutInflater = mActivity.getLayoutInflater();
		// The layout is inflated with a null root, so its root layout parameters are not applied.
		// The popup's own width and height set the size instead.
		View customView = mLayoutInflater.inflate(R.layout.popwindow, null,
				false);
		popheight = listitem.size()
				* mActivity.getResources().getDimension(R.dimen.popwindow_item);
		popwidth = mActivity.getResources().getDimension(
				R.dimen.popwindow_width);
		popupwindow = new PopupWindow(customView, (int) popwidth,
				LayoutParams.WRAP_CONTENT);
		// The window gets a non-null background together with focusable and outside-touchable, so
		// touches outside and the back key dismiss it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		mListView = (ListView) customView.findViewById(R.id.pop_list);
	}

	public PopupWindow getPopupwindow() {
		return this.popupwindow;
	}

	public ListView getmListView() {
		return mListView;
	}
}
