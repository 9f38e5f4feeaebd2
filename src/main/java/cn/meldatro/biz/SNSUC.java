/*
 * Sends a thumbs-up request linking a member to a related item. The last two template arguments
 * are always the literals 1 and 3, and the reply comes back under whatFlag.
 */
package cn.meldatro.biz;

import android.content.Context;

import cn.meldatro.config.WebUrlInterface;

public class SNSUC extends BaseUC {

    public SNSUC(Context context, AsynListener listener) {
        super(context, listener);
    }


    public void setThumsup(int memeberID, int relatedID, int whatFlag) {
        String url = String.format(WebUrlInterface.UrlSet.set_thumsup,
                memeberID,
                relatedID,
                1,
                3);

        super.asynGetUrl(url, whatFlag);
    }
}
