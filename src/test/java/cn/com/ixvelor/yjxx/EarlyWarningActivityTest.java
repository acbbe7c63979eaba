/*
 * Tests EarlyWarningActivity's warning list, its detail screen and the map the detail opens,
 * against the server data in WarningMethods.warnings, which tests edit mid-run. A load counts as
 * done when a new toast appears: open waits for the first page, and nextToast waits for each later
 * load. detail taps a row to start EarlyWarningDetailActivity. openMap follows the detail's
 * title-bar button into OverlayEw and returns its map view.
 */
package cn.com.ixvelor.yjxx;

import static cn.com.ixvelor.testing.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.yjxx.detail.EarlyWarningDetailActivity;
import cn.com.ixvelor.yjxx.detail.OverlayEw;
import stubserver.WarningMethods;

@RunWith(RobolectricTestRunner.class)
public class EarlyWarningActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Toasts seen so far: each load ends in one. */
    private int toasts;

    void nextToast() {
        // Waits past the recorded count, then records the new count, so the next call waits for
        // the next load.
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        toasts = ShadowToast.shownToastCount();
    }

    EarlyWarningActivity open() {
        // Recorded before setup, so the first page's toast counts as new.
        toasts = ShadowToast.shownToastCount();
        EarlyWarningActivity a = Robolectric.buildActivity(EarlyWarningActivity.class).setup().get();
        nextToast();
        return a;
    }

    static String ids(EarlyWarningActivity a) {
        StringBuilder sb = new StringBuilder();
        // Ids of the rows the adapter counts, space-separated; an empty list gives an empty
        // string.
        for (int i = 0; i < a.adapter.getCount(); i++) {
            sb.append(a.receiveInfoList.get(i).getId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listPullsNewerOnTopLoadsMoreAndEnds() {
        EarlyWarningActivity a = open();
        assertEquals("加载了7条记录", ShadowToast.getTextOfLatestToast());
        // The first page holds the seven newest warnings, 9 down to 3.
        assertEquals("9 8 7 6 5 4 3", ids(a));

        // a warning issued after the last refresh: a pull asks for what is newer
        long refreshed = a.getSharedPreferences("earlywarning_update_time", Context.MODE_PRIVATE)
                .getLong(EarlyWarningActivity.class.getName(), 0);
        // Made 1000 ms newer than the stored refresh time, so the pull finds only this one.
        WarningMethods.warnings.add(Map.of("id", "10", "kind", "3", "createtime", refreshed + 1000,
                "title", "大风蓝色预警", "src", "市气象台", "note", "正文"));
        // A down, a 1000-pixel drag and an up on the pull view make the pull gesture that starts a
        // refresh.
        a.pullDownView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        a.pullDownView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        a.pullDownView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
        nextToast();
        assertEquals("更新了1条记录", ShadowToast.getTextOfLatestToast());
        assertEquals("10 9 8 7 6 5 4 3", ids(a));

        // The next page continues after 3 and brings the last two.
        a.footview.performClick();
        nextToast();
        assertEquals("10 9 8 7 6 5 4 3 2 1", ids(a));
        a.footview.performClick();
        // Read right after the click without waiting: with nothing left to load, the end message
        // is shown during the click itself.
        assertEquals("已经加载完毕，没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterStartsAtTheFirstPageAndNoRemoveButton() {
        EarlyWarningActivity a = open();
        // The title bar's save button stays hidden on the list screen.
        assertEquals(View.GONE, a.findViewById(R.id.set_title_saveButton).getVisibility());
        // A second page is loaded first; the type choice below still yields only that type's rows,
        // 8, 5 and 1.
        a.footview.performClick();
        nextToast();
        a.findViewById(R.id.btn_type).performClick();
        ListView kinds = (ListView) a.moreListPopWin.getContentView().findViewById(R.id.moreInfoList);
        // Position 1 of the popup is the type shown as 紧急预警.
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        nextToast();
        assertEquals("紧急预警", ((TextView) a.findViewById(R.id.btn_type)).getText().toString());
        assertEquals("8 5 1", ids(a));

        // a type with no warnings shows none
        WarningMethods.warnings.removeIf(w -> "4".equals(w.get("kind")));
        a.findViewById(R.id.btn_type).performClick();
        // Position 4 is the type emptied above. An empty load still ends in a toast, so nextToast
        // returns.
        kinds.performItemClick(kinds.getAdapter().getView(4, null, kinds), 4, 4);
        nextToast();
        assertEquals("", ids(a));
    }

    /** Taps the row of the warning with this id and opens its detail as the list does. */
    EarlyWarningDetailActivity detail(EarlyWarningActivity a, String id) {
        // Finds the row by id. An id that is not loaded runs past the list's end and throws, so
        // callers must first load the page that holds it.
        int row = 0;
        while (!a.receiveInfoList.get(row).getId().equals(id)) {
            row++;
        }
        // performItemClick needs a row view, so one is made from the list's adapter.
        a.listView.performItemClick(a.adapter.getView(row, null, a.listView), row, row);
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(EarlyWarningDetailActivity.class, intent).setup().get();
    }

    static MapView openMap(Activity detail) {
        // The detail's title-bar button opens the map of the warning's points.
        detail.findViewById(R.id.set_title_saveButton).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(OverlayEw.class.getName(), intent.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(OverlayEw.class, intent).setup().get();
        // The map view is the first child of the map activity's content root.
        return (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void detailShowsTheWarningAndItsPointsOnTheMap() {
        EarlyWarningActivity a = open();
        // Warning 1 is on the second page, so more is loaded before opening it.
        a.footview.performClick();
        nextToast();
        EarlyWarningDetailActivity d = detail(a, "1");
        ViewGroup dots = (ViewGroup) d.findViewById(R.id.dot_image_group);
        // Two dots mean both images have loaded.
        idleUntil(() -> dots.getChildCount() == 2);
        assertEquals("暴雨红色预警", ((TextView) d.findViewById(R.id.main_detail_title)).getText().toString());
        assertEquals("(来源 : 市应急管理局)", ((TextView) d.findViewById(R.id.main_detail_src)).getText().toString());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_content)).getChildCount());
        assertEquals(2, ((ViewPager) d.findViewById(R.id.main_detail_viewpagerLayout)).getAdapter().getCount());

        MapView map = openMap(d);
        ItemizedOverlay<?> marks = (ItemizedOverlay<?>) map.getOverlays().get(0);
        // One marker per point of warning 1.
        assertEquals(2, marks.size());
        GeoPoint second = marks.getItem(1).getPoint();
        // GeoPoint keeps micro-degrees: 31770000 is latitude 31.77, and 116500000 is longitude
        // 116.5.
        assertEquals(31770000, second.getLatitudeE6());
        assertEquals(116500000, second.getLongitudeE6());
        // In the same units, the map centre is latitude 31.74 and longitude 116.52.
        assertEquals(31740000, map.getMapCenter().getLatitudeE6());
        assertEquals(116520000, map.getMapCenter().getLongitudeE6());
    }

    @Test
    public void warningWithoutPointsOrLatitudeOpensTheMapAndUnknownIdCloses() {
        EarlyWarningActivity a = open();
        a.footview.performClick();
        nextToast();
        EarlyWarningDetailActivity d = detail(a, "2");
        // Warning 2 has no images to wait for, so the test waits until the progress bar hides and
        // content appears.
        idleUntil(() -> d.findViewById(R.id.refresh_title_progressbar).getVisibility() == View.GONE
                && ((ViewGroup) d.findViewById(R.id.ll_content)).getChildCount() > 0);
        MapView map = openMap(d);
        // With no points, the overlay is empty and the map gets no centre.
        assertEquals(0, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
        assertNull(map.getMapCenter());

        // a point whose latitude is left empty lies at latitude 0
        WarningMethods.warnings.add(Map.of("id", "10", "kind", "1", "createtime", 1L, "title", "暴雨预警",
                "src", "市气象台", "coordinates", "[(116.5,)]", "note", "正文"));
        // Opened directly by id, since the new warning was never loaded into the list.
        Intent noLat = new Intent(a, EarlyWarningDetailActivity.class).putExtra("id", "10");
        EarlyWarningDetailActivity d2 = Robolectric.buildActivity(EarlyWarningDetailActivity.class, noLat).setup().get();
        idleUntil(() -> ((ViewGroup) d2.findViewById(R.id.ll_content)).getChildCount() > 0);
        GeoPoint point = ((ItemizedOverlay<?>) openMap(d2).getOverlays().get(0)).getItem(0).getPoint();
        // Coordinates give longitude first, so (116.5,) yields longitude 116.5 and an empty
        // latitude read as 0.
        assertEquals(0, point.getLatitudeE6());
        assertEquals(116500000, point.getLongitudeE6());

        Intent unknown = new Intent(a, EarlyWarningDetailActivity.class).putExtra("id", "999");
        EarlyWarningDetailActivity gone = Robolectric.buildActivity(EarlyWarningDetailActivity.class, unknown).setup().get();
        // An unknown id closes the detail and shows the load-error toast.
        idleUntil(gone::isFinishing);
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
    }
}
