package cn.com.ixvelor.appcontext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.webservices.webservice;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsWithItsMapManager() {
        assertTrue(context instanceof SspApplication);
        assertNotNull(SspApplication.getInstance());
        assertNotNull(SspApplication.mBMapManager);
    }

    @Test
    public void failedCallsReturnFalseAndSayWhy() {
        webservice ws = new webservice(context);
        assertFalse(ws.callFromweb("noSuchMethod", new String[] {}, new String[] {}));
        assertTrue(ws.toString().contains("404"));
        rule.server.stop();
        assertFalse(ws.callFromweb("loginUser", new String[] {}, new String[] {}));
        assertFalse(ws.toString().isEmpty());
    }
}
