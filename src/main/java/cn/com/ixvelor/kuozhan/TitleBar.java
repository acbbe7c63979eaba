/*
 * Inflates the titlebar layout from the given activity and keeps it alongside a title string and
 * holders for a back button and an icon button. The buttons are only stored through their setters.
 * Nothing here looks them up in the inflated layout or puts the title into a view.
 */
package cn.com.ixvelor.kuozhan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

public class TitleBar {

	private RelativeLayout mlayout;
	private LayoutInflater lInflater;
	private Button backbtn;
	private ImageButton gongbtn;
	private TextView tv;
	private String title;
	private Activity c;
	
	public TitleBar(Activity c,String title) {
		this.c = c;
		lInflater = c.getLayoutInflater();
		// Inflated with no parent, so the root's XML layout parameters are not applied here.
		mlayout = (RelativeLayout) lInflater.inflate(R.layout.titlebar, null);
		this.title = title;
	}
	
	public Button getBackbtn() {
		return backbtn;
	}
	public void setBackbtn(Button backbtn) {
		this.backbtn = backbtn;
	}
	public ImageButton getGongbtn() {
		return gongbtn;
	}
	public void setGongbtn(ImageButton gongbtn) {
		this.gongbtn = gongbtn;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Changes only the stored string.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
