/*
 * Lets the user pick up to nine .png or .jpg photos from the device's folders and returns their
 * paths to the caller. scanDiskPhotos runs on a worker thread, groups the media store's images by
 * folder and lists the chosen album's files. It then hands its results to the UI thread, which
 * copies them into the lists behind the category list and the grid and shows the grid. Picking a
 * folder in the category list, or resuming the screen, starts a scan. The confirm button returns
 * the checked paths as the "data" string list with RESULT_OK.
 */
package cn.meldatro.wed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.ImageAdapter;
import cn.meldatro.common.WDAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoSelectorActivity extends BaseActivity implements View.OnClickListener 
{	
	private ListView mCateList;
	private GridView mGridView;
	private TextView mCategoryBtn;
	/**
	 * Folder data of this screen. A rescan is skipped when the same album is shown again.
	 * mPathList also backs the category list adapter.
	 */
	private List<HashMap<String, Object>> mPathList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Folder path, ending in a slash, mapped to the number of media store rows in it.
	 */
	private HashMap<String, Integer> mPathMap = new HashMap<String, Integer>();
	private TextView mWait;
	private ImageAdapter mAdapter;
	private ArrayList<File> mFilesArr;
	/**
	 * ALL_PHOTOS lists files from every folder; any other value is a folder's last name. mPreAlbum
	 * is the album of the last full scan.
	 */
	private String mCurrentAlbum = "ALL_PHOTOS";
	private String mPreAlbum = "ALL_PHOTOS";
	
	/**
	 * Runs on the thread that created the activity. what=1 comes when a scan reports back, to
	 * refresh the grid and show it in place of the category list.
	 */
	private Handler mHandler = new Handler()
	{
		@Override  
        public void handleMessage(Message msg) 
		{  
        	switch (msg.what)
        	{
        		case 1: 
        				mAdapter.notifyDataSetChanged();
	        			mWait.setVisibility(View.GONE);
	        			mCategoryBtn.setEnabled(mAdapter.getCheckedCount()==0);
	        			mCateList.setVisibility(View.GONE);
	        			mGridView.setVisibility(View.VISIBLE);
	        			break;	
        	}
        }  
	};
	
	private void scanDiskPhotos() 
	{
		// The button stays disabled until the scan's message re-enables it, and then only if no
		// photo is checked.
		mCategoryBtn.setEnabled(false);
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				if (mPathMap.size()>0 && mCurrentAlbum.equals(mPreAlbum))
						mHandler.sendEmptyMessage(1);
				else
				{
					// The scan fills lists of its own. The lists behind the grid and the category
					// list change on the UI thread only, when the scan is done.
					final HashMap<String, Integer> pathMap = new HashMap<String, Integer>();
					final List<HashMap<String, Object>> pathList = new ArrayList<HashMap<String,Object>>();
					final ArrayList<File> filesArr = new ArrayList<File>();
					ContentResolver cr = PhotoSelectorActivity.this.getContentResolver();
					String key_path= MediaStore.Images.Media.DATA;
					// Every image row of external storage is read; only its DATA column, the file
					// path, is used.
					Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);						
					while (cursor.moveToNext()) 
					{
	                    String path = cursor.getString(cursor.getColumnIndex(key_path));
	                    // Cuts the path after its last slash, e.g. /sdcard/DCIM/Camera/a.jpg gives
	                    // /sdcard/DCIM/Camera/. A path with no slash becomes empty and, like the
	                    // root /, is skipped by the length check.
	                    path = path.substring(0,path.lastIndexOf('/')+1);
	                    if (path.length()<3) continue;
	                    // Counts rows per folder; the count shown later is this row count, not the
	                    // number of files the listing below matches.
	                    if (pathMap.containsKey(path))
	                    {
	                    	int value = pathMap.get(path);
	                    	pathMap.remove(path);
	                    	pathMap.put(path, value+1);
	                    }
	                    else
	                    	pathMap.put(path, 1);
					}
					cursor.close();
					Iterator<Map.Entry<String, Integer>> it = pathMap.entrySet().iterator();
					while (it.hasNext())
					{
						Map.Entry<String, Integer> entry = it.next();
						String p = entry.getKey();
						int count = entry.getValue();
						int len = p.length();
						// Takes the folder's last name: for /sdcard/DCIM/Camera/ (length 20) the
						// slash search starts at index 18 and finds index 12, so the substring
						// from 13 to 19 is Camera.
						String pathName = p.substring(p.lastIndexOf('/', len-2)+1, len-1);
						File file = new File(p);
						boolean b = false;
						String firstFile = "";
						File[] files = file.listFiles();
						// listFiles gives null when the path is not a readable directory; such a
						// folder still gets a category entry with no thumbnail.
						if (files == null)
							files = new File[0];
						for (File f:files)
						{
							if (f.isFile() )
							{
								// Only names ending in lowercase .png or .jpg match. firstFile
								// ends up as the last match in listing order and serves as the
								// folder's thumbnail.
								b = f.getAbsolutePath().matches("(.)*(\\.png|\\.jpg)$");					
								if (b)
								{
									firstFile = f.getAbsolutePath();
									// Albums match by last folder name, so two folders with the
									// same name both add their files.
									if (mCurrentAlbum.equals("ALL_PHOTOS"))							
										filesArr.add(f);
									else if (pathName.equals(mCurrentAlbum))											
										filesArr.add(f);
								}
							}
						}
						mPreAlbum = mCurrentAlbum;
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("image_file", firstFile);
						map.put("path_name", pathName);
						map.put("file_count", count);
						pathList.add(map);
					}
					
					// The list holds only files, so the order is by last-modified time, oldest
					// first; equal times compare as 0.
					Collections.sort(filesArr, new Comparator<File>()  
					{  
						@Override
						public int compare(File f1, File f2)
						{  
							int ret = 1;  
							if (f1.isDirectory() && f2.isFile()) 
					        	ret = -1;  
					        else if (f1.isFile() && f2.isDirectory()) 
					        	ret = 1;  
				            else if (f1.lastModified()<f2.lastModified()) 
				            	ret = -1;    
				            else if (f1.lastModified()==f2.lastModified()) 
				            	ret = 0;    
							return ret;  
						}  
					});  
					// The lists are refilled in place because the adapters hold these same list
					// objects; handleMessage is called directly since the posted code already runs
					// on the handler's thread.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mPathMap.clear();
							mPathMap.putAll(pathMap);
							mPathList.clear();
							mPathList.addAll(pathList);
							mFilesArr.clear();
							mFilesArr.addAll(filesArr);
							mHandler.handleMessage(mHandler.obtainMessage(1));
						}
					});
				}
			}
		};
		new Thread(run).start();		
	}
	
	private void showCategory()
	{	
		mCateList.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        /*Set custom window title.*/
		boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_photo_selector);
		setCustomerTitle(getString(R.string.select_photos), custTitle);
		mCateList = (ListView) findViewById(R.id.CategoryList);
		mGridView = (GridView) findViewById(R.id.PhotoGridView);
		mCategoryBtn = (TextView) findViewById(R.id.PhotoCategoryBtn);
		mWait = (TextView) findViewById(R.id.Wait);
		
		String[] from = {"image_file", "path_name", "file_count"};
		WDAdapter adapter = new WDAdapter(PhotoSelectorActivity.this, mPathList,
				R.layout.list_files, from, new int[] { R.id.FirstImage, R.id.PathName,R.id.FileCount });
		mCateList.setAdapter(adapter);
		mCateList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				String pathName =  mPathList.get(position).get("path_name").toString();
				mCurrentAlbum = pathName;
				mCategoryBtn.setText(mCurrentAlbum);		
				scanDiskPhotos();

			}
			
		});
		
		mFilesArr = new ArrayList<File>();
		  
		Drawable d = getResources().getDrawable(R.drawable.defualt_image_240);
		mAdapter = new ImageAdapter(PhotoSelectorActivity.this, mFilesArr, mGridView, d);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				
				int c = mAdapter.getCheckedCount();
				ImageAdapter.GridItem item = (ImageAdapter.GridItem) view;
				boolean b = item.isChecked();
				// b is read as the item's state after the click. With 9 already checked and b
				// true, that would be a tenth, which is unchecked again and reported.
				if (c==9&b)
				{
					item.setChecked(false);
					item.invalidate();
					mAdapter.setItemChecked(position, false);
					Toast.makeText(PhotoSelectorActivity.this, "一次最多只能选9张图片上传！", Toast.LENGTH_LONG).show();
				}
				else
				{
					mAdapter.setItemChecked(position, b);			
					c = mAdapter.getCheckedCount();
					// With 3 checked, the title reads the select_photos text followed by (3/9).
					String title = String.format("%1$s(%2$s/9)", getString(R.string.select_photos), c);
					setCustomerTitle(title);
					// Switching albums is blocked while anything is checked; confirming is enabled
					// only when something is.
					mCategoryBtn.setEnabled((c==0));
					if(rightView!=null)
						rightView.setEnabled(c>0);
				}
			}	
		});
          
        registRightViewListener(new View.OnClickListener()
		{	
		    @Override
		    public void onClick(View v)
		    { 	 	
		    	// Only entries mapped to true are collected; the order follows the map's key
		    	// iteration, not the order of picking.
		    	HashMap<Integer, Boolean> checkedItems = mAdapter.getCheckedItems();
		    	Iterator<Integer> keys = checkedItems.keySet().iterator();
		    	ArrayList<String> arr = new ArrayList<String>();
		    	File f;
		    	while(keys.hasNext())
		    	{
		    		int position = keys.next();	
		    		boolean b = checkedItems.get(position);
		    		if (b)
		    		{
		    			f = (File)mAdapter.getItem(position);
		    			arr.add(f.getAbsolutePath());
		    		}
		    	}
		        Intent intent = new Intent();
		        intent.putStringArrayListExtra("data", arr);
		        setResult(Activity.RESULT_OK,intent);
		        finish();
		    }
		}, R.drawable.confirm_seleted);
          
        registLeftViewListener(new View.OnClickListener()
		{	
		    @Override
		    public void onClick(View v)
		    { 
		        setResult(Activity.RESULT_CANCELED);
		        finish();
		    }
		}, R.drawable.cancel_btn);
		
    }
    
    @Override
	protected void onResume() 
	{    	
	    super.onResume();
	    // Runs on first start too, since onResume follows onCreate. On later returns with the same
	    // album and known folders, the scan only refreshes the grid.
	    scanDiskPhotos();
	}
    
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			// Shows the folder list in place of the grid; choosing a folder there starts a new
			// scan.
			case R.id.PhotoCategoryBtn: showCategory(); break;
			
		}
	}
}
