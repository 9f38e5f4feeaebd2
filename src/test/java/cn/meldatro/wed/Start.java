/*
 * A runnable walkthrough rather than a check: it asserts nothing and only prints. start launches
 * the main screen, pauses for about a second, prints that screen, and then builds and prints the
 * activity the main screen asked to start, if there is one. show hands the decor view to print,
 * which walks ViewGroup children depth first and skips hidden subtrees.
 */
package cn.meldatro.wed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: the wedding service replacement runs, the manifest's launcher
 * activity starts on a host set up like a phone, and the screen it shows and the screen it opened
 * next are printed with their visible texts. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition turns true only after a second has passed, so this wait lasts at least
        // that long and gives the launch's background work time before printing.
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        show(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            // The intent names its target class as a string; asSubclass throws ClassCastException
            // if that class is not an Activity, and the intent is passed on so the screen receives
            // its extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, next).setup().get());
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; String.valueOf turns a missing hint into "null",
            // which the next check filters out, so a view with neither text nor hint prints
            // nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null")) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
