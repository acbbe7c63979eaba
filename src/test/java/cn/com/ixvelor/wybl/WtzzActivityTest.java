/*
 * Tests WtzzActivity, the list of reports sent from this device, each with a state fetched from
 * the server by a WtzzActivity.GetEventStateTh polling thread. Before each test a user logs in and
 * four rows are saved in t_blinfo, three marked sent. The newest of these is first sent through
 * webservice, so the server knows its event id. Tests that count pollers take a snapshot of live
 * threads in open, and treat any GetEventStateTh that appears later as belonging to this screen.
 */
package cn.com.ixvelor.wybl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.Device;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.wybl.bean.WyblBean;
import cn.com.ixvelor.wybl.tool.xmlhelp;

@RunWith(RobolectricTestRunner.class)
public class WtzzActivityTest {
    /**
     * Creation time of the oldest saved report; the others follow at one-minute steps, which fixes
     * their order in the list.
     */
    private static final long DAY1 = 1717200000000L;

    @Rule
    public ServerRule rule = new ServerRule();

    private final SspApplication app = (SspApplication) RuntimeEnvironment.getApplication();
    private DbAdapter db;
    private ActivityController<WtzzActivity> controller;
    private ListView list;
    /** The threads running before the screen opened, pollers of earlier tests among them. */
    private Set<Thread> earlier;

    /** A logged-in user whose device has sent two reports earlier, one just now, and kept one unsent. */
    @Before
    public void reportsSentFromThisDevice() {
        // Reports are listed for the logged-in user, so login comes first.
        Device.login(rule.server, "13800000001");
        db = new DbAdapter(app).open();
        save("4028e4d84a1f3c2e014a1f52b7a00011", "井盖丢失", "梅山路口井盖丢失", DAY1, "1");
        // An empty event type, which the list shows as 其他.
        save("4028e4d84a1f3c2e014a1f61d4c40013", "", "路边有垃圾", DAY1 + 60000, "1");
        // Unsent and without a server id, so the list leaves it out.
        save("", "道路遗撒", "没发出去的", DAY1 + 120000, "0");
        webservice ws = new webservice(app);
        // Sends a real report, so the server holds an event whose state the poller can fetch.
        assertTrue(ws.callFromweb("sendMsg", new String[] {"type", "content", "reportPhone", "coordinatex", "coordinatey", "subtypeid"},
                new String[] {"06", "解放路路面塌陷", "13800000001", "116.5", "31.7", "a0f0dd8f1afc5b3e011afc5c1e290024"}));
        xmlhelp xl = new xmlhelp();
        // The reply must carry result code 1; xl keeps the event id parsed from it, which becomes
        // the newest row's msgsrcid.
        assertEquals("1", xl.resultcode(ws.getXmlString()));
        save(xl.getEventid(), "路面塌陷", "解放路路面塌陷", DAY1 + 180000, "1");
    }

    @After
    public void leaveTheScreen() {
        // stops the state polling before the next test's server starts
        if (controller != null) {
            controller.pause().stop();
        }
    }

    @Test
    public void theListShowsTheSentReportsNewestFirstWithTheServersStates() {
        open();
        // States arrive from the poller after the list shows, so the test waits for the first one.
        ServerRule.idleUntil(() -> !text(row(0), R.id.righttext).isEmpty());
        // Three rows, newest creation time first; the unsent row is not listed.
        assertEquals(3, list.getCount());
        assertEquals("路面塌陷", text(row(0), R.id.title));
        assertEquals("解放路路面塌陷", text(row(0), R.id.desc));
        // The left text is the creation time formatted by the app's own helper.
        assertEquals(Gongju.longtoString(DAY1 + 180000), text(row(0), R.id.lefttext));
        assertEquals("待受理", text(row(0), R.id.righttext));
        assertEquals("其他", text(row(1), R.id.title));
        assertEquals("已作废", text(row(1), R.id.righttext));
        assertEquals("井盖丢失", text(row(2), R.id.title));
        assertEquals("已结案", text(row(2), R.id.righttext));
    }

    @Test
    public void aTapOpensTheReportsDetailsAndState() {
        open();
        ServerRule.idleUntil(() -> !text(row(1), R.id.righttext).isEmpty());
        // Row 1 is the report with the empty event type, voided on the server.
        list.performItemClick(row(1), 1, 1);
        Intent it = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LsjlInfoActivity.class.getName(), it.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(LsjlInfoActivity.class, it).setup().get();
        assertEquals("问题类型：其他", text(info, R.id.title));
        assertEquals("问题描述：路边有垃圾", text(info, R.id.desc));
        assertEquals("上报时间：" + Gongju.longtoString(DAY1 + 60000), text(info, R.id.lefttext));
        assertEquals("处理状态：已作废", text(info, R.id.righttext));
        // A voided report also shows the server's void type and reason.
        assertEquals("废弃类型：重复上报", text(info, R.id.fqtype));
        assertEquals("废弃原因：与已有案卷重复", text(info, R.id.fqreason));
        // No result text yet, so only the label remains.
        assertEquals("处理结果：", text(info, R.id.msgresult));
    }

    @Test
    public void inDeleteModeATapRemovesTheLocalRecordAndTheNextTapOpensAReport() {
        open();
        // The long click is consumed and switches the list to delete mode, which shows the delete
        // icon on rows.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.delicon).getVisibility());
        // In delete mode a tap removes the row instead of opening it.
        list.performItemClick(row(0), 0, 0);
        assertEquals(2, list.getCount());
        assertEquals("其他", text(row(0), R.id.title));
        // The table held four rows, the unsent one included, and one was deleted.
        assertEquals(3, db.getSomedata("select * from t_blinfo").getCount());
        // Delete mode ends after one deletion, so the next tap opens a report again.
        assertEquals(View.GONE, row(0).findViewById(R.id.delicon).getVisibility());
        list.performItemClick(row(0), 0, 0);
        assertEquals(2, list.getCount());
        assertEquals(LsjlInfoActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestartOrADeletionLeavesOneStatePollerRunning() {
        open();
        // Waits until the first poller is between calls before restarting the screen.
        untilThePollerSleeps();
        controller.pause().stop().start().resume();
        // After stop and start, the old poller has to be gone, with exactly one new one running.
        ServerRule.idleUntil(() -> pollers() == 1);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0));
        list.performItemClick(row(0), 0, 0);
        assertEquals(2, list.getCount());
        // After a deletion, the count of live pollers settles at one again.
        ServerRule.idleUntil(() -> pollers() == 1);
    }

    @Test
    public void anUpdatedRecordKeepsItsIdSoItCanBeDeletedByIt() {
        // Reads back the second report's row by its server id.
        WyblBean bean = new WyblData(db).getWyblBean("select * from t_blinfo t where t.msgsrcid = '4028e4d84a1f3c2e014a1f61d4c40013'");
        bean.setSendstate("0");
        assertTrue(new WyblData(db).updateData(bean));
        // Deleting by the bean's id succeeds here only because updateData kept that id unchanged.
        assertTrue(new WyblData(db).delData(bean.getId()));
    }

    @Test
    public void withTheServerUnreachableTheListShowsWithoutStates() {
        rule.server.stop();
        open();
        // With the server down, the poller's call fails; the test waits until it sleeps before
        // reading the rows.
        untilThePollerSleeps();
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("", text(row(i), R.id.righttext));
        }
        list.performItemClick(row(2), 2, 2);
        Bundle bl = shadowOf(controller.get()).getNextStartedActivity().getBundleExtra("bundle");
        // Without a fetched state, the detail bundle gets an empty state and the text null for the
        // result.
        assertEquals("", bl.getString("state"));
        assertEquals("null", bl.getString("msgresult"));
    }

    /** Waits until this screen's state poller has handled its call and sleeps until the next. */
    private void untilThePollerSleeps() {
        // A new GetEventStateTh in TIMED_WAITING has handled a call and is sleeping until the next
        // one.
        ServerRule.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !earlier.contains(t)
                && t instanceof WtzzActivity.GetEventStateTh && t.getState() == Thread.State.TIMED_WAITING));
    }

    /** This screen's state pollers that are still alive. */
    private long pollers() {
        // getAllStackTraces returns only live threads, so ended pollers drop out of the count.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !earlier.contains(t) && t instanceof WtzzActivity.GetEventStateTh).count();
    }

    private void open() {
        // Taken before setup, so any poller this open starts is absent from the snapshot.
        earlier = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildActivity(WtzzActivity.class, new Intent(app, WtzzActivity.class)).setup();
        list = controller.get().findViewById(R.id.lslist);
    }

    private void save(String msgsrcid, String eventtype, String desc, long createdate, String sendstate) {
        WyblBean bean = new WyblBean();
        // Gongju.file_name supplies the row id; picpath is derived from that id, with a trailing
        // semicolon.
        bean.setId(Gongju.file_name());
        bean.setMsgsrcid(msgsrcid);
        bean.setEventtype(eventtype);
        bean.setDesc(desc);
        bean.setPicpath("/sdcard/sspai/pic/" + bean.getId() + ".jpg;");
        // Stored as epoch milliseconds in text.
        bean.setCreatedate(String.valueOf(createdate));
        bean.setSendstate(sendstate);
        assertTrue(new WyblData(db).saveData(bean));
    }

    private View row(int position) {
        // Builds a fresh view from the adapter on each call, so reads reflect the adapter's
        // current data rather than an on-screen child.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
