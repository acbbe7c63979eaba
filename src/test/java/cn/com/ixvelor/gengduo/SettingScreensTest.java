/*
 * Tests each screen that a personal centre row opens, starting it from the exact intent that the
 * row sends. The helper next clicks a row, checks the started component and builds that screen
 * from the intent. The tests cover advice submission, the about page, the share screen downloading
 * or launching a plugin, theme picking with the settings and main screens recreated, and a menu
 * list that hides or restores main grid entries. openSettings, text and MainGrid come from
 * SettingActivityTest, and SettingMethods reads back what the stub server stored.
 */
package cn.com.ixvelor.gengduo;

import static cn.com.ixvelor.gengduo.SettingActivityTest.openSettings;
import static cn.com.ixvelor.gengduo.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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

import cn.com.ixvelor.gengduo.SettingActivityTest.MainGrid;
import cn.com.ixvelor.main.GridInfo;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.Device;
import cn.com.ixvelor.testing.ServerRule;
import stubserver.SettingMethods;

/** The screens that the personal centre opens, each started with the intent it sends. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Used for shared preferences and the package manager shadow.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the row, takes the next started intent from the plain queue, which also holds
     * for-result starts, checks that it targets the expected screen class, and returns that screen
     * built and set up from the intent.
     */
    private static <T extends android.app.Activity> T next(SettingActivity settings, int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void adviceOfAChosenKindIsStoredByTheServer() {
        Device.login(rule.server, "13800000001");
        AdviceActivity advice = next(openSettings(), R.id.ll_advice, AdviceActivity.class);
        advice.findViewById(R.id.btn_submit).performClick();
        // An empty text is rejected with a toast before any request is sent.
        assertEquals("意见和建议不能为空", ShadowToast.getTextOfLatestToast());
        // The chosen kind becomes a prefix of the stored advice, as the stored value asserted
        // below shows.
        advice.findViewById(R.id.radio_advice3).performClick();
        ((EditText) advice.findViewById(R.id.edt_advice)).setText("新闻图片加载慢");
        advice.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("提交成功，感谢您的反馈!", SettingActivityTest.text(ShadowDialog.getLatestDialog(), R.id.content_text));
        // The first advice the server stored in this test.
        Map<String, Object> stored = SettingMethods.advices(rule.server).get(0);
        assertEquals("程序错误：新闻图片加载慢", stored.get("advice"));
        assertEquals("13800000001", stored.get("calltel"));
    }

    @Test
    public void aFailedSubmissionIsReportedUnlessTheScreenWasLeft() {
        // Both screens are opened while the server is up; one is submitted and waited on, the
        // other is left before its request ends.
        AdviceActivity advice = next(openSettings(), R.id.ll_advice, AdviceActivity.class);
        AdviceActivity left = next(openSettings(), R.id.ll_advice, AdviceActivity.class);
        rule.server.stop();
        ((EditText) advice.findViewById(R.id.edt_advice)).setText("新闻图片加载慢");
        advice.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("提交失败，请重试!", SettingActivityTest.text(failed, R.id.content_text));

        ((EditText) left.findViewById(R.id.edt_advice)).setText("新闻图片加载慢");
        left.findViewById(R.id.btn_submit).performClick();
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View progress = left.findViewById(R.id.refresh_title_progressbar);
        ServerRule.idleUntil(() -> progress.getVisibility() == View.GONE);
        // assertSame proves the left screen added no dialog of its own after back was pressed.
        assertSame(failed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = next(openSettings(), R.id.ll_about_system, AboutActivity.class);
        // The version text is built from the package version, 1.0 here.
        assertEquals("软件版本V1.0", text(about, R.id.txt_version));
    }

    @Test
    public void shareShowsItsPageAndDownloadsThePluginWhenNoneIsInstalled() {
        Device.sdcard();
        ShareEwmActivity share = next(openSettings(), R.id.ll_erweima, ShareEwmActivity.class);
        assertTrue(text(share, R.id.tv).contains("客户端下载"));
        share.findViewById(R.id.btn_share).performClick();
        Intent[] installer = new Intent[1];
        ServerRule.idleUntil(() -> (installer[0] = shadowOf(share).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertTrue(installer[0].getData().getPath().endsWith("/lxssp_plugin.apk"));
    }

    @Test
    public void shareOpensTheInstalledPlugin() {
        // A fake package with this name and shared user id makes the plugin count as installed.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "cn.com.ixvelor.share";
        plugin.sharedUserId = "cn.com.ixvelor.ssp.share";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.nonLocalizedLabel = "分享";
        shadowOf(app.getPackageManager()).installPackage(plugin);
        ShareEwmActivity share = next(openSettings(), R.id.ll_erweima, ShareEwmActivity.class);
        share.findViewById(R.id.btn_share).performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals("cn.com.ixvelor.share.MainActivity", intent.getComponent().getClassName());
        // The launch carries this app's package name in a bundle under the key packegname.
        assertEquals(app.getPackageName(), intent.getBundleExtra("bundle").getString("packegname"));
    }

    @Test
    public void aPickedThemeIsStoredAndTheSettingsThenTheMainScreenComeBackWithIt() {
        MainGrid main = new MainGrid();
        ActivityController<SettingActivity> controller = main.openSettings();
        SettingActivity settings = controller.get();
        settings.findViewById(R.id.ll_change_them).performClick();
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        ThemListActivity themes = Robolectric.buildActivity(ThemListActivity.class, started.intent).setup().get();
        ListView list = themes.findViewById(R.id.main_listView);
        assertEquals(5, list.getAdapter().getCount());
        // Picking row 2 stores style 3 and number 2.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btn_focus).performClick();
        assertEquals("已更换新主题", ShadowToast.getTextOfLatestToast());
        SharedPreferences them = app.getSharedPreferences("them", 0);
        assertEquals(R.style.titlebarstyle3, them.getInt("them_style", 0));
        assertEquals(2, them.getInt("them_number", -1));

        // Even a cancelled result, once the looper runs, makes the settings activity recreate
        // itself, so the controller then holds a new instance.
        shadowOf(settings).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SettingActivity recreated = controller.get();
        assertTrue(recreated != settings);
        assertEquals(R.style.TitleBarbgStyle3, titleBarStyle(recreated));

        MainAcitivity before = main.controller.get();
        // Returning to the main grid recreates it as well, and the static THEMEID now holds the
        // picked style.
        main.back(recreated);
        assertTrue(main.controller.get() != before);
        assertEquals(R.style.titlebarstyle3, BaseActivity.THEMEID);
        assertEquals(R.style.TitleBarbgStyle3, titleBarStyle(main.controller.get()));
        // The default is true, so false shows the change flag was cleared after the main screen
        // applied the theme.
        assertFalse(them.getBoolean("them_style_change", true));
    }

    /**
     * Reads the title background style resource id from the activity's current theme, returning 0
     * if it is unset, and recycles the TypedArray afterwards.
     */
    private static int titleBarStyle(android.app.Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowTitleBackgroundStyle});
        int style = a.getResourceId(0, 0);
        a.recycle();
        return style;
    }

    @Test
    public void theMenuListsTheGridEntriesWithIconsAndTogglingOneHidesOrShowsItOnTheMainGrid() {
        MainGrid main = new MainGrid();
        SettingActivity settings = main.openSettings().get();
        ListView list = menuList(settings);
        assertEquals(5, list.getAdapter().getCount()); // all but 个人中心
        // Row 2 of the menu list is a grid entry other than the personal centre.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("便民热线", ((TextView) row.findViewById(R.id.txt_menu)).getText().toString());
        assertEquals(R.drawable.bmrx,
                shadowOf(((ImageView) row.findViewById(R.id.img_menu)).getDrawable()).getCreatedFromResId());
        // Toggling that row hides the entry, so the grid then has five entries.
        row.findViewById(R.id.btn_focus).performClick();
        main.back(settings);
        assertEquals(Arrays.asList("问题上报", "反馈互动", "便民公告", "城管动态", "个人中心"), gridTexts(main));

        settings = main.openSettings().get();
        ListView again = menuList(settings);
        // Toggling the same row again restores the full grid from MainAcitivity.text.
        again.getAdapter().getView(2, null, again).findViewById(R.id.btn_focus).performClick();
        main.back(settings);
        assertEquals(Arrays.asList(MainAcitivity.text), gridTexts(main));
    }

    private static ListView menuList(SettingActivity settings) {
        // The list adapter is set only after loading finishes, so the helper waits for it before
        // returning the list.
        ListView list = next(settings, R.id.ll_add_focus, MenuListActivity.class).findViewById(R.id.main_listView);
        ServerRule.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Reads from the current main activity instance, which back may have replaced.
     */
    private static List<String> gridTexts(MainGrid main) {
        GridView grid = main.controller.get().findViewById(R.id.gridview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts.add(((GridInfo) grid.getAdapter().getItem(i)).getText());
        }
        return texts;
    }
}
