/*
 * Drives the blessing tab of MainActivity and the BlessListAdapter under Robolectric against the
 * service that Host runs. Each UI test first signs a member in through Host and builds the
 * activity. It then clicks the blessing image button and polls with Host.waitFor until the list
 * has an adapter, because the app fills the list from background requests. The row helpers inflate
 * position 0 fresh from that adapter on every call. The last two tests build BlessListAdapter
 * directly on hand-made rows to check reply parsing, reply-link callbacks and how a reused row is
 * reset.
 */
package cn.meldatro.wed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.meldatro.biz.BlessUC;
import cn.meldatro.common.BlessListAdapter;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

@RunWith(RobolectricTestRunner.class)
public class BlessTest {
    /**
     * Set by blessTab and read by list, so list, row and cell work only after blessTab has run in
     * the same test.
     */
    private MainActivity main;

    /**
     * Order matters: the member and the wedding must be current in the application before the
     * activity is set up, and the list is filled only after the tab click. Waiting for a non-null
     * adapter covers the asynchronous load.
     */
    private MainActivity blessTab(MemberInfo m, WedInfo w) {
        Host.signIn(m, w);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.BlessImgBtn).performClick();
        Host.waitFor(() -> list().getAdapter() != null);
        return main;
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.BlessListView);
    }

    private View row() {
        // Passing null as the convert view inflates a new row on each call, so every cell lookup
        // sees the adapter's current first item rather than a view bound earlier.
        return list().getAdapter().getView(0, null, list());
    }

    private TextView cell(int id) {
        return (TextView) row().findViewById(id);
    }

    /**
     * Fires the first ClickableSpan in the text. The array is empty when the text has no link, and
     * indexing it then throws, so callers only pass cells built from anchor markup.
     */
    private static void clickLink(TextView v) {
        ((Spanned) v.getText()).getSpans(0, v.length(), ClickableSpan.class)[0].onClick(v);
    }

    @Test
    public void guestListsSendsAndReplies() {
        // The wedding is created by a different member from the one signed in, so the tab is used
        // as a guest: the no-blessing suggestion stays hidden and rows offer a reply.
        WedInfo w = Host.wedding(Host.member("张伟", 2));
        blessTab(Host.member("小王", 1), w);
        assertEquals("张伟&李娜-新婚", ((TextView) main.findViewById(R.id.MainView)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.NoBlessSuggestView).getVisibility());
        EditText input = (EditText) main.findViewById(R.id.MessageContentTxt);
        // Whitespace alone counts as empty, so this send is refused with a toast and the list is
        // not touched.
        input.setText("  ");
        main.findViewById(R.id.SendBut).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("百年好合");
        main.findViewById(R.id.SendBut).performClick();
        Host.waitFor(() -> list().getAdapter().getCount() == 1);
        assertEquals("百年好合", cell(R.id.BlessContext).getText().toString());
        assertEquals("小王", cell(R.id.UserName).getText().toString());
        // The reply button turns the input's hint toward that row's author. The next send posts a
        // reply inside the row, not a new blessing, which is why the count is still 1 afterwards.
        row().findViewById(R.id.ReplyBtn).performClick();
        assertEquals("回复小王", input.getHint().toString());
        input.setText("谢谢");
        main.findViewById(R.id.SendBut).performClick();
        Host.waitFor(() -> cell(R.id.ReplyContents).getText().toString().equals("小王：谢谢"));
        assertEquals(1, list().getAdapter().getCount());
        // Once the reply is sent, the hint returns to blessing the couple, so reply mode lasts for
        // a single send.
        assertEquals("祝福张伟&李娜", input.getHint().toString());
        // The author link inside the reply text restores reply mode for that author, the same as
        // the reply button does.
        clickLink(cell(R.id.ReplyContents));
        assertEquals("回复小王", input.getHint().toString());
    }

    @Test
    public void ownWeddingWithoutBlessingsInvites() {
        // Here the signed-in member created the wedding and no blessings exist, so the suggestion
        // is shown, and clicking it starts the invite screen.
        MemberInfo m = Host.member("李娜", 1);
        blessTab(m, Host.wedding(m));
        TextView hint = (TextView) main.findViewById(R.id.NoBlessSuggestView);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(main.getString(R.string.no_bless_hite), hint.getText().toString());
        hint.performClick();
        assertEquals(InvitationGuestsActicity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repliesAndTheirLinks() {
        // Row template for BlessUC.GetArraylist: %d fills ID and %s fills the comment markup,
        // whose anchors target r(id&name) with the ampersand HTML-escaped.
        String row = "{'Cotent':'c','Name':'n','FatherName':'','ID':%d,'FatherID':0,'CreateTime':'','HeadIconUrl':'',"
                + "'CommentCotent':'%s'}";
        // Three rows: a normal reply, one whose author name itself contains an escaped ampersand,
        // and one whose comment is only a line break.
        ArrayList<HashMap<String, Object>> l = BlessUC.GetArraylist("[" + String.format(row, 7,
                "<a href=\"r(7&amp;李四)\">李四</a>：好<br />") + "," + String.format(row, 8,
                "<a href=\"r(8&amp;A&amp;B)\">A&amp;B</a>：好<br />") + "," + String.format(row, 9, "<br />") + "]");
        // The trailing line break is cut from the stored reply_content, so a comment made only of
        // a line break ends up empty.
        assertEquals("<a href=\"r(7&amp;李四)\">李四</a>：好", l.get(0).get("reply_content"));
        assertEquals("", l.get(2).get("reply_content"));
        Object[] got = new Object[2];
        // The callback records what a reply link reports; got stays null until a link the adapter
        // accepts is clicked.
        BlessListAdapter a = new BlessListAdapter(RuntimeEnvironment.getApplication(), l, R.layout.list_bless,
                new String[]{"content", "reply_content"}, new int[]{R.id.BlessContext, R.id.ReplyContents},
                (id, name) -> { got[0] = id; got[1] = name; });
        TextView[] replies = new TextView[3];
        for (int i = 0; i < 3; i++) {
            replies[i] = (TextView) a.getView(i, null, null).findViewById(R.id.ReplyContents);
        }
        assertEquals("李四：好", replies[0].getText().toString());
        // The name containing an ampersand splits the target into three parts, and this click
        // reports nothing, as got[0] staying null shows.
        clickLink(replies[1]);
        assertNull(got[0]);
        clickLink(replies[0]);
        // For r(7&amp;name) the callback gets the Integer 7 and the text after the ampersand as
        // the name.
        assertEquals(7, got[0]);
        assertEquals("李四", got[1]);
        // An empty reply hides its cell, as opposed to showing a blank line.
        assertEquals(View.GONE, replies[2].getVisibility());
        // Reusing the empty reply's row for position 0 must make the reply cell visible again, so
        // visibility has to be set on every bind and not only on a newly inflated row.
        View reused = a.getView(2, null, null);
        a.getView(0, reused, null);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.ReplyContents).getVisibility());
    }

    @Test
    public void recycledCardRowDropsItsImage() {
        // Two card rows, the first with an image URL and the second with an empty one.
        ArrayList<HashMap<String, Object>> l = new ArrayList<>();
        for (String u : new String[]{"http://www.invitecards.example/template/1.png", ""}) {
            HashMap<String, Object> r = new HashMap<>();
            r.put("card_img", u);
            l.add(r);
        }
        BlessListAdapter a = new BlessListAdapter(RuntimeEnvironment.getApplication(), l, R.layout.card_list,
                new String[]{"card_img"}, new int[]{R.id.InvitationCardImg}, null);
        View row = a.getView(0, null, null);
        ImageView img = row.findViewById(R.id.InvitationCardImg);
        // The image loads asynchronously, so the test waits for it before reusing the row.
        Host.waitFor(() -> img.getDrawable() != null);
        // Binding the empty-URL row into the same view clears the drawable; without that, the
        // reused row would keep showing the first card's picture.
        a.getView(1, row, null);
        assertNull(img.getDrawable());
    }
}
