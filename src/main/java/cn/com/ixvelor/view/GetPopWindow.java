/*
 * Builds a focusable PopupWindow around a given view. The empty BitmapDrawable background,
 * together with outside touch, lets a tap outside the window or the back key dismiss it.
 */
package cn.com.ixvelor.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 以给定视图和宽高生成弹出窗，点击窗外或返回键即关闭。
 */
public class GetPopWindow {
	@SuppressWarnings("deprecation")
	public static PopupWindow createPopWin(View contentView, int width, int height) {
		PopupWindow popupWindow = new PopupWindow(contentView, width, height);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}
}
