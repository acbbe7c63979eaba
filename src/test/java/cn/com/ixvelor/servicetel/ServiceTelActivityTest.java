/*
 * Checks ServiceTelActivity's hotline list. The first open fetches the lines from the server and
 * stores them in the tongxunlu table, and a later open shows that table even with the server
 * stopped. Each test opens the screen through start and waits in awaitList for all eight rows
 * before reading them.
 */
package cn.com.ixvelor.servicetel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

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
public class ServiceTelActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void firstOpenStoresTheServersHotlinesLaterOpensListTheTable() {
        // Row 2 is the city service hotline; tapping it asks for confirmation before dialing.
        ActivityController<ServiceTelActivity> c = start();
        ListView list = awaitList(c.get());
        View row = list.getChildAt(2);
        assertEquals("市民服务热线", ((TextView) row.findViewById(R.id.call_name)).getText().toString());
        assertEquals("12345", ((TextView) row.findViewById(R.id.call_number)).getText().toString());
        shadowOf(list).performItemClick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The confirm button starts a tel: URI for the row's number and toasts which number is
        // being dialed.
        assertEquals("tel:12345", shadowOf(c.get()).getNextStartedActivity().getDataString());
        assertEquals("正在拨打热线电话 : 12345", ShadowToast.getTextOfLatestToast());
        c.destroy();

        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        // The first open wrote the fetched rows to this table.
        assertFalse(db.tableIsEmpty("tongxunlu"));
        db.close();
        // Stopping the server shows that the second open's eight rows come from the table.
        rule.server.stop();
        c = start();
        assertEquals("12345", ((TextView) awaitList(c.get()).getChildAt(2).findViewById(R.id.call_number))
                .getText().toString());
        c.destroy();
    }

    @Test
    public void aFailedFetchToasts() {
        // With no server, the fetch fails and the screen shows the fetch-failure toast.
        rule.server.stop();
        ActivityController<ServiceTelActivity> c = start();
        ServerRule.idleUntil(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        c.destroy();
    }

    @Test
    public void anUpdatedAppStillStoresTheHotlines() {
        Context ctx = RuntimeEnvironment.getApplication();
        File file = ctx.getDatabasePath("lsssp.db");
        // openOrCreateDatabase does not create missing parent folders.
        file.getParentFile().mkdirs();
        // Pre-creates the database file with both tables at schema version 4, and closes it before
        // the screen opens it through DbAdapter.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(DbAdapter.MAINLIST_CREATE);
        old.execSQL(DbAdapter.TONGXUNLU_CREATE);
        old.setVersion(4);
        old.close();
        ActivityController<ServiceTelActivity> c = start();
        awaitList(c.get());
        c.destroy();
        DbAdapter db = new DbAdapter(ctx).open();
        // Once the screen has loaded its eight rows, the table holds them despite the pre-existing
        // file.
        assertFalse(db.tableIsEmpty("tongxunlu"));
        db.close();
    }

    /** Opens the screen as the main grid's 便民热线 does. */
    private static ActivityController<ServiceTelActivity> start() {
        return Robolectric.buildActivity(ServiceTelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceTelActivity.class)).setup();
    }

    private static ListView awaitList(Activity a) {
        ListView list = a.findViewById(R.id.line_listView);
        // The adapter is null until the fetch completes, and eight is the full count of hotlines
        // shown.
        ServerRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        // Lays out the rows as child views, so getChildAt works in the tests.
        shadowOf(list).populateItems();
        return list;
    }
}
