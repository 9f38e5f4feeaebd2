/*
 * Lets the user pick up to nine photos from a camera shot or from PhotoSelectorActivity, shows
 * them as thumbnails in rows of three, and uploads them to the current album. Picks from
 * onActivityResult go into both mUploadList and the thumbnail grid through BindBitmap, which also
 * advances the shared mPhotoCount. The title-bar upload button builds one request URL and then
 * either uploads at once or, on a non-Wifi network, lets the user upload anyway or save a task
 * file instead. A background thread posts each file and reports to mHandler on the UI thread.
 * After a fully successful upload, shareSNS posts to QQ, Qzone or Weibo, depending on which
 * toggles are on.
 */
package cn.meldatro.wed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldatro.biz.BaseUC;
import cn.meldatro.biz.InvitationUC;
import cn.meldatro.common.BaseActivity;
import cn.meldatro.common.FileUtility;
import cn.meldatro.common.FileUtility.DiskCacheContentType;
import cn.meldatro.common.HttpAgent;
import cn.meldatro.common.ImageUtility;
import cn.meldatro.common.SnsChannel;
import cn.meldatro.common.WDApplication;
import cn.meldatro.model.AlbumsInfo;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so its own onClick can toggle the Weibo, QQ and QQKJ share choices.
 */
public class UploadPhotoActivity extends BaseActivity implements OnClickListener {

    /**
     * 选择相册回调成功代码
     */
    final int ACTIVITY_GET_IMAGE = 1000;

    /**
     * 拍照回调成功代码
     */
    final int ACTIVITY_MAKE_IMAGE = 1001;

    /**
     * Camera output location set just before the capture intent starts, and read back in
     * onActivityResult.
     */
    private Uri tempUri;
    private AlbumsInfo mAlbum;
    private TextView mMyPosition;

    private ImageView mCameraBtn;
    private ImageView mAlbumBtn;

    private LinearLayout mPhotosLinearLayout;
    private LinearLayout linearLayout;
    /**
     * 屏幕的宽高
     */
    DisplayMetrics dm = new DisplayMetrics();
    /**
     * 图片总数
     */
    static int mPhotoCount = 0;
    /**
     * Counts files the server accepted during the current upload, for the progress text only.
     */
    private int mCount = 0;
    /**
     * Holds the files in the order they were picked; uploadImages posts them in this order, and
     * the sharing methods use the first entry.
     */
    private List<UploadFileInfo> mUploadList = new ArrayList<UploadFileInfo>();

    private boolean QQChecked;
    private boolean qqZoneChecked;
    private boolean weiboChecked;

    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * filePath is the local image posted to the server; remortPath is filled from the server reply
     * and later used as the QQ share image.
     */
    public class UploadFileInfo {
        public String filePath;
        public File file;
        public String remortPath;
    }

    private Tencent mTencent;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result must be read before setContentView, because window features can only be
        // requested before content is set.
        boolean custTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_upload_photo);

        // 新的页面没有已选图片，计数从零开始
        mPhotoCount = 0;

        mAlbum = mApplication.getAlbumInfo();
        setCustomerTitle("上传->" + mAlbum.getName(), custTitle);

        TextView albumDescTxt = (TextView) this.findViewById(R.id.ALbumDesc);
        albumDescTxt.setText(mAlbum.getDescription());

        if (rightView != null) {
            rightView.setImageResource(R.drawable.upload_btn);
            rightView.setVisibility(View.VISIBLE);
            rightView.setOnClickListener(listener);
        }

        mCameraBtn = (ImageView) findViewById(R.id.CameraBtn);
        mAlbumBtn = (ImageView) findViewById(R.id.AlbumBtn);

        mMyPosition = (TextView) this.findViewById(R.id.my_posi);

        // 拍照
        mCameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建Intent
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Every capture writes to this same file name; onActivityResult copies it to a
                // timestamped file, so the next capture cannot overwrite an earlier pick.
                String filePath = FileUtility.getDirectory(DiskCacheContentType.Temp) + "temp34234234.jpg";
                tempUri = Uri.fromFile(new File(filePath));
                // 指定一个输出文件
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(intent, ACTIVITY_MAKE_IMAGE);

            }
        });

        // 从相册选取
        mAlbumBtn.setOnClickListener(new OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // The camera button has no such check; onActivityResult skips camera results once
                // nine photos are held.
                if (mPhotoCount == 9)
                    Toast.makeText(getApplicationContext(), "一次最多可以添加9张相片", Toast.LENGTH_SHORT)
                            .show();
                else {
                    Intent mIntent = new Intent();
                    mIntent.setClass(UploadPhotoActivity.this, PhotoSelectorActivity.class);
                    startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
                }
            }
        });

        mMyPosition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setText(mApplication.getCurrentPosition().getAddress());
            }
        });

        mPhotosLinearLayout = (LinearLayout) this.findViewById(R.id.Photos);

        // Fills dm with the screen size; BindBitmap uses its width to choose the decode sample
        // size.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A result that arrives when nine photos are already held is dropped, and nothing is
            // added to the list.
            if (requestCode == ACTIVITY_MAKE_IMAGE && mPhotoCount < 9) {
                ContentResolver cr = this.getContentResolver();
                String filePath = FileUtility.getDirectory(DiskCacheContentType.Temp) + "tempfile" + System.currentTimeMillis() + ".jpg";
                Bitmap bitmap = null;
                try {
                    // Reads the full-size capture from tempUri; if it cannot be read, nothing is
                    // added.
                    bitmap = MediaStore.Images.Media.getBitmap(cr, this.tempUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                String path = FileUtility.saveBmpToSd(bitmap, filePath, DiskCacheContentType.Temp);
                UploadFileInfo uf = new UploadFileInfo();
                uf.filePath = path;
                mUploadList.add(uf);
                BindBitmap(path);
            }

            // The selector returns an ArrayList of file paths under the "data" extra. The loop
            // stops once the count reaches nine, so picking 5 with 6 already held adds only 3.
            if (requestCode == ACTIVITY_GET_IMAGE) {
                ArrayList<String> files = (ArrayList<String>) data
                        .getExtras().get("data");
                for (int i = 0; i < files.size() && mPhotoCount < 9; i++) {
                    UploadFileInfo uf = new UploadFileInfo();
                    uf.filePath = files.get(i);
                    mUploadList.add(uf);
                    BindBitmap(files.get(i));
                }
            }
        }
    }

    /**
     * Decodes a scaled thumbnail, adds it to the grid and advances mPhotoCount; the caller must
     * add the matching mUploadList entry.
     */
    private void BindBitmap(String filePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first decode reads only the image size into option and returns no pixels.
        option.inJustDecodeBounds = true;
        Bitmap loBmp = BitmapFactory.decodeFile(filePath, option);
        option.inJustDecodeBounds = false;

        // Sets the sample size to about three times the height-to-screen-width ratio: a 3000 px
        // tall image on a 1080 px wide screen gives 8.33, so 8. If no size was read, outHeight is
        // not positive and 5 is used.
        float s = option.outHeight * 3f / dm.widthPixels;
        if (s <= 0) {
            s = 5;
        }
        option.inSampleSize = (int) s;
        loBmp = BitmapFactory.decodeFile(filePath, option);

        // Three squares, each with 3 px margins on both sides, use 18 px of margin, so a 1080 px
        // wide grid gives 354 px squares.
        int width = (mPhotosLinearLayout.getWidth() - 18) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.setMargins(3, 3, 3, 3);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(loBmp);
        imageView.setBackgroundResource(R.drawable.dotted_border);
        imageView.setTag(filePath);
        imageView.setLayoutParams(params);

        // A new horizontal row starts at counts 0, 3 and 6 and goes in as row 0, 1 or 2. Later
        // photos join the most recent row held in linearLayout.
        if (mPhotoCount % 3 == 0) {
            linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(params1);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mPhotosLinearLayout.addView(linearLayout, mPhotoCount / 3);
        }

        if (mPhotoCount < 3) {
            // Index 0 puts the newest photo at the left of its row.
            linearLayout.addView(imageView, 0);
            mPhotoCount++;
        } else if (mPhotoCount >= 3 && mPhotoCount < 6) {
            linearLayout.addView(imageView, 0);
            mPhotoCount++;
        } else if (mPhotoCount >= 6 && mPhotoCount < 9) {
            linearLayout.addView(imageView, 0);
            mPhotoCount++;
        }
    }

    // 上传
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // This counts rows of thumbnails, not photos; zero rows means nothing was picked.
            final int row = mPhotosLinearLayout.getChildCount();
            if (row == 0) {
                Toast.makeText(UploadPhotoActivity.this,
                        getString(R.string.message_chouse_photos), Toast.LENGTH_SHORT).show();
            } else {
                final String title = ((EditText) findViewById(R.id.Title)).getText().toString();
                String titleTemp = "";
                String address = "";
                try {
                    // If encoding fails, the title and address stay empty strings in the URL.
                    titleTemp = URLEncoder.encode(title, "utf-8");
                    address = URLEncoder.encode(mMyPosition.getText().toString(), "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // The id, typeid, flag and status parameters are always 0. Every file is posted to
                // this same URL, so title, album, position and wedding code apply to the whole
                // batch.
                final String uploadUrl = String.format(Locale.getDefault(),
                        "http://www.wedshare.example/s/m.aspx?action=edit_photo&id=%1$d&typeid=%2$d&title=%3$s&album_id=%4$d&lat=%5$s&lon=%6$s&flag=%7$d&status=%8$d&address=%9$s&member_id=%10$d&wed_code=%11$s",
                        0, 0, titleTemp, mAlbum.getAlumsID(),
                        mApplication.getLat(), mApplication.getLon(), 0, 0, address,
                        mApplication.getMemberInfo().getID(), mApplication.getCurrentWedInfo().getWedCode(), "UTF-8");

                // On Wifi the upload starts at once; otherwise the user is asked first.
                if (mApplication.NetConnectType == WDApplication.NET_TYPE_WIFI) {
                    _progress.show();
                    _progress.setMessage(String.format("正在上传(0/%1$d)...", mPhotoCount));
                    _progress.setCancelable(false);
                    uploadImages(uploadUrl, row);
                } else {
                    new AlertDialog.Builder(UploadPhotoActivity.this)
                            .setMessage("非Wifi网络，是否要上传？")
                            .setPositiveButton(R.string.submit,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            _progress.show();
                                            _progress.setMessage(String.format("正在上传(0/%1$d)...", mPhotoCount));
                                            _progress.setCancelable(false);
                                            uploadImages(uploadUrl, row);
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            // finish only schedules the close, so saveUploadTask
                                            // still runs on the next line and keeps the URL and
                                            // file list for later.
                                            finish();
                                            saveUploadTask(uploadUrl, row);
                                        }
                                    })
                            .create().show();
                }
            }
        }
    };

    /**
     * Writes the upload URL on the first line and one local file path per line after it, named by
     * the current time, for example 20240101120000.task.
     */
    private void saveUploadTask(String uploadUrl, int row) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(uploadUrl + "\n");
        for (int i = 0; i < mUploadList.size(); i++) {
            stringBuilder.append(mUploadList.get(i).filePath + "\n");
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date(System.currentTimeMillis());
        String filePath = df.format(now) + ".task";
        FileUtility.saveTaskToSd(filePath, stringBuilder.toString());
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String jsonData = b.getString("data");
            try {
                JSONObject object = new JSONObject(jsonData);
                int code = object.getInt("Code");
                // The value is discarded, but a reply without Extra or Message throws and ends up
                // in the catch, which dismisses the progress dialog.
                object.getString("Extra");
                String mess = object.getString("Message");

                switch (msg.what) {
                    case 1:
                        _progress.dismiss();
                        if (code == 0) {
                            Toast.makeText(UploadPhotoActivity.this, getString(R.string.upload_photo_success), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            shareSNS();
                            finish();
                            // Reset so that the static count starts from zero again.
                            mPhotoCount = 0;
                        } else {
                            Toast.makeText(UploadPhotoActivity.this, mess, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        if (code == 0) {
                            mCount++;
                            // Only accepted files move the counter: with 3 photos and the second
                            // one refused, the text goes 1/3, then stays at 1/3, then 2/3.
                            _progress.setMessage(String.format("上传中(%1$d/%2$d)...", mCount, mPhotoCount));
                        }
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                Toast.makeText(UploadPhotoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                _progress.dismiss();
                e.printStackTrace();
            }
        }
    };

    // 上传图片到服务器
    private void uploadImages(final String uploadUrl, final int row) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // data keeps the last reply, and failed keeps the most recent reply that was
                // refused or could not be parsed.
                String data = "";
                String failed = null;
                for (int i = 0; i < mUploadList.size(); i++) {
                    UploadFileInfo uf = mUploadList.get(i);
                    // Posts run one after another on this thread, so a slow server holds up every
                    // later file.
                    data = HttpAgent.postData(uploadUrl, mUploadList.get(i).filePath);
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getInt("Code") != 0)
                            failed = data;
                        String remortPath = json.getString("Extra");
                        json.getString("Message");
                        // The server returns a relative path in Extra, which is joined to the host
                        // here. If parsing fails, remortPath stays unset.
                        uf.remortPath = "http://www.wedshare.example" + remortPath;
                    } catch (JSONException e) {
                        failed = data;
                        e.printStackTrace();
                    }

                    Message message = mHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("data", data);
                    message.setData(b);
                    message.what = 2;
                    mHandler.sendMessage(message);
                }

                // 上传完成后的提示信息
                Message message = mHandler.obtainMessage();
                Bundle b = new Bundle();
                // The final message carries a failing reply if there was one, so the handler shows
                // that reply's Message instead of the success toast.
                b.putString("data", failed == null ? data : failed);
                message.setData(b);
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };

        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Called only after every file was accepted; each toggle turned on in onClick leads to one
     * share.
     */
    private void shareSNS() {
        if (qqZoneChecked)
            shareToQQ(true);
        if (QQChecked)
            shareToQQ(false);
        if (weiboChecked)
            shareToWeiBo();
    }

    private void shareToWeiBo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        if (mUploadList.size() > 0) {
            // Uses the first local photo, read with 400 by 400 limits, as the attached image.
            Bitmap bitmap = ImageUtility.readBitmapFromFile(mUploadList.get(0).filePath, 400, 400);
            imageObject.setImageObject(bitmap);
        }
        weiboMessage.imageObject = imageObject;

        TextObject text = new TextObject();
        text.text = String.format("%1$s的婚礼，执子之手，与子偕老；下载执手婚礼，一起拍照祝福他们，一起分享幸福时刻！", mApplication.getCurrentWedInfo().getName());
        weiboMessage.textObject = text;

        WebpageObject mediaObj = new WebpageObject();
        mediaObj.identify = Utility.generateGUID();
        mediaObj.title = "下载->";
        mediaObj.description = "分享描述！";

        // 设置缩略图
        mediaObj.setThumbImage(ImageUtility.readBitmapFromFile(mUploadList.get(0).filePath, 400, 400));
        mediaObj.actionUrl = "http://www.wedshare.example/download.html";
        mediaObj.defaultText = "婚礼分享";
        weiboMessage.mediaObject = mediaObj;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.multiMessage = weiboMessage;

        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * Records a share with the server; the listener ignores both success and error.
     */
    private void shareLog(SnsChannel channel) {
        BaseUC.AsynListener listener = new BaseUC.AsynListener() {

            @Override
            public void completed(int code, String data, String message, int whatFlag) {
            }

            @Override
            public void onError(int code, String errorMessage) {
            }
        };

        InvitationUC invitationUC = new InvitationUC(UploadPhotoActivity.this, listener);
        invitationUC.InvitationGuestsLog(mApplication.getCurrentWedInfo().getWedCode(),
                mApplication.getMemberInfo().getID(), String.valueOf(channel.Value()), -1, "0001",
                mApplication.getLat(), mApplication.getLon(), 0);
    }

    private void shareToQQ(boolean isZone) {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        String imagePath = "http://www.wedshare.example/i/logo.png";
        String title = "";
        String desc = "";
        // Without uploaded files the share falls back to the site logo as the image.
        int count = mUploadList.size();

        // Uses the server path of the first file, so sharing must follow the upload that filled
        // remortPath.
        if (count > 0)
            imagePath = mUploadList.get(0).remortPath;

        title = String.format("%1$s的婚礼，照片祝福他们", mApplication.getCurrentWedInfo().getName());
        desc = String.format("婚礼是人生中最重要的时刻，希望亲朋好友来一起拍照见证%1$s的幸福！", mApplication.getCurrentWedInfo().getName());
        Bundle params = new Bundle();
        params.putString("targetUrl", "http://www.wedshare.example/download.html");
        params.putString("title", title);
        params.putString("imageUrl", imagePath);
        params.putString("summary", desc);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("req_type", 1);
        // 分享到QQ空间
        if (isZone)
            params.putInt("cflag", 1);
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Object result) {
                // Logged as the QQ channel whether the share went to QQ or to Qzone.
                shareLog(SnsChannel.QQ);
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(UploadPhotoActivity.this, uiError.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click flips the view's selected state, and the matching share flag copies that
        // state.
        v.setSelected(!v.isSelected());
        switch (v.getId()) {
            case R.id.Weibo:
                weiboChecked = v.isSelected();
                break;
            case R.id.QQ:
                QQChecked = v.isSelected();
                break;
            case R.id.QQKJ:
                qqZoneChecked = v.isSelected();
                break;
        }
    }
}
