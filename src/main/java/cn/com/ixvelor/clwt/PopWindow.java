/*
 * Builds a focusable drop-down window from the popwindow layout, with a fixed width from resources
 * and wrap-content height. It exposes the window and its ListView so callers can fill the list and
 * show it. The window that is shown is the inner popupwindow field, not this PopupWindow subclass.
 */
package cn.com.ixvelor.clwt;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopWindow extends PopupWindow {
	private PopupWindow popupwindow;
	private ListView mListView;
	private Activity mActivity;
	private ArrayList<HashMap<String, Object>> listitem;

	public PopWindow(Activity activity,
			ArrayList<HashMap<String, Object>> listitem) {
		this.mActivity = activity;
		this.listitem = listitem;
		createPopWin();
	}

	private void createPopWin() {
		// 下拉popwindow布局文件，一个listview
		View contentView = mActivity.getLayoutInflater().inflate(
				R.layout.popwindow, null, false);
		float h = listitem.size()
				* mActivity.getResources().getDimension(R.dimen.popwindow_item); // 计算popwindow高度
		float w = mActivity.getResources()
				.getDimension(R.dimen.popwindow_width); // 计算popwindow的宽度
		popupwindow = new PopupWindow(contentView, (int) w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// popupwindow点击其他地方消失，否则不会消失
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable plus outside-touchable lets the window take key input and be closed by
		// touching elsewhere.
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// Callers attach their own adapter and item click listener to this list through
		// getmListView.
		mListView = (ListView) contentView.findViewById(R.id.pop_list);
	}

	public PopupWindow getPopupwindow() {
		return this.popupwindow;
	}

	public ListView getmListView() {
		return this.mListView;
	}
}
