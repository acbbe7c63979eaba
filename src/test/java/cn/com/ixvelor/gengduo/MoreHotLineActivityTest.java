/*
 * Checks the hotline list reached from the personal centre: the rows the server returns, dialing
 * after a confirm, the focus button that sets the default hotline, and failed fetches. Each test
 * opens the list the way a user does, by tapping the hotline row on the settings screen and
 * building the activity from the intent that tap started for a result. The settings screen and
 * that intent are kept in fields so the focus test can hand a result back to settings afterwards.
 */
package cn.com.ixvelor.gengduo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MoreHotLineActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void listsTheServersHotlinesAndATapConfirmsThenDials() {
        Activity a = open();
        ListView list = a.findViewById(R.id.main_listView);
        assertEquals(8, list.getAdapter().getCount());
        // getChildAt returns a row here because open() populated the list's items.
        View row = list.getChildAt(1);
        assertEquals("城建热线", ((TextView) row.findViewById(R.id.txt_menu)).getText().toString());
        assertEquals("12319", ((TextView) row.findViewById(R.id.txt_focus)).getText().toString());

        // A tap on a row first shows a confirm dialog; only confirming starts the dial intent.
        shadowOf(list).performItemClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:12319", call.getDataString());
        assertEquals("正在拨打热线电话 : 12319", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFocusButtonMakesItsRowsNumberTheDefaultWhichThePersonalCentreShows() {
        Activity a = open();
        assertEquals("96310", SettingActivityTest.text(settings, R.id.txt_workhotline));
        ListView list = a.findViewById(R.id.main_listView);
        // The addfocus background marks the row holding the current default hotline; the other
        // rows show cacelfocus.
        assertEquals(R.drawable.addfocus, mark(list, 0));
        assertEquals(R.drawable.cacelfocus, mark(list, 2));

        list.getChildAt(2).findViewById(R.id.btn_focus).performClick();
        assertEquals("12345", a.getSharedPreferences("login_user_info", 0).getString("hotline", null));
        // Populating again rebuilds the rows so the moved marks can be read.
        shadowOf(list).populateItems();
        assertEquals(R.drawable.cacelfocus, mark(list, 0));
        assertEquals(R.drawable.addfocus, mark(list, 2));
        // Returning RESULT_CANCELED with no data still makes settings show the new number, so
        // settings takes it from the stored hotline, not from the result.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("12345", SettingActivityTest.text(settings, R.id.txt_workhotline));
    }

    @Test
    public void aFailedFetchOrAnErrorPageToasts() {
        // An HTML error page in place of the expected answer must be handled like a dead server.
        rule.server.method("getWorkHotline", p -> "<html><body>Service Unavailable</body></html>");
        start();
        ServerRule.idleUntil(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast keeps the first toast from satisfying the second wait.
        ShadowToast.reset();
        rule.server.stop();
        start();
        ServerRule.idleUntil(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Set by start(): the settings screen the list was opened from, and the intent it started for
     * a result.
     */
    private SettingActivity settings;
    private IntentForResult started;

    /** Opens the screen from the personal centre's 工作热线 row. */
    private Activity start() {
        settings = SettingActivityTest.openSettings();
        settings.findViewById(R.id.ll_workhotline).performClick();
        started = shadowOf(settings).getNextStartedActivityForResult();
        return Robolectric.buildActivity(MoreHotLineActivity.class, started.intent).setup().get();
    }

    /** Opens the screen and waits for its list. */
    private Activity open() {
        Activity a = start();
        ListView list = a.findViewById(R.id.main_listView);
        ServerRule.idleUntil(() -> list.getAdapter() != null);
        // populateItems creates the child views, so tests can read rows with getChildAt.
        shadowOf(list).populateItems();
        return a;
    }

    /**
     * Returns the drawable resource the row's focus button background was made from, addfocus or
     * cacelfocus.
     */
    private static int mark(ListView list, int row) {
        return shadowOf(list.getChildAt(row).findViewById(R.id.btn_focus).getBackground()).getCreatedFromResId();
    }
}
