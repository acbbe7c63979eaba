package cn.com.ixvelor.datePickerDemo.datePicker;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.R;

public class DatePickerTools {

    /**
     * 获取 文本显示 内容.
     *
     * @param textView 文本显示实例
     * @return 文本显示内容, 无文本返回 ""
     */
    public static String getText(TextView textView) {
        // Returns the trimmed text, or "" for a null view, so callers never get null back.
        return textView == null ? "" : textView.getText().toString().trim();
    }

    /**
     * 检测 文本显示的内容 是否为空.
     *
     * @param textView 文本显示实例
     * @return true {@link TextView} 的内容为空
     */
    public static boolean isEmpty(TextView textView) {
        // Whitespace-only text counts as empty, because getText trims before the check.
        return textView == null ? true : TextUtils.isEmpty(getText(textView));
    }
    
    /**
     * 清确定{@link android.widget.EditText} 错误提示信息.
     * @param edit 文本编辑框操作实例
     */
    public static void clearEidtTextError(EditText[] edit) {
        // The array and each element must be non-null, or this throws NullPointerException.
        for (EditText et : edit) {
            et.clearFocus();
            et.setError(null);
        }
    }

    /**
     * 得到弹出Dialog.
     * @param context   上下文UI
     * @param layoutRes 布局资源
     * @param runYes    处理确定方法
     * @param runNo     处理取消方法(若为null则会执行dismiss方法)
     * @return Dialog 弹出框
     */
    public static Dialog getDialog(Context context, int layoutRes,
                                   final Runnable runYes, final Runnable runNo) {
        final Dialog dialog = new Dialog(context, R.style.pop_dialog_choose);
        dialog.setContentView(layoutRes);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.date_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runYes != null) {
                    runYes.run();
                }
                // The dialog is dismissed after the callback, or without one when runYes is null.
                // If the callback throws, dismiss is skipped.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.date_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runNo != null) {
                    runNo.run();
                }
                // Cancel always dismisses, whether or not runNo is given.
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
