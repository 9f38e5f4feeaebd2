/*
 * Robolectric tests of the settings side of the app: the settings tab's buttons, the feedback form
 * and the about screen. Each test signs a member in through Host, builds an activity with setup(),
 * clicks views and then checks the started intent, the latest toast or the text on screen. The
 * state helper reads private fields of the object returned by Host.service() by reflection, so the
 * names feedbacks and pages must stay in step with that class. The about test takes page 2 out of
 * pages and puts it back in a finally block, so later tests find it again.
 */
package cn.meldatro.wed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.meldatro.model.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Looks the field up with getDeclaredField, which finds only fields declared on that exact
     * class and not inherited ones, and throws NoSuchFieldException for any other name.
     */
    private static Object state(String name) throws Exception {
        Field f = Host.service().getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Host.service());
    }

    @Test
    public void settingButtonsOpenTheirScreens() {
        MemberInfo m = Host.member("赵六", 2);
        Host.signIn(m, Host.wedding(m));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.SettingImgBtn).performClick();
        // Runs the tasks the click posted to the main looper, so the settings buttons are in place
        // before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // ids and screens are parallel arrays: the button at index i must start the activity at
        // index i, so an entry added to or removed from one must be matched in the other.
        int[] ids = {R.id.InvitateFriendsBtn, R.id.MakeBlessBtn, R.id.WedBtn, R.id.CreateWedBtn, R.id.ToggleWedBtn,
                R.id.CustomSettingBtn, R.id.AboutBtn, R.id.FeedbackBtn};
        Class<?>[] screens = {InvitationGuestsActicity.class, MakeInvitationActivity.class, WedInfoActivity.class,
                CreateWedActivity.class, WedListActivity.class, CustomGuideActivity.class, AboutActivity.class,
                FeedbackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the recorded intent off the queue, so each pass sees
            // only the activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackIsSentAndEmptyRefused() throws Exception {
        MemberInfo m = Host.member("钱七", 1);
        Host.signIn(m, null);
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty message must be refused with a toast before anything is sent.
        f.findViewById(R.id.SubmitBtn).performClick();
        assertEquals("请输入您的宝贵建议!", ShadowToast.getTextOfLatestToast());
        // The member's phone number makes the content unique to this run, so the search below
        // cannot match an older record.
        String text = "相册加载慢 " + m.getTele();
        ((EditText) f.findViewById(R.id.MessageContentTxt)).setText(text);
        f.findViewById(R.id.SubmitBtn).performClick();
        // The screen finishing marks the end of the send; only after that is the thanks toast
        // checked.
        Host.waitFor(f::isFinishing);
        assertEquals("感谢您的支持！我们一定会认真对待您的建议！", ShadowToast.getTextOfLatestToast());
        boolean kept = false;
        // kept becomes true if any stored row has exactly this content and a MemberID equal to
        // String.valueOf of the numeric ID, so the ID is stored as text.
        for (Map<String, Object> r : (List<Map<String, Object>>) state("feedbacks")) {
            kept |= text.equals(r.get("Content")) && String.valueOf(m.getID()).equals(r.get("MemberID"));
        }
        assertTrue(kept);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aboutShowsServicePageElseBuiltInText() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView t = (TextView) a.findViewById(R.id.AboutTxt);
        // The first about screen must show the text served as page 2, which begins with the
        // invite-code sentence.
        Host.waitFor(() -> t.getText().toString().startsWith("宾客用邀请码加入婚礼"));
        a.findViewById(R.id.CloseBtn).performClick();
        assertTrue(a.isFinishing());
        Map<Integer, Object> pages = (Map<Integer, Object>) state("pages");
        // With page 2 removed the service has no about page, which forces the built-in text;
        // remove returns the old value so that finally can restore it.
        Object page = pages.remove(2);
        try {
            // Live threads are recorded before the activity starts, so only the threads it spawns
            // are joined below.
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            a = Robolectric.buildActivity(AboutActivity.class).setup().get();
            for (Thread th : Thread.getAllStackTraces().keySet()) {
                // Joins only new threads that carry the default Thread-N name, for at most 10
                // seconds each, so the page request has ended before the looper is drained.
                if (!before.contains(th) && th.getName().startsWith("Thread-")) {
                    th.join(10000);
                }
            }
            // Runs what the finished thread posted to the main thread, which is where the text
            // view receives its fallback text.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("欢迎加入群：123456789（示例群）讨论和反馈问题；",
                    ((TextView) a.findViewById(R.id.AboutTxt)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the page is back in place for whatever runs
            // next.
            pages.put(2, page);
        }
    }
}
