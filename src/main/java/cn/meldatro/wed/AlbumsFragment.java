/*
 * Shows the current wedding's photos in three columns, fetches them from the server one page at a
 * time, and lets the member switch album, like a photo or open it full screen. onCreateView binds
 * the views, requests the theme image and, when a wed code is set, the first page; after that,
 * each scroll stop at the top requests the next page. LoadPhostos hands each answer to showPhotos,
 * which merges the rows into mPhotoMap by ID and redraws every held row in the layout chosen by
 * mShowStyle. Choosing an album clears mPhotoMap and the columns and starts again at page one.
 */
package cn.meldatro.wed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldatro.biz.AlbumsUC;
import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.PhotoUC;
import cn.meldatro.biz.SNSUC;
import cn.meldatro.biz.WedUC;
import cn.meldatro.common.AppType;
import cn.meldatro.common.AsyncImageLoad;
import cn.meldatro.common.BaseFragement;
import cn.meldatro.customview.WDScrollView;
import cn.meldatro.model.AlbumsInfo;
import cn.meldatro.model.WedInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, and onClick picks the action by view id; mApplication
 * and mBaseActivity come from BaseFragement and are used from onCreate on.
 */
public class AlbumsFragment extends BaseFragement implements View.OnClickListener {

    /**
     * Target of the theme image; it is bound in onCreateView and filled by the app-settings
     * requests.
     */
    private View _AdOne;

    /**
     * showPhotosRain deals photo i to the left, middle or right column by i % 3.
     */
    private LinearLayout mLeftLinearLayout;
    private LinearLayout mRightLinearLayout;
    private LinearLayout mMiddleLinearLayout;

    private TextView mWedInfoTxt;
    private TextView mDate;
    private TextView mInvitationBtn;
    private TextView mWedCode;
    /**
     * Text shown in place of the scroll view when the wedding has no photos; tapping it only hides
     * it.
     */
    private TextView mRefush;
    /**
     * The current wedding, read again in onCreate and onResume; LoadPhostos sends its wed code.
     */
    private WedInfo mWidInfo;

    private WDScrollView mScroll;

    /**
     * Stays -1 until an album is picked in the selector, and is sent unchanged to
     * GetPhotosByAlbumID and to the photo view screen.
     */
    private int albumID = -1;
    /**
     * The page shown last. The scroll handler moves it on before asking, so each stop at the top
     * asks for the next page. A photo loaded again replaces its copy in showPhotos.
     */
    private int _pageIndex = 1;
    private int _pageSize = 20;
    /**
     * One params object is shared by every photo view added, and showPhotosRain sets its margins
     * to zero before each redraw.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.InvitationBtn:
                Intent intent = new Intent(getActivity(), InvitationGuestsActicity.class);
                startActivity(intent);
                break;
            case R.id.Refush:
                mRefush.setVisibility(View.GONE);
                break;
            case R.id.MainView:

                // On a pick, the new album's first page is loaded as a first load, so an empty
                // album offers the upload dialog; the album is also stored in the application and
                // its name becomes the title.
                new AlbumSelector(getActivity(), mApplication,
                        new AlbumSelector.OnAlbumSeletedChanged() {

                            @Override
                            public void onChanged(int id, String name, String desc) {
                                // showPhotos merges only by photo ID, so without this clear the
                                // previous album's photos would stay on screen next to the new
                                // ones.
                                clearPhotos();

                                albumID = id;
                                // With the index back at 1, the next stop at the top asks for page
                                // 2 of the new album.
                                _pageIndex = 1;
                                LoadPhostos(1, _pageSize, true);

                                AlbumsInfo ai = new AlbumsInfo();
                                ai.setAlumsID(albumID);
                                ai.setName(name);
                                ai.setDescription(desc);
                                mApplication.setAlbumInfo(ai);

                                mBaseActivity.setCustomerTitle(name);
                            }
                        }).show();

                break;
            case R.id.RightView:
                View view = View.inflate(getActivity(),
                        R.layout.menu_layout_style, null);

                // The dialog only shows the inflated layout; no listeners are set on it here.
                new AlertDialog.Builder(getActivity()).setView(view).create()
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands this fragment and a drawable to the activity's main-view registration; onClick
        // handles R.id.MainView.
        mBaseActivity.registMainViewListener(this, R.drawable.triangle);

        // Only PRIVATE apps send this request from onCreate; onCreateView sends the same request
        // again for every app type that has a wed code.
        if (mApplication.mAppType == AppType.PRIVATE) {
            WedUC wedUC = new WedUC(getActivity(), new BaseUC.AsynListener() {

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

                }

                @Override
                public void completed(int code, String data, String mess, int whatFlag) {
                    // Only code 0 is used; any other code is dropped without a message.
                    if (code == 0) {
                        try {
                            JSONObject job = new JSONObject(data);
                            String appThemeImage = job
                                    .getString("ThemeImageUrl");

                            // The server returns a relative path, and the fixed site address is
                            // put in front of it before loading.
                            appThemeImage = "http://www.appsite.example"
                                    + appThemeImage;

                            AsyncImageLoad.INSTANCE.loadImage(_AdOne,appThemeImage);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            wedUC.GetAppSettingByWedcode(
                    mApplication.getCurrentWedInfo().getWedCode(), 1);
        }
        setHasOptionsMenu(true);
        // LoadPhostos reads mWidInfo from onCreateView, which runs before onResume, so it has to
        // be set here already.
        mWidInfo = mApplication.getCurrentWedInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume, so the header follows a wedding that was changed while the
        // fragment was hidden.
        mWidInfo = mApplication.getCurrentWedInfo();

        // With no current wedding, the three labels keep whatever text they last had.
        if (mWidInfo != null) {

            mWedInfoTxt.setText("婚礼：" + mWidInfo.getBrideName() + "&"
                    + mWidInfo.getGroomName());
            mDate.setText("日期：" + mWidInfo.getDateString());
            mWedCode.setText("邀请码：" + mWidInfo.getWedCode());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false, and the view is returned for the container to attach.
        View rootView = inflater.inflate(R.layout.fragment_albums, container,
                false);

        mWedInfoTxt = (TextView) rootView.findViewById(R.id.WedInfoTxt);
        mDate = (TextView) rootView.findViewById(R.id.Date);
        mInvitationBtn = (TextView) rootView.findViewById(R.id.InvitationBtn);
        mWedCode = (TextView) rootView.findViewById(R.id.WedCode);
        mLeftLinearLayout = (LinearLayout) rootView.findViewById(R.id.LeftColumn);
        mRightLinearLayout = (LinearLayout) rootView.findViewById(R.id.RightColumn);
        mMiddleLinearLayout = (LinearLayout) rootView.findViewById(R.id.MiddleColumn);
        mRefush = (TextView) rootView.findViewById(R.id.Refush);
        _AdOne = rootView.findViewById(R.id.AdOne);

        // Only these two views get this fragment as listener here.
        mInvitationBtn.setOnClickListener(this);
        mRefush.setOnClickListener(this);

        // Runs for every app type whenever the wed code is non-empty. The theme image's path is
        // read from the response as above, and errors are ignored.
        if (!"".equals(mApplication.getCurrentWedInfo().getWedCode())) {
            WedUC wedUC = new WedUC(getActivity(), new BaseUC.AsynListener() {

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                @Override
                public void completed(int code, String data, String mess, int whatFlag) {
                    try {
                        AsyncImageLoad.INSTANCE.loadImage(_AdOne, "http://www.appsite.example"
                                + new JSONObject(data).getString("ThemeImageUrl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            wedUC.GetAppSettingByWedcode(mApplication.getCurrentWedInfo()
                    .getWedCode(), 1);

            // The first load uses isFirst = true, so an empty result offers the upload dialog.
            // With no current wedding (an empty wed code) nothing is loaded.
            LoadPhostos(_pageIndex, _pageSize, true);
        }

        mScroll = (WDScrollView) rootView.findViewById(R.id.PhotoListScrollView);

        // Only TOP does anything. The index is advanced even when that page comes back empty or
        // fails, so the next stop asks for the page after it.
        mScroll.setOnScrollListener(new WDScrollView.OnScrollListener() {

            @Override
            public void onScrollStopped(WDScrollView.ScrollEndPosi posi) {
                if (posi == WDScrollView.ScrollEndPosi.BOT) {

                } else if (posi == WDScrollView.ScrollEndPosi.TOP) {
                    LoadPhostos(++_pageIndex, _pageSize, false);
                } else {

                }
            }

            @Override
            public void onScrolling() {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any return from the upload screen reloads page _pageIndex as a
        // non-first load.
        switch (requestCode) {
            case MainActivity.WD_UPLOAD_PHOTOS:
                // The same page is requested again; showPhotos replaces rows it already holds by
                // ID and appends new ones at the end.
                LoadPhostos(_pageIndex, _pageSize, false);
                break;
            default:
                break;
        }
    }

    /**
     * Requests one page through PhotoUC without a progress dialog. The answer goes to showPhotos,
     * and isFirst only decides what an empty page does. mWidInfo must not be null when this is
     * called.
     */
    public void LoadPhostos(int pageIndex, int pageSize, final boolean isFirst) {
        BaseUC.Config config = new BaseUC.Config();
        config.isShowProgressDialog = false;

        PhotoUC photoUC = new PhotoUC(getActivity(), new BaseUC.AsynListener() {

            @Override
            public void onError(int code, String errorMessage) {
                // A tab replaced before the answer came has no screen to show it on.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void completed(int code, String data, String mess, int whatFlag) {
                // The answer can arrive after the fragment has been removed, and getActivity and
                // getString need it to be attached.
                if (!isAdded()) {
                    return;
                }

                // Only the exact text "[]" counts as empty; any other answer goes straight to
                // showPhotos.
                if (data.equals("[]")) {
                    // A later page that comes back empty shows a toast and stops. A first load
                    // that comes back empty shows the dialog and then still reaches showPhotos,
                    // which adds no rows.
                    if (!isFirst) {
                        Toast.makeText(getActivity(), "没有更多的相片了!",
                                Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The alert_no_photo resource is filled in with the wedding's name.
                        String alertMess = String.format(getString(R.string.alert_no_photo), mWidInfo.getName());
                        new AlertDialog.Builder(
                                getActivity())
                                .setMessage(alertMess)
                                .setPositiveButton(
                                        R.string.submit,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Confirming the dialog puts the message text in
                                                // place of the photo list and opens the upload
                                                // screen.
                                                mRefush.setVisibility(View.VISIBLE);
                                                mRefush.setText(alertMess);
                                                mScroll.setVisibility(View.GONE);
                                                Intent intent = new Intent();
                                                intent.setClass(
                                                        getActivity(),
                                                        UploadPhotoActivity.class);
                                                startActivity(intent);
                                            }
                                        }).create().show();
                    }
                }

                showPhotos(data);
            }
        }, config);

        photoUC.GetPhotosByAlbumID(albumID, pageIndex, pageSize, mWidInfo.getWedCode());
    }

    /**
     * Every photo row held, in arrival order; a row's index in this list decides its column.
     */
    ArrayList<HashMap<String, String>> mPhotoMap = new ArrayList<HashMap<String, String>>();

    /**
     * Empties both the held rows and the columns, so the next answer starts from nothing.
     */
    private void clearPhotos() {
        mPhotoMap.clear();
        mLeftLinearLayout.removeAllViews();
        mRightLinearLayout.removeAllViews();
        mMiddleLinearLayout.removeAllViews();
    }

    public enum ImageListStyle {
        MAP, Rain, SINGLE, GRID
    }

    /**
     * Chooses which drawing method showPhotos calls; it starts as Rain.
     */
    private ImageListStyle mShowStyle = ImageListStyle.Rain;

    /**
     * Rebuilds all three columns from the whole of mPhotoMap on every call, so each page redraws
     * every photo loaded so far.
     */
    private void showPhotosRain() {
        params.setMargins(0, 0, 0, 0);
        mLeftLinearLayout.removeAllViews();
        mRightLinearLayout.removeAllViews();
        mMiddleLinearLayout.removeAllViews();

        final int memeberID = mApplication.getMemberInfo().getID();

        for (int i = 0; i < mPhotoMap.size(); i++) {

            // Each row needs PhotoUrl, ID and Title; if one is missing, toString throws, and an ID
            // that isn't an integer makes Integer.valueOf throw.
            final String url = mPhotoMap.get(i).get("PhotoUrl").toString();
            Object id = mPhotoMap.get(i).get("ID");
            String zanCount = mPhotoMap.get(i).get("ZanCount");

            Log.e("ImageUrl", url);
            final int imageID = Integer.valueOf(id.toString());

            View v = View.inflate(getActivity(), R.layout.list_photo_item, null);

            ImageView imageView = (ImageView) v.findViewById(R.id.Photo);
            ImageLoader.getInstance().displayImage(url, imageView);

            TextView textView = (TextView) v.findViewById(R.id.PhotoName);
            final String photoTitle = mPhotoMap.get(i).get("Title").toString();
            textView.setText(photoTitle);

            final TextView zanView = (TextView) v.findViewById(R.id.PhotoZan);
            zanView.setText(zanCount);
            // setCompoundDrawables uses the bounds exactly as set, so the icon is drawn at 50 by
            // 50.
            final Drawable zaned = getResources().getDrawable(R.drawable.zan);
            zaned.setBounds(0, 0, 50, 50);

            zanView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The icon is set and the view disabled before the request, so each view takes
                    // one tap. A later redraw makes fresh views, enabled, with the server's
                    // ZanCount.
                    zanView.setCompoundDrawables(zaned, null, null, null);
                    zanView.setEnabled(false);
                    SNSUC snsUC = new SNSUC(getActivity(), new BaseUC.AsynListener() {

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void completed(int code, String data, String mess, int whatFlag) {
                            // The count shown goes up by one, whatever the code, starting from the
                            // number in the view. For example, 4 becomes 5.
                            int count = Integer.valueOf(zanView.getText().toString());
                            zanView.setText(String.valueOf(count + 1));
                        }
                    });

                    // Sends the member ID captured above, this photo's ID and the constant 9.
                    snsUC.setThumsup(memeberID, imageID, 9);
                };
            });

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PhotoViewActivity.class);

                    Bundle bundle = new Bundle();
                    // The photo screen gets the URL, photo ID, album ID and wed code inside a
                    // Bundle under the key "data".
                    bundle.putString("image_path", url);
                    bundle.putInt("image_id", imageID);
                    bundle.putInt("albums_id", albumID);
                    bundle.putString("wed_code", mWidInfo.getWedCode());

                    intent.putExtra("data", bundle);
                    startActivity(intent);
                }
            });

            // Example with rows 0 to 6: left gets 0, 3 and 6, middle gets 1 and 4, right gets 2
            // and 5.
            if (i % 3 == 0) {
                mLeftLinearLayout.addView(v, params);
            } else if (i % 3 == 1) {
                mMiddleLinearLayout.addView(v, params);
            } else {
                mRightLinearLayout.addView(v, params);
            }
        }
    }

    private void showPhotosMap() {

    }

    private void showPhotosSingle() {

    }

    private void showPhotosGrid() {

    }

    /**
     * Parses the JSON with AlbumsUC.ParsePhotos, shows the list if any rows came back, merges them
     * into mPhotoMap and redraws.
     */
    public void showPhotos(String josnData) {

        ArrayList<HashMap<String, String>> photoMap = AlbumsUC.ParsePhotos(josnData);

        // Only a non-empty answer brings the scroll view back; an empty one leaves visibility as
        // it was.
        if (photoMap.size() > 0) {
            mRefush.setVisibility(View.GONE);
            mScroll.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < photoMap.size(); i++) {
            HashMap<String, String> map = photoMap.get(i);
            // A photo already held, found by its ID, is replaced by the newer copy, so one whose
            // ZanCount changed still shows once.
            Object id = map.get("ID");
            // Searches backwards from the last row. With held IDs [5, 7, 9], an incoming 7 moves
            // at from 2 to 1 and replaces index 1; an incoming 11 runs at down to -1 and is
            // appended at index 3.
            int at = mPhotoMap.size() - 1;
            while (at >= 0 && !id.equals(mPhotoMap.get(at).get("ID"))) {
                at--;
            }
            if (at < 0) {
                mPhotoMap.add(map);
            } else {
                mPhotoMap.set(at, map);
            }
        }

        // Only the chosen style's method runs; Rain is the one that draws the rows.
        switch (mShowStyle) {
            case MAP:
                showPhotosMap();
                break;
            case Rain:
                showPhotosRain();
                break;
            case SINGLE:
                showPhotosSingle();
                break;
            case GRID:
                showPhotosGrid();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("相册编辑");
        // The three items are in group 1, with item ids and order 0, 1 and 2.
        menu.add(1, 0, 0, "新增");
        menu.add(1, 1, 1, "删除");
        menu.add(1, 2, 2, "编辑");
    }
}
