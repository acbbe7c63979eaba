package cn.com.ixvelor.wybl.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A LinearLayout that only stores references to a MyTextView, an animimgView, a
 * delimgviewImageView and an isdel flag.
 */
public class MyLinearLayout extends LinearLayout {

	/**
	 * These views are only kept as references. Nothing here adds them as children, so callers must
	 * also place them in a layout.
	 */
	private MyTextView myTextView;
	private ImageView animimgView;
	private ImageView delimgviewImageView;
	/**
	 * isdel starts false and changes only through setIsdel.
	 */
	private boolean isdel=false;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyTextView getMyTextView() {
		return myTextView;
	}

	public void setMyTextView(MyTextView myTextView) {
		this.myTextView = myTextView;
	}

	public ImageView getAnimimgView() {
		return animimgView;
	}

	public void setAnimimgView(ImageView animimgView) {
		this.animimgView = animimgView;
	}

	public ImageView getDelimgviewImageView() {
		return delimgviewImageView;
	}

	public void setDelimgviewImageView(ImageView delimgviewImageView) {
		this.delimgviewImageView = delimgviewImageView;
	}

	public boolean getIsdel() {
		return isdel;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}
	

}
