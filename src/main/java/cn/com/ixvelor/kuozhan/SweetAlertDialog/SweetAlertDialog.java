/*
 * Keeps the dialog's texts and button visibility in fields, and refresh copies them onto the
 * views. The setters may be called before show: refresh returns early until onCreate has looked up
 * the views, and onCreate then calls it once to apply everything. The type fixed at construction
 * decides whether the progress or warning area is shown, and the progress type hides the confirm
 * button. A click goes to the matching listener, or dismisses the dialog when no listener is set.
 */
package cn.com.ixvelor.kuozhan.SweetAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

/**
 * 提示对话框：标题、内容、取消与确定按钮。按钮设了监听时由监听处理（不自动关闭），否则点击即关闭。
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	/**
	 * Type codes are 0, 3 and 5; any other value shows neither the progress area nor the warning
	 * area.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;

	private final int alertType;
	private String titleText;
	private String contentText;
	private String cancelText = "取消";
	private String confirmText = "确定";
	/**
	 * Starts false, so the cancel button stays hidden until showCancelButton(true) is called.
	 */
	private boolean showCancel;
	private OnSweetClickListener cancelClickListener;
	private OnSweetClickListener confirmClickListener;
	private TextView titleView;
	private TextView contentView;
	private Button cancelButton;
	private Button confirmButton;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context) {
		this(context, NORMAL_TYPE);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, R.style.alert_dialog);
		this.alertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		titleView = (TextView) findViewById(R.id.title_text);
		contentView = (TextView) findViewById(R.id.content_text);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		findViewById(R.id.progress_dialog).setVisibility(
				alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		findViewById(R.id.warning_frame).setVisibility(
				alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
		refresh();
	}

	private void refresh() {
		// The views are null before onCreate, which applies the stored values itself.
		if (titleView == null) {
			return;
		}
		titleView.setText(titleText);
		// Only null hides a text view; an empty string still leaves it visible.
		titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
		contentView.setText(contentText);
		contentView.setVisibility(contentText == null ? View.GONE : View.VISIBLE);
		cancelButton.setText(cancelText);
		confirmButton.setText(confirmText);
		cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText = text;
		refresh();
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentText = text;
		refresh();
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancelText = text;
		refresh();
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmText = text;
		refresh();
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean isShow) {
		showCancel = isShow;
		refresh();
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the cancel button, which here means the confirm button, goes to the
		// confirm listener.
		OnSweetClickListener listener = v == cancelButton ? cancelClickListener : confirmClickListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			dismiss();
		}
	}
}
