/*
 * Robolectric tests drive the personal centre the way the app reaches it. MainGrid builds the main
 * activity, taps its last grid entry and rebuilds the settings activity from the captured
 * start-for-result intent. Its back method later hands the settings' result code to the main
 * activity. Each test runs against the stub server that the ServerRule field supplies, usually
 * after Device.login signs a user in. Server calls finish asynchronously, so tests wait on a
 * visible outcome with ServerRule.idleUntil before asserting on views, toasts, dialogs, shared
 * preferences or started intents.
 */
package cn.com.ixvelor.gengduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.huanying.HuanyingActivity;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.Device;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.webservices.webservice;

/** The personal centre as the main grid opens it (startActivityForResult, request 1002). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Used to read the shared preferences the screens write, and cast to SspApplication where a
     * test sets the login user directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The main grid as the app starts it; its 个人中心 entry opens the personal centre. */
    static final class MainGrid {
        /**
         * setup() takes the main activity through create, start and resume, so the grid exists
         * before openSettings clicks it; each MainGrid owns a separate main activity.
         */
        final ActivityController<MainAcitivity> controller = Robolectric.buildActivity(MainAcitivity.class).setup();
        /**
         * Filled by openSettings and reused by back to match the result to the request, so back is
         * only valid after openSettings.
         */
        private IntentForResult started;

        /**
         * Clicks the last grid entry, checks that it asked for SettingActivity with request code
         * 1002, and returns a controller for a settings activity built from that same intent,
         * already set up.
         */
        ActivityController<SettingActivity> openSettings() {
            GridView grid = controller.get().findViewById(R.id.gridview);
            // With the six-entry grid, count is 6 and last is 5.
            int last = grid.getAdapter().getCount() - 1; // 个人中心 comes last
            grid.performItemClick(grid.getChildAt(last), last, last);
            // This takes the request from the for-result queue, which carries the request code
            // checked below.
            started = shadowOf(controller.get()).getNextStartedActivityForResult();
            // Without this the same start would still be queued as a plain start, and later
            // getNextStartedActivity calls on the main activity, as in the log-off test, would
            // return it first.
            shadowOf(controller.get()).clearNextStartedActivities(); // also kept as a plain start
            assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(1002, started.requestCode);
            // Robolectric does not launch the started activity itself, so it is built here from
            // the captured intent to receive exactly the extras the main grid sent.
            return Robolectric.buildActivity(SettingActivity.class, started.intent).setup();
        }

        /** Hands the settings' result back to the main grid and lets its deferred refresh run. */
        void back(SettingActivity settings) {
            // Passes whatever result code the settings activity set, such as EXIST_SYSTEM after
            // log-off, with no data intent.
            shadowOf(controller.get()).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
            // Advancing the paused main looper by 10 ms also runs messages posted with a delay up
            // to that time, which a plain idle() would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Shorthand for tests that never return to the main grid; the MainGrid is discarded after
     * opening.
     */
    static SettingActivity openSettings() {
        return new MainGrid().openSettings().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity has no such view.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on a dialog's content view, used for the title and content of the app's alert
     * dialogs.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    /**
     * A signed-in user sees the info row filled from the server record, the package version, and a
     * points total that arrives later.
     */
    @Test
    public void showsTheUsersDetailsPointsTotalAndVersion() {
        Device.login(rule.server, "13800000001");
        SettingActivity activity = openSettings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_user_info).getVisibility());
        assertEquals("zhangsan", text(activity, R.id.txt_username));
        assertEquals("张三", text(activity, R.id.txt_realname));
        assertEquals("13800000001", text(activity, R.id.txt_calltel));
        assertEquals("六安市金安区梅山路1号", text(activity, R.id.txt_addr));
        assertEquals("1.0", text(activity, R.id.txt_now_version));
        // The points total comes from a separate server call, so the test waits for it instead of
        // reading it right after setup.
        ServerRule.idleUntil(() -> text(activity, R.id.txt_score).equals("29"));
    }

    @Test
    public void anAnonymousUserGetsTheRegisterRowAndAUserWithoutIdNoTotal() {
        // No user is signed in here, so the screen shows the register row and warns on opening.
        SettingActivity anonymous = openSettings();
        assertEquals(View.VISIBLE, anonymous.findViewById(R.id.ll_user_register).getVisibility());
        assertEquals(View.GONE, anonymous.findViewById(R.id.ll_user_info).getVisibility());
        assertEquals("匿名用户会限制部分功能的使用", ShadowToast.getTextOfLatestToast());
        // Tapping the points row without a user shows a toast instead of making a request.
        anonymous.findViewById(R.id.ll_score).performClick();
        assertEquals("对不起，您还没注册", ShadowToast.getTextOfLatestToast());

        // registered in the app: the bean has no server id
        ((SspApplication) app).setLoginUser(new Reportuser("zhangsan", "123456", "张三", "13800000001", "地址"));
        // A new settings screen is opened so the user set above is read when it is created.
        SettingActivity noId = openSettings();
        // Without a server id the points request fails, leaving error text in the field and a
        // toast.
        ServerRule.idleUntil(() -> text(noId, R.id.txt_score).equals("积分获取异常"));
        assertEquals("用户积分获取错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Round trip of a username edit: settings row, edit screen, server, local preferences, and
     * back to the settings screen.
     */
    @Test
    public void editingTheUsernameIsStoredOnTheServerAndShown() {
        Device.login(rule.server, "13800000001");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_username).performClick();
        // The username row starts the edit screen for result with request code 2222, and its type
        // extra selects which field is edited.
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2222, started.requestCode);
        assertEquals("yhm", started.intent.getStringExtra("type"));
        ModifyUserinfoActivity modify = Robolectric.buildActivity(ModifyUserinfoActivity.class, started.intent)
                .setup().get();
        EditText edit = modify.findViewById(R.id.modify_edittext);
        // The edit screen opens prefilled with the current value.
        assertEquals("zhangsan", edit.getText().toString());
        edit.setText("zhangsan2");
        modify.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("修改成功!", text(ShadowDialog.getLatestDialog(), R.id.content_text));
        confirm(ShadowDialog.getLatestDialog());
        // Confirming the success dialog sets result 4444, the code the settings screen is then
        // given.
        assertEquals(4444, shadowOf(modify).getResultCode());
        assertEquals("zhangsan2", app.getSharedPreferences("login_user_info", 0).getString("username", ""));
        // Delivering 4444 makes the settings screen show the new name read back from storage.
        shadowOf(settings).receiveResult(started.intent, 4444, null);
        assertEquals("zhangsan2", text(settings, R.id.txt_username));

        // A separate login call confirms that the server itself, not just the device, holds the
        // new name, by matching a fragment of its JSON reply.
        webservice ws = new webservice(app);
        assertTrue(ws.callFromweb("loginUser", new String[] {"calltel", "password"},
                new String[] {"13800000001", "123456"}));
        assertTrue(ws.getXmlString().contains("\"username\":\"zhangsan2\""));
    }

    @Test
    public void anEditTheServerRefusesIsReportedAndNotStored() {
        // The password is changed after login, and the test expects the server to refuse the
        // following edit.
        Device.login(rule.server, "13800000001").setPassword("changed elsewhere");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_addr).performClick();
        // A plain getNextStartedActivity is enough here because requests started for result are
        // also queued as plain starts.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ModifyUserinfoActivity modify = Robolectric.buildActivity(ModifyUserinfoActivity.class, intent).setup().get();
        ((EditText) modify.findViewById(R.id.modify_edittext)).setText("新地址");
        modify.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("修改失败，请重试!", text(ShadowDialog.getLatestDialog(), R.id.content_text));
        // The server record keeps the old address after the refusal.
        assertEquals("六安市金安区梅山路1号", rule.server.user("13800000001").address);
    }

    @Test
    public void leavingWhileAnEditIsSentShowsNoDialogAfterwards() {
        Device.login(rule.server, "13800000001");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_realname).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ModifyUserinfoActivity modify = Robolectric.buildActivity(ModifyUserinfoActivity.class, intent).setup().get();
        ((EditText) modify.findViewById(R.id.modify_edittext)).setText("张三丰");
        modify.findViewById(R.id.btn_submit).performClick();
        // Back is pressed while the request is still in flight.
        modify.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View progress = modify.findViewById(R.id.refresh_title_progressbar);
        // The title progress bar hides when the request finishes, which marks the point after
        // which a dialog would have appeared.
        ServerRule.idleUntil(() -> progress.getVisibility() == View.GONE);
        // Robolectric resets dialogs between tests, so null means the edit screen showed nothing
        // after it was left.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theImageSwitchStoresIspic() {
        SettingActivity settings = openSettings();
        View sw = settings.findViewById(R.id.sb_ispic);
        sw.performClick();
        // The default passed is true, so reading false proves the click wrote the value.
        assertFalse(app.getSharedPreferences("ispic", 0).getBoolean("ispic", true));
        sw.performClick();
        // Here the default is false, so reading true proves the second click wrote it back.
        assertTrue(app.getSharedPreferences("ispic", 0).getBoolean("ispic", false));
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Prepares external storage so the download has a place to write the apk.
        Device.sdcard();
        // The server now reports 1.2, newer than the 1.0 the screen shows, so the check offers an
        // update.
        rule.server.softVersion = "1.2";
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_version_update).performClick();
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(" 系统检测到新版本！ ", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        confirm(ShadowDialog.getLatestDialog());
        // After the offer is confirmed, the latest dialog is the download progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] installer = new Intent[1];
        ServerRule.idleUntil(() -> (installer[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(installer[0].getData().getPath().endsWith("/lxssp.apk"));
        // The installer's file must match the server's file byte for byte, compared here as
        // strings.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/files/lxssp.apk").toPath())),
                new String(Files.readAllBytes(new File(installer[0].getData().getPath()).toPath())));
        // The progress dialog closes once the download has been handed to the installer.
        ServerRule.idleUntil(() -> !progress.isShowing());
    }

    @Test
    public void aFailedUpdateDownloadClosesTheProgressAndIsToasted() {
        rule.server.softVersion = "1.2";
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_version_update).performClick();
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The server is stopped after the check has offered the update but before the download
        // starts, so only the download fails.
        rule.server.stop();
        confirm(ShadowDialog.getLatestDialog());
        Dialog progress = ShadowDialog.getLatestDialog();
        ServerRule.idleUntil(() -> !progress.isShowing());
        assertEquals("更新下载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNewerVersionOrAFailedCheckIsToasted() {
        // The default server version is not newer, so the first check ends in the up-to-date
        // toast.
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_version_update).performClick();
        ServerRule.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // With the server down, the same row leads to the failed-check toast.
        rule.server.stop();
        settings.findViewById(R.id.ll_version_update).performClick();
        ServerRule.idleUntil(() -> "检测失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggingOffClearsTheStoredUserAndReturnsToTheWelcomeScreen() {
        Device.login(rule.server, "13800000001");
        MainGrid main = new MainGrid();
        SettingActivity settings = main.openSettings().get();
        settings.findViewById(R.id.ll_login_off).performClick();
        assertEquals(" 确定注销系统吗？ ", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        confirm(ShadowDialog.getLatestDialog());
        // Confirming log-off empties the whole login preferences file.
        assertTrue(app.getSharedPreferences("login_user_info", 0).getAll().isEmpty());
        assertEquals(SettingActivity.EXIST_SYSTEM, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // The main grid, given EXIST_SYSTEM, finishes itself and starts the welcome screen.
        main.back(settings);
        assertTrue(main.controller.get().isFinishing());
        assertEquals(HuanyingActivity.class.getName(),
                shadowOf(main.controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
