package com.belroto.partnerkukuli;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belroto.server.ServerReplacement;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

/** Test helpers: the server replacement with its state fresh, and waiting for answers. */
public final class ServerSupport {

    /** The clients of the earlier tests' apps, whose screens may still wait for answers. */
    private static final List<OkHttpClient> clients = new ArrayList<>();

    private ServerSupport() {
    }

    /**
     * The server replacement of this JVM (the app is pointed at it), with its data reloaded once the
     * earlier tests' calls are answered and handled, so that none of them reaches this test.
     */
    public static ServerReplacement server() {
        waitFor(() -> clients.stream().allMatch(c -> c.dispatcher().runningCallsCount() + c.dispatcher().queuedCallsCount() == 0)
                && shadowOf(Looper.getMainLooper()).isIdle());
        clients.add(((PartnerApplication) RuntimeEnvironment.getApplication()).getClient());
        ServerReplacement server = ServerReplacement.get();
        server.reset();
        return server;
    }

    /** Runs the main looper with its clock moving on, in small steps, until the condition holds. */
    public static void playUntil(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }
}
