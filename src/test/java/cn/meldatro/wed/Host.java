/*
 * Supports the tests in three ways. It runs one in-process service per JVM, idles the main looper
 * until an asynchronous condition holds, and registers members and weddings and makes them current
 * in the application. member and wedding go through call, which sends a real request via
 * HttpAgent. call does not start the service itself: its requests reach the service only once
 * service has set the proxy properties. State that must outlive a Robolectric sandbox, namely the
 * running service and the last phone number handed out, lives in System properties rather than in
 * static fields.
 */
package cn.meldatro.wed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import cn.meldatro.biz.MemberUC;
import cn.meldatro.common.HttpAgent;
import cn.meldatro.common.WDApplication;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

import wedservice.WeddingService;

/** Runs the wedding service replacement for the tests and waits for the app's requests. */
public final class Host {
    /**
     * Starts the replacement once a run and sends the app's requests to it through the JVM's
     * proxy. Robolectric loads this class again in each of its sandboxes, so the one running
     * service is kept in the JVM's properties and returned as it is.
     */
    public static synchronized Object service() {
        // The class name, a String, is the key because each sandbox's class loader has its own
        // Class object, while System properties are shared by the whole JVM.
        Object running = System.getProperties().get(WeddingService.class.getName());
        if (running == null) {
            try {
                WeddingService service = new WeddingService();
                // start returns the local port, which the proxy properties are then pointed at.
                int port = service.start();
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(port));
                // As on a phone, URL.getContent() of an image gives its stream, not an AWT image.
                URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws IOException {
                        return connection.getInputStream();
                    }
                });
                // Stored only after every step has succeeded, so a start that threw leaves nothing
                // behind and the next call tries again.
                System.getProperties().put(WeddingService.class.getName(), service);
                running = service;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    /** Idles the main looper until the condition holds, as the app's threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second budget. The condition is checked right after each idle, so a condition that
        // is already true returns after one idle without sleeping.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs work posted to the main thread, such as results the app's worker threads
            // hand back, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws an AssertionError, which is what ends the loop on timeout.
                fail("timed out");
            }
            try {
                // The short sleep gives worker threads time to finish and post before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A phone number no member has yet, in any sandbox of the run. */
    public static synchronized String newTele() {
        // Adds one to the last number handed out. The first call in a run yields 13800000001 and
        // stores it, so the next call yields 13800000002. synchronized together with the JVM-wide
        // property keeps the numbers unique across sandboxes.
        String tele = String.valueOf(Long.parseLong(System.getProperty("wedservice.tele", "13800000000")) + 1);
        System.setProperty("wedservice.tele", tele);
        return tele;
    }

    /** Calls an action of the service as the app does and returns its Extra. */
    public static String call(String action, String query) {
        try {
            // query must already be URL-encoded. The reply must be a JSON object carrying a string
            // Extra; otherwise the parse or getString throws, and that is rethrown unchecked.
            String body = HttpAgent.getUrlData("http://www.wedding-service.example/s/m.aspx?action=" + action + "&" + query);
            return new JSONObject(body).getString("Extra");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A member registered with the service under a new phone number, password "pw". */
    public static MemberInfo member(String name, int sex) {
        try {
            String tele = newTele();
            // The name is UTF-8 encoded because it may be non-ASCII; the SNS fields are left empty
            // with sns_flag 0.
            return MemberUC.parseMemberInfo(call("member_register", "user_name=" + URLEncoder.encode(name, "UTF-8")
                    + "&tele=" + tele + "&password=pw&sex=" + sex + "&open_id=&access_token=&sns_flag=0&head_icon="));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A wedding the member creates with the service, on 2026-10-01. */
    public static WedInfo wedding(MemberInfo creator) {
        try {
            // The couple's names are fixed, so the tests can check the title built from them,
            // while sex, ID and phone come from the creator and tie the wedding to that member.
            return WedInfo.Parse(call("add_wedding", "groom=" + URLEncoder.encode("张伟", "UTF-8") + "&groom_phone=&bride="
                    + URLEncoder.encode("李娜", "UTF-8") + "&bride_phone=&sex=" + creator.getSex() + "&member_id="
                    + creator.getID() + "&tele=" + creator.getTele() + "&description=&address=&sacrament="
                    + URLEncoder.encode("教堂", "UTF-8") + "&time=2026-10-01"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes the member and the wedding (if any) the app's current ones, past the first run. */
    public static WDApplication signIn(MemberInfo member, WedInfo wedding) {
        WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
        app.isFirstRun = false;
        app.setCurrentUser(member);
        // A null wedding leaves whatever wedding was already current in place.
        if (wedding != null) {
            app.setCurrentWedInfo(wedding);
        }
        return app;
    }
}
