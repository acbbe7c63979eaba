/*
 * Drives the consult chat screen under Robolectric against the stub server that ServerRule
 * provides. Each test logs a number in, opens the screen, and waits with ServerRule.idleUntil
 * until the list adapter reaches an expected count, because loading and sending finish in
 * background work. Results are then checked three ways: rows inflated straight from the adapter,
 * rows kept in the local t_consult table through ConsultData, and the server's own list fetched
 * through the webservice client.
 */
package cn.com.ixvelor.gengduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.ixvelor.gengduo.data.ConsultData;
import cn.com.ixvelor.gengduo.data.Ssp_consult;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.Device;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultListActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Logs the number in before the screen is built, so the screen's first load is made for that
     * number; setup() takes the activity through create, start and resume.
     */
    private ConsultListActivity open() {
        Device.login(rule.server, "13800000001");
        return Robolectric.buildActivity(ConsultListActivity.class,
                new Intent(app, ConsultListActivity.class)).setup().get();
    }

    /**
     * Inflates a fresh row from the adapter with no view to recycle, so the check sees the
     * adapter's current data for that position whether or not the ListView has laid it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The condition is appended as it is after "where", so callers pass a complete SQL condition
     * such as calltel='…'.
     */
    private List<Ssp_consult> stored(String where) {
        return new ConsultData(app).getConsultList("select * from t_consult where " + where);
    }

    /**
     * A last update time of "0" asks for the whole history of the test number, and the raw
     * response text is returned for substring checks; the call itself must succeed.
     */
    private String serverList() {
        webservice ws = new webservice(app);
        assertTrue(ws.callFromweb("getConsultList", new String[] {"calltel", "lastUpdatetime"},
                new String[] {"13800000001", "0"}));
        return ws.getXmlString();
    }

    @Test
    public void opensWithTheServersMessagesAndRepliesOldestFirstWithDates() {
        ConsultListActivity activity = open();
        ListView list = activity.findViewById(R.id.consult_listView);
        // Four rows show that the first load has arrived; rows run oldest first, so row 0 is the
        // earliest message.
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("请问上报的问题多久会处理？", text(row(list, 0), R.id.txtMsgContent));
        assertEquals(Gongju.getDateTimeByLong(1391248800000L), text(row(list, 0), R.id.txtDate));
        assertEquals("您好，问题一般在三个工作日内处理完毕。", text(row(list, 1), R.id.txtMsgContent));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txtDate).getVisibility()); // same day
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.txtDate).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_fail_send).getVisibility());
        assertEquals(4, stored("calltel='13800000001'").size());
        // The last update time is saved in the consult_update_time preferences under the
        // activity's class name.
        assertEquals(1391335500000L, app.getSharedPreferences("consult_update_time", Context.MODE_PRIVATE)
                .getLong(ConsultListActivity.class.getName(), 0));

        ConsultListActivity again = open(); // only what is newer than the newest kept is fetched
        ListView list2 = again.findViewById(R.id.consult_listView);
        ServerRule.idleUntil(() -> list2.getAdapter().getCount() == 4);
        // Still four stored rows after the second open, so nothing was stored twice.
        assertEquals(4, stored("calltel='13800000001'").size());
    }

    @Test
    public void sendingShowsTheBubbleAndTheServerStoresIt() {
        ConsultListActivity activity = open();
        ListView list = activity.findViewById(R.id.consult_listView);
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 4);
        EditText edit = activity.findViewById(R.id.consult_edittext);
        edit.setText("路灯不亮了");
        // 140 minus the five characters typed leaves 135.
        assertEquals("135", ((TextView) activity.findViewById(R.id.textcount)).getText().toString());
        Button send = activity.findViewById(R.id.btnSendMsg);
        send.performClick();
        // The bubble is added at once, before the server answers, and shows its sending spinner.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("路灯不亮了", text(row(list, 4), R.id.txtMsgContent));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.progress_consult_sending).getVisibility());
        // The send button becomes clickable again only when the send has finished, so waiting on
        // it waits for the server's answer.
        ServerRule.idleUntil(send::isClickable);
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.progress_consult_sending).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.img_fail_send).getVisibility());
        assertTrue(serverList().contains("\"desc\":\"路灯不亮了\""));
    }

    @Test
    public void aFailedSendIsMarkedKeptAndResentByATapOnTheMark() throws Exception {
        ConsultListActivity activity = open();
        ListView list = activity.findViewById(R.id.consult_listView);
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 4);
        // Stopping the server makes the next send fail.
        rule.server.stop();
        ((EditText) activity.findViewById(R.id.consult_edittext)).setText("井盖丢失");
        Button send = activity.findViewById(R.id.btnSendMsg);
        send.performClick();
        ServerRule.idleUntil(send::isClickable);
        View failed = row(list, 4);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.img_fail_send).getVisibility());
        // The failed message stays in the local table marked issend='false'.
        assertEquals(1, stored("issend='false'").size());

        // A new stub server is started from the same stubs directory and put back into the rule.
        rule.server = StubServer.start(new File("stubs/server"));
        // Tapping the failure mark asks for confirmation in a dialog; confirming resends that row.
        failed.findViewById(R.id.img_fail_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        ServerRule.idleUntil(() -> send.isClickable()
                && row(list, 4).findViewById(R.id.img_fail_send).getVisibility() == View.GONE);
        // After the resend no row stays marked unsent.
        assertEquals(0, stored("issend='false'").size());
        assertTrue(serverList().contains("\"desc\":\"井盖丢失\""));
    }

    @Test
    public void theCounterShowsWhatIsLeftOf140AndCutsTheRest() {
        ConsultListActivity activity = open();
        EditText edit = activity.findViewById(R.id.consult_edittext);
        // 150 copies of one character are typed; the limit keeps 140 of them, so 140 minus 140
        // leaves a count of "0".
        edit.setText(new String(new char[150]).replace('\0', '字'));
        assertEquals(140, edit.getText().length());
        assertEquals("0", ((TextView) activity.findViewById(R.id.textcount)).getText().toString());
    }

    @Test
    public void pullingDownShowsOlderMessagesWhileAFailingSendGetsItsOwnAnswer() {
        // Eight more consults on the server make twelve with the four that the first test sees
        // stored.
        for (int i = 0; i < 8; i++) {
            assertTrue(new webservice(app).callFromweb("addConsult", new String[] {"desc", "calltel"},
                    new String[] {"咨询" + i, "13800000001"}));
        }
        ConsultListActivity activity = open();
        ListView list = activity.findViewById(R.id.consult_listView);
        // Only ten rows are shown on open, so row 0 here is not the oldest message.
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("积分怎么兑换？", text(row(list, 0), R.id.txtMsgContent));
        CountDownLatch pulled = new CountDownLatch(1);
        // The stub's addConsult waits on the latch for up to ten seconds, which keeps the send in
        // flight while the list is pulled; returning null makes that send fail.
        rule.server.method("addConsult", p -> {
            pulled.await(10, TimeUnit.SECONDS);
            return null; // HTTP 500, after the pull
        });
        ((EditText) activity.findViewById(R.id.consult_edittext)).setText("井盖丢失");
        Button send = activity.findViewById(R.id.btnSendMsg);
        send.performClick();
        View pull = activity.findViewById(R.id.consult_pullDownView);
        long t = SystemClock.uptimeMillis();
        // A drag at x=20 from y=10 down to y=600, all events sharing one time stamp, pulls the
        // list down to load older messages.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 20, e[1], 0));
        }
        // Thirteen rows are the twelve messages plus the pending bubble, so the pull brought in
        // the two older ones.
        ServerRule.idleUntil(() -> list.getAdapter().getCount() == 13);
        assertEquals("请问上报的问题多久会处理？", text(row(list, 0), R.id.txtMsgContent));
        // Releasing the latch lets the held send fail only now, after the pull, so its fail mark
        // must appear on the bubble that is now row 12, the last one.
        pulled.countDown();
        ServerRule.idleUntil(send::isClickable);
        assertEquals(View.VISIBLE, row(list, 12).findViewById(R.id.img_fail_send).getVisibility());
    }
}
