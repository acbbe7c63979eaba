/*
 * Prepares device state for screen tests. login fetches a user's JSON from the server, parses it
 * into Reportuser, makes it the application's login user and saves its fields to login_user_info.
 * sdcard fakes external storage with free space and then builds SdcardInfo on it.
 */
package cn.com.ixvelor.testing;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.google.gson.Gson;

import java.io.File;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.tools.SdcardInfo;
import stubserver.Json;
import stubserver.StubServer;

/** The device state the screens expect: a logged-in user as HuanyingActivity leaves it, an SD card. */
public final class Device {
    private Device() {
    }

    public static Reportuser login(StubServer server, String callTel) {
        Reportuser user = new Gson().fromJson(Json.of(server.user(callTel).json()), Reportuser.class);
        ((SspApplication) RuntimeEnvironment.getApplication()).setLoginUser(user);
        // commit rather than apply, so the saved fields are readable as soon as login returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_user_info", Context.MODE_PRIVATE).edit()
                .putString("username", user.getUsername()).putString("password", user.getPassword())
                .putString("realname", user.getName()).putString("calltel", user.getCallTel())
                .putString("address", user.getAddress()).commit();
        return user;
    }

    /** A mounted card with free space, which SdcardInfo then chooses. */
    public static void sdcard() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "DCIM").mkdirs();
        // Registers the root with 1,000,000 blocks, 500,000 of them free and available, so it
        // reports free space.
        ShadowStatFs.registerStats(root, 1000000, 500000, 500000);
        // Built only after the stats are registered, so it sees the card.
        new SdcardInfo();
    }
}
