/*
 * Robolectric tests for WtajActivity. They cover searching a plate, paging with the list's
 * load-more footer, switching the period from a popup menu, and keeping searched plates in t_carno
 * for autocomplete. Each test gets a freshly built activity from the field initialisers and runs
 * with ServerRule as a JUnit rule. The helpers click through the screen and then wait on
 * ServerRule.idleUntil for a visible result.
 */
package cn.com.ixvelor.clwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class WtajActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Built anew for each test method, because JUnit creates a new instance per test. setup()
     * brings the activity to the resumed state.
     */
    private final ActivityController<WtajActivity> screen = Robolectric.buildActivity(WtajActivity.class).setup();
    private final WtajActivity activity = screen.get();
    private final ListView list = activity.findViewById(R.id.main_listView);
    private final AutoCompleteTextView key = activity.findViewById(R.id.keytext);

    /** Rows shown, the load-more footer not counted; waits until the screen has taken the answer. */
    private void rowsAfter(int rows) {
        // ListView's count includes footers, so 10 rows plus the load-more footer give getCount
        // 11.
        ServerRule.idleUntil(() -> list.getCount() - list.getFooterViewsCount() == rows);
    }

    private void search(String plate) {
        key.setText(plate);
        activity.findViewById(R.id.keybtn).performClick();
        // Waits until the most recent dialog is no longer showing.
        ServerRule.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void more() {
        // The first footer view is the load-more row.
        shadowOf(list).getFooterViews().get(0).performClick();
    }

    /** Waits for the screen's query threads to end, without running what they posted. */
    private static void answered() throws InterruptedException {
        // Threads are matched by class, so only WtajActivity.wtajThtread instances are joined.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof WtajActivity.wtajThtread) {
                t.join();
            }
        }
    }

    private void period(int item) {
        activity.findViewById(R.id.timebtn).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_list);
        menu.performItemClick(null, item, item);
        ServerRule.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private List<String> savedPlates() {
        DbAdapter db = new DbAdapter(activity).open();
        List<String> plates = new ArrayList<>();
        Cursor c = db.getSomedata("select name from t_carno");
        // moveToPosition with the current size steps one row at a time and returns false past the
        // last row, so the list keeps the query's order.
        while (c.moveToPosition(plates.size())) {
            plates.add(c.getString(0));
        }
        c.close();
        db.close();
        return plates;
    }

    @Test
    public void searchPagesThePlatesCasesAndKeepsThePlate() {
        search("皖a12345");
        // The first page holds 10 rows, and the footer stays while more may follow.
        rowsAfter(10);
        assertEquals(1, list.getFooterViewsCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.main_item_content);
        // The lowercase input comes back uppercased in the case text. savedPlates below shows it
        // is also stored uppercased.
        assertTrue(first.getText().toString().contains("皖A12345的机动车在梅山南路与佛子岭路交口人行道违章停车"));
        more();
        rowsAfter(12);
        // Asking for a further page with nothing left removes the footer and shows the no-records
        // toast.
        more();
        ServerRule.idleUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals("您没有人行道违章停车记录", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("皖A12345"), savedPlates());
    }

    @Test
    public void anotherPeriodStartsAgainAtPageOne() {
        search("皖A12345");
        rowsAfter(10);
        more();
        rowsAfter(12);
        // Position 2 in the period popup is 六个月. A new period restarts at page one, so it shows 10
        // rows and then 15 after one more page.
        period(2); // 六个月
        assertEquals("六个月", ((TextView) activity.findViewById(R.id.timebtn)).getText().toString());
        rowsAfter(10);
        more();
        rowsAfter(15);
    }

    @Test
    public void moreCasesReachTheListOnTheMainThreadAndNotOnceTheScreenIsLeft() throws Exception {
        search("皖A12345");
        rowsAfter(10);
        more();
        answered();
        // ListView's getCount is the count it last took from its adapter, while the adapter's
        // count is live, so equality shows the thread's result has not reached the adapter yet.
        assertEquals(list.getCount(), list.getAdapter().getCount()); // unchanged until the screen takes the answer
        // The test passes when idling the main looper after destroy throws nothing.
        screen.pause().stop().destroy();
        shadowOf(getMainLooper()).idle(); // the answer comes after the screen closed its database
    }

    @Test
    public void anEmptyPlateIsAParameterErrorAndAnUnknownOneHasNoCases() {
        search("皖N66666");
        // This plate has one case, so the empty list after the blank search shows the results were
        // cleared.
        rowsAfter(1);
        search("  ");
        assertEquals("参数录入错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount()); // the earlier plate's case is gone
        search("皖B00000");
        assertEquals("您没有人行道违章停车记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void keptPlatesAreOfferedAndCanBeDeletedOneOrAll() {
        search("皖A12345");
        search("皖N66666");
        search("沪C11111");
        // A second activity reads the plates saved by the three searches above.
        WtajActivity again = Robolectric.buildActivity(WtajActivity.class).setup().get();
        AutoCompleteTextView typed = again.findViewById(R.id.keytext);
        typed.setText("皖");
        ListAdapter offered = typed.getAdapter();
        // Filtering finishes asynchronously, so the test waits on the count instead of asserting
        // at once. The 皖 prefix leaves out 沪C11111.
        ServerRule.idleUntil(() -> offered.getCount() == 3); // the two plates and the delete-all row
        assertEquals("皖A12345", offered.getItem(0));
        assertEquals("皖N66666", offered.getItem(1));
        typed.setText("皖N");
        // 皖N leaves one plate plus the delete-all row.
        ServerRule.idleUntil(() -> offered.getCount() == 2);
        typed.setText("皖");
        ServerRule.idleUntil(() -> offered.getCount() == 3);

        // The detele button on a row removes that plate from t_carno at once, leaving the rest in
        // their order.
        offered.getView(0, null, list).findViewById(R.id.detele).performClick();
        assertEquals(List.of("皖N66666", "沪C11111"), savedPlates());
        typed.setText("沪");
        // Typing again makes the filter run against the shortened table before the count is
        // checked.
        ServerRule.idleUntil(() -> "沪C11111".equals(offered.getItem(0)));
        typed.setText("皖");
        ServerRule.idleUntil(() -> "皖N66666".equals(offered.getItem(0)));
        assertEquals(2, offered.getCount());

        // The last offered row carries the delete-all button, which asks for confirmation in a
        // dialog before clearing the table.
        View last = offered.getView(offered.getCount() - 1, null, list);
        last.findViewById(R.id.deteleall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(List.of(), savedPlates());
        assertEquals(0, offered.getCount());
    }
}
