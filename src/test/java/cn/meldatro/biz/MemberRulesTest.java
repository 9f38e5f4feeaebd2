/*
 * Checks how BaseUC reports bad server answers through its listener, and how MemberInfo builds its
 * display name and sex text.
 */
package cn.meldatro.biz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.meldatro.model.MemberInfo;
import cn.meldatro.wed.Host;

@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest {
    @Test
    public void emptyOrBrokenAnswerIsAnError() {
        // A missing file is expected as code -99, and a file that is not JSON as code 500001, each
        // followed by its message.
        assertEquals("-99网络错误，请刷新", answer("http://www.wedding-service.example/no-such-file.png"));
        assertEquals("500001服务器端返回数据格式错误！", answer("http://www.wedding-service.example/theme/1.png"));
    }

    private static String answer(String url) {
        // A one-element array lets the anonymous listener hand back its result; the wait ends when
        // either callback has written to it.
        String[] got = new String[1];
        BaseUC uc = new BaseUC(RuntimeEnvironment.getApplication(), new BaseUC.AsynListener() {
            public void completed(int code, String data, String message, int what) {
                got[0] = "completed";
            }

            public void onError(int code, String message) {
                got[0] = code + message;
            }
        }) {};
        uc.asynGetUrl(url, 0);
        Host.waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void displayNameAndSex() {
        MemberInfo m = new MemberInfo();
        // A new member and a member with sex 1 share the same sex text, while sex 2 gets the
        // other. An empty name falls back to the phone number.
        assertEquals("匿名会员女", m + m.getSexTxt());
        m.setEmail("a@b.cn");
        assertEquals("a@b.cn", m.toString());
        m = Host.member("", 2);
        assertEquals(m.getTele() + "男", m + m.getSexTxt());
        m = Host.member("周九", 1);
        assertEquals("周九女", m + m.getSexTxt());
    }
}
