/*
 * A test application that prepares the environment and then hands over to the real start-up.
 */
package cn.meldatro.common;

import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.shadows.ShadowEnvironment;

import cn.meldatro.wed.Host;

/**
 * The host's part, as a phone has it: external storage mounted and every request of the app sent
 * to the wedding service replacement, before WDApplication starts. Robolectric uses it for every
 * test.
 */
public class TestWDApplication extends WDApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.service();
        // The loader is a process-wide singleton that outlives each test's application, so it is
        // torn down before the real start-up runs.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }
}
