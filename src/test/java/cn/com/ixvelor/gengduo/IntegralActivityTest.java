/*
 * Checks the points history screen against the stub server: the first page, paging through the
 * footer row, and the cases that close the screen. Each test logs a number in, opens the screen,
 * and waits with ServerRule.idleUntil until the adapter has rows, since pages arrive from
 * background calls. Rows are inflated from the adapter and read field by field; toasts are read
 * through ShadowToast.
 */
package cn.com.ixvelor.gengduo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import stubserver.Json;

@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Logs the given number in before building, so the first page is requested for that user.
     */
    private IntegralActivity open(String callTel) {
        Device.login(rule.server, callTel);
        return Robolectric.buildActivity(IntegralActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegralActivity.class)).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersRecordsNewestFirstWithTypeScoreTimeAndReason() {
        IntegralActivity activity = open("13800000001");
        ListView list = activity.findViewById(R.id.main_listView);
        ServerRule.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(7, list.getAdapter().getCount());
        // Row 1 is an exchange record: its score shows with a minus sign and its reason with a
        // prefix.
        View exchange = list.getAdapter().getView(1, null, list);
        assertEquals("积分兑换", text(exchange, R.id.integral_item_type));
        assertEquals("-10", text(exchange, R.id.integral_item_score));
        assertEquals("兑换说明:兑换公交卡充值10元", text(exchange, R.id.integral_item_reason));
        View grant = list.getAdapter().getView(3, null, list);
        assertEquals("积分赠送", text(grant, R.id.integral_item_type));
        // The expected time is formatted with the same pattern in the test JVM's zone rather than
        // written as fixed text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1391472000000L)),
                text(grant, R.id.integral_item_createtime));
        // The reason row is shown for this grant and hidden for the daily question record at row
        // 2.
        assertEquals(View.VISIBLE, grant.findViewById(R.id.scorereason).getVisibility());
        View daily = list.getAdapter().getView(2, null, list);
        assertEquals("每日一题", text(daily, R.id.integral_item_type));
        assertEquals(View.GONE, daily.findViewById(R.id.scorereason).getVisibility());
    }

    @Test
    public void theFooterLoadsTheNextPageUntilAShortPage() {
        for (int i = 0; i < 14; i++) { // grants older than the seeded records, as addIntegral appends them
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("userid", "1");
            r.put("type", "2");
            r.put("score", 2);
            r.put("createtime", 1380000000000L + i);
            r.put("reason", "");
            rule.server.points.add(r);
        }
        // Seven records for this user plus the fourteen added make twenty-one.
        IntegralActivity activity = open("13800000001");
        ListView list = activity.findViewById(R.id.main_listView);
        ServerRule.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(21, list.getAdapter().getCount()); // 20 and the footer
        // Tapping the footer at position 20 asks for page two, which holds the single remaining
        // record, giving 21 records plus the footer.
        list.getAdapter().getView(20, null, list).performClick();
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals("加载了1条积分记录", ShadowToast.getTextOfLatestToast());
        // The short second page marked the end, so this footer tap only shows the no-more-data
        // toast, checked without waiting.
        list.getAdapter().getView(21, null, list).performClick();
        assertEquals("已经加载完毕，没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondTapOnTheFooterWhileAPageLoadsAsksForNoFurtherPage() {
        List<String> pages = Collections.synchronizedList(new ArrayList<>());
        // Every request answers a full page of twenty, so no page ever looks like the last; each
        // requested page number is recorded from the stub's thread, hence the synchronized list.
        rule.server.method("getIntegralList", p -> {
            pages.add(p.get("_pageNum"));
            return Json.of(Collections.nCopies(20, Map.of("type", "2", "score", 2, "createtime", 1L)));
        });
        IntegralActivity activity = open("13800000001");
        ListView list = activity.findViewById(R.id.main_listView);
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 21);
        View footer = list.getAdapter().getView(20, null, list);
        // Both taps land before page two arrives; only one request for page 2 may go out, and the
        // list grows to 20 + 20 + footer = 41.
        footer.performClick();
        footer.performClick();
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 41);
        assertEquals(Arrays.asList("1", "2"), pages);
    }

    @Test
    public void noRecordsOrAFailedLoadClosesTheScreen() {
        // This number has no records, so the screen closes with the empty-list toast; afterwards,
        // with the server stopped, a user who does have records gets the load-error toast instead.
        IntegralActivity activity = open("13800000002");
        ServerRule.idleUntil(activity::isFinishing);
        assertEquals("当前暂无积分记录", ShadowToast.getTextOfLatestToast());
        rule.server.stop();
        IntegralActivity failed = open("13800000001");
        ServerRule.idleUntil(failed::isFinishing);
        assertEquals("数据加载错误!", ShadowToast.getTextOfLatestToast());
    }
}
