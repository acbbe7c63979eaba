/*
 * Drives NewsActivity and NewsDetailActivity against the per-test server from ServerRule and
 * asserts on toasts, list ids and detail views. A load on the list is treated as finished when a
 * new toast appears. So a test triggers a load, then calls nextToast, which idles the main looper
 * until the toast count grows. The list test also adds an item to NewsMethods.news mid-run, so
 * that a pull-to-refresh finds something newer than the stored refresh time.
 */
package cn.com.ixvelor.news;

import static cn.com.ixvelor.testing.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.news.detail.NewsDetailActivity;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;
import stubserver.NewsMethods;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** NewsActivity as the main grid starts it, after its first page has arrived. */
    NewsActivity open(String type) {
        // Taken before the activity is built, so a toast shown during setup already counts as new
        // for the nextToast call below.
        toasts = ShadowToast.shownToastCount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("type", type);
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        // Waits for the first page's toast, so callers get a filled list.
        nextToast();
        return a;
    }

    /** Toasts seen so far: each load ends in one. */
    private int toasts;

    /**
     * Idles until the toast count passes the recorded count, then records the new count. Each call
     * therefore waits for the next toast; without the update, a second call would return at once.
     */
    void nextToast() {
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        toasts = ShadowToast.shownToastCount();
    }

    /**
     * Joins the ids of the rows the adapter counts, space-separated and trimmed, for example "14
     * 13 12". It relies on receiveInfoList holding at least adapter.getCount() entries, in adapter
     * order.
     */
    static String titles(NewsActivity a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.adapter.getCount(); i++) {
            sb.append(a.receiveInfoList.get(i).getId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listPagesPullsNewerOnTopAndEnds() {
        // Type cgdt hides the type filter line, unlike bmgg in the next test. Its first page holds
        // the seven newest items, 14 down to 8.
        NewsActivity a = open("cgdt");
        assertEquals("加载了7条记录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.typeline).getVisibility());
        assertEquals("14 13 12 11 10 9 8", titles(a));
        assertEquals("创建文明城市督查通报", ((TextView) a.adapter.getView(0, null, a.listView)
                .findViewById(R.id.main_item_title)).getText().toString());

        // news published after the last refresh: a pull asks for what is newer
        long refreshed = a.getSharedPreferences("news_update_time", Context.MODE_PRIVATE)
                .getLong(NewsActivity.class.getName(), 0);
        // Created 1000 ms after the stored refresh time, so a pull asking for items newer than
        // that time returns only this one.
        NewsMethods.news.add(Map.of("id", "25", "type", "1", "kind", "1", "createtime", refreshed + 1000,
                "title", "城东片区开展夜间施工噪声整治", "src", "城管局", "note", "正文"));
        // A down, a 1000-pixel drag and an up on the pull view make the pull gesture that starts a
        // refresh.
        a.pullDownView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        a.pullDownView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        a.pullDownView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
        // The refresh toast reports only the newly found item, which goes on top without reloading
        // the rows below it.
        nextToast();
        assertEquals("更新了1条记录", ShadowToast.getTextOfLatestToast());
        assertEquals("25 14 13 12 11 10 9 8", titles(a));

        // Loading more continues after 8, the oldest row shown, so the pulled item does not shift
        // paging; this page brings 7 through 1.
        a.footview.performClick();
        nextToast();
        assertEquals("25 14 13 12 11 10 9 8 7 6 5 4 3 2 1", titles(a));
        // With every item loaded, another tap ends in the no-more-data toast, which is still
        // waited for like a load.
        a.footview.performClick();
        nextToast();
        assertEquals("已经加载完毕，没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterReloadsFromTheFirstPageOfTheKind() {
        // Type bmgg shows the filter line, and one footer tap grows the list to ten rows, 24 down
        // to 15.
        NewsActivity a = open("bmgg");
        assertEquals(View.VISIBLE, a.findViewById(R.id.typeline).getVisibility());
        a.footview.performClick();
        nextToast();
        assertEquals("24 23 22 21 20 19 18 17 16 15", titles(a));

        Button type = (Button) a.findViewById(R.id.btn_type);
        // The type button opens the kinds popup. Choosing position 2 replaces the list with only
        // that kind's rows, 23, 20 and 16, rather than appending to the ten shown.
        type.performClick();
        assertTrue(a.moreListPopWin.isShowing());
        ListView kinds = (ListView) a.moreListPopWin.getContentView().findViewById(R.id.moreInfoList);
        // performItemClick needs a row view, so one is made from the popup's own adapter.
        kinds.performItemClick(kinds.getAdapter().getView(2, null, kinds), 2, 2);
        nextToast();
        assertEquals("审批信息", type.getText().toString());
        assertEquals("加载了3条记录", ShadowToast.getTextOfLatestToast());
        assertEquals("23 20 16", titles(a));

        // back to 全部: a full first page, which can load more again
        type.performClick();
        // The popup list fetched at the first opening is reused; position 0 brings back every
        // kind.
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        nextToast();
        assertEquals("加载了7条记录", ShadowToast.getTextOfLatestToast());
        // A full first page of seven brings the load-more footer back, since more rows may follow.
        assertEquals(1, a.listView.getFooterViewsCount());
    }

    @Test
    public void rowOpensTheDetailWithTextAndImages() {
        NewsActivity a = open("bmgg");
        // Row 0 holds the newest bmgg item, so the started intent carries id 24.
        a.listView.performItemClick(a.adapter.getView(0, null, a.listView), 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("24", intent.getStringExtra("id"));
        // Robolectric only records the started intent, so the test builds the detail from it by
        // hand.
        NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        ViewGroup dots = (ViewGroup) d.findViewById(R.id.dot_image_group);
        // One dot appears per image. Waiting for two means the images have loaded, which the pager
        // check below relies on.
        idleUntil(() -> dots.getChildCount() == 2);
        assertEquals("便民服务热线调整说明", text(d, R.id.main_detail_title));
        // Only the prefix is compared; the rest of the formatted time is left unchecked.
        assertTrue(text(d, R.id.main_detail_time).startsWith("发布时间： 2024-06-0"));
        assertEquals("(来源 : 市政务服务中心)", text(d, R.id.main_detail_src));
        ViewGroup content = (ViewGroup) d.findViewById(R.id.ll_content);
        // The content area has two children, and the second is a TextView holding the text's last
        // line.
        assertEquals(2, content.getChildCount());
        assertEquals("如有疑问请拨打便民服务热线。", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.main_detail_media_frame).getVisibility());
        // Two pager pages, one per dot.
        assertEquals(2, ((ViewPager) d.findViewById(R.id.main_detail_viewpagerLayout)).getAdapter().getCount());
    }

    @Test
    public void detailHidesImagesWithIspicOffAndClosesOnAnUnknownId() {
        // commit writes synchronously, so the preference is in place before the detail reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ispic", Context.MODE_PRIVATE).edit()
                .putBoolean("ispic", false).commit();
        NewsDetailActivity d = detail("24");
        ViewGroup dots = (ViewGroup) d.findViewById(R.id.dot_image_group);
        // Images still load and give two dots; only the media frame is hidden.
        idleUntil(() -> dots.getChildCount() == 2);
        assertEquals(View.GONE, d.findViewById(R.id.main_detail_media_frame).getVisibility());

        NewsDetailActivity unknown = detail("999");
        // An id the server does not know makes the detail close itself, with the load-error toast.
        idleUntil(unknown::isFinishing);
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the detail intent with type bmgg, as the list would.
     */
    static NewsDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("id", id).putExtra("type", "bmgg");
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void failedLoadSaysSo() {
        // With the server stopped before the first load, open still returns, because the failure
        // also ends in a toast: the error text.
        rule.server.stop();
        open("cgdt");
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
    }
}
