/*
 * GridView that turns a long press into a drag. dispatchTouchEvent records every down point. The
 * long-press listener then copies the pressed cell into a bitmap, remembers where the finger sits
 * inside the cell, and tells the DragAdapter to hide that cell. While the bitmap exists,
 * onTouchEvent takes over: each move swaps the dragged item into the cell under the finger, and up
 * or cancel ends the drag. dispatchDraw paints the bitmap above the children at the finger.
 */
package cn.com.ixvelor.kuozhan.dragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 长按某项后可拖动排序的 GridView：被拖动的项跟随手指，经过别的项时交换位置，松手结束
 */
public class DragGridView extends GridView {

	// 正在拖动的项的位置
	private int dragPosition = AdapterView.INVALID_POSITION;
	// 被拖动项的图像，不为空即正在拖动
	private Bitmap dragBitmap;
	// 按下的位置、当前手指位置、手指在被拖动项内的偏移
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	private int offsetX;
	private int offsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	private void startDrag(View view, int position) {
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Captured while the cell is still visible, before setHidePosition hides it.
		view.draw(new Canvas(dragBitmap));
		dragPosition = position;
		// Finger offset inside the cell: a press at (150,220) on a cell whose top-left is
		// (100,200) gives (50,20), so the image keeps its grip point.
		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		moveX = downX;
		moveY = downY;
		((DragAdapter) getAdapter()).setHidePosition(position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Recorded here because the long-press callback carries no coordinates.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no drag is active, normal GridView handling such as scrolling and clicks applies.
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			int position = pointToPosition(moveX, moveY);
			// Over a gap, or over the cell the item already occupies, nothing moves.
			if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
				((DragAdapter) getAdapter()).exchange(dragPosition, position);
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragBitmap = null;
			dragPosition = AdapterView.INVALID_POSITION;
			((DragAdapter) getAdapter()).dropEnd();
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}
}
