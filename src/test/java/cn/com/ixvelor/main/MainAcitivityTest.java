/*
 * Robolectric tests for the home screen: a drag-reorderable grid of six entries whose order is
 * kept through GridList, login gating, a server user-state check, exit confirmation and a one-time
 * update note. Login is set up by giving the application a user and writing the calltel
 * preference, and the phone number chooses how the ServerRule server answers. Some launches and
 * database writes finish after the click returns, so the tests poll with ServerRule.idleUntil
 * instead of asserting at once.
 */
package cn.com.ixvelor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.gengduo.SettingActivity;
import cn.com.ixvelor.huanying.HuanyingActivity;
import cn.com.ixvelor.kuozhan.dragGridView.DragGridView;
import cn.com.ixvelor.news.NewsActivity;
import cn.com.ixvelor.servicetel.ServiceTelActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.wybl.WtzzActivity;
import cn.com.ixvelor.wybl.WyblActivity;

@RunWith(RobolectricTestRunner.class)
public class MainAcitivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The cast to SspApplication is needed to reach setLoginUser.
     */
    private final SspApplication app = (SspApplication) RuntimeEnvironment.getApplication();

    private static MainAcitivity start() {
        return Robolectric.buildActivity(MainAcitivity.class).setup().get();
    }

    /**
     * Sets both the application's current user and the calltel value in login_user_info; in these
     * tests, …0001 passes the state check and …0002 is frozen.
     */
    private void logIn(String tel) {
        app.setLoginUser(new Reportuser("user", "pw", "name", tel, ""));
        app.getSharedPreferences("login_user_info", 0).edit().putString("calltel", tel).commit();
    }

    private static List<String> texts(DragGridView grid) {
        List<String> texts = new ArrayList<>();
        // Reads the adapter's items rather than the child views, so the list shows the order of
        // the data.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts.add(((GridInfo) grid.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    /**
     * A new GridList reads what is stored, apart from any order the activity holds in memory.
     */
    private static List<String> stored() {
        List<String> texts = new ArrayList<>();
        for (GridInfo g : new GridList(RuntimeEnvironment.getApplication()).getGridInfos()) {
            texts.add(g.getText());
        }
        return texts;
    }

    private static DragGridView grid(Activity a) {
        return (DragGridView) a.findViewById(R.id.gridview);
    }

    private static void click(Activity a, int position) {
        // getChildAt(position) matches the item only while all six children are laid out with item
        // 0 first.
        grid(a).performItemClick(grid(a).getChildAt(position), position, position);
    }

    private static IntentForResult waitStarted(Activity a) {
        // The peek leaves the launch in the queue until it appears, and the get then takes it, so
        // each click's launch is read once.
        ServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static String title(android.app.Dialog d) {
        return ((TextView) d.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void sixEntriesOpenTheirScreens() {
        logIn("13800000001");
        MainAcitivity a = start();
        // With no stored order, the grid shows MainAcitivity.text in its declared order.
        assertEquals(Arrays.asList(MainAcitivity.text), texts(grid(a)));
        assertEquals("六安市民通", ((TextView) a.findViewById(R.id.set_titleTextView)).getText().toString());
        click(a, 0);
        assertEquals(WyblActivity.class.getName(), waitStarted(a).intent.getComponent().getClassName());
        click(a, 1);
        IntentForResult fkhd = waitStarted(a);
        assertEquals(WtzzActivity.class.getName(), fkhd.intent.getComponent().getClassName());
        // Only the feedback and settings entries are checked for request codes, 1001 and 1002; the
        // other entries are checked by class or by type extra.
        assertEquals(1001, fkhd.requestCode);
        click(a, 2);
        assertEquals(ServiceTelActivity.class.getName(), waitStarted(a).intent.getComponent().getClassName());
        click(a, 3);
        IntentForResult bmgg = waitStarted(a);
        assertEquals(NewsActivity.class.getName(), bmgg.intent.getComponent().getClassName());
        // Both news entries open NewsActivity and differ only by the type extra, "bmgg" here and
        // "cgdt" next.
        assertEquals("bmgg", bmgg.intent.getStringExtra("type"));
        click(a, 4);
        assertEquals("cgdt", waitStarted(a).intent.getStringExtra("type"));
        click(a, 5);
        IntentForResult setting = waitStarted(a);
        assertEquals(SettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(1002, setting.requestCode);
    }

    @Test
    public void anonymousUserIsAskedToLogInForTheFirstTwo() {
        MainAcitivity a = start();
        // Only positions 0 and 1 are gated for a user who has not logged in; nothing launches
        // before the dialog is confirmed.
        for (int position = 0; position < 2; position++) {
            click(a, position);
            assertNull(shadowOf(a).peekNextStartedActivityForResult());
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("匿名用户不能进行操作！是否登录账号？ ", title(d));
            d.findViewById(R.id.confirm_button).performClick();
            IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(HuanyingActivity.class.getName(), login.intent.getComponent().getClassName());
            // Confirming opens the welcome screen with request code 0 and dismisses the dialog.
            assertEquals(0, login.requestCode);
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void frozenUserIsStoppedByTheUserStateCheck() {
        logIn("13800000002");
        MainAcitivity a = start();
        click(a, 1);
        // The frozen-user dialog appears only after the server replies, so the test waits for it
        // to be showing, not just created.
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("用户已冻结！", title(d));
        assertTrue(((TextView) d.findViewById(R.id.content_text)).getText().toString().contains("多次提交虚假信息"));
        d.findViewById(R.id.confirm_button).performClick();
        // Confirming the frozen notice closes the home screen and launches nothing.
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void dragReorderIsKeptAcrossARestart() {
        MainAcitivity a = start();
        DragGridView grid = grid(a);
        View from = grid.getChildAt(0);
        View to = grid.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 10, from.getTop() + 10, 0));
        // Idling one second between down and move lets the grid's timed press handling run before
        // the finger moves, so the move is treated as a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, to.getLeft() + 10, to.getTop() + 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, to.getLeft() + 10, to.getTop() + 10, 0));
        // Dragging item 0 onto slot 2 puts it there and shifts items 1 and 2 left: the one at
        // index 0 ends at index 2.
        List<String> moved = Arrays.asList("反馈互动", "便民热线", "问题上报", "便民公告", "城管动态", "个人中心");
        assertEquals(moved, texts(grid));
        // The new order reaches storage later than the grid shows it, so the test waits before
        // starting a second screen.
        ServerRule.idleUntil(() -> moved.equals(stored()));

        MainAcitivity b = start();
        assertEquals(moved, texts(grid(b)));
        // After the drag, slot 2 holds the gated entry, so the dialog shows that a click follows
        // the item, not the slot.
        click(b, 2);
        assertEquals("匿名用户不能进行操作！是否登录账号？ ", title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theGridOrderIsWrittenAsItWasWhenSetGridInfosReturned() {
        GridList g = new GridList(app);
        List<GridInfo> rows = new ArrayList<>();
        for (String name : Arrays.asList("反馈互动", "问题上报")) {
            GridInfo info = new GridInfo();
            info.setText(name);
            rows.add(info);
        }
        g.dbAdapter.exeSql("BEGIN");  // holds the writer thread at its first statement
        // The null call arrives while the first write is held; the stored result shows that the
        // first write kept the rows as they were passed and that the null call did not replace
        // them.
        g.setGridInfos(rows);
        g.setGridInfos(null);
        // COMMIT ends the held transaction so the writer can finish.
        g.dbAdapter.exeSql("COMMIT");
        ServerRule.idleUntil(() -> Arrays.asList("反馈互动", "问题上报").equals(stored()));
    }

    @Test
    public void exitAsksFirstAndBackWarnsOnce() {
        MainAcitivity a = start();
        // The left title-bar button asks for exit confirmation; cancel only dismisses the dialog.
        a.findViewById(R.id.lefttitlebar).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(" 是否确定退出程序？ ", title(d));
        d.findViewById(R.id.cancel_button).performClick();
        assertFalse(d.isShowing());
        // The first back press only warns with a toast and does not finish the screen.
        a.onBackPressed();
        assertEquals("再按一次退出六安市民通", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void updateNoteShowsOnceAfterAnUpdate() {
        // Sets the flag as it would stand after an update; the second start shows no note, so the
        // first start must clear it.
        app.getSharedPreferences("update_newversion", 0).edit().putBoolean("isnewversion", true).commit();
        start();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(note).getTitle().toString());
        // The reset lets the null check see only the second start.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
