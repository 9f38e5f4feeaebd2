/*
 * Scales bitmaps for upload and decodes downsampled bitmaps from files.
 */
package cn.meldatro.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class ImageUtility {
	static final int WD_PHOTO_HIGHT = 1248;
	static final int WD_PHOTO_WIDTH = 936;
	
	/**
	 * Scales down uniformly to 936 px wide only when the width exceeds 936 and width/height is
	 * above 0.75; for example, 1872×1248 has ratio 1.5 and scale 0.5, giving 936×624. A wide image
	 * at ratio 0.75 or less passes through an identity matrix and keeps its size.
	 */
	public static Bitmap doUploadPhoto(Bitmap bitmap) {
    	int w = bitmap.getWidth();
    	int h = bitmap.getHeight();
    	double maxRatio = 0.75;
    	double ratio = 0;
    	float xScale = 1;
    	if(w > WD_PHOTO_WIDTH){
    		ratio = w / (double)h;
    		Matrix matrix = new Matrix();  
    		if(ratio > maxRatio){
    			xScale = WD_PHOTO_WIDTH / (float)w;
    			matrix.postScale(xScale, xScale);
    		}
    		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    	}
    	
    	return bitmap;
	}
    
    public static Bitmap readBitmapFromFile(String path, int w, int h){
        File file = new File(path);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), option);
        option.inJustDecodeBounds = false;

        // The sample size uses the height over w, e.g. 1248 / 200 = 6; results under 1 become 1.
        int be = (int) (option.outHeight / (float) w);
        if (be <= 0) {
                be = 1;
        }
        option.inSampleSize = be;
        option.outWidth = w;
        option.outHeight = h;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), option);              
    }        
}
