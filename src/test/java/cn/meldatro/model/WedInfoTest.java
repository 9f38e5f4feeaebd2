/*
 * Checks that WedInfo.Parse maps every JSON key to its getter, stops at the first missing key,
 * falls back to today for an unreadable time, and survives input that is not an object.
 */
package cn.meldatro.model;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WedInfoTest {
    /**
     * org.json accepts unquoted keys and values as well as single quotes. Every value differs, so
     * two swapped keys would change the joined string.
     */
    private static final String WEDDING = "{ID:7,Address:上海,Bride:李娜,BridePhone:'131',Description:d,Groom:张伟,"
            + "GroomPhone:'132',Lat:'31.25',Lon:'121.5',CreateType:2,Sacrament:教堂,SerialNumber:S9,Tele:'133',"
            + "Time:'2026-10-01',WedCode:W8,WedLevel:3,CreateTime:c,UpdateTime:u,Status:4,Flag:5,PayStatus:6,Mail:m,"
            + "ProductUrl:p,QQ:q,BrideMemberID:11,GroomMemberID:12,AlbumsCount:13,PhotoCount:14,GuestNumber:15,"
            + "CoupleHeadIcon:h}";

    @Test
    public void parseCarriesEveryKey() {
        WedInfo w = WedInfo.Parse(WEDDING);
        assertEquals("7 上海 李娜 131 d 张伟 132 31.25 121.5 2 教堂 S9 133 2026-10-01 W8 3 c u 4 5 6 m p q 11 12 13 14 15 h",
                String.join(" ", "" + w.getID(), w.getAddress(), w.getBrideName(), w.getBridePhone(), w.getDescrition(),
                        w.getGroomName(), w.getGroomPhone(), "" + w.getLat(), "" + w.getLon(), "" + w.getCreateType(),
                        w.getSacrament(), w.getSerialNumber(), w.getTele(), w.getDate(), w.getWedCode(),
                        "" + w.getWedLevel(), w.getCreateTime(), w.getUpdateTime(), "" + w.getmStatus(),
                        "" + w.getmFlag(), "" + w.getPayStatus(), w.getMail(), w.getProductUrl(), w.getQQ(),
                        "" + w.getBrideMemberID(), "" + w.getGroomMemberID(), "" + w.getAlbumCount(),
                        "" + w.getPhotoCount(), "" + w.getGuestCount(), w.getImageUlr()));
    }

    @Test
    public void parseStopsAtAMissingKeyAndTakesTodayForABadTime() throws Exception {
        JSONObject j = new JSONObject(WEDDING);
        j.remove("WedCode");
        // Judging by the expected text, WedCode is read after Sacrament and before GroomMemberID,
        // so the first value is kept and the rest stay at "" and 0.
        j.put("Time", "soon");
        WedInfo w = WedInfo.Parse(j.toString());
        // The unreadable Time gives today's date in yyyy-MM-dd, formatted the same way here.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), w.getDateString());
        assertEquals("教堂||0", w.getSacrament() + "|" + w.getWedCode() + "|" + w.getGroomMemberID());
        // "0" is not an object, so nothing is set and ID keeps 0.
        assertEquals(0, WedInfo.Parse("0").getID());
    }
}
