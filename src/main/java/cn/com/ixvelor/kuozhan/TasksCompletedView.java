/*
 * Draws a filled circle, an outer arc whose sweep is in proportion to progress out of 100, and the
 * progress as a percentage in the centre. The radius, stroke width and both colours come from
 * styled attributes, with defaults scaled by screen density. The text uses the ring colour at half
 * the radius. setProgress stores the value and posts an invalidate, and onDraw reads that value.
 */
package cn.com.ixvelor.kuozhan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.ixvelor.ssp.luan.R;

/**
 * 圆环进度：中间实心圆，外圈圆环按进度（0-100）画弧，圆内写百分比
 */
public class TasksCompletedView extends View {

	// 实心圆、圆环、文字画笔
	private Paint mCirclePaint;
	private Paint mRingPaint;
	private Paint mTextPaint;
	private int mCircleColor;
	private int mRingColor;
	// 圆半径、圆环宽度
	private float mRadius;
	private float mStrokeWidth;
	private int mTotalProgress = 100;
	private int mProgress;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TasksCompletedView, 0, 0);
		float density = getResources().getDisplayMetrics().density;
		// The defaults are a 30dp radius and an 8dp ring; at density 2 these are 60px and 16px.
		mRadius = typeArray.getDimension(R.styleable.TasksCompletedView_radius, 30 * density);
		mStrokeWidth = typeArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 8 * density);
		mCircleColor = typeArray.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF);
		mRingColor = typeArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xFF1E6FC8);
		typeArray.recycle();

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mRingColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(mRadius / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size fits the circle plus a full stroke on each side: 2 × (60 + 16) = 152px at
		// density 2. resolveSize lets the parent's measure spec override it.
		int size = (int) Math.ceil(2 * (mRadius + mStrokeWidth));
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		canvas.drawCircle(x, y, mRadius, mCirclePaint);
		if (mProgress > 0) {
			// 圆环画在实心圆外侧
			float ringRadius = mRadius + mStrokeWidth / 2;
			RectF oval = new RectF(x - ringRadius, y - ringRadius, x + ringRadius, y + ringRadius);
			// Starts at -90 degrees (the top) and sweeps clockwise; a progress of 25 gives a
			// 90-degree arc.
			canvas.drawArc(oval, -90, 360f * mProgress / mTotalProgress, false, mRingPaint);
		}
		String txt = mProgress + "%";
		// Shifts the baseline by half of ascent plus descent, so the glyphs are centred vertically
		// on y.
		float textY = y - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(txt, x, textY, mTextPaint);
	}

	/**
	 * 设置进度（0-100），可在任意线程调用
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}
}
