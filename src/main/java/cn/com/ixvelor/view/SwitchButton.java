/*
 * Draws an on/off switch by hand. A click flips nowChoose, redraws, and reports the new state to
 * the listener. setNowChoose changes the state and redraws without calling the listener.
 */
package cn.com.ixvelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.ixvelor.onoff.OnChangedListener;

/**
 * 开关按钮：点击切换开/关，并通知监听者。
 */
public class SwitchButton extends View {
	private boolean nowChoose = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setNowChoose(boolean nowChoose) {
		this.nowChoose = nowChoose;
		invalidate();
	}

	public boolean isNowChoose() {
		return nowChoose;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so OnChanged receives the value after the
		// click.
		setNowChoose(!nowChoose);
		if (listener != null) {
			listener.OnChanged(nowChoose, this);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(nowChoose ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob sits at one end of the pill. In a 100x40 view its radius is 17 and its centre
		// is at x=20 when off and x=80 when on.
		canvas.drawCircle(nowChoose ? w - r : r, r, r - 3, paint);
	}
}
