/*
 * Adds a MediafileBean slot to a plain TextView, so code holding the view can get back the
 * attached media record. The view itself never reads it.
 */
package cn.com.ixvelor.wybl.view;

import android.content.Context;
import android.widget.TextView;

import cn.com.ixvelor.wybl.bean.MediafileBean;

public class MyTextView extends TextView {

	private MediafileBean mbBean;

	public MyTextView(Context context) {
		super(context);
	}

	public MediafileBean getMbBean() {
		return mbBean;
	}

	public void setMbBean(MediafileBean mbBean) {
		this.mbBean = mbBean;
	}

}
