/*
 * Requests an album's photo list and single photo records through the inherited asynGetUrl. Both
 * always use 0 as the message code, so a listener cannot tell the two replies apart by that code.
 */
package cn.meldatro.biz;

import android.content.Context;

import cn.meldatro.config.WebUrlInterface;

import java.util.Locale;

public class PhotoUC extends BaseUC {


    public PhotoUC(Context context, AsynListener listener, Config config) {
        // Hands the extra Config to the matching BaseUC constructor.
        super(context, listener, config);

    }

    public PhotoUC(Context context, AsynListener listener) {
        super(context, listener);
    }

    public void GetPhotosByAlbumID(int albumID, int pageIndex, int pageSize, String wedCode) {
        // pageIndex and pageSize are ints formatted with %s, which prints the same decimal text as
        // %d. wedCode is inserted without encoding.
        String url = String.format(Locale.getDefault(),
                "http://www.photoshare.example/s/m.aspx?action=get_photo_list_by_albums_id&id=%1$d&page_index=%2$s&page_size=%3$s&wed_code=%4$s",
                albumID,
                pageIndex,
                pageSize,
                wedCode);
        super.asynGetUrl(url, 0);
    }

    public void GetPhotoInfoByID(int id, char urlType) {
        // urlType is a single char that fills the template's second slot.
        String url = String.format(Locale.getDefault(),
                WebUrlInterface.UrlSet.get_photo_id_tag,
                id,
                urlType);
        super.asynGetUrl(url, 0);

    }

}
