package cn.meldatro.wed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
    private static WeddingService service;
    private static long lastTele = 13800000000L;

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

    /** A phone number no member has yet. */
    public static synchronized String newTele() {
        return String.valueOf(++lastTele);
    }

    /** Calls an action of the service as the app does and returns its Extra. */
    public static String call(String action, String query) {
        try {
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
            return MemberUC.parseMemberInfo(call("member_register", "user_name=" + URLEncoder.encode(name, "UTF-8")
                    + "&tele=" + tele + "&password=pw&sex=" + sex + "&open_id=&access_token=&sns_flag=0&head_icon="));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A wedding the member creates with the service, on 2026-10-01. */
    public static WedInfo wedding(MemberInfo creator) {
        try {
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
        if (wedding != null) {
            app.setCurrentWedInfo(wedding);
        }
        return app;
    }
}
