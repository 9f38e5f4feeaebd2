/*
 * Checks what WDApplication keeps between starts through its shared preferences, its server
 * recheck of a remembered member, its network type without Wi-Fi, and its list of open screens.
 */
package cn.meldatro.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WDPosition;
import cn.meldatro.model.WedInfo;
import cn.meldatro.wed.FeedbackActivity;
import cn.meldatro.wed.Host;
import cn.meldatro.wed.R;

@RunWith(RobolectricTestRunner.class)
public class WDApplicationTest {
    private static WDApplication app() {
        return (WDApplication) RuntimeEnvironment.getApplication();
    }

    /** The app as the next start finds it: a new instance over the same preferences. */
    private static WDApplication next(boolean start) {
        // Attaching the running app's base context by reflection gives the new instance the same
        // preferences. onCreate runs only when start is true, so stored values can be read without
        // a start-up.
        WDApplication a = new WDApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, a, "attachBaseContext",
                ClassParameter.from(Context.class, app().getBaseContext()));
        if (start) {
            a.onCreate();
        }
        return a;
    }

    @Test
    public void rememberedMemberRecheckedByServer() {
        MemberInfo m = Host.member("孙七", 2);
        app().setCurrentUser(m);
        assertEquals("pw", m.getPassword());
        // The password stays on the object, but no value in the member preference file equals it.
        assertFalse(app().getSharedPreferences("wd_member_account_sharepreference", 0).getAll().containsValue("pw"));
        WDApplication a = next(true);
        Host.waitFor(() -> a.isCheckedByServer);
        assertEquals(m.getID(), a.getMemberInfo().getID());
        assertEquals(2, a.getMemberInfo().getSex());
        // An ID 1000 higher is unknown to the server, so the next start shows the memberIDIsZero
        // toast and stays unchecked.
        m.setID(m.getID() + 1000);
        app().setCurrentUser(m);
        WDApplication b = next(true);
        Host.waitFor(() -> app().getString(R.string.memberIDIsZero).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isCheckedByServer);
    }

    @Test
    public void startsWithoutWifiHardware() {
        // With no Wi-Fi network info at all, start-up must not fail and must report NET_TYPE_3G.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(WDApplication.NET_TYPE_3G, next(true).NetConnectType);
    }

    @Test
    public void closedScreenIsLetGo() {
        ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // activityList is private, so it is read by reflection; the same list object is checked
        // before and after destroy.
        java.util.List<?> screens = ReflectionHelpers.getField(app(), "activityList");
        assertTrue(screens.contains(c.get()));
        c.destroy();
        assertFalse(screens.contains(c.get()));
    }

    @Test
    public void rememberedWeddingAndPosition() {
        WedInfo w = Host.wedding(Host.member("周八", 1));
        app().setCurrentWedInfo(w);
        WDPosition p = new WDPosition();
        p.setLat(31.25);
        p.setLon(121.5);
        app().setCurrentPosition(p);
        // The next instance is not started, so these values come only from what the setters
        // stored.
        WDApplication a = next(false);
        WedInfo r = a.getCurrentWedInfo();
        assertEquals(w.getWedCode(), r.getWedCode());
        assertEquals("李娜", r.getBrideName());
        assertEquals("2026-10-01", r.getDateString());
        assertEquals(31.25, a.getCurrentPosition().getLat(), 1e-4);
        assertEquals(121.5, a.getCurrentPosition().getLon(), 1e-4);
        // Clearing the wedding leaves stored state that reads back as a wedding with wed code "",
        // not as null.
        a.setCurrentWedInfo(null);
        assertEquals("", next(false).getCurrentWedInfo().getWedCode());
    }
}
