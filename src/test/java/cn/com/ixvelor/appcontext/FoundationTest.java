package cn.com.ixvelor.appcontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import cn.com.ixvelor.huanying.GetSoftVersion;
import cn.com.ixvelor.huanying.VersionHandler;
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
    public void loginAnswersTheStoredUserOrAWord() {
        webservice ws = new webservice(context);
        assertTrue(ws.callFromweb("loginUser", new String[] {"calltel", "password"},
                new String[] {"13800000001", "123456"}));
        Reportuser user = new Gson().fromJson(ws.getXmlString(), Reportuser.class);
        assertEquals("zhangsan", user.getUsername());
        assertEquals("0", user.getValidity());
        assertTrue(ws.callFromweb("loginUser", new String[] {"calltel", "password"},
                new String[] {"13800000001", "bad"}));
        assertEquals("passworderror", ws.getXmlString());
        assertTrue(ws.callFromweb("getUserState", new String[] {"telphone"}, new String[] {"13800000002"}));
        assertTrue(ws.getXmlString().startsWith("CLOSE_USER:"));
    }

    @Test
    public void versionCheckComparesWithTheServersVersion() throws Exception {
        String version = new GetSoftVersion(context).getVersion();
        assertEquals("1.0", version);
        assertFalse(newer(version));
        rule.server.softVersion = "1.2";
        assertTrue(newer(version));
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

    private boolean newer(String version) throws Exception {
        webservice ws = new webservice(context);
        assertTrue(ws.callFromweb("checkVersion", new String[] {"version"}, new String[] {version}));
        VersionHandler handler = new VersionHandler();
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(ws.getXmlString().getBytes("UTF-8")), handler);
        return handler.getResult();
    }
}
