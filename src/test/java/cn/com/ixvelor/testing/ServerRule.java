package cn.com.ixvelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/** Starts the stand-in server before each test, seeded afresh from stubs/server, and stops it after. */
public class ServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // The path is relative, so it resolves against the working directory the tests run in.
        // Each test gets a new server.
        server = StubServer.start(new File("stubs/server"));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (worker threads post to it), failing after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock because worker threads run in real time. The 20 ms
        // sleep gives them time between idles.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper idles before the check, so results that workers have posted are applied
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
