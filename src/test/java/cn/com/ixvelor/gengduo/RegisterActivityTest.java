/*
 * Drives the registration and password reset screens against the stub server's account methods.
 * Tests type into fields, tap buttons, and wait with ServerRule.idleUntil for the toast or dialog
 * that ends each step, then check preferences, the local t_msgcount table, the stub's users and
 * the code map AccountMethods.CODES. Every activity is built through start(), which records its
 * controller for the @After teardown. Reset mode is the same activity opened with forgetPs set to
 * 1, and RegisterActivity1 is run through several of the same cases.
 */
package cn.com.ixvelor.gengduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.huanying.HuanyingActivity;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.Gongju;
import stubserver.AccountMethods;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The application also holds the logged-in user that the register and login checks read.
     */
    private final SspApplication app = (SspApplication) RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** onDestroy ends the code button's countdown thread. */
    @After
    public void destroy() {
        for (ActivityController<?> c : started) {
            c.destroy();
        }
    }

    @Test
    public void fastRegisterAsksForConsentUntilTheAgreementIsAccepted() {
        // The welcome screen is only used to tap fast register and read which screen it asked for;
        // that screen is then built separately.
        Activity welcome = start(HuanyingActivity.class, new Intent(app, HuanyingActivity.class));
        Activity b = start(AgreeWebViewActivity.class, fastRegister(welcome, AgreeWebViewActivity.class));
        b.findViewById(R.id.btn_refuse).performClick();
        // The default here is true, so reading false means refusing wrote it.
        assertFalse(app.getSharedPreferences("isChecked", 0).getBoolean("isChecked", true));
        assertNull(shadowOf(b).getNextStartedActivity());
        assertTrue(b.isFinishing());

        Activity a = start(AgreeWebViewActivity.class, fastRegister(welcome, AgreeWebViewActivity.class));
        assertEquals(app.getString(R.string.private_note),
                shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        // A key other than back must not close the agreement screen.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_agree).performClick();
        assertTrue(app.getSharedPreferences("isChecked", 0).getBoolean("isChecked", false));
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Once the agreement is accepted, fast register goes straight to the register screen.
        fastRegister(welcome, RegisterActivity.class);
    }

    @Test
    public void registerCodeNeedsAnElevenDigitNewPhone() {
        Activity a = register();
        Button yzm = a.findViewById(R.id.yzmbtn);
        yzm.performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits only.
        type(a, R.id.register_calltel, "1390000000");
        yzm.performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

        // A new number gets a six-digit code, and the button stays disabled while it is sent.
        assertTrue(requestCode(a, "13900000001").matches("\\d{6}"));
        assertFalse(yzm.isClickable());
        // The button then counts down, showing only digits.
        ServerRule.idleUntil(() -> yzm.getText().toString().matches("\\d+"));
        assertEquals(1, sentToday("13900000001"));

        // An already registered number gets the in-use dialog, and the button becomes usable
        // again.
        type(a, R.id.register_calltel, "13800000001");
        yzm.performClick();
        awaitDialog("该手机号已使用，请更换手机号!");
        assertTrue(yzm.isClickable());
    }

    @Test
    public void resetCodeGoesToAKnownPhoneFiveTimesADayAtMost() {
        Activity a = start(RegisterActivity.class, reset());
        type(a, R.id.register_calltel, "13900000001");
        a.findViewById(R.id.yzmbtn).performClick();
        // In reset mode an unregistered number gets this dialog as well.
        awaitDialog("该手机号已使用，请更换手机号!");

        DbAdapter db = new DbAdapter(app).open();
        // Four codes already sent today to this number, so the next request is the fifth.
        db.createRow("t_msgcount", new String[] {"telmobile", "count", "time"},
                new String[] {"13800000001", "4", Gongju.getSystemtime()});
        db.close();
        requestCode(a, "13800000001");
        assertEquals(5, sentToday("13800000001"));
        // Clearing the stub's code map shows whether the sixth tap gets a code issued at all.
        AccountMethods.CODES.clear();
        a.findViewById(R.id.yzmbtn).performClick();
        assertEquals("该号码短信发送量已经超过上限，请核对您的手机号正确与否再进行发送！", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountMethods.CODES.containsKey("13800000001"));
    }

    @Test
    public void failedCodeRequestLeavesTheButtonUsable() {
        for (Class<? extends Activity> c : Arrays.asList(RegisterActivity.class, RegisterActivity1.class)) {
            Activity a = start(c, new Intent(app, c));
            Button yzm = a.findViewById(R.id.yzmbtn);
            // This eleven-character number ends in a letter and the request for it fails; the
            // button is disabled during the request and gets its label and clickability back
            // afterwards.
            type(a, R.id.register_calltel, "1380000000a");
            yzm.performClick();
            assertFalse(yzm.isClickable());
            ServerRule.idleUntil(() -> yzm.isClickable() && "验证码".equals(yzm.getText().toString()));
            assertEquals("验证码获取失败，请重试", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void leavingWhileARequestRunsShowsNoDialogAfterwards() {
        // With the server stopped the submit request cannot succeed; pressing back leaves while it
        // runs, the hidden progress bar marks the end of the request, and no alert dialog may
        // appear after it.
        rule.server.stop();
        for (Class<? extends Activity> c : Arrays.asList(RegisterActivity.class, RegisterActivity1.class)) {
            Activity a = start(c, new Intent(app, c));
            type(a, R.id.register_calltel, "13900000001");
            fill(a, "zhaoliu", "abc123", "abc123", "123456", 0, "李强");
            a.findViewById(R.id.btn_submit).performClick();
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            View progress = a.findViewById(R.id.refresh_title_progressbar);
            ServerRule.idleUntil(() -> progress.getVisibility() == View.GONE);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void registeringStoresTheUserWhoCanThenLogIn() {
        Activity a = register();
        String code = requestCode(a, "13900000001");
        // Question index 1; the server stores the chosen question and the answer joined by a
        // comma.
        fill(a, "zhaoliu", "abc123", "abc123", code, 1, "李强");
        type(a, R.id.register_realname, "赵六");
        type(a, R.id.register_address, "六安市金安区");
        a.findViewById(R.id.btn_submit).performClick();
        awaitDialog("恭喜您注册成功!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work the dialog button posted before the result code
        // and finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4444, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        SharedPreferences sp = app.getSharedPreferences("login_user_info", 0);
        assertEquals("zhaoliu", sp.getString("username", null));
        assertEquals("13900000001", sp.getString("calltel", null));
        assertEquals("赵六", app.getLoginUser().getName());
        assertEquals("您父亲的姓名是？,李强", rule.server.user("13900000001").security);
        assertEquals(MainAcitivity.class.getName(), logIn("13900000001", "abc123").getComponent().getClassName());
        assertEquals("zhaoliu", app.getLoginUser().getUsername());
    }

    @Test
    public void registeringChecksTheCodeAndThatThePhoneIsStillNew() {
        Activity a = register();
        String code = requestCode(a, "13900000001");
        // The code is left empty, so submission stops at the code check.
        fill(a, "zhaoliu", "abc123", "abc123", "", 0, "某某");
        a.findViewById(R.id.btn_submit).performClick();
        awaitToast("验证码不准确");

        // A second user with the same number is added on the server after the code was sent, so
        // submission has to check the number again.
        User other = new User();
        other.id = "99";
        other.callTel = "13900000001";
        rule.server.users.add(other);
        type(a, R.id.register_yzm, code);
        a.findViewById(R.id.btn_submit).performClick();
        awaitDialog("该手机号已使用，请更换手机号!");
        // Nothing is saved locally when registration is refused.
        assertTrue(app.getSharedPreferences("login_user_info", 0).getAll().isEmpty());
    }

    @Test
    public void formChecksGiveTheirToastsBeforeSending() {
        Activity a = register();
        // Each step fills one more field than the one before while username and code stay empty,
        // so the checks fire in this order: answer, phone, password, match, username.
        String[][] steps = {
            {"", "", "", "", "密保答案不能为空"},
            {"答案", "", "", "", "手机号码不能为空"},
            {"答案", "13900000001", "", "", "密码不能为空"},
            {"答案", "13900000001", "abc", "abd", "两次输入的密码不一致"},
            {"答案", "13900000001", "abc", "abc", "用户名不能为空"},
        };
        for (String[] s : steps) {
            type(a, R.id.answer, s[0]);
            type(a, R.id.register_calltel, s[1]);
            type(a, R.id.register_password, s[2]);
            type(a, R.id.register_repassword, s[3]);
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals(s[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the failed checks left the submit button disabled.
        assertTrue(a.findViewById(R.id.btn_submit).isClickable());
    }

    @Test
    public void resetNeedsTheRightAnswerThenTheNewPasswordLogsIn() {
        // A saved login for the seeded user, whose username must survive the reset.
        app.getSharedPreferences("login_user_info", 0).edit().putString("username", "zhangsan")
                .putString("password", "123456").putString("calltel", "13800000001").commit();
        Activity a = start(RegisterActivity.class, reset());
        // Reset mode hides the username row.
        assertEquals(View.GONE, a.findViewById(R.id.ll_username).getVisibility());
        String code = requestCode(a, "13800000001");
        // The answer is wrong, so the server must keep the old password.
        fill(a, null, "newpw1", "newpw1", code, 0, "王梅");
        a.findViewById(R.id.btn_submit).performClick();
        awaitToast("密保问题回答错误");
        assertEquals("123456", rule.server.user("13800000001").password);

        type(a, R.id.answer, "李梅");
        a.findViewById(R.id.btn_submit).performClick();
        awaitDialog("密码重置成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4444, shadowOf(a).getResultCode());
        SharedPreferences sp = app.getSharedPreferences("login_user_info", 0);
        assertEquals("zhangsan", sp.getString("username", null));
        assertEquals("newpw1", sp.getString("password", null));
        // The old password now gets the wrong-password toast and opens no screen.
        assertNull(logIn("13800000001", "123456"));
        assertEquals(MainAcitivity.class.getName(), logIn("13800000001", "newpw1").getComponent().getClassName());
        assertEquals("zhangsan", app.getLoginUser().getUsername());

        // the other version of the screen keeps the username too
        a = start(RegisterActivity1.class, reset().setClass(app, RegisterActivity1.class));
        fill(a, null, "newpw2", "newpw2", requestCode(a, "13800000001"), 0, "李梅");
        a.findViewById(R.id.btn_submit).performClick();
        awaitDialog("密码重置成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zhangsan", sp.getString("username", null));
        assertEquals("newpw2", sp.getString("password", null));
    }

    private Activity register() {
        return start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
    }

    private Intent reset() {
        return new Intent(app, RegisterActivity.class).putExtra("forgetPs", 1);
    }

    /**
     * Builds and resumes the activity and records its controller for teardown.
     */
    private Activity start(Class<? extends Activity> c, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills the form in one go; question is the spinner position of the security question.
     */
    private static void fill(Activity a, String username, String password, String repassword, String yzm,
            int question, String answer) {
        type(a, R.id.register_userName, username);
        type(a, R.id.register_password, password);
        type(a, R.id.register_repassword, repassword);
        type(a, R.id.register_yzm, yzm);
        ((Spinner) a.findViewById(R.id.question_spinner)).setSelection(question);
        type(a, R.id.answer, answer);
    }

    /** Asks for a code for tel and returns the one the server printed. */
    private static String requestCode(Activity a, String tel) {
        type(a, R.id.register_calltel, tel);
        a.findViewById(R.id.yzmbtn).performClick();
        // The wait-for-SMS toast marks a successful request, and by then the stub has put the code
        // in its map.
        awaitToast("请等待几分钟后查看短信息");
        return AccountMethods.CODES.get(tel);
    }

    /**
     * Returns today's count of codes sent to tel from t_msgcount and asserts that the stored day
     * is today.
     */
    private int sentToday(String tel) {
        DbAdapter db = new DbAdapter(app).open();
        Cursor cr = db.getDiary("t_msgcount", new String[] {"count", "time"}, "telmobile", tel);
        int count = cr.getInt(0);
        assertEquals(Gongju.getSystemtime(), cr.getString(1));
        cr.close();
        db.close();
        return count;
    }

    private static void awaitToast(String text) {
        ServerRule.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog awaitDialog(String message) {
        ServerRule.idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // getMessage returns a CharSequence; String.valueOf lets a missing message compare
            // unequal instead of throwing.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** 快速注册 on the welcome screen: checks which screen it opens and returns its intent. */
    private static Intent fastRegister(Activity welcome, Class<? extends Activity> expected) {
        welcome.findViewById(R.id.btn_fast_register).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in on the welcome screen; returns the screen it opens, or null after its wrong-password toast. */
    private Intent logIn(String tel, String password) {
        // Clearing the logged-in user and the last toast keeps an earlier login or toast from
        // ending the wait early.
        app.setLoginUser(null);
        ShadowToast.reset();
        Activity w = start(HuanyingActivity.class, new Intent(app, HuanyingActivity.class));
        type(w, R.id.edt_calltel, tel);
        type(w, R.id.edt_password, password);
        w.findViewById(R.id.btn_login).performClick();
        // Success finishes the welcome screen; failure shows the toast, after which no screen was
        // started and null is returned.
        ServerRule.idleUntil(() -> w.isFinishing() || "手机号码或密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(w).getNextStartedActivity();
    }
}
