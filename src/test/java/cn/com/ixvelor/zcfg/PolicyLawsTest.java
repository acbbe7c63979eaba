/*
 * Robolectric tests walk the law bookshelf from end to end against the stub server held in the
 * ServerRule field. The shelf activity loads categories from the server and lays them out in rows.
 * Tapping one starts the category activity, which lists its sections. A section starts the detail
 * activity, which downloads the Word document into the download folder, writes an HTML copy into
 * the html folder and shows that file in a WebView. Each step is checked through the Intent extras
 * handed to the next activity, and the failure paths are checked through the latest toast.
 */
package cn.com.ixvelor.zcfg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.zcfg.bean.LawListBean;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;
import cn.com.ixvelor.zcfg.detail.PolicyLawsDetailActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PolicyLawsTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void appFolders() {
        // The detail test expects the downloaded document in this folder, so it is created before
        // each test.
        new File(SdcardInfo.File_Download).mkdirs();
    }

    private PolicyLawsBook loadedShelf() {
        PolicyLawsBook book = Robolectric.buildActivity(PolicyLawsBook.class).setup().get();
        // Loading runs off the main thread; asserting before the progress bar is hidden would see
        // an empty adapter.
        ServerRule.idleUntil(() -> book.refreshProgressBar.getVisibility() == View.GONE);
        return book;
    }

    @Test
    public void shelfShowsTheServersBooksThreeToARowAndOpensThem() {
        PolicyLawsBook book = loadedShelf();
        assertEquals(View.GONE, book.imbCancleFocus.getVisibility());
        ListView list = book.listView;
        // The server's table gives four categories at three to a row: row 0 full, row 1 holding
        // only its first cell (hence button_2 invisible), then three padding rows, so the count is
        // 2 + 3.
        assertEquals(2 + 3, list.getAdapter().getCount());
        View row0 = list.getAdapter().getView(0, null, list);
        assertEquals("占道经营", ((Button) row0.findViewById(R.id.button_3)).getText().toString());
        View row1 = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, row1.findViewById(R.id.button_2).getVisibility());

        row1.findViewById(R.id.button_1).performClick();
        assertEquals("噪声与物业", opened(book).getLawsLarge().getName());
        // A row tap opens the row's first book; a padding row opens nothing.
        list.performItemClick(row1, 1, 1);
        assertEquals("噪声与物业", opened(book).getLawsLarge().getName());
        list.performItemClick(null, 3, 3);
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    /**
     * Pops the next started intent, checks it targets the category screen and returns the book it
     * carries under "lawlistbean".
     */
    private static LawListBean opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PolicyLawsActivity.class.getName(), intent.getComponent().getClassName());
        return (LawListBean) intent.getExtras().getSerializable("lawlistbean");
    }

    @Test
    public void categoryListsItsSectionsAndOpensOne() {
        PolicyLawsBook book = loadedShelf();
        // Position 0 is the first row, so its first book, the first category, is opened.
        book.listView.performItemClick(null, 0, 0);
        PolicyLawsActivity category = Robolectric
                .buildActivity(PolicyLawsActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        assertEquals("市容环境", ((TextView) category.findViewById(R.id.set_titleTextView)).getText().toString());
        assertEquals(2, category.listView.getAdapter().getCount());
        category.listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(category).getNextStartedActivity();
        // Sections travel inside a nested Bundle extra "bundle" under the key "subdivision".
        Ssp_LawsSubdivision section = (Ssp_LawsSubdivision) intent.getBundleExtra("bundle")
                .getSerializable("subdivision");
        assertEquals("城市绿化管理规定", section.getName());
        assertEquals("laws/green.doc", section.getPath());
    }

    /**
     * Builds the same nested-bundle intent the category screen sends, with the section parsed from
     * JSON by Gson, so the detail screen can be tested without going through the shelf.
     */
    private static PolicyLawsDetailActivity openSection(String json) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("subdivision", new Gson().fromJson(json, Ssp_LawsSubdivision.class));
        Intent intent = new Intent().putExtra("bundle", bundle);
        return Robolectric.buildActivity(PolicyLawsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void sectionShowsItsConvertedDocumentAndReusesIt() throws Exception {
        String json = "{\"name\":\"机动车停放管理规定\",\"path\":\"laws/parking.doc\"}";
        File doc = new File(SdcardInfo.File_Download, "parking.doc");
        File html = new File(SdcardInfo.File_Html, "parking.html");
        // Both files are removed so the first open has to download and convert rather than reuse
        // old output.
        doc.delete();
        html.delete();
        PolicyLawsDetailActivity detail = openSection(json);
        WebView web = detail.findViewById(R.id.common_attr_view_wb);
        ServerRule.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("file:///" + html.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        // The downloaded bytes must equal the server's file exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/laws/parking.doc").toPath()),
                Files.readAllBytes(doc.toPath()));
        assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("禁止在人行道上停放机动车"));

        // Overwriting the HTML with a marker shows whether the second open converts again: it must
        // load the same path and leave "<p>kept</p>" untouched.
        Files.write(html.toPath(), "<p>kept</p>".getBytes(StandardCharsets.UTF_8));
        WebView again = openSection(json).findViewById(R.id.common_attr_view_wb);
        ServerRule.idleUntil(() -> shadowOf(again).getLastLoadedUrl() != null);
        assertEquals("file:///" + html.getAbsolutePath(), shadowOf(again).getLastLoadedUrl());
        assertEquals("<p>kept</p>", new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingDocumentToastsAndCloses() {
        // The server has no file at this path, so the detail screen is expected to toast and
        // finish itself.
        PolicyLawsDetailActivity detail = openSection("{\"name\":\"无\",\"path\":\"laws/none.doc\"}");
        ServerRule.idleUntil(detail::isFinishing);
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableLawTableGivesTheErrorToast() throws Exception {
        // A server whose data folder lacks the law table.
        rule.server.stop();
        File root = Files.createTempDirectory("laws").toFile();
        File data = new File(root, "data");
        data.mkdirs();
        // Every other data file is copied so the rest of the server still answers; only laws.tsv
        // is left out.
        for (File f : new File("stubs/server/data").listFiles()) {
            if (!f.getName().equals("laws.tsv")) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        // The new server is stored back into the rule, replacing the stopped one.
        rule.server = StubServer.start(root);
        PolicyLawsBook book = loadedShelf();
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
        // Without books the adapter keeps only the three padding rows.
        assertEquals(3, book.listView.getAdapter().getCount());
    }
}
