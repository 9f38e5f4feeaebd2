/*
 * Robolectric tests of creating, joining, listing, editing and binding weddings. Each test sets up
 * members and weddings through Host, drives a screen by typing text and clicking, and checks
 * toasts, the next started screen and the application's current member and wedding. served reads a
 * wedding back from the service by its code and parses it with WedInfo.Parse, so the assertions
 * check what was stored and not only what the screen shows. submit clears earlier toasts before
 * clicking, so it returns only a toast the click raised at once, or null; replies that come later
 * are awaited with toast or next.
 */
package cn.meldatro.wed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meldatro.common.AppType;
import cn.meldatro.common.WDApplication;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

@RunWith(RobolectricTestRunner.class)
public class WeddingTest {
    /**
     * setup creates, starts and resumes the activity and makes it visible, with no launch intent.
     */
    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String submit(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void toast(String s) {
        Host.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * peek waits without consuming the intent, and get then takes it off the queue, so a later
     * check sees only newer starts.
     */
    private static void next(Activity a, Class<?> c) {
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static WedInfo served(String code) {
        return WedInfo.Parse(Host.call("get_wed_info_by_wed_code", "wed_code=" + code));
    }

    @Test
    public void createWeddingThenSecondMemberJoinsByCode() {
        MemberInfo groom = Host.member("张伟", 2);
        WDApplication app = Host.signIn(groom, null);
        CreateWedActivity create = start(CreateWedActivity.class);
        type(create, R.id.BrideEdit, "李娜");
        type(create, R.id.GroomEdit, "张伟");
        type(create, R.id.WedTimeEdit, "2026-05-20");
        type(create, R.id.WedSacramentEdit, "教堂");
        submit(create, R.id.SubmitBtn);
        // An ID above zero shows that the created wedding came back from the service and became
        // current.
        Host.waitFor(() -> app.getCurrentWedInfo().getID() > 0);
        assertEquals("创建成功，并且已经加入婚礼！", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        String code = app.getCurrentWedInfo().getWedCode();
        assertEquals(groom.getID(), app.getCurrentWedInfo().getGroomMemberID());
        WedInfo made = served(code);
        // Bride, groom, date string and sacrament joined with & must match exactly what was typed.
        assertEquals("李娜&张伟&2026-05-20&教堂", made.getBrideName() + "&" + made.getGroomName() + "&"
                + made.getDateString() + "&" + made.getSacrament());

        Host.signIn(Host.member("王五", 1), null);
        // With no current wedding, a signed-in member gets a join form whose layout has no phone
        // field.
        app.setCurrentWedInfo(null);
        JoinWedActivity join = start(JoinWedActivity.class);
        assertNull(join.findViewById(R.id.UserTeleEdit));
        type(join, R.id.WedCodeEdit, code);
        submit(join, R.id.JoinWedBtn);
        next(join, MainActivity.class);
        assertEquals(code, app.getCurrentWedInfo().getWedCode());
        // The count of 2 is the creator plus the member who joined.
        assertEquals(2, served(code).getGuestCount());
    }

    @Test
    public void createRefusesEmptyNamesAndBadDates() {
        WDApplication app = Host.signIn(Host.member("赵六", 1), null);
        CreateWedActivity a = start(CreateWedActivity.class);
        assertEquals("新娘名称不能为空", submit(a, R.id.SubmitBtn));
        type(a, R.id.BrideEdit, "李娜");
        // A name made only of spaces counts as empty.
        type(a, R.id.GroomEdit, " ");
        assertEquals("新郎名称不能为空", submit(a, R.id.SubmitBtn));
        type(a, R.id.GroomEdit, "张伟");
        // Every bad date gives the same toast: empty, month 13, February 30, a month with no
        // leading zero, and a trailing time, so only a strict yyyy-MM-dd calendar date passes; d
        // names the failing case in the assertion message.
        for (String d : new String[] {"", "2026-13-01", "2026-02-30", "2026-5-20", "2026-05-20 10:00"}) {
            type(a, R.id.WedTimeEdit, d);
            assertEquals(d, "日期格式错误，正确格式：2015-10-01", submit(a, R.id.SubmitBtn));
        }
        // Nothing was created: the current wedding's ID is still 0.
        assertEquals(0, app.getCurrentWedInfo().getID());
    }

    @Test
    public void backWithoutWeddingOffersJoin() {
        Host.signIn(Host.member("孙七", 1), null);
        CreateWedActivity a = start(CreateWedActivity.class);
        // Back without a wedding keeps the form open and shows a dialog whose positive button
        // leads to the join screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        Button invited = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("被邀请", invited.getText().toString());
        invited.performClick();
        next(a, JoinWedActivity.class);
    }

    @Test
    public void newcomerRegistersAndJoinsAfterAWrongCode() {
        WedInfo w = Host.wedding(Host.member("周八", 2));
        WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
        JoinWedActivity a = start(JoinWedActivity.class);
        // A wrong code must give the invalid-code toast and leave the join button enabled for
        // another try.
        type(a, R.id.WedCodeEdit, "wrong");
        submit(a, R.id.JoinWedBtn);
        toast("婚礼邀请码无效，请重新录入。");
        assertTrue(a.findViewById(R.id.JoinWedBtn).isEnabled());
        // The newcomer enters a fresh phone number, a password and a name in the same form and
        // then binds; the default sex text is expected on the new member.
        String tele = Host.newTele();
        type(a, R.id.WedCodeEdit, w.getWedCode());
        type(a, R.id.UserTeleEdit, tele);
        type(a, R.id.UserPwdEdit, "pw");
        type(a, R.id.UserNameEdit, "吴九");
        submit(a, R.id.BindWedBtn);
        next(a, MainActivity.class);
        assertEquals(tele + "男", app.getMemberInfo().getTele() + app.getMemberInfo().getSexTxt());
        assertEquals(w.getWedCode(), app.getCurrentWedInfo().getWedCode());
        assertEquals(2, served(w.getWedCode()).getGuestCount());
    }

    @Test
    public void listsMyWeddingsAndSwitches() {
        MemberInfo m = Host.member("郑十", 2);
        WedInfo first = Host.wedding(m), second = Host.wedding(m);
        WDApplication app = Host.signIn(m, first);
        WedListActivity a = start(WedListActivity.class);
        ListView list = (ListView) a.findViewById(R.id.WedListView);
        // The adapter is awaited before it is read, since the list is filled from the service's
        // reply.
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second wedding: its code, the names followed by the date in brackets, and a
        // description that begins with a team count of 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(second.getWedCode(), text(row.findViewById(R.id.WedCodeTxt)));
        assertEquals("李娜&张伟 (2026-10-01)", text(row.findViewById(R.id.WedNameTxt)) + " " + text(row.findViewById(R.id.DateTxt)));
        assertTrue(text(row.findViewById(R.id.DescriptionTxt)).startsWith("1 人祝福团队"));
        // Picking the row makes that wedding current and opens the main screen.
        list.performItemClick(row, 1, 1);
        next(a, MainActivity.class);
        assertEquals(second.getWedCode(), app.getCurrentWedInfo().getWedCode());
    }

    @Test
    public void noWeddingsToListSendsToCreate() {
        Host.signIn(Host.member("冯一", 1), null);
        WedListActivity a = start(WedListActivity.class);
        next(a, CreateWedActivity.class);
        assertEquals("您还没有创建过婚礼，请在这里先创建婚礼活动！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coupleEditsWeddingInfoGuestOnlySees() {
        MemberInfo groom = Host.member("张伟", 2);
        WedInfo w = Host.wedding(groom);
        Host.signIn(groom, w);
        WedInfoActivity a = start(WedInfoActivity.class);
        assertEquals("李娜 2026-10-01 教堂", text(a.findViewById(R.id.BrideEdit)) + " "
                + text(a.findViewById(R.id.WedTimeEdit)) + " "
                + text(a.findViewById(R.id.WedSacramentEdit)));
        // A date with slashes is refused and the screen stays open; the new groom name has only
        // been typed, not saved.
        type(a, R.id.GroomEdit, "张强");
        type(a, R.id.WedTimeEdit, "2026/12/24");
        assertEquals("日期格式错误，正确格式：2015-10-01", submit(a, R.id.SaveBtn));
        assertFalse(a.isFinishing());
        type(a, R.id.WedTimeEdit, "2026-12-24");
        type(a, R.id.WedSacramentEdit, "草坪");
        submit(a, R.id.SaveBtn);
        toast("婚礼信息保存成功！");
        assertTrue(a.isFinishing());
        // Reading the wedding back confirms that the groom, date and sacrament changes were
        // stored.
        WedInfo saved = served(w.getWedCode());
        assertEquals("张强 2026-12-24 草坪", saved.getGroomName() + " " + saved.getDateString() + " " + saved.getSacrament());

        // Another member with the saved wedding sees the stored values read-only: the groom field
        // is disabled and the save button is gone.
        Host.signIn(Host.member("钱二", 1), saved);
        WedInfoActivity seen = start(WedInfoActivity.class);
        assertEquals("张强", text(seen.findViewById(R.id.GroomEdit)));
        assertFalse(seen.findViewById(R.id.GroomEdit).isEnabled());
        assertEquals(View.GONE, seen.findViewById(R.id.SaveBtn).getVisibility());
    }

    @Test
    public void bindsWeddingAsBrideByRegistering() {
        WedInfo w = Host.wedding(Host.member("张伟", 2));
        WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
        CustomGuideActivity a = start(CustomGuideActivity.class);
        String tele = Host.newTele();
        // The serial number names the wedding to bind, and BrideRadio chooses the role.
        type(a, R.id.SerialEdit, w.getSerialNumber());
        a.findViewById(R.id.BrideRadio).performClick();
        type(a, R.id.UserTeleEdit, tele);
        type(a, R.id.UserPwdEdit, "pw");
        type(a, R.id.UserNameEdit, "李娜");
        submit(a, R.id.BindWedBtn);
        next(a, MakeInvitationActivity.class);
        // opened once, on the bind's answer, by the guide screen that stays to show a failure
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(tele + "女", app.getMemberInfo().getTele() + app.getMemberInfo().getSexTxt());
        // The newly registered member must be the wedding's bride on the service.
        assertEquals(app.getMemberInfo().getID(), served(w.getWedCode()).getBrideMemberID());
    }

    @Test
    public void bindByLoginChecksSerialPasswordAndRole() {
        WedInfo w = Host.wedding(Host.member("李娜", 1));
        MemberInfo groom = Host.member("张伟", 2);
        CustomGuideActivity a = start(CustomGuideActivity.class);
        // The checks run in order: empty serial, unknown serial, wrong password, then role; the
        // groom member asking to bind as bride is refused, and asking as groom binds.
        assertEquals("序列号不能为空！", submit(a, R.id.BindWedBtn));
        type(a, R.id.SerialEdit, "nope");
        type(a, R.id.UserTeleEdit, groom.getTele());
        type(a, R.id.UserPwdEdit, "bad");
        submit(a, R.id.BindWedBtn);
        toast("序列号无效，返回值为=0");
        type(a, R.id.SerialEdit, w.getSerialNumber());
        submit(a, R.id.BindWedBtn);
        toast("账号和密码不正确，请确认后再试！");
        type(a, R.id.UserPwdEdit, "pw");
        a.findViewById(R.id.BrideRadio).performClick();
        submit(a, R.id.BindWedBtn);
        toast("新娘身份验证失败");
        a.findViewById(R.id.GroomRadio).performClick();
        submit(a, R.id.BindWedBtn);
        next(a, MakeInvitationActivity.class);
        assertEquals(groom.getID(), served(w.getWedCode()).getGroomMemberID());
    }

    @Test
    public void giftGuideShowsTheWeddingsGiverInfo() throws Exception {
        MemberInfo m = Host.member("张伟", 2);
        WedInfo w = Host.wedding(m);
        WDApplication app = Host.signIn(m, w);
        // as a gift app, MainActivity opens the guide page on start
        Field type = WDApplication.class.getField("mAppType");
        type.setAccessible(true);
        type.set(app, AppType.GIFT);
        MainActivity main = start(MainActivity.class);
        // LoadingActivity is built from the intent MainActivity started, so it receives whatever
        // extras the main screen passed.
        LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.waitFor(() -> text(a.findViewById(R.id.GiftTitleTxt)).equals("张伟&李娜的婚礼"));
        // The date, the ceremony and the invite code all come from the wedding that was signed in.
        assertEquals("日期：2026-10-01，仪式：教堂", text(a.findViewById(R.id.GiftContentTxt)));
        assertEquals("邀请码：" + w.getWedCode(), text(a.findViewById(R.id.GiftBottomTxt)));
    }
}
