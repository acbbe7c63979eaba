/*
 * Tests the parking-arrears search in TcqfActivity. search types a plate, taps the search button
 * and, once the progress dialog closes, returns the header's total text; the test then checks the
 * record rows beneath it.
 */
package cn.com.ixvelor.tcqf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class TcqfActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Built when JUnit constructs the test instance, which is before the rule starts the server,
     * so setup runs without it; only search talks to the server.
     */
    private final TcqfActivity activity = Robolectric.buildActivity(TcqfActivity.class).setup().get();
    private final ListView list = activity.findViewById(R.id.main_listView);

    private String search(String plate) {
        ((AutoCompleteTextView) activity.findViewById(R.id.keytext)).setText(plate);
        activity.findViewById(R.id.keybtn).performClick();
        // Relies on the search click having shown a dialog; otherwise getLatestDialog gives null.
        ServerRule.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) activity.findViewById(R.id.item_loadmore_textView)).getText().toString();
    }

    @Test
    public void theHeaderShowsTheTotalOwedAndTheListItsRecords() {
        assertEquals("您共计欠费12.50元", search("皖a12345"));
        // Header rows are not records, so they are subtracted.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        TextView second = list.getAdapter().getView(2, null, list).findViewById(R.id.main_item_content);
        assertEquals("停车地点:解放南路路内泊位,您的车牌号为皖A12345的机动车在泊车位号:B0217的地方进行车辆停放，"
                + "驶入时间为2024-05-06 14:00,离开时间为2024-05-06 16:30，欠费金额：5.50元", second.getText().toString());
        // A plate with no arrears replaces the earlier results, leaving no record rows.
        assertEquals("您没有停车欠费记录", search("皖N66666"));
        assertEquals(0, list.getCount() - list.getHeaderViewsCount());
    }
}
