/*
 * Drives the album screens end to end. Photos are uploaded first, then the checks cover the main
 * screen's three columns, likes, paging on a stop at the top, the empty-album prompt, album
 * picking, the full-size viewer with its thumbnail strip, and the list parsers. Each test makes
 * its own member and wedding through Host before uploading anything.
 */
package cn.meldatro.wed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import cn.meldatro.biz.AlbumsUC;
import cn.meldatro.common.AsyncImageLoad;
import cn.meldatro.common.HttpAgent;
import cn.meldatro.customview.WDScrollView;
import cn.meldatro.model.AlbumsInfo;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumTest.RealViewAnimator.class)
public class AlbumTest {
    /** Robolectric's ViewAnimator shadow keeps its own shown child, so ViewSwitcher.getNextView always gave child 1: run the real one. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    private static final String SITE = "http://www.wedding-service.example";

    /**
     * Writes a blank PNG of size x 2*size, posts it with album_id -1, and returns the site prefix
     * plus the Extra path from the JSON answer; the width later tells the uploads apart. The title
     * goes into the URL unencoded, so titles stay plain, like p1.
     */
    private static String upload(MemberInfo m, WedInfo w, String title, int size) throws Exception {
        File f = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(size, size * 2, BufferedImage.TYPE_INT_RGB), "png", f);
        String r = HttpAgent.postData("http://www.wedshare.example/s/m.aspx?action=edit_photo&id=0&typeid=0&title=" + title
                + "&album_id=-1&lat=0&lon=0&flag=0&status=0&address=&member_id=" + m.getID() + "&wed_code=" + w.getWedCode(), f.getPath());
        return SITE + new org.json.JSONObject(r).getString("Extra");
    }

    private static Activity main(MemberInfo m, WedInfo w) {
        Host.signIn(m, w);
        // setup runs the activity through create, start and resume, so loading has already begun
        // when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Counts photo cells over all three columns.
     */
    private static int shown(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.LeftColumn)).getChildCount() + ((ViewGroup) a.findViewById(R.id.MiddleColumn)).getChildCount()
                + ((ViewGroup) a.findViewById(R.id.RightColumn)).getChildCount();
    }

    private static void stopAtTop(WDScrollView scroll) {
        // The content must be taller than the view, or it cannot scroll. Moving to 1 and back to 0
        // gives scroll changes that end at the top, and idling 100 ms lets the WDScrollView stop
        // check report TOP.
        Host.waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        scroll.scrollTo(0, 1);
        scroll.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void albumShowsWeddingPhotosInThreeColumnsLikesAndLoadsMore() throws Exception {
        MemberInfo m = Host.member("赵六", 2);
        WedInfo w = Host.wedding(m);
        for (int i = 1; i <= 21; i++) upload(m, w, "p" + i, 100);
        Activity a = main(m, w);
        View root = a.getWindow().getDecorView();
        assertEquals("婚礼：李娜&张伟", text(root, R.id.WedInfoTxt));
        assertEquals("日期：2026-10-01", text(root, R.id.Date));
        assertEquals("邀请码：" + w.getWedCode(), text(root, R.id.WedCode));
        LinearLayout left = (LinearLayout) a.findViewById(R.id.LeftColumn);
        ViewGroup right = (ViewGroup) a.findViewById(R.id.RightColumn);
        // 21 uploads give a first page of 20, dealt newest first across left, middle and right in
        // turn. The left column therefore holds cells 0, 3, ..., 18, which is 7 cells.
        Host.waitFor(() -> shown(a) == 20);
        assertEquals(7, left.getChildCount());
        assertEquals("p21", text(left.getChildAt(0), R.id.PhotoName));
        assertEquals("p18", text(left.getChildAt(1), R.id.PhotoName));
        assertEquals("p20", text(root.findViewById(R.id.MiddleColumn), R.id.PhotoName));
        // The image arrives later than its cell, so the drawable is awaited.
        Host.waitFor(() -> ((ImageView) left.getChildAt(0).findViewById(R.id.Photo)).getDrawable() != null);
        Host.waitFor(() -> ((ImageView) a.findViewById(R.id.AdOne)).getDrawable() != null);

        // the first stop at the top brings page 2
        WDScrollView scroll = (WDScrollView) a.findViewById(R.id.PhotoListScrollView);
        stopAtTop(scroll);
        Host.waitFor(() -> shown(a) == 21);
        // Page 2 holds only p1, which is cell 20 overall: 20 % 3 = 2 puts it on the right, and 20
        // / 3 = 6 is its index there.
        View p1 = right.getChildAt(6);
        assertEquals("p1", text(p1, R.id.PhotoName));

        TextView zan = (TextView) p1.findViewById(R.id.PhotoZan);
        // The button is disabled at once, before the server answers with the new count.
        zan.performClick();
        assertFalse(zan.isEnabled());
        Host.waitFor(() -> zan.getText().toString().equals("1"));
        assertTrue(Host.call("get_photo_list_by_albums_id", "id=-1&page_index=2&page_size=20&wed_code=" + w.getWedCode()).contains("\"GoodCount\":1"));
        // back from an upload the page is loaded again: the liked photo shows once, with its count
        a.findViewById(R.id.UploadImgBtn).performClick();
        // Returning RESULT_OK from the upload screen reloads the pages already loaded, so cell 6
        // becomes a new view while the total stays 21.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        Host.waitFor(() -> right.getChildAt(6) != p1);
        assertEquals(21, shown(a));
        assertEquals("1", text(right.getChildAt(6), R.id.PhotoZan));
        stopAtTop(scroll);
        // All 21 photos are already shown, so another stop at the top brings only a toast and no
        // new cells.
        Host.waitFor(() -> "没有更多的相片了!".equals(ShadowToast.getTextOfLatestToast()));
        // an album picked then starts again at page 1, and the next stop at the top brings page 2
        a.findViewById(R.id.MainView).performClick();
        // Clicking the title opened the album picker dialog; its list fills once the album list
        // arrives.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.AlbumsList);
        Host.waitFor(() -> list.getCount() == 1);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // Picking an album clears the columns and starts again at page 1.
        Host.waitFor(() -> shown(a) == 20);
        stopAtTop(scroll);
        Host.waitFor(() -> shown(a) == 21);
    }

    @Test
    public void emptyAlbumOffersUpload() {
        MemberInfo m = Host.member("孙七", 1);
        WedInfo w = Host.wedding(m);
        Activity a = main(m, w);
        // With no photos, the screen asks through an alert instead of showing cells.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("张伟&李娜的相册还没有照片，快来上传第一张吧！", shadowOf(d).getMessage());
        // The positive button hides the photo list, puts the prompt text in the Refush view and
        // opens UploadPhotoActivity.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> a.findViewById(R.id.PhotoListScrollView).getVisibility() == View.GONE);
        assertEquals("张伟&李娜的相册还没有照片，快来上传第一张吧！", text(a.getWindow().getDecorView(), R.id.Refush));
        assertEquals(UploadPhotoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titlePicksAnotherAlbum() throws Exception {
        MemberInfo m = Host.member("周八", 2);
        WedInfo w = Host.wedding(m);
        upload(m, w, "p1", 10);
        Activity a = main(m, w);
        Host.waitFor(() -> shown(a) == 1);
        TextView title = (TextView) a.findViewById(R.id.MainView);
        title.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.AlbumsList);
        Host.waitFor(() -> list.getCount() == 1);
        shadowOf(list).populateItems();
        // The only album shows its name and a count of 1, from the single upload.
        assertEquals("婚礼相册", text(list.getChildAt(0), R.id.AlbumName));
        assertEquals("1", text(list.getChildAt(0), R.id.PhotoCount));
        shadowOf(list).performItemClick(0);
        assertFalse(d.isShowing());
        assertEquals("婚礼相册", title.getText().toString());
        // The columns are emptied at once on a pick and refilled when the album's photos arrive.
        assertEquals(0, shown(a));
        Host.waitFor(() -> shown(a) == 1);
    }

    /**
     * The uploads have widths 10, 20 and 30, so the bitmap width shows which photo the switcher
     * holds; 0 means none has loaded yet.
     */
    private static int width(ImageSwitcher s) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) s.getCurrentView()).getDrawable();
        return d == null || d.getBitmap() == null ? 0 : d.getBitmap().getWidth();
    }

    /**
     * Sends down, a move by dx and an up at 2*dx, 10 ms apart; a negative dx swipes to the left.
     */
    private static void fling(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + 2 * dx, 300, 0));
    }

    @Test
    public void photoViewFlingsAndThumbnails() throws Exception {
        MemberInfo m = Host.member("吴九", 1);
        WedInfo w = Host.wedding(m);
        String p1 = upload(m, w, "p1", 10), p2 = upload(m, w, "p2", 20);
        upload(m, w, "p3", 30);
        Activity a = main(m, w);
        Host.waitFor(() -> shown(a) == 3);
        ((ViewGroup) a.findViewById(R.id.MiddleColumn)).getChildAt(0).findViewById(R.id.Photo).performClick();
        // Three photos go p3, p2, p1 across the columns, so the middle cell is p2. Its tap started
        // the viewer with this intent, on strip position 1.
        Intent i = shadowOf(a).getNextStartedActivity();
        PhotoViewActivity v = Robolectric.buildActivity(PhotoViewActivity.class, i).setup().get();
        ImageSwitcher s = (ImageSwitcher) v.findViewById(R.id.PhotoSwitcher);
        Gallery strip = (Gallery) v.findViewById(R.id.PhotoList);
        Host.waitFor(() -> width(s) == 20);
        // The full-size copy is cached under the photo URL with /s/ replaced by /l/.
        assertNotNull(AsyncImageLoad.INSTANCE.getBitmapFromCache(p2.replace("/s/", "/l/")));
        Host.waitFor(() -> strip.getChildCount() == 3);
        assertEquals(1, strip.getSelectedItemPosition());
        // from the opened photo (p2), next is p1 and previous comes back to p2, then p3
        fling(s, -50);
        // A left fling shows the next photo in list order, which is p1.
        Host.waitFor(() -> width(s) == 10);
        assertNotNull(AsyncImageLoad.INSTANCE.getBitmapFromCache(p1.replace("/s/", "/l/")));
        fling(s, 50);
        Host.waitFor(() -> width(s) == 20);
        fling(s, 50);
        Host.waitFor(() -> width(s) == 30);
        // Gallery keeps children only for visible positions, so position 1 becomes a child index
        // by subtracting the first visible position.
        View thumb = strip.getChildAt(1 - strip.getFirstVisiblePosition());
        assertEquals("p2", text(thumb, R.id.text_list_item));
        strip.performItemClick(thumb, 1, 1);
        Host.waitFor(() -> width(s) == 20);
    }

    @Test
    public void parsersKeepWhatCameBeforeABadEntry() {
        // The second object has no Url, so parsing stops there and only the first map is kept,
        // with its path prefixed by the site.
        ArrayList<HashMap<String, String>> p = AlbumsUC.ParsePhotos("[{\"ID\":3,\"Url\":\"/u/s/3.jpg\",\"Title\":\"t\",\"GoodCount\":2},{\"ID\":4}]");
        assertEquals(1, p.size());
        assertEquals(SITE + "/u/s/3.jpg", p.get(0).get("PhotoUrl"));
        // An empty answer gives an empty list rather than an exception.
        assertEquals(0, AlbumsUC.ParsePhotos("").size());
        assertEquals(1, AlbumsInfo.parse("[{\"ID\":1,\"Name\":\"n\",\"Description\":\"\",\"Url\":\"\",\"Count\":0,\"ImageUrl1\":\"\","
                + "\"ImageUrl2\":\"\",\"ImageUrl3\":\"\",\"ImageUrl4\":\"\"},{\"ID\":2}]").size());
    }
}
