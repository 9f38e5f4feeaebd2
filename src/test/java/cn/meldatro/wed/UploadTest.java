/*
 * Robolectric tests of the photo upload path: picking photos, taking camera photos, uploading on
 * Wi-Fi, saving an upload as a task file when off Wi-Fi and sending it once Wi-Fi returns, the
 * task file helpers, the photo selector's nine-photo limit and the position field. Test doubles
 * replace parts of the phone: MobileApp starts the application on a mobile network, Geo answers
 * every reverse geocode with ADDR, and Media is a media provider that lists the files in DCIM/T5
 * and answers call with a file URI. Helpers write real JPEG files to external storage, feed picked
 * paths back as the selector's result, and count stored photos by title in the service's photo
 * list.
 */
package cn.meldatro.wed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.meldatro.biz.TaskUC;
import cn.meldatro.common.FileUtility;
import cn.meldatro.common.TestWDApplication;
import cn.meldatro.common.WDApplication;
import cn.meldatro.common.WDService;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * The only address Geo returns; the position test expects it both in the application's
     * position and on the upload screen.
     */
    static final String ADDR = "北京市东城区正义路";

    /**
     * The network is set before super.onCreate, so code that runs during application creation
     * already sees a mobile network and no Wi-Fi.
     */
    public static class MobileApp extends TestWDApplication {
        @Override
        public void onCreate() {
            net(this, ConnectivityManager.TYPE_MOBILE);
            super.onCreate();
        }
    }

    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int n) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, ADDR);
            return Arrays.asList(a);
        }
    }

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort order and returns one DATA row per file in
         * DCIM/T5; dir creates the folder, so listFiles does not return null, though its order is
         * not fixed.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File f : dir("DCIM/T5").listFiles()) c.addRow(new Object[]{f.getPath()});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Returns the argument as a file URI under EXTRA_STREAM and ignores the method name and
         * the extras.
         */
        public Bundle call(String m, String a, Bundle x) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(a)));
            return b;
        }
    }

    /**
     * Makes type the active, connected network; the Wi-Fi slot is connected only when type is
     * TYPE_WIFI, so TYPE_MOBILE gives an active mobile network and a disconnected Wi-Fi.
     */
    static void net(Context c, int type) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = type == ConnectivityManager.TYPE_WIFI;
        // DetailedState.valueOf(st.name()) works because CONNECTED and DISCONNECTED have the same
        // names in both enums.
        NetworkInfo.State st = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(st.name()), ConnectivityManager.TYPE_WIFI, 0, wifi, st));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * mkdirs creates the folder and any missing parents, so the directory returned exists for
     * writing and listing.
     */
    static File dir(String name) {
        File d = new File(Environment.getExternalStorageDirectory(), name);
        d.mkdirs();
        return d;
    }

    /**
     * Writes a real, decodable 40 by 30 JPEG at quality 90, so upload code that reads the file
     * gets a valid image, and returns its path.
     */
    static String jpg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /**
     * Creates a member with one wedding, signs in with that wedding current, and returns it so a
     * test can count the photos stored under its code.
     */
    static WedInfo wed() {
        MemberInfo m = Host.member("赵六", 1);
        WedInfo w = Host.wedding(m);
        Host.signIn(m, w);
        return w;
    }

    /**
     * Opens the selector through AlbumBtn, checks the intent, and returns the paths in the data
     * extra with result code -1 (RESULT_OK); the title is typed afterwards and so is in place
     * before any submit.
     */
    static void pick(UploadPhotoActivity a, String title, String... files) {
        a.findViewById(R.id.AlbumBtn).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(a).receiveResult(i, -1, new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(files))));
        ((EditText) a.findViewById(R.id.Title)).setText(title);
    }

    static int stored(WedInfo w, String title) {
        // Lists up to 50 photos on page 1 of album id -1 for the wedding and counts the matches of
        // "Title":"<title>" in the raw reply; with limit -1 split keeps trailing empty pieces, so
        // a reply with three matches gives four pieces and a count of 3. split treats the title as
        // a regular expression, so titles must not contain regex special characters.
        String l = Host.call("get_photo_list_by_albums_id", "wed_code=" + w.getWedCode() + "&id=-1&page_index=1&page_size=50");
        return l.split("\"Title\":\"" + title + "\"", -1).length - 1;
    }

    @Test
    public void uploadsPickedAndCameraPhotosOnWifi() throws Exception {
        WedInfo w = wed();
        UploadPhotoActivity a = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        // Submitting with nothing picked must give the choose-photos toast.
        a.findViewById(R.id.RightView).performClick();
        assertEquals(a.getString(R.string.message_chouse_photos), ShadowToast.getTextOfLatestToast());
        pick(a, "t5wifi", jpg(new File(dir("DCIM"), "a.jpg")));
        // the phone's media provider (Intent has it scan the camera's output file) and free space
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        a.findViewById(R.id.CameraBtn).performClick();
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The camera is imitated by writing a JPEG to the URI named in EXTRA_OUTPUT and then
        // returning -1 (RESULT_OK) with no data.
        jpg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(cam, -1, null);
        // a second camera photo is kept in a file of its own, beside the first
        a.findViewById(R.id.CameraBtn).performClick();
        cam = shadowOf(a).getNextStartedActivity();
        jpg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(cam, -1, null);
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.Photos)).getChildAt(0);
        assertNotEquals(row.getChildAt(0).getTag(), row.getChildAt(1).getTag());
        // Each share toggle must be selected after one click.
        for (int id : new int[]{R.id.Weibo, R.id.QQ, R.id.QQKJ}) {
            a.findViewById(id).performClick();
            assertTrue(a.findViewById(id).isSelected());
        }
        a.findViewById(R.id.RightView).performClick();
        Host.waitFor(() -> a.isFinishing());
        assertEquals(a.getString(R.string.upload_photo_success), ShadowToast.getTextOfLatestToast());
        // One picked photo and two camera photos, all under the same title, give 3.
        assertEquals(3, stored(w, "t5wifi"));
    }

    @Test
    public void anEarlierFailedUploadIsReported() throws Exception {
        WedInfo w = wed();
        UploadPhotoActivity a = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        // An empty file is picked first and a valid JPEG second: the failure of the first must be
        // reported by toast while the screen stays open, and the second must still be stored once.
        File empty = new File(dir("DCIM"), "empty.jpg");
        empty.createNewFile();
        pick(a, "t5fail", empty.getPath(), jpg(new File(dir("DCIM"), "d.jpg")));
        a.findViewById(R.id.RightView).performClick();
        Host.waitFor(() -> "没有收到照片".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(1, stored(w, "t5fail"));
    }

    @Test
    @Config(application = MobileApp.class)
    public void offWifiAsksAndCancelKeepsTaskSentWhenWifiReturns() throws Exception {
        WedInfo w = wed();
        UploadPhotoActivity a = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        File d = dir("DCIM");
        String p1 = jpg(new File(d, "b.jpg")), p2 = jpg(new File(d, "c.jpg"));
        pick(a, "t5task", p1, p2);
        a.findViewById(R.id.RightView).performClick();
        // Off Wi-Fi, submitting asks first; the negative button keeps the upload as a task instead
        // of sending it now.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("非Wifi网络，是否要上传？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> a.isFinishing());
        // The task file's first line holds the edit_photo request and the lines after it hold the
        // photo paths in the order they were picked.
        File[] t = FileUtility.listTask();
        List<String> lines = Files.readAllLines(t[0].toPath());
        assertTrue(lines.get(0).contains("action=edit_photo"));
        assertEquals(Arrays.asList(p1, p2), lines.subList(1, 3));
        WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
        // Switching the shadow to Wi-Fi and broadcasting CONNECTIVITY_ACTION must start WDService,
        // after which the task is sent and its file removed.
        net(app, ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> FileUtility.listTask().length == 0);
        assertEquals(WDService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, stored(w, "t5task"));
    }

    @Test
    public void taskFiles() throws Exception {
        // Saving under an existing name replaces the content, so a single file holding "new"
        // remains.
        FileUtility.saveTaskToSd("1.task", "old");
        FileUtility.saveTaskToSd("1.task", "new");
        File[] t = FileUtility.listTask();
        assertEquals(1, t.length);
        assertEquals("new", new String(Files.readAllBytes(t[0].toPath())));
        FileUtility.removeAllTasks();
        assertEquals(0, FileUtility.listTask().length);
        // The data cache directory is wd_data_cache under external storage, with a trailing slash.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wd_data_cache/",
                FileUtility.getDirectory(FileUtility.DiskCacheContentType.Data));
        // With no task files, startUpload must start no service.
        new TaskUC(RuntimeEnvironment.getApplication()).startUpload();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A task that points at a missing photo must stay on disk after uploadImages.
        FileUtility.saveTaskToSd("2.task", "http://www.wedding-service.example/s/m.aspx?action=edit_photo\n/gone.jpg");
        new TaskUC(RuntimeEnvironment.getApplication()).uploadImages();
        assertEquals(1, FileUtility.listTask().length);
    }

    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    public void choosesAtMostNinePhotos() throws Exception {
        // Ten photos in DCIM/T5, the folder Media lists, which is one more than the selector
        // allows.
        for (int i = 0; i < 10; i++) jpg(new File(dir("DCIM/T5"), i + ".jpg"));
        Robolectric.setupContentProvider(Media.class, "media");
        ActivityController<PhotoSelectorActivity> c = Robolectric.buildActivity(PhotoSelectorActivity.class).setup();
        PhotoSelectorActivity a = c.get();
        GridView g = a.findViewById(R.id.PhotoGridView);
        Host.waitFor(() -> g.getChildCount() == 10);
        ListView l = a.findViewById(R.id.CategoryList);
        // Category row 0 shows the folder name T5 and its file count.
        View row = l.getAdapter().getView(0, null, l);
        assertEquals("T5", ((TextView) row.findViewById(R.id.PathName)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.FileCount)).getText().toString());
        // All ten cells are clicked: the tenth must be refused with the nine-photo toast, and the
        // title stays at 9/9.
        for (int i = 0; i < 10; i++) g.performItemClick(g.getChildAt(i), i, i);
        assertEquals("一次最多只能选9张图片上传！", ShadowToast.getTextOfLatestToast());
        assertEquals("选择照片(9/9)", ((TextView) a.findViewById(R.id.MainView)).getText().toString());
        // back on the screen, the scan's report leaves the album switch off while photos are chosen
        c.pause().resume();
        // The sleep and the idle give the scan started on resume time to report before the switch
        // is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.findViewById(R.id.PhotoCategoryBtn).isEnabled());
        a.findViewById(R.id.RightView).performClick();
        // The result intent is what the screen set when RightView was clicked; it must list the
        // nine chosen paths.
        ArrayList<String> got = shadowOf(a).getResultIntent().getStringArrayListExtra("data");
        assertEquals(9, got.size());
        assertTrue(got.get(0).contains("/DCIM/T5/"));
        // opened again, it shows the phone's photos again
        GridView again = Robolectric.buildActivity(PhotoSelectorActivity.class).setup().get().findViewById(R.id.PhotoGridView);
        Host.waitFor(() -> again.getChildCount() == 10);
    }

    @Test
    @Config(shadows = Geo.class)
    public void myPositionShowsAddressOfLastFix() {
        wed();
        WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        // The shadowed location manager reports this fix as the last known one for the network
        // provider, and Geo turns any coordinates into ADDR.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> ADDR.equals(app.getCurrentPosition().getAddress()));
        main.findViewById(R.id.UploadImgBtn).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // The upload screen is built from the intent MainActivity started, so it receives the same
        // extras.
        UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class, i).setup().get();
        TextView p = up.findViewById(R.id.my_posi);
        // Clicking the position field must fill it with the address of the last fix.
        p.performClick();
        assertEquals(ADDR, p.getText().toString());
    }
}
