/*
 * LinearLayout that adds an update bar, collapsed to zero height, as its first child, above the
 * content from the layout. onInterceptTouchEvent claims a downward drag longer than the touch slop
 * when nothing is loading and the list child is at its top. onTouchEvent then grows the bar to
 * half the drag distance, capped at twice its normal height. Releasing with the bar at least its
 * normal height starts loading and calls the listener; otherwise the bar collapses. The caller
 * ends loading with didActionFinished, which also stores the update time shown under the status
 * text.
 */
package cn.com.ixvelor.kuozhan.pullDownView;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

/**
 * 下拉刷新：包住一个列表（布局中的子视图），列表在顶端时下拉超过更新栏高度并松开，即通知监听者更新。
 */
public class PullDownView extends LinearLayout {
	public interface onPullDownViewUpdateListener {
		void onPullDownViewUpdate();
	}

	private onPullDownViewUpdateListener updateListener;
	private final View updateBar;
	private final TextView titleText;
	private final int barHeight;
	private final int touchSlop;
	/**
	 * Starts empty, so the title shows only the status line until setUpdateDate is called.
	 */
	private String updateTime = "";
	private float downY;
	private boolean loading;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		updateBar = LayoutInflater.from(context).inflate(R.layout.update_bar, this, false);
		titleText = (TextView) updateBar.findViewById(R.id.update_title_textView);
		addView(updateBar, 0);
		barHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Hidden until a pull begins.
		setBarHeight(0);
	}

	public void setUpdateHandle(onPullDownViewUpdateListener listener) {
		updateListener = listener;
	}

	public void setUpdateDate(Date date) {
		updateTime = getResources().getString(R.string.update_time)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		// Keeps the current status text and refreshes only the time line.
		showTitle(loading ? R.string.doing_update : R.string.drop_down);
	}

	/** 显示“正在加载”，由调用者自己开始加载。 */
	public void setPulldownBeginLoading() {
		loading = true;
		showTitle(R.string.doing_update);
		setBarHeight(barHeight);
	}

	/** 加载结束：收起更新栏并记下更新时间。 */
	public void didActionFinished(Date date) {
		loading = false;
		setUpdateDate(date);
		setBarHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true hands the rest of the gesture to onTouchEvent; while loading, touches
			// pass through to the list.
			return !loading && ev.getY() - downY > touchSlop && listAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (loading) {
			return false;
		}
		// Half the finger travel, clamped to 0..2×barHeight: with barHeight 60, a 100px pull gives
		// 50 and a 300px pull gives 120.
		int height = (int) Math.max(0, Math.min((ev.getY() - downY) / 2, barHeight * 2));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down event, so downY has to be set here as well.
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			setBarHeight(height);
			showTitle(height >= barHeight ? R.string.release_update : R.string.drop_down);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never starts an update, even past the threshold.
			if (height >= barHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				setPulldownBeginLoading();
				if (updateListener != null) {
					updateListener.onPullDownViewUpdate();
				}
			} else {
				setBarHeight(0);
			}
			return true;
		}
		return false;
	}

	private boolean listAtTop() {
		// Index 1 is the first child after the update bar.
		View child = getChildCount() > 1 ? getChildAt(1) : null;
		// Content that is not an AdapterView always counts as being at the top.
		if (!(child instanceof AdapterView)) {
			return true;
		}
		AdapterView<?> list = (AdapterView<?>) child;
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private void showTitle(int textId) {
		titleText.setText(getResources().getString(textId) + "\n" + updateTime);
	}

	private void setBarHeight(int height) {
		LayoutParams lp = (LayoutParams) updateBar.getLayoutParams();
		lp.height = height;
		updateBar.setLayoutParams(lp);
		// GONE at zero height, so the bar takes no space.
		updateBar.setVisibility(height > 0 ? VISIBLE : GONE);
	}
}
