/*
 * Drives the account login, registration and SNS sign-in of LoginActivity against the Host
 * service. Login and registration run as requests, so results are awaited through Host.waitFor,
 * either on a toast or on the activity finishing. signedIn then checks for RESULT_OK and for the
 * SNS_FLAG extra naming the channel, and reads the member that the application now holds. sns
 * follows the route of a fresh start: MainActivity asks for login, the login result is fed back to
 * it, and sign-in counts as done once the application holds a positive member ID.
 */
package cn.meldatro.wed;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.meldatro.common.SnsChannel;
import cn.meldatro.common.WDApplication;
import cn.meldatro.model.MemberInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;

    private void open(Intent i) {
        login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    private void type(int id, String s) {
        ((EditText) login.findViewById(id)).setText(s);
    }

    private String toastAfter(int id) {
        // The reset keeps a toast from an earlier step from passing as this click's answer, and
        // the idle runs any toast posted to the main thread.
        ShadowToast.reset();
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitToast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private MemberInfo signedIn(int flag) {
        Host.waitFor(login::isFinishing);
        assertEquals(RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(flag, shadowOf(login).getResultIntent().getIntExtra("SNS_FLAG", -1));
        return ((WDApplication) login.getApplication()).getMemberInfo();
    }

    private int zones() {
        // Packs both visibilities into one number. For example, login GONE (8) with register
        // VISIBLE (0) gives 800, so a single assertion checks both zones.
        return login.findViewById(R.id.LoginZoneLinear).getVisibility() * 100
                + login.findViewById(R.id.RegisterZone).getVisibility();
    }

    @Test
    public void logsInWithAccount() {
        MemberInfo m = Host.member("赵六", 2);
        open(null);
        // The register zone shows at start, so the login zone has to be opened first.
        login.findViewById(R.id.ToggleLoginZone).performClick();
        type(R.id.UserNameEdit, m.getTele());
        type(R.id.UserPwdEdit, "bad");
        login.findViewById(R.id.LoginBtn).performClick();
        waitToast("账号和密码不正确，请确认后再试！");
        assertFalse(login.isFinishing());
        type(R.id.UserPwdEdit, "pw");
        login.findViewById(R.id.LoginBtn).performClick();
        // Account login reports the Other channel flag and signs in the member created above.
        assertEquals(m.getID(), signedIn(SnsChannel.Other.Value()).getID());
    }

    @Test
    public void registersAndTogglesZones() {
        open(null);
        // The register zone is visible and the login zone hidden before any toggle.
        assertEquals(View.GONE * 100 + View.VISIBLE, zones());
        login.findViewById(R.id.ToggleLoginZone).performClick();
        assertEquals(View.VISIBLE * 100 + View.GONE, zones());
        login.findViewById(R.id.ToggleRegisterZone).performClick();
        assertEquals(View.GONE * 100 + View.VISIBLE, zones());
        String tele = Host.newTele();
        type(R.id.UserTeleEdit, tele);
        type(R.id.PasswordEdit, "pw");
        type(R.id.UserNameForRegEdit, "钱七");
        // The female choice is what makes getSexTxt return the female label checked below.
        login.findViewById(R.id.Female).performClick();
        login.findViewById(R.id.SubmitBtn).performClick();
        MemberInfo m = signedIn(SnsChannel.Register.Value());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(tele + "钱七女", m.getTele() + m.getUserName() + m.getSexTxt());
    }

    @Test
    public void registerRefusesMissingOrTakenPhone() {
        open(null);
        // A phone of only a space counts as missing, just as the empty password does next.
        type(R.id.UserTeleEdit, " ");
        type(R.id.PasswordEdit, "pw");
        assertEquals("请填写手机号和密码！", toastAfter(R.id.SubmitBtn));
        // The phone was already registered through Host, so the service refuses it and the screen
        // stays open.
        type(R.id.UserTeleEdit, Host.member("孙八", 1).getTele());
        type(R.id.PasswordEdit, "");
        assertEquals("请填写手机号和密码！", toastAfter(R.id.SubmitBtn));
        type(R.id.PasswordEdit, "pw");
        login.findViewById(R.id.SubmitBtn).performClick();
        waitToast("该手机号已经注册，请直接登录");
        assertFalse(login.isFinishing());
    }

    private MemberInfo sns(int button, int flag) {
        // Setting up MainActivity starts the login screen; that intent is reused so the result fed
        // back matches the request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent asked = shadowOf(main).getNextStartedActivity();
        open(asked);
        login.findViewById(button).performClick();
        signedIn(flag);
        // Handing the login result to MainActivity lets it finish the SNS sign-in in the
        // background, hence the wait for a positive member ID.
        shadowOf(main).receiveResult(asked, RESULT_OK, shadowOf(login).getResultIntent());
        WDApplication app = (WDApplication) main.getApplication();
        Host.waitFor(() -> app.getMemberInfo().getID() > 0);
        return app.getMemberInfo();
    }

    @Test
    public void signsInWithQQ() {
        MemberInfo m = sns(R.id.QQ, SnsChannel.QQ.Value());
        assertEquals("QQ用户男" + SnsChannel.QQ.Value(), m.getUserName() + m.getSexTxt() + m.getRegisterType());
    }

    @Test
    public void signsInWithWeibo() {
        MemberInfo m = sns(R.id.Weibo, SnsChannel.WeiBo.Value());
        assertEquals("微博用户男" + SnsChannel.WeiBo.Value(), m.getUserName() + m.getSexTxt() + m.getRegisterType());
    }
}
