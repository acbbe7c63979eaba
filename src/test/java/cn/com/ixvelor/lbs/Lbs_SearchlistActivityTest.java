/*
 * Robolectric tests for the search-result list screen. Each test puts cloud POI results into the
 * shared Constants result before building the activity, so the list has rows to show. The first
 * test checks that rows come nearest first, and that a row's call, mark and go buttons dial its
 * hotline, toggle a per-uid flag in preferences, and broadcast the place's position before closing
 * the screen. The second test checks the hotline text for a car park that has no hotline.
 */
package cn.com.ixvelor.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import cn.com.ixvelor.baidumap.BMapType;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.tools.Constants;

@RunWith(RobolectricTestRunner.class)
public class Lbs_SearchlistActivityTest {
    /**
     * Builds a POI with a fixed position and an address made from its title, so that the rows
     * differ only in uid, title, distance and the C_HOTLINE extra; a null hotline models a place
     * without one.
     */
    private static CloudPoiInfo poi(int uid, String title, int distance, String hotline) {
        CloudPoiInfo p = new CloudPoiInfo();
        p.uid = uid;
        p.title = title;
        p.address = title + "地址";
        p.distance = distance;
        p.latitude = 31.75;
        p.longitude = 116.5;
        p.extras.put("C_HOTLINE", hotline);
        return p;
    }

    @Test
    public void listsByDistanceAndGoesCallsAndMarks() {
        // Added out of distance order (900, 100, 500), so passing the next assertions needs a real
        // sort to 100, 500, 900.
        List<CloudPoiInfo> result = new ArrayList<>();
        result.add(poi(1, "远处", 900, "0564-1"));
        result.add(poi(2, "近处", 100, "0564-2"));
        result.add(poi(3, "中间", 500, "0564-3"));
        Constants.setResult(result);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Lbs_SearchlistActivity.class)
                .putExtra("latitude", 31.7).putExtra("longitude", 116.5).putExtra("BMapType", BMapType.PARTMENT);
        Lbs_SearchlistActivity activity = Robolectric.buildActivity(Lbs_SearchlistActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lbsLv);
        assertEquals(3, list.getCount());
        String[] order = {"近处", "中间", "远处"};
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter inflate a fresh row, so each title read belongs
            // to position i alone.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            assertEquals(order[i], title.getText().toString());
        }

        // Row 0 is the nearest place, uid 2, so its hotline is 0564-2 and its preference key is
        // "2".
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0564-2", dial.getDataString());

        android.content.SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("hot_point_is_show", Context.MODE_PRIVATE);
        // The first click stores true under the uid and the second stores false; the second
        // check's default of true means only a stored false can pass.
        row.findViewById(R.id.likeThere).performClick();
        assertTrue(sp.getBoolean("2", false));
        row.findViewById(R.id.likeThere).performClick();
        assertFalse(sp.getBoolean("2", true));

        row.findViewById(R.id.goThere).performClick();
        // The broadcast carries the POI's position (31.75, 116.5), not the user's (31.7), as whole
        // microdegrees: 31.75 × 1,000,000 = 31750000.
        Intent go = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cn.com.ixvelor.bmfw", go.getAction());
        assertEquals(31750000, go.getIntExtra("elatitude", 0));
        assertEquals(116500000, go.getIntExtra("elongitude", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCarParkWithoutAComplaintLineShowsItAsUnknown() {
        // The intent carries no latitude or longitude, only the place kind, and the hotline is
        // null.
        Constants.setResult(List.of(poi(4, "停车场", 200, null)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Lbs_SearchlistActivity.class)
                .putExtra("BMapType", BMapType.CARPARK);
        ListView list = Robolectric.buildActivity(Lbs_SearchlistActivity.class, intent).setup().get()
                .findViewById(R.id.lbsLv);
        // A missing hotline must show the service-hotline label followed by the unknown word, not
        // an empty field.
        TextView phone = list.getAdapter().getView(0, null, list).findViewById(R.id.textphone);
        assertEquals("服务热线:未知", phone.getText().toString());
    }
}
