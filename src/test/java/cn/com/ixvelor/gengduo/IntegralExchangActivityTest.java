/*
 * Checks the exchange rules screen, which shows the rules as an HTML page in a WebView. The first
 * test clears both files so the screen has to download the document and convert it, then opens the
 * screen again to see that an existing HTML file is shown without being rebuilt. The second test
 * stops the server and expects the screen to close with an error toast.
 */
package cn.com.ixvelor.gengduo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.Device;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.SdcardInfo;

@RunWith(RobolectricTestRunner.class)
public class IntegralExchangActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private IntegralExchangActivity open() {
        return Robolectric.buildActivity(IntegralExchangActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegralExchangActivity.class)).setup().get();
    }

    /**
     * Reads the URL the WebView was last told to load; it stays null until the screen has loaded a
     * page.
     */
    private static String shownUrl(IntegralExchangActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.common_attr_view_wb)).getLastLoadedUrl();
    }

    @Test
    public void showsTheRulesDocumentDownloadedAndConvertedThenReusesIt() throws Exception {
        Device.sdcard();
        File doc = new File(SdcardInfo.File_Download, "exchange_rules.doc");
        File html = new File(SdcardInfo.File_Html, "exchange_rules.html");
        // Both files are deleted so nothing left from an earlier run lets the screen skip the
        // download.
        doc.delete();
        html.delete();
        IntegralExchangActivity activity = open();
        ServerRule.idleUntil(() -> shownUrl(activity) != null);
        assertEquals("file:///" + html.getAbsolutePath(), shownUrl(activity));
        // The saved document must match the stub's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/points/exchange_rules.doc").toPath()),
                Files.readAllBytes(doc.toPath()));
        assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("积分兑换规则"));

        // Overwriting the HTML with a marker shows whether the second open converts again: the
        // marker surviving means the file was reused.
        Files.write(html.toPath(), "converted before".getBytes(StandardCharsets.UTF_8));
        IntegralExchangActivity again = open();
        ServerRule.idleUntil(() -> shownUrl(again) != null);
        assertEquals("file:///" + html.getAbsolutePath(), shownUrl(again));
        assertEquals("converted before", new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedCallClosesTheScreen() {
        rule.server.stop();
        IntegralExchangActivity activity = open();
        ServerRule.idleUntil(activity::isFinishing);
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
    }
}
