/*
 * Robolectric tests for the office lookup screen. It searches by keyword against the test server
 * that ServerRule runs, and it can also take a cloud search result directly through
 * onGetSearchResult. Searches finish later, so the tests poll ServerRule.idleUntil on the list
 * count or on a toast before asserting. Picking a row makes that one office the shared Constants
 * result and returns RESULT_OK. The three preset choices instead return a search word in the
 * "find" extra.
 */
package cn.com.ixvelor.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;

import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.Constants;

@RunWith(RobolectricTestRunner.class)
public class LookForJGTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh
     * screen.
     */
    private final LookForJG activity = Robolectric.buildActivity(LookForJG.class).setup().get();

    private void search(String text) {
        EditText key = activity.findViewById(R.id.keytext);
        key.setText(text);
        shadowOf(activity).setCurrentFocus(key); // typing into the field focuses it
        // Clearing toasts here lets a later wait for a non-null toast see only the toast from this
        // search.
        ShadowToast.reset();
        activity.findViewById(R.id.keybtn).performClick();
    }

    @Test
    public void searchListsTheOfficesAndATapReturnsOne() {
        search("办事处");
        ListView list = activity.findViewById(R.id.partmentlist);
        // This keyword matches three offices in the server's data; row 1 is the one checked below.
        ServerRule.idleUntil(() -> list.getCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.findlistline).getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("裕安区城市管理办事处", ((TextView) row.findViewById(R.id.textcache)).getText().toString());
        assertEquals("六安市裕安区解放南路56号", ((TextView) row.findViewById(R.id.textaddress)).getText().toString());
        assertEquals("0564-3370023", ((TextView) row.findViewById(R.id.textnum)).getText().toString());

        // The view, position and id all point at row 1, the row whose fields were just read.
        list.performItemClick(row, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The shared result is replaced by the chosen office alone, with its hotline kept in the
        // C_HOTLINE extra.
        assertEquals(1, Constants.getResult().size());
        assertEquals("裕安区城市管理办事处", Constants.getResult().get(0).title);
        assertEquals(31.7386, Constants.getResult().get(0).latitude, 1e-9);
        assertEquals("0564-3370023", Constants.getResult().get(0).extras.get("C_HOTLINE"));
    }

    @Test
    public void aCloudResultWithoutAHotlineIsListedWithoutANumber() {
        CloudPoiInfo office = new CloudPoiInfo();
        office.title = "城区便民服务站";
        office.address = "六安市金安区人民路1号";
        CloudSearchResult result = new CloudSearchResult();
        result.poiList = List.of(office);
        // Calls the result callback directly, without the network, with one office that has no
        // extras.
        activity.onGetSearchResult(result, 0);
        ListView list = activity.findViewById(R.id.partmentlist);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("城区便民服务站", ((TextView) row.findViewById(R.id.textcache)).getText().toString());
        // With no C_HOTLINE extra, the number field is empty, not a placeholder word.
        assertEquals("", ((TextView) row.findViewById(R.id.textnum)).getText().toString());
    }

    @Test
    public void theThreeChoicesReturnTheirFindWord() {
        // Views and words pair by index; the first choice returns an empty word.
        int[] views = {R.id.alltext, R.id.parttext, R.id.wintext};
        String[] words = {"", "办事处", "服务中心"};
        for (int i = 0; i < 3; i++) {
            // Each choice finishes its screen, so every pass builds a new one.
            LookForJG screen = Robolectric.buildActivity(LookForJG.class).setup().get();
            screen.findViewById(views[i]).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(words[i], shadowOf(screen).getResultIntent().getStringExtra("find"));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndHidesTheList() {
        search("办事处");
        ListView list = activity.findViewById(R.id.partmentlist);
        ServerRule.idleUntil(() -> list.getCount() == 3);
        // The second search follows a successful one, so the hidden list is a change of state and
        // not just the starting state.
        search("不存在的机构");
        ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有搜索到相应机构", ShadowToast.getTextOfLatestToast());
        // GONE, not INVISIBLE, so the hidden list takes no space.
        assertEquals(View.GONE, activity.findViewById(R.id.findlistline).getVisibility());
    }
}
