package cn.meldatro.wed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import wedservice.WeddingService;

/** Runs the wedding service replacement for the tests and waits for the app's requests. */
public final class Host {
    private static WeddingService service;

    /** Starts the replacement once and sends the app's requests to it through the JVM's proxy. */
    public static synchronized WeddingService service() {
        if (service == null) {
            try {
                service = new WeddingService();
                int port = service.start();
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(port));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return service;
    }

    /** Idles the main looper until the condition holds, as the app's threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
