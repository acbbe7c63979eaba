/*
 * Tests the welcome screen, which checks the app version on creation and handles login, anonymous
 * entry and update download, all against the stub server of the rule. Helpers fill and submit the
 * login fields, and wait for a toast, a titled alert dialog or a started activity. The tests cover
 * field checks and each refusal from the server, the freeze dialog, storage of a good login,
 * remembered password and automatic login across new instances, and version-check failures.
 */
package cn.com.ixvelor.huanying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.kuozhan.SweetAlertDialog.SweetAlertDialog;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.SdcardInfo;

/**
 * Each test gets a fresh Robolectric application, so the login user and preferences start empty.
 */
@RunWith(RobolectricTestRunner.class)
public class HuanyingActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final SspApplication app = (SspApplication) RuntimeEnvironment.getApplication();
    /**
     * Preferences where a good login stores its fields and the check-box state.
     */
    private final SharedPreferences sp = app.getSharedPreferences("login_user_info", Context.MODE_PRIVATE);

    /**
     * Each call builds a new welcome screen, and its setup starts the version check.
     */
    private static HuanyingActivity start() {
        return Robolectric.buildActivity(HuanyingActivity.class).setup().get();
    }

    /**
     * Types both fields and presses login; empty fields are checked before any request.
     */
    private static void login(Activity a, String tel, String password) {
        ((EditText) a.findViewById(R.id.edt_calltel)).setText(tel);
        ((EditText) a.findViewById(R.id.edt_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        ServerRule.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the dialog with this title and returns it. */
    private static SweetAlertDialog waitDialog(String title) {
        // Checks type, visibility and title together, because an earlier dialog from the same test
        // may still be the latest one.
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * peek does not remove the intent, so the wait leaves it for the get that follows.
     */
    private static Intent waitStarted(Activity a) {
        ServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void loginChecksItsFieldsAndTheServersAnswer() {
        HuanyingActivity a = start();
        // The empty phone field is reported before the password.
        login(a, "", "123456");
        assertEquals("手机号码不为空", ShadowToast.getTextOfLatestToast());
        login(a, "13800000001", "");
        assertEquals("用户密码不为空", ShadowToast.getTextOfLatestToast());
        login(a, "13800000001", "bad");
        waitToast("手机号码或密码错误，请重试");
        // A wrong password clears both fields.
        assertEquals("", text(a, R.id.edt_calltel));
        assertEquals("", text(a, R.id.edt_password));
        login(a, "13800000003", "111111");
        waitToast("用户未激活，请先完善注册");
        login(a, "13900000000", "111111");
        waitToast("用户不存在,请和管理员联系");
        // None of the refusals starts the main screen or sets a login user.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(app.getLoginUser());
    }

    @Test
    public void frozenUserGetsTheFreezeDialogAndCannotEnterAnonymously() {
        HuanyingActivity a = start();
        login(a, "13800000002", "654321");
        SweetAlertDialog frozen = waitDialog(" 用户已冻结 ");
        assertTrue(((TextView) frozen.findViewById(R.id.content_text)).getText().toString().startsWith("由于多次提交虚假信息,"));
        // Cancel closes the freeze dialog, but anonymous entry shows it again for the same user.
        frozen.findViewById(R.id.cancel_button).performClick();
        a.findViewById(R.id.btn_anonymous).performClick();
        waitDialog(" 用户已冻结 ").findViewById(R.id.confirm_button).performClick();
        // Confirming the freeze dialog starts a phone call intent and nothing else.
        assertEquals("tel:96310", shadowOf(a).getNextStartedActivity().getData().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(app.getLoginUser());
    }

    @Test
    public void goodLoginIsStoredAndOpensTheMainGrid() {
        HuanyingActivity a = start();
        login(a, "13800000001", "123456");
        assertEquals(MainAcitivity.class.getName(), waitStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The server id of the user is kept in the application object, and its fields go to
        // preferences, the password included.
        assertEquals("1", app.getLoginUser().getId());
        assertEquals("zhangsan", sp.getString("username", ""));
        assertEquals("123456", sp.getString("password", ""));
        assertEquals("张三", sp.getString("realname", ""));
        assertEquals("13800000001", sp.getString("calltel", ""));
        assertEquals("六安市金安区梅山路1号", sp.getString("address", ""));
    }

    @Test
    public void anonymousEntryForgetsTheUserAndOpensTheMainGrid() {
        app.setLoginUser(new Reportuser("zhangsan", "123456", "张三", "13800000001", ""));
        // commit writes synchronously, so the values are present before the screen starts.
        sp.edit().putString("calltel", "13800000001").putBoolean("autologin", false).commit();
        HuanyingActivity a = start();
        a.findViewById(R.id.btn_anonymous).performClick();
        assertEquals(MainAcitivity.class.getName(), waitStarted(a).getComponent().getClassName());
        assertNull(app.getLoginUser());
        // Anonymous entry clears both the in-memory user and every stored login value.
        assertTrue(sp.getAll().isEmpty());
    }

    @Test
    public void rememberedPasswordAndAutoLoginAreRefilledAndLogInAfterTheVersionCheck() {
        HuanyingActivity a = start();
        a.findViewById(R.id.recordpwcb).performClick();
        a.findViewById(R.id.autologincb).performClick();
        login(a, "13800000001", "123456");
        waitStarted(a);
        // Clearing the in-memory user leaves only the preferences for the next instance to use.
        app.setLoginUser(null);

        HuanyingActivity b = start();
        assertEquals("13800000001", text(b, R.id.edt_calltel));
        assertEquals("123456", text(b, R.id.edt_password));
        assertTrue(((CheckBox) b.findViewById(R.id.recordpwcb)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.autologincb)).isChecked());
        // With automatic login ticked, the second instance logs in by itself.
        assertEquals(MainAcitivity.class.getName(), waitStarted(b).getComponent().getClassName());
        assertEquals("13800000001", app.getLoginUser().getCallTel());

        // Unticking both boxes is stored at once, so the third instance keeps the phone number but
        // neither the password nor automatic login.
        b.findViewById(R.id.recordpwcb).performClick();
        b.findViewById(R.id.autologincb).performClick();
        HuanyingActivity c = start();
        assertEquals("13800000001", text(c, R.id.edt_calltel));
        assertEquals("", text(c, R.id.edt_password));
        assertFalse(((CheckBox) c.findViewById(R.id.autologincb)).isChecked());
    }

    @Test
    public void newerVersionIsOfferedAndItsDownloadGoesToTheInstaller() throws Exception {
        rule.server.softVersion = "1.2";
        // Points downloads at the shadow external storage directory.
        new SdcardInfo().setSdcardpath(Environment.getExternalStorageDirectory().getPath());
        HuanyingActivity a = start();
        waitDialog(" 系统检测到新版本！ ").findViewById(R.id.confirm_button).performClick();
        // Confirming the offer sets this flag before the download runs.
        assertTrue(app.getSharedPreferences("update_newversion", 0).getBoolean("isnewversion", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressline).getVisibility());
        Intent install = waitStarted(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/lxssp.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        ServerRule.idleUntil(() -> a.findViewById(R.id.progressline).getVisibility() == View.GONE);
        // The progress view's private mProgress field is read by reflection and must reach 100.
        assertEquals(100, (int) ReflectionHelpers.getField(a.findViewById(R.id.tasks_view), "mProgress"));
    }

    @Test
    public void newVersionDialogClosesOnEitherButtonAndAFailedDownloadHidesTheProgress() {
        rule.server.softVersion = "1.2";
        start();
        SweetAlertDialog offer = waitDialog(" 系统检测到新版本！ ");
        // Cancel closes the offer without starting a download.
        offer.findViewById(R.id.cancel_button).performClick();
        assertFalse(offer.isShowing());
        HuanyingActivity b = start();
        SweetAlertDialog again = waitDialog(" 系统检测到新版本！ ");
        // Stopping the server before confirming makes the download fail; the dialog still closes
        // and the progress line hides.
        rule.server.stop();
        again.findViewById(R.id.confirm_button).performClick();
        assertFalse(again.isShowing());
        ServerRule.idleUntil(() -> b.findViewById(R.id.progressline).getVisibility() == View.GONE);
    }

    @Test
    public void versionCheckTellsWhenOfflineOrTheServerFails() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the check gives up at once, so the toast is there right after
        // setup without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals("网络不通，请先开启网络服务", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back but the server down, the toast text starts with the checkVersion
        // prefix.
        rule.server.stop();
        start();
        ServerRule.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("checkVersion: "));
    }
}
