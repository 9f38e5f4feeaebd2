/*
 * Builds per-type folders under external storage and reads and writes files in them: task JSON
 * text, JPEG bitmaps and empty temp files. getDirectory is the shared step, and each writer
 * appends a file name to the folder it returns, so the folder exists before a file is created in
 * it. freeSpaceOnSd gates bitmap saving. The private instance helpers age cached files by
 * last-modified time: updateFileTime refreshes that time, FileLastModifSort orders by it, and
 * removeCache and removeExpiredCache delete by it.
 */
package cn.meldatro.common;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import cn.meldatro.config.WebUrlInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtility {

	/**
	 * freeSpaceOnSd divides a byte count by this value, and the threshold 10 * MB = 10,240 is
	 * compared in those same units.
	 */
	private static final int MB = 1024;
	private static final int CACHE_SIZE = 0 * MB;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10 * MB;
	private static final CharSequence WHOLESALE_CONV = null;
	private static final String TAG = "FileUtility";
	/**
	 * This is 86,400,000 ms, one day; removeExpiredCache deletes files last modified longer ago
	 * than this.
	 */
	private static final long mTimeDiff = 1000 * 60 * 60 * 24;

	public enum DiskCacheContentType{
		Image,
		Data,
		Temp,
		Task
	}
	
	/**
	 * Recreates an empty file in the Temp folder, deleting any existing file first so
	 * createNewFile can succeed; returns false when creation fails or throws.
	 */
	public boolean createTempFile(String fileName){
		String path = getDirectory(DiskCacheContentType.Temp);
		path += fileName;
    	File tempFile = new File(path);
    	boolean result = false;
    	try {
    		if(tempFile.exists()){
    			tempFile.delete();
    		}			
    		result = tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

    	return result;
	}
	
	/**
	 * listFiles returns null when the Task folder cannot be listed, and that ends the call
	 * quietly. A non-empty subfolder stays in place, because delete removes only empty folders and
	 * its result is ignored.
	 */
	public static void removeAllTasks(){
		String path = getDirectory(DiskCacheContentType.Task);
		File cacheDirectory = new File(path);
		File[] files = cacheDirectory.listFiles();
		if (files == null) {
			return;
		}
		for(File file : files){
			if(file.exists()) file.delete();
		}
	}
	
	/**
	 * May return null when the Task folder cannot be listed, so callers must check before
	 * iterating.
	 */
	public static File[] listTask(){
		String path = getDirectory(DiskCacheContentType.Task);
		File cacheDirectory = new File(path);
		return cacheDirectory.listFiles();
	}
	
	/**
	 * Overwrites fileName in the Task folder with jsonTask; failures are only printed, so the
	 * caller gets no sign that the write did not happen.
	 */
	public static void saveTaskToSd(String fileName, String jsonTask){
		String filePath = getDirectory(DiskCacheContentType.Task);
		filePath += fileName;
		File file = new File(filePath);
    	try {
    		if(file.exists()){
    			file.delete();
    		}			
			file.createNewFile();
			
			// FileWriter uses the platform default charset, and closing it in finally releases the
			// file even if write throws.
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(jsonTask);
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Returns "" for a null bitmap, low free space or a failed write; otherwise the saved file's
	 * path.
	 */
	public static String saveBmpToSd(Bitmap bm, String url, DiskCacheContentType catchType){
		String filePath = "";
		if (bm == null) {
			return filePath;
		}

		//判断sdcard上的空间
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
			return filePath;
		}

		String filename = getFileNameFromUrl(url);
		String dir = "";
		dir = getDirectory(catchType);	
		filePath = dir + filename;
		File file = new File(filePath);

		try {		
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				// Always writes JPEG at quality 100, whatever the source format or url extension.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			Log.w(TAG, "FileNotFoundException");
			// Clearing the path tells the caller the save failed, the same signal the early
			// returns give.
			filePath = "";
		} catch (IOException e) {
			Log.w(TAG, "IOException");
			filePath = "";
		}
		
		return filePath;
	}	

	private static String getFileNameFromUrl(String data) {
		// Keeps the slash, so a url ending in /a/b.jpg gives /b.jpg, which is appended directly to
		// the directory; a url with no '/' makes lastIndexOf return -1, and substring then throws.
		return data.substring(data.lastIndexOf('/')) ;
	}
	
	/**
	 * Returns the folder for the type, creating it if absent, or an empty string when storage is
	 * not mounted, in which case callers end up with the bare file name.
	 */
	public static String getDirectory(DiskCacheContentType type){
		String dir = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			File file = null;
			switch(type){
			case Image:
				dir = sdcardRoot + WebUrlInterface.AppSetting.WD_IMAGE_CACHE;
				file = new File(dir);
				// Image uses mkdir, which creates only the last folder level; the other types use
				// mkdirs, which also creates missing parents.
				if(file == null || !file.exists()) file.mkdir();
				break;
			case Data:
				file = new File(sdcardRoot + WebUrlInterface.AppSetting.WD_DATA_CACHE);
	    		if(file == null || !file.exists())
	    			file.mkdirs();			
				dir = sdcardRoot + WebUrlInterface.AppSetting.WD_DATA_CACHE;
				break;
			case Temp:
				file = new File(sdcardRoot + WebUrlInterface.AppSetting.WD_UPLOAD_TEMP);
	    		if(file == null || !file.exists())
	    			file.mkdirs();
	    		dir = sdcardRoot + WebUrlInterface.AppSetting.WD_UPLOAD_TEMP;
				break;
			case Task:
				file = new File(sdcardRoot + WebUrlInterface.AppSetting.WD_TASK);
				if(file == null || !file.exists())
					file.mkdirs();
				dir = sdcardRoot + WebUrlInterface.AppSetting.WD_TASK;
				break;
			default:
				dir = "";
			}
		}
		return dir;
	}
	
	/**
	 * Available blocks times block size gives free bytes, which are then divided by MB. For
	 * example, 2,000 blocks of 4,096 bytes give 8,192,000 / 1024 = 8,000, below 10,240, so
	 * saveBmpToSd skips caching.
	 */
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}
	
	/**
	 * Setting the modification time to now resets the file's age for removeExpiredCache and moves
	 * it to the end of the FileLastModifSort order.
	 */
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	
	/**
	 * Totals the lengths of files whose names contain WHOLESALE_CONV. When that total exceeds
	 * CACHE_SIZE * MB, or free space is under the threshold, it deletes the matching files among
	 * the first removeFactor oldest.
	 */
	private void removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(WHOLESALE_CONV)) {
				dirSize += files[i].length();
			}
		}

		if (dirSize > CACHE_SIZE * MB
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// This is about 40% of all entries plus one, truncated: 10 files give (int)(4.0 + 1) =
			// 5, and 1 file gives 1.
			int removeFactor = (int) ((0.4 * files.length) + 1);

			// Sorting oldest first makes the loop below take the least recently modified files.
			Arrays.sort(files, new FileLastModifSort());

			Log.i(TAG, "Clear some expiredcache files ");

			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(WHOLESALE_CONV)) {
					files[i].delete();
				}
			}

		}

	}
	
	/**
	 * Deletes the file only when more than mTimeDiff has passed since its last modification.
	 */
	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		if((System.currentTimeMillis() - file.lastModified()) > mTimeDiff)
		{
			file.delete();
		}
	}
	
    /**
     * Orders files by ascending last-modified time, oldest first; as an inner class it needs an
     * enclosing FileUtility instance.
     */
    class FileLastModifSort implements Comparator<File> {
        public int compare(File arg0, File arg1) {

            if (arg0.lastModified() > arg1.lastModified()) {

                return 1;

            } else if (arg0.lastModified() == arg1.lastModified()) {

                return 0;

            } else {

                return -1;

            }

        }

    }

}
