/*
 * Builds date and date-time picker dialogs from one shared layout and hands the confirmed text to
 * a TextView, to a DayTopicActivity callback, or to the static timeString. Each method creates a
 * picker helper and wraps its view in a dialog whose confirm button reads dateChange(). The method
 * then shows the dialog and returns at once, so any result arrives later in the click handler. The
 * two TextView variants reuse DatePickerTools.getDialog; the other two wire their buttons
 * directly.
 */
package cn.com.ixvelor.datePickerDemo.datePicker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.mryt.DayTopicActivity;
import cn.com.ixvelor.ssp.luan.R;

public class DatePickerUtils {

    /**
     * Shared across all calls and not synchronized. It starts null, and each confirm in one of the
     * last two createDatePicker overloads overwrites it.
     */
    public static String timeString;

    /**
     * Because dialog.show() returns before the user acts, calling this right after
     * createDatePicker returns the previously confirmed value, not the new one.
     */
    public static String getTimeString() {
        return timeString;
    }

    /**
     * 创建 日期 时间选择器.
     *
     * @param activity {@link Activity} 实例
     * @param date     默认显示日期 格式: yyyy-mm-dd hh:mm
     * @param textView 选取后结点显示内容,若此值不为空,则{@param date}值无效
     */
    public static void createDateAndTimePicker(Activity activity,
                                               String date, final TextView textView) {
        // The view's trimmed current text overrides the date argument. A null view, or one showing
        // only spaces, counts as blank, so date is kept as passed.
        if (!DatePickerTools.isEmpty(textView)) {
            date = DatePickerTools.getText(textView);
        }
        final YMDHMPickerUtils startDatePickerUtils = new YMDHMPickerUtils(activity, date);

        final Dialog dialog = DatePickerTools.getDialog(
            activity,
            R.layout.pop_confirm_date,
            new Runnable() {
                @Override
                public void run() {
                    // Runs before the dialog dismisses itself; the helper's text is trimmed before
                    // display.
                    textView.setText(startDatePickerUtils.dateChange().trim());
                    // Only EditText has an error state, so a plain TextView skips this step;
                    // clearing also removes focus from the field.
                    if (textView instanceof EditText) {
                        EditText[] editTexts = new EditText[]{(EditText) textView};
                        DatePickerTools.clearEidtTextError(editTexts);
                    }
                }
            },
            null
        );
        // Passing null as the cancel action above makes the No button only dismiss. The picker
        // view is then added into the layout's date_content container, and this cast requires that
        // container to be a LinearLayout.
        LinearLayout llContent = (LinearLayout) dialog.findViewById(R.id.date_content);
        llContent.addView(startDatePickerUtils.crateDateTimePicker());
        ((TextView) dialog.findViewById(R.id.date_title)).setText("请选择日期和时间");
        dialog.show();
    }

    /**
     * 创建 日期选择器.
     *
     * @param activity {@link Activity} 实例
     * @param date     默认显示日期 格式: yyyy-mm-dd
     * @param textView 选取后结点显示内容,若此值不为空,则{@param date}值无效
     */
    public static void createDatePicker(Activity activity, String date, final TextView textView)
    {
        if (!DatePickerTools.isEmpty(textView)) {
            date = DatePickerTools.getText(textView);
        }
        final YMDPickerUtils startDatePickerUtils = new YMDPickerUtils(activity, date);
        final Dialog dialog =
            DatePickerTools.getDialog(activity, R.layout.pop_confirm_date, new Runnable() {
                @Override
                public void run() {
                    textView.setText(startDatePickerUtils.dateChange().trim());
                    if (textView instanceof EditText) {
                        EditText[] editTexts = new EditText[]{(EditText) textView};
                        DatePickerTools.clearEidtTextError(editTexts);
                    }
                }
            }, null);
        LinearLayout llContent = (LinearLayout) dialog.findViewById(R.id.date_content);
        llContent.addView(startDatePickerUtils.crateDateTimePicker());
        ((TextView) dialog.findViewById(R.id.date_title)).setText("请选择日期");
        dialog.show();
    }

    /**
     * 每日一题需要的接口
     * @param activity
     * @param date
     */
    public static void createDatePicker(final Activity activity, String date) {

        // No view text can override the date here, so the picker starts from the date argument
        // exactly as given.
        final YMDPickerUtils startDatePickerUtils = new YMDPickerUtils(activity, date);
        final Dialog dialog = new Dialog(activity, R.style.pop_dialog_choose);

        // The activity must be a DayTopicActivity, or this cast throws ClassCastException. It is
        // held only by this dialog's listener.
        final DayTopicActivity dActivity = (DayTopicActivity) activity;
        dialog.setContentView(R.layout.pop_confirm_date);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.date_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before getOther runs, so the activity sees the same value whether it
                // reads the argument or getTimeString().
                timeString = startDatePickerUtils.dateChange().trim();
                dActivity.getOther(timeString);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.date_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves timeString unchanged.
                dialog.dismiss();
            }
        });

        LinearLayout llContent = (LinearLayout) dialog.findViewById(R.id.date_content);
        llContent.addView(startDatePickerUtils.crateDateTimePicker());
        ((TextView) dialog.findViewById(R.id.date_title)).setText("请选择日期");
        dialog.show();
    }


    /**
     * 创建日期选择器, 选取结果保存到 timeString
     *
     */
    public static void createDatePicker(final Activity activity) {

        // Starts from an empty date string. The confirmed text is stored only in timeString, which
        // callers must read after the click, not after this method returns.
        final YMDPickerUtils startDatePickerUtils = new YMDPickerUtils(activity, "");
        final Dialog dialog = new Dialog(activity, R.style.pop_dialog_choose);

        dialog.setContentView(R.layout.pop_confirm_date);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.date_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeString = startDatePickerUtils.dateChange().trim();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.date_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout llContent = (LinearLayout) dialog.findViewById(R.id.date_content);
        llContent.addView(startDatePickerUtils.crateDateTimePicker());
        ((TextView) dialog.findViewById(R.id.date_title)).setText("请选择日期");
        dialog.show();
    }
}
