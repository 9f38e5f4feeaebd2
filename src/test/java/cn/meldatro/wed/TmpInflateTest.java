package cn.meldatro.wed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class TmpInflateTest {
    @Test
    public void inflateAll() throws Exception {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater li = LayoutInflater.from(c);
        for (Field f : R.layout.class.getFields()) {
            int id = c.getResources().getIdentifier(f.getName(), "layout", "cn.meldatro.wed");
            if (id == 0) continue;
            if (f.getName().equals("grid_item")) li.inflate(id, new RelativeLayout(c), true);
            else li.inflate(id, new FrameLayout(c), false);
            System.out.println("OK " + f.getName());
        }
        System.out.println("tri " + c.getResources().getDrawable(R.drawable.triangle).getIntrinsicWidth());
        System.out.println("sel " + c.getResources().getDrawable(R.drawable.red_bg_selector));
        System.out.println("wait " + android.graphics.BitmapFactory.decodeResource(c.getResources(), R.drawable.waiting));
        System.out.println(c.getString(R.string.alert_no_photo, "A&B"));
    }
}
