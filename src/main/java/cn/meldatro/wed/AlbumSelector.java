/*
 * A dialog that lists the current wedding's albums and reports which one the user picks. Each time
 * it starts, it requests the album list by wedding code; the reply fills the list through
 * WDAdapter, or a reply of exactly "[]" shows a no-data toast. Clicking a row whose album differs
 * from the application's current album passes that row's ID, name and description to the listener
 * and closes the dialog.
 */
package cn.meldatro.wed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.meldatro.biz.AlbumsUC;
import cn.meldatro.biz.BaseUC;
import cn.meldatro.common.WDAdapter;
import cn.meldatro.common.WDApplication;
import cn.meldatro.model.AlbumsInfo;
import cn.meldatro.model.WedInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumSelector extends AlertDialog {
	protected static final int WD_ASYN_GET_ALBUMS = 1;
	private WedInfo mWidInfo;
	private WDApplication mApplication;
	private ArrayList<HashMap<String, Object>> maps;
	private ListView mList;
	private Context mContext;
	private OnAlbumSeletedChanged onAlbumSeletedChanged;

	protected AlbumSelector(Context context, WDApplication application, OnAlbumSeletedChanged listener) {
		super(context);
		this.mContext = context;
		// The wedding is read once here, and its wed code is used by every later load.
		this.mWidInfo = application.getCurrentWedInfo();
		this.onAlbumSeletedChanged = listener;
		this.mApplication=application;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_album_selector);
		mList = (ListView) findViewById(R.id.AlbumsList);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Rows are the maps built by AlbumsInfo.parse, so the ID is read from its string
				// form.
				HashMap<String, Object> map = (HashMap<String, Object>) mList.getItemAtPosition(position);
				int albumID = Integer.parseInt(map.get("ID").toString());
				AlbumsInfo ai= mApplication.getAlbumInfo();
				// Clicking the album that is already current, or having no listener, does nothing
				// and keeps the dialog open.
				if (ai.getAlumsID() != albumID && onAlbumSeletedChanged != null) {
					onAlbumSeletedChanged.onChanged(albumID, map.get("Name").toString(), map.get("Description")
							.toString());
					AlbumSelector.this.dismiss();
				}
			}
		});

		Window win = getWindow();
		// Pins the dialog to the top centre, sized to its content and moved 80 pixels down from
		// the top edge.
		win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams params = win.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.y = 80;
		win.setAttributes(params);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so each time the dialog is shown it asks for the list again and
		// rebuilds the adapter.
		LoadAlbums();
		super.onStart();
	}

	private void LoadAlbums() {
		AlbumsUC luc = new AlbumsUC(mContext, new BaseUC.AsynListener() {

			@Override
			public void completed(int code, String data, String mess, int whatFlag) {
				// Only the exact text "[]" counts as empty; any other reply goes to the parser.
				if (data.equals("[]")) {
					Toast.makeText(mContext, mContext.getString(R.string.NoDataTitle), Toast.LENGTH_LONG).show();
				} else {
					maps = AlbumsInfo.parse(data);
					// The two arrays pair by position: Name fills AlbumName and Count fills
					// PhotoCount in each list_albums row.
					String[] from = { "Name", "Count" };
					int[] to = { R.id.AlbumName, R.id.PhotoCount };
					WDAdapter adapter = new WDAdapter(mContext, maps, R.layout.list_albums, from, to);
					mList.setAdapter(adapter);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// A failed request only shows its message; the list keeps whatever adapter it had
				// before.
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();

			}
		});
		luc.GetAlbumList(mWidInfo.getWedCode(), WD_ASYN_GET_ALBUMS);
	}

	/**
	 * Receives the chosen album's ID, name and description, taken from the clicked row's map.
	 */
	public interface OnAlbumSeletedChanged {
		public void onChanged(int newValue, String name, String description);
	}
}
