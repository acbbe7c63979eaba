/*
 * An ImageView that, when marked chosen, draws an icon bitmap near its top-right corner on top of
 * its normal image. initView loads the default icon and the offset from resources. setBitmap can
 * swap the icon at any time. When the view is not chosen, only the base image shows.
 */
package cn.com.ixvelor.kuozhan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.ixvelor.ssp.luan.R;

public class ImageviewWithIcon extends ImageView{

	private Paint paint = new Paint();
	/**
	 * Distance from the right edge to the icon's left side. With width 200 and iconleft 40, the
	 * icon is drawn at x = 160.
	 */
	private int iconleft;
	private int bitwidth;
	private boolean ischoose = false;
	private Bitmap bitmap = null;
	
	public ImageviewWithIcon(Context context) {
		super(context);
	}

	public ImageviewWithIcon(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	/**
	 * Must run before the view is drawn in the chosen state, because that branch draws whatever
	 * bitmap is set.
	 */
	public void initView(Context context){
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gouxuan);
		iconleft = (int) getResources().getDimension(R.dimen.img_iconwidth);
		bitwidth = (int) getResources().getDimension(R.dimen.img_width);
	}
	
	public void setBitmap(Bitmap bit){
		bitmap = bit;
		invalidate();
	}
	
	/**
	 * Does not call invalidate, so the change appears only at the next redraw.
	 */
	public void setIshchoose(boolean is){
		ischoose = is;
	}
	
	public boolean getIschoose(){
		return ischoose;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(ischoose){
			canvas.drawBitmap(bitmap, getWidth()-iconleft, 0, paint);
		}else{
			// Draws a fully transparent bitmap the size of the view, which leaves the base image
			// unchanged.
			Bitmap bit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444); 
			Canvas bcanvas = new Canvas(bit);
			bcanvas.drawColor(android.graphics.Color.TRANSPARENT);
			canvas.drawBitmap(bit, 0, 0, null);
		}
	}
}
