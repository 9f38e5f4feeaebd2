/*
 * Robolectric tests of what MainActivity does when it starts and when the screens it opened for a
 * result come back: login on first run, choosing the current wedding, sending the member to the
 * wedding list or the create form, and exiting. next waits for an intent started for a result,
 * checks its target class and request code, and returns it so the test can feed a result back
 * through receiveResult. becomesCurrent waits until the application's current wedding has the
 * expected code. exits installs a SecurityManager that turns System.exit into a SecurityException,
 * so a test can tell whether a step tried to end the process.
 */
package cn.meldatro.wed;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meldatro.common.WDApplication;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowActivity.IntentForResult next(Activity a, Class<?> screen, int request) {
        // peek leaves the intent queued and the get that follows removes it, so a later call to
        // next sees the start after it.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        assertEquals(request, r.requestCode);
        return r;
    }

    private static void becomesCurrent(WDApplication app, WedInfo w) {
        Host.waitFor(() -> app.getCurrentWedInfo().getWedCode().equals(w.getWedCode()));
    }

    @Test
    public void firstRunGoesToLogin() {
        MainActivity main = main();
        Intent login = next(main, LoginActivity.class, MainActivity.WD_LOGINED).intent;
        // The default is false, so the assertion fails both when the extra is missing and when it
        // is false.
        assertTrue(login.getBooleanExtra("IS_FIRST_RUN", false));
    }

    @Test
    public void oneWeddingBecomesCurrent() {
        MemberInfo m = Host.member("王五", 2);
        WedInfo w = Host.wedding(m);
        WDApplication app = Host.signIn(m, null);
        MainActivity main = main();
        becomesCurrent(app, w);
        // the album tab shows it at once, and no album of an empty wedding was asked for
        Host.waitFor(() -> ("邀请码：" + w.getWedCode()).equals(((TextView) main.findViewById(R.id.WedCode)).getText().toString()));
        assertEquals("婚礼：李娜&张伟", ((TextView) main.findViewById(R.id.WedInfoTxt)).getText().toString());
        // After waiting for an alert, exactly one dialog may have been shown: the empty-album
        // message and no other.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("张伟&李娜的相册还没有照片，快来上传第一张吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void severalWeddingsListedNoneCreatedThenUpload() {
        MemberInfo m = Host.member("王五", 2);
        Host.wedding(m);
        Host.wedding(m);
        Host.signIn(m, null);
        // With two weddings the member is sent to the wedding list; -1 is the request code that
        // Activity.startActivity passes on, meaning the list is opened without expecting a result.
        next(main(), WedListActivity.class, -1);
        // A second member with no weddings is signed in next, and a new main screen must open the
        // create form for a result.
        Host.signIn(Host.member("李四", 1), null);
        MainActivity main = main();
        Intent create = next(main, CreateWedActivity.class, MainActivity.WD_CREATE_WED).intent;
        // a form closed without a wedding opens no upload
        shadowOf(main).receiveResult(create, RESULT_CANCELED, null);
        // null means nothing was started after the create intent was taken off the queue.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Only RESULT_OK from the create form brings the success toast and the upload screen.
        shadowOf(main).receiveResult(create, RESULT_OK, null);
        assertEquals("添加婚礼成功，现在可以开始上传照片了！", ShadowToast.getTextOfLatestToast());
        Intent upload = next(main, UploadPhotoActivity.class, MainActivity.WD_UPLOAD_PHOTOS).intent;
        // back without uploading, upload can be opened again
        shadowOf(main).receiveResult(upload, RESULT_CANCELED, null);
        assertTrue(main.findViewById(R.id.UploadImgBtn).isEnabled());
    }

    @Test
    public void loginResultsRecheck() {
        MemberInfo m = Host.member("王五", 2), n = Host.member("李四", 1);
        WedInfo w = Host.wedding(m), v = Host.wedding(n);
        // A blank MemberInfo counts as nobody signed in, so the main screen must ask for login.
        WDApplication app = Host.signIn(new MemberInfo(), null);
        MainActivity main = main();
        Intent login = next(main, LoginActivity.class, MainActivity.WD_LOGINED).intent;
        // The user changes before each result arrives, so the recheck must read the application's
        // current user at that moment: the cancel leads to wedding w, and the later OK with
        // SNS_FLAG 3 leads to wedding v.
        app.setCurrentUser(m);
        shadowOf(main).receiveResult(login, RESULT_CANCELED, null);
        becomesCurrent(app, w);
        app.setCurrentUser(n);
        shadowOf(main).receiveResult(login, RESULT_OK, new Intent().putExtra("SNS_FLAG", 3));
        becomesCurrent(app, v);
    }

    @Test
    public void backTwiceOrNoMemberExitsRememberingWedding() {
        MemberInfo m = Host.member("王五", 2);
        WedInfo w = Host.wedding(m);
        WDApplication app = Host.signIn(m, w);
        MainActivity main = main();
        // The first back press must not exit and shows the alert_exit toast; the second press
        // exits and finishes the screen.
        assertFalse(exits(() -> back(main)));
        assertEquals(app.getString(R.string.alert_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(exits(() -> back(main)));
        assertTrue(main.isFinishing());
        // After the exit, the current wedding's code is kept under WD_WED_CODE in the
        // application's preferences file; mode 0 is MODE_PRIVATE.
        assertEquals(w.getWedCode(), app.getSharedPreferences(WDApplication.WD_APPLICATION_FILE, 0).getString("WD_WED_CODE", ""));
        // The guide screen follows the same two-press rule.
        CustomGuideActivity guide = Robolectric.buildActivity(CustomGuideActivity.class).setup().get();
        assertFalse(exits(() -> back(guide)));
        assertTrue(exits(() -> back(guide)));
        // With the account cleared, cancelling the login that the new main screen opens must exit
        // the app rather than leave a screen with no member.
        app.clearAccount();
        MainActivity again = main();
        Intent login = next(again, LoginActivity.class, MainActivity.WD_LOGINED).intent;
        assertTrue(exits(() -> shadowOf(again).receiveResult(login, RESULT_CANCELED, null)));
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @SuppressWarnings("removal")
    private static boolean exits(Runnable r) {
        // checkPermission allows everything; without it, installing this manager would make later
        // permission checks fail, including setSecurityManager(null) in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            r.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException) {
                    return true;
                }
            }
            throw e;
        } finally {
            // Always removed, so later tests exit normally whether this step passed or failed.
            System.setSecurityManager(null);
        }
    }
}
