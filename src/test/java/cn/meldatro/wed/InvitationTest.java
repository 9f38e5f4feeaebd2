/*
 * Exercises the invite, make and list screens for invitation cards, the image binding of WDAdapter
 * and the InvitationUC parsers, all against the Host service. The nested QQ shadow replaces
 * Tencent.shareToQQ, so the shared bundle can be inspected and the listener completes at once.
 * Cards are created directly through the service with card and read back with cards. next waits
 * for an activity start, because the screens start the next screen after background loads. couple
 * must run first in each test that calls card, since card uses the member that couple stores in m.
 */
package cn.meldatro.wed;

import static cn.meldatro.biz.InvitationUC.GetInvitationCardInfos;
import static cn.meldatro.biz.InvitationUC.GetTemplateList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.meldatro.common.AsyncImageLoad;
import cn.meldatro.common.WDAdapter;
import cn.meldatro.model.InvitationCardInfo;
import cn.meldatro.model.InvitationTemplateInfo;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InvitationTest.QQ.class)
public class InvitationTest {
    // Keeps what the app hands the QQ share, which the SDK stand-in drops.
    @Implements(Tencent.class)
    public static class QQ {
        /**
         * Static so the test can read it after the click; it holds the last bundle shared in the
         * current sandbox.
         */
        static Bundle shared;

        @Implementation
        public void shareToQQ(Activity a, Bundle p, IUiListener l) {
            shared = p;
            // Completing synchronously runs the app's completion handling inside the click, which
            // is what leads to the post count being raised.
            l.onComplete("ok");
        }
    }

    /**
     * Set by couple; card sends its ID as the card's owner.
     */
    private MemberInfo m;

    private WedInfo couple() {
        m = Host.member("张伟", 2);
        WedInfo w = Host.wedding(m);
        Host.signIn(m, w);
        return w;
    }

    private int card(WedInfo w, String title, int template) {
        // The service answers with the new card's ID as Extra. title is not URL-encoded, so the
        // tests pass short ASCII titles only.
        return Integer.parseInt(Host.call("save_invitation_card", "wed_code=" + w.getWedCode() + "&image_url=&member_id="
                + m.getID() + "&title=" + title + "&content=c&inscribe=s&template=" + template));
    }

    private static List<InvitationCardInfo> cards(WedInfo w, int id) {
        // An id of 0 lists every card of the wedding, while a card ID lists just that card; a page
        // size of 100 covers every card a test makes.
        return GetInvitationCardInfos(Host.call("get_invitationcard_list_by_wedcode", "wed_code=" + w.getWedCode()
                + "&page_index=1&page_size=100&id=" + id));
    }

    private static Bitmap template(int n) {
        // Returns null until AsyncImageLoad has fetched and cached that template image.
        return AsyncImageLoad.INSTANCE.getBitmapFromCache("http://www.invitecards.example/template/" + n + ".png");
    }

    private static Intent next(Activity a) {
        // peek leaves the intent queued, so the get that follows returns that same intent.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toastAfter(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void inviteSharesCardAndCountsQQShare() throws Exception {
        WedInfo w = couple();
        int id = card(w, "t", 1);
        // Opening with a card ID shows that card, and its image must load before the share buttons
        // are used.
        InvitationGuestsActicity a = Robolectric.buildActivity(InvitationGuestsActicity.class,
                new Intent().putExtra("invitation_card_id", id)).setup().get();
        ImageView img = a.findViewById(R.id.InvitationCardImg);
        Host.waitFor(() -> img.getDrawable() != null);
        a.findViewById(R.id.MailShareBtn).performClick();
        // The mail intent arrives wrapped in the started intent's EXTRA_INTENT, as with a chooser,
        // and its text carries the card's shared image address.
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.wedshare.example/template/1.png"));
        // a mail app that takes SENDTO mailto: is offered the mail
        ComponentName mailApp = new ComponentName("mail.example", "mail.example.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(mailApp, sendTo);
        assertEquals(1, a.getPackageManager().queryIntentActivities(mail, PackageManager.MATCH_DEFAULT_ONLY).size());
        // Only the QQ share is asserted; this click just has to run without throwing.
        a.findViewById(R.id.WeiXinShareBtn).performClick();
        a.findViewById(R.id.QQShareBtn).performClick();
        assertTrue(QQ.shared.getString("summary").startsWith("张伟&李娜在2026-10-01要结婚了"));
        // The post count is raised by a request made after the share completes, so the test waits
        // for its result toast before reading the count.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("邀请的结果"));
        assertEquals(1, cards(w, id).get(0).getPostCount());
    }

    @Test
    public void inviteWithoutCardGoesToMake() {
        couple();
        // With no card ID in the intent, the invite screen goes straight to making a card.
        Activity a = Robolectric.buildActivity(InvitationGuestsActicity.class).setup().get();
        assertEquals(MakeInvitationActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void makeSavesSwipedTemplateWithPreview() {
        WedInfo w = couple();
        MakeInvitationActivity a = Robolectric.buildActivity(MakeInvitationActivity.class).setup().get();
        ImageSwitcher sw = a.findViewById(R.id.InvitationTemplateImgSwitch);
        // Waits for both the switcher's first image and the second template's cached bitmap,
        // because the preview after the swipe is drawn from that bitmap.
        Host.waitFor(() -> sw.getChildCount() > 0 && template(2) != null);
        // A down at x 400 and an up at x 50 make a leftward swipe of 350 pixels, which moves the
        // switcher to the next template.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 100, 0));
        ImageView next = (ImageView) sw.getNextView();
        type(a, R.id.TemplateContent, "10月1日敬请光临");
        // Typing content redraws the preview on a new bitmap. The bitmap is not the cached
        // template, yet its pixel at (9,9) matches it, so the cached image itself stays untouched.
        Bitmap preview = ((BitmapDrawable) next.getDrawable()).getBitmap();
        assertNotSame(template(2), preview);
        assertEquals(template(2).getPixel(9, 9), preview.getPixel(9, 9));
        type(a, R.id.TitleEdit, "喜帖");
        type(a, R.id.RemarkEdit, "张伟 李娜");
        a.findViewById(R.id.CompleteBtn).performClick();
        Intent in = next(a);
        assertEquals(InvitationGuestsActicity.class.getName(), in.getComponent().getClassName());
        // The saved card's ID travels in the intent extra; reading the card back confirms its
        // title, its inscribe and the template 2 that the swipe selected.
        InvitationCardInfo c = cards(w, in.getIntExtra("invitation_card_id", 0)).get(0);
        assertEquals("喜帖", c.getTitle());
        assertEquals("张伟 李娜", c.getInscribe());
        assertEquals(2, c.getTemplateID());
    }

    @Test
    public void makeRequiresFieldsListsCardsAndConfirmsBack() {
        couple();
        MakeInvitationActivity a = Robolectric.buildActivity(MakeInvitationActivity.class).setup().get();
        Host.waitFor(() -> ((ImageSwitcher) a.findViewById(R.id.InvitationTemplateImgSwitch)).getChildCount() > 0);
        // Validation runs title, then content, then inscribe, so each toast names the first field
        // still empty.
        assertEquals("请帖标题不能为空", toastAfter(a, R.id.CompleteBtn));
        type(a, R.id.TitleEdit, "t");
        assertEquals("请帖内容不能为空", toastAfter(a, R.id.CompleteBtn));
        type(a, R.id.TemplateContent, "c");
        assertEquals("请帖落款不能为空", toastAfter(a, R.id.CompleteBtn));
        a.findViewById(R.id.InvitationListBtn).performClick();
        assertEquals(InvitationListActivity.class.getName(), next(a).getComponent().getClassName());
        // Back does not finish at once: it shows a confirm dialog, and only the positive button
        // finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing() && !a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(a::isFinishing);
    }

    @Test
    public void makeWithNoTemplatesServedRefusesToSave() {
        couple();
        // templates is a field of the shared service instance, so a sorted copy is kept and
        // restored in finally; otherwise every later test in the JVM would see no templates.
        Map<Object, Object> t = ReflectionHelpers.getField(Host.service(), "templates"), kept = new TreeMap<>(t);
        t.clear();
        try {
            MakeInvitationActivity a = Robolectric.buildActivity(MakeInvitationActivity.class).setup().get();
            // mTemplateUrl becomes non-null once the activity has handled the template reply,
            // which here is empty.
            Host.waitFor(() -> ReflectionHelpers.getField(a, "mTemplateUrl") != null);
            type(a, R.id.TitleEdit, "t");
            type(a, R.id.TemplateContent, "c");
            type(a, R.id.RemarkEdit, "s");
            // With every field filled, the only refusal left is that no template was chosen.
            assertEquals("没有选择模版", toastAfter(a, R.id.CompleteBtn));
        } finally {
            t.putAll(kept);
        }
    }

    @Test
    public void listShowsCardsAndOpensOne() {
        WedInfo w = couple();
        card(w, "a", 1);
        // Two cards are made, and the list shows them in reverse order of creation, so row 0 is
        // the second card and clicking it opens that card's ID.
        int id = card(w, "b", 3);
        InvitationListActivity a = Robolectric.buildActivity(InvitationListActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.InvitationList);
        Host.waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("b", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.InvitationTitleTxt)).getText());
        shadowOf(lv).performItemClick(0);
        Intent in = next(a);
        assertEquals(InvitationGuestsActicity.class.getName(), in.getComponent().getClassName());
        assertEquals(id, in.getIntExtra("invitation_card_id", 0));
    }

    @Test
    public void recycledRowsDropTheirImage() {
        ArrayList<HashMap<String, Object>> l = new ArrayList<>();
        // The same rows feed two layouts: the card layout clears its image on rebind, while the
        // strip layout hides its image view instead.
        for (String u : new String[]{"http://www.invitecards.example/template/1.png", ""}) {
            HashMap<String, Object> r = new HashMap<>();
            r.put("card_img", u);
            r.put("image_url", u);
            l.add(r);
        }
        WDAdapter cards = new WDAdapter(RuntimeEnvironment.getApplication(), l, R.layout.card_list,
                new String[]{"card_img"}, new int[]{R.id.InvitationCardImg});
        View row = cards.getView(0, null, null);
        ImageView img = row.findViewById(R.id.InvitationCardImg);
        Host.waitFor(() -> img.getDrawable() != null);
        cards.getView(1, row, null);
        assertNull(img.getDrawable());
        WDAdapter strip = new WDAdapter(RuntimeEnvironment.getApplication(), l, R.layout.horizontal_list_item,
                new String[]{"image_url"}, new int[]{R.id.img_list_item});
        row = strip.getView(0, null, null);
        strip.getView(1, row, null);
        // After rebinding to the empty URL, the strip's image view is GONE rather than left
        // showing the first image.
        assertEquals(View.GONE, row.findViewById(R.id.img_list_item).getVisibility());
    }

    @Test
    public void parsersReadTemplatesAndCardsForOneOrAll() {
        // The service serves three templates, and the background URL stays the relative path that
        // the service returns.
        List<InvitationTemplateInfo> t = GetTemplateList(Host.call("get_invitation_template", "id=0&page_index=1&page_size=100"));
        assertEquals(3, t.size());
        assertEquals(2, t.get(1).getID());
        assertEquals("/template/2.png", t.get(1).getBackgroundImageUrl());
        WedInfo w = couple();
        int a = card(w, "a", 1), b = card(w, "b", 2);
        // An id of 0 lists every card, newest first, so position 0 is card b.
        List<InvitationCardInfo> all = cards(w, 0);
        assertEquals(2, all.size());
        InvitationCardInfo c = all.get(0);
        assertEquals(b, c.getID());
        assertEquals("b", c.getTitle());
        assertEquals("c", c.getContent());
        assertEquals("s", c.getInscribe());
        assertEquals(2, c.getTemplateID());
        assertEquals("/template/2.png", c.getUrl());
        assertEquals(w.getWedCode(), c.getWedCode());
        List<InvitationCardInfo> one = cards(w, a);
        assertEquals(1, one.size());
        assertEquals("a", one.get(0).getTitle());
        // Empty input gives empty lists rather than an exception.
        assertTrue(GetInvitationCardInfos("").isEmpty());
        assertTrue(GetTemplateList("").isEmpty());
    }
}
