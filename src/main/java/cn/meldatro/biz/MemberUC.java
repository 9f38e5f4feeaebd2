/*
 * Builds member-account requests (login, phone lookup, registration, phone-existence checks and
 * feedback) as URL-encoded query strings and passes them to the inherited asynGetUrl, tagged with
 * the caller's messageWhat. Social sign-in first fetches a profile from the Weibo or QQ SDK,
 * copies it into a MemberInfo and then takes the same Register path, so both social routes end in
 * one registration request. The static helpers need no instance: parseMemberInfo turns a JSON
 * reply into a MemberInfo and records failures in the shared static error field, and
 * UpdateMemberInfoPassAndStatusByTele runs its request on its own thread and posts the reply to a
 * Handler.
 */
package cn.meldatro.biz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.meldatro.common.HttpAgent;
import cn.meldatro.common.SnsChannel;
import cn.meldatro.config.WebUrlInterface;
import cn.meldatro.model.ErrorInfo;
import cn.meldatro.model.MemberInfo;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberUC extends BaseUC {

    /**
     * Shared by all callers. parseMemberInfo sets it to an ErrorInfo with code 500001 when a reply
     * cannot be parsed, and nothing in this class clears it, so it can still hold an earlier
     * failure.
     */
    public static ErrorInfo error;

    public MemberUC(Context context, AsynListener listener) {
        super(context, listener);
    }

    /**
     * 会员登入时调用
     *
     * @param userName userName or email or tele
     * @param userPass Password
     * @return Json格式的用户信息
     */
    public static String Login(CharSequence userName, CharSequence userPass, String mLat, String mLon) {
        // Passes flag 0 and returns the reply text that refushMemberInfo gets from HttpAgent,
        // synchronously on the calling thread.
        return refushMemberInfo(userName, userPass, 0, mLat, mLon);
    }

    /**
     * The asynchronous form returns nothing. The reply comes back through the inherited request
     * machinery under messageWhat.
     */
    public void Login(String userName, String userPass, final int messageWhat) {

        try {
            // Both credentials are percent-encoded before formatting, because String.format
            // inserts text as it is and characters such as '&', '=' or spaces would otherwise
            // split the query.
            String userNameTxt = URLEncoder.encode(userName, "UTF-8");
            String userPwdTxt = URLEncoder.encode(userPass, "UTF-8");

            // The literal 0 fills the template's third slot. This is the same value the static
            // Login passes as flag.
            String url = String.format(WebUrlInterface.UrlSet.member_login,
                    userNameTxt,
                    userPwdTxt,
                    0);
            super.asynGetUrl(url, messageWhat);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run. If it did, no request would be sent and no message would arrive for
            // messageWhat.
            e.printStackTrace();
        }

    }

    /**
     * @param userName 用户名/手机号
     * @param userPass 密码
     * @return 返回用户信息
     */
    public static String refushMemberInfo(CharSequence userName, CharSequence userPass, int flag, String mLat, String mLon) {
        String url = "";
        Log.e("WD_url", url);
        return HttpAgent.getUrlData(url);
    }

    /**
     * Looks up a member by phone number. The number is encoded before it fills the
     * get_memberinfo_by_tele template.
     */
    public void GetMemberInfoByTele(String userTele, int messageWhat) {
        try {
            String url = String.format(Locale.getDefault(), WebUrlInterface.UrlSet.get_memberinfo_by_tele, URLEncoder.encode(userTele, "UTF-8"));

            super.asynGetUrl(url, messageWhat);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it needs no listener. The work runs on a new thread at maximum priority, and the
     * result is delivered to handler as a Message whose what is messageWhat and whose Bundle holds
     * the reply text under the key "data".
     */
    public static void UpdateMemberInfoPassAndStatusByTele(final String userTele, final String userPass, final int status, final Handler handler, final int messageWhat) {
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                try {
                    URLEncoder.encode(userPass, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = "";
                Log.e("WD_url", url);
                String refushData = HttpAgent.getUrlData(url);
                // handler must not be null, otherwise the worker thread fails before anything is
                // sent. sendMessage may be called from this worker thread, and the Handler's own
                // thread processes the message.
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("data", refushData);

                msg.setData(b);
                msg.what = messageWhat;
                handler.sendMessage(msg);
            }
        };
        // No reference to the thread is kept, so the caller learns of completion only through the
        // message.
        Thread thread = new Thread(networkTask);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();


    }

    /**
     * An empty string or the literal "error" gives back a blank MemberInfo instead of null.
     * JsonStr itself must not be null, since equals is called on it.
     */
    public static MemberInfo parseMemberInfo(String JsonStr) {
        MemberInfo mi = new MemberInfo();
        if (JsonStr.equals("") || JsonStr.equals("error")) {
            return mi;
        }
        // Every key is read with a get method, which throws when the key is missing or has the
        // wrong type. The first such key stops parsing and leaves the fields read so far set.
        try {
            JSONObject json = new JSONObject(JsonStr);
            mi.setUserName(json.getString("UserName"));
            mi.setPassword(json.getString("Password"));
            mi.setActorID(json.getInt("ActorID"));
            mi.setAge(json.getInt("Age"));
            mi.setCode(json.getString("Code"));
            mi.setEmail(json.getString("Email"));
            mi.setFlag(json.getInt("Flag"));
            mi.setID(json.getInt("ID"));
            mi.setQQ(json.getString("QQ"));
            mi.setSex(json.getInt("Sex"));
            mi.setTele(json.getString("Tele"));
            mi.setStatus(json.getInt("Status"));
            mi.setCreatetime(json.getString("CreateTime"));
            // org.json's getDouble also accepts a number sent as a string, such as "31.2".
            mi.setlat(json.getDouble("Lat"));
            mi.setlon(json.getDouble("Lon"));
            mi.setLoginCount(json.getInt("LoginCount"));
            mi.setLastedTime(json.getString("LastedSignIn"));
            // The JSON names differ from the setters here: RegistStyle feeds setRegisterType, just
            // as LastedSignIn above feeds setLastedTime.
            mi.setRegisterType(json.getInt("RegistStyle"));
            mi.setUpdatetime(json.getString("UpdateTime"));
            mi.setVerifyKey(json.getString("VerifyKey"));


        } catch (JSONException e) {
            // The partly filled MemberInfo is still returned, so only the static error field tells
            // a failed parse from a complete record.
            error = new ErrorInfo(500001);
            e.printStackTrace();
        }

        return mi;
    }

    /**
     * Only name, phone, password and icon are encoded. openID and accessToken go into the template
     * as they are, and userSex and snsFlag fill integer slots. icon must not be null, because
     * URLEncoder.encode throws on null.
     */
    public void Register(String userName, String userTele, String userPass, int userSex, String openID, String accessToken, int snsFlag, String icon, int messageWhat) {
        try {
            String userNameTxt = URLEncoder.encode(userName, "UTF-8");
            String userPassTxt = URLEncoder.encode(userPass, "UTF-8");
            String userTeleTxt = URLEncoder.encode(userTele, "UTF-8");
            String userUrlTxte = URLEncoder.encode(icon, "UTF-8");
            String url = String.format(WebUrlInterface.UrlSet.member_register,
                    userNameTxt,
                    userTeleTxt,
                    userPassTxt,
                    userSex,
                    openID,
                    accessToken,
                    snsFlag,
                    userUrlTxte);
            asynGetUrl(url, messageWhat);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void Register(String userName, String userTele, String userPassTxt, int userSex, int messageWhat) {
        // Registration with no social account: openID, token and icon are empty strings and
        // snsFlag is -1.
        Register(userName, userTele, userPassTxt, userSex, "", "", -1, "", messageWhat);
    }

    public void Register(MemberInfo mi, int snsFlag, int messageWhat) {
        // Unpacks a MemberInfo built by either social route. Its name, tele, password and head
        // icon must be non-null, because Register encodes them.
        Register(mi.getUserName(), mi.getTele(), mi.getPassword(), mi.getSex(), mi.getOpenID(), mi.getAccessToken(), snsFlag, mi.getHeadIcon(), messageWhat);
    }

    public void ExistTele(String tele, int messageWhat) {
        // Unlike the other phone lookups, tele is formatted into exists_tele without URL encoding.
        String url = String.format(WebUrlInterface.UrlSet.exists_tele,
                tele);
        super.asynGetUrl(url, messageWhat);
    }

    /**
     * 将用户反馈发送服务器
     * @param msg       String
     * @param memberID  int
     * @param tel       String
     *
     */
    public void Feedback(String msg, int memberID, String tel) {
        try {
            // Only the message text is encoded. memberID and the literal 1 fill the next two
            // slots, and tel goes in as it is.
            String url = String.format(Locale.getDefault(),
                    WebUrlInterface.UrlSet.feed_back_user,
                    URLEncoder.encode(msg, "UTF-8"),
                    memberID, 1, tel);
            // Uses the inherited AsynGetUrl, which takes no messageWhat, unlike every other
            // request in this class.
            super.AsynGetUrl(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two steps. UsersAPI.show fetches the profile for the token's uid, and its callback
     * builds a MemberInfo and calls Register. The registration reply therefore arrives under
     * messageWhat only after the profile request succeeds.
     */
    public void getWeiBoUserAndRegisterMember(final Oauth2AccessToken accessTocken, final SnsChannel snsFlag, final int messageWhat) {
        UsersAPI mUserAPI;
        mUserAPI = new UsersAPI(mContext,
                "YOUR_WEIBO_APP_KEY",
                accessTocken);


        // getUid returns a string. parseLong throws NumberFormatException unless it is a plain
        // decimal number, so the token must carry a uid.
        long uid = Long.parseLong(accessTocken.getUid());
        RequestListener mListener = new RequestListener() {

            @Override
            public void onComplete(String response) {

                // An empty response sends no registration, and no message is ever posted for
                // messageWhat.
                if (!TextUtils.isEmpty(response)) {
                    User u = User.parse(response);

                    MemberInfo memberInfo = new MemberInfo();

                    memberInfo.setAccessToken(accessTocken.getToken());
                    // The token's uid is stored as UnionID, while the id parsed from the response
                    // becomes OpenID. Register reads OpenID, not UnionID.
                    memberInfo.setUnionID(accessTocken.getUid());
                    memberInfo.setUserName(u.name);
                    memberInfo.setOpenID(u.id);
                    memberInfo.setHeadIcon(u.profile_image_url);

                    // Only an exact match with the literal gives sex 2. Any other value, including
                    // an empty string, gives 1, and a null gender throws.
                    if (u.gender.equals("男"))
                        memberInfo.setSex(2);
                    else
                        memberInfo.setSex(1);

                    Register(memberInfo, snsFlag.Value(), messageWhat);


                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // Failures are only printed, and the caller receives no message.
                e.printStackTrace();
            }
        };
        mUserAPI.show(uid, mListener);
    }

    public void getQQUserInfoAndRegisterMember(final QQToken accessTocken, final SnsChannel qqChannel, final int messageWhat) {
        UserInfo mUserInfo = new UserInfo(mContext, accessTocken);

        // With an invalid session the method returns without a request and without any message.
        if (accessTocken.isSessionValid()) {
            mUserInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // The SDK hands back an Object. This cast assumes it is a JSONObject.
                    JSONObject json = (JSONObject) response;
                    try {
                        MemberInfo memberInfo = new MemberInfo();

                        memberInfo.setUserName(json.getString("nickname"));

                        // Same mapping as the Weibo route: 2 on a match with the literal, 1
                        // otherwise.
                        if (json.getString("gender").equals("男"))
                            memberInfo.setSex(2);
                        else
                            memberInfo.setSex(1);

                        memberInfo.setAccessToken(accessTocken.getAccessToken());
                        memberInfo.setOpenID(accessTocken.getOpenId());
                        memberInfo.setHeadIcon(json.getString("figureurl_2"));

                        Register(memberInfo, qqChannel.Value(), messageWhat);

                    } catch (JSONException e) {
                        // A missing nickname, gender or figureurl_2 key lands here, so no
                        // registration request is sent.
                        e.printStackTrace();
                    }
                }

                // Errors and cancellation are ignored, so no message is posted for messageWhat in
                // either case.
                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


}
