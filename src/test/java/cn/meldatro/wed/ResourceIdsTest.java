/*
 * Checks that the R class compiled into the tests agrees with the packaged resources. Every R
 * field whose name resolves in the package must carry the same ID, and each layout listed in
 * INFLATED must exist.
 */
package cn.meldatro.wed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /**
     * Layout names separated by single spaces, so no name may contain a space.
     */
    private static final String INFLATED = "title_zone activity_main main_menu fragment_albums list_photo_item"
            + " dialog_album_selector list_albums bless_fragment list_bless setting_fragment activity_login"
            + " activity_create_wed activity_wed_info activity_join_wed activity_join_wed_simple"
            + " activity_join_wed_list list_wed activity_custom_guide activity_gift_guide activity_about"
            + " activity_feedback activity_upload_photo activity_photo_selector list_files grid_item"
            + " activity_photo_detail horizontal_list_item activity_invitation_guests activity_making_invitation"
            + " invitation_list card_list";

    @Test
    public void packagedResourcesCarryTheIdsOfR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                String name = type.getSimpleName() + "/" + f.getName();
                int id = res.getIdentifier(f.getName(), type.getSimpleName(), "cn.meldatro.wed");
                // getIdentifier returns 0 for names it cannot resolve, and those fields are
                // skipped rather than failed.
                if (id != 0) {
                    assertEquals(name, f.getInt(null), id);
                }
            }
        }
        for (String layout : INFLATED.split(" ")) {
            assertNotEquals(layout, 0, res.getIdentifier(layout, "layout", "cn.meldatro.wed"));
        }
    }
}
