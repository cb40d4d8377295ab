package com.belroto.partnerkukuli;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belroto.server.ServerReplacement;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers: the server replacement with its state fresh, and waiting for answers. */
public final class ServerSupport {

    private ServerSupport() {
    }

    /** The server replacement of this JVM (the app is pointed at it), with its data reloaded. */
    public static ServerReplacement server() {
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
