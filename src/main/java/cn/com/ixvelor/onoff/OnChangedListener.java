/*
 * Callback for a view reporting its new checked state.
 */
package cn.com.ixvelor.onoff;

import android.view.View;

/**
 * 切换监听接口
 */
public interface OnChangedListener
{
	void OnChanged(boolean CheckState, View view);
}
