/*
 * Checks two size rules of ImageUtility on plain blank images: when an upload is scaled down, and
 * how much a file is sampled when it is read.
 */
package cn.meldatro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilityTest {
    private static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void uploadScalesOnlyWideLandscapeImagesToWidth936() {
        Bitmap narrow = Bitmap.createBitmap(936, 300, Bitmap.Config.ARGB_8888);
        assertSame(narrow, ImageUtility.doUploadPhoto(narrow));
        // 2000 x 1500 scales to width 936, and 1500 * 936 / 2000 = 702. The 936-wide image comes
        // back as the same object, and the portrait image keeps its size.
        assertEquals("936x702", size(ImageUtility.doUploadPhoto(Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888))));
        assertEquals("1200x1600", size(ImageUtility.doUploadPhoto(Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888))));
    }

    private static Bitmap read(int w, int h, int width) throws Exception {
        File f = File.createTempFile("img", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        // The requested width is passed for both size arguments.
        return ImageUtility.readBitmapFromFile(f.getPath(), width, width);
    }

    @Test
    public void readSamplesByHeightOverWidthElseWhole() throws Exception {
        // The expected sizes match a factor of 1248 / 200 = 6, since 400 / 6 = 66 and 1248 / 6 =
        // 208. For 100 x 100, 100 / 200 is 0, so the file is read whole.
        assertEquals("66x208", size(read(400, 1248, 200)));
        assertEquals("100x100", size(read(100, 100, 200)));
    }
}
