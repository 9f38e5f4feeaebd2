package cn.meldatro.wed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunGoesToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void oneWeddingBecomesCurrent() {
        cn.meldatro.model.MemberInfo m = Host.member("王五", 2);
        cn.meldatro.model.WedInfo w = Host.wedding(m);
        cn.meldatro.common.WDApplication app = Host.signIn(m, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> app.getCurrentWedInfo().getWedCode().equals(w.getWedCode()));
    }
}
