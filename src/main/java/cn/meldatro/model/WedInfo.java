/*
 * Holds one wedding record and builds it either field by field through setters or all at once with
 * the static Parse method from a JSON object string. Parse reads each key with strict getters in a
 * fixed order, and the first absent or mistyped key ends the fill, so every later field keeps its
 * default. The wedding date is stored as a Date and goes in and out through one per-instance
 * yyyy-MM-dd formatter, so only the day survives a setDate/getDate round trip.
 */
package cn.meldatro.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WedInfo extends BaseInfo {
	private String mGroomName = "";
	private String mGroomPhone = "";
	private String mBrideName = "";
	private String mBridePhone = "";
	private String mTele = "";
	private String mDescrition = "";
	private String mSacrament = "";
	//时间
	private Date mDate;
	private String mAddress = "";
	private String mWedCode = "";
	private String mSerialNumber = "";
	private Float mLat = 0f;
	private Float mLon = 0f;
	private int mWedLevel = 0;
	private int mPayStatus = 0;
	private String mMail = "";
	private String mQQ = "";
	private int mCreateType = 0;
	private String mProductUrl = "";
	private int mBrideMemberID =0;
	private int mGroomMemberID = 0;
	/**
	 * The three counts start at 0 and mImageUrl starts as null, unlike the text fields above,
	 * which start as empty strings.
	 */
	private int mAlbumCount;
	private int mPhotoCount;
	private int mGuestCount;
	private String mImageUrl;
	/**
	 * The pattern has no time part, so any time of day carried by mDate is dropped when it is
	 * formatted back to text.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	public static final String WD_WED_ID = "WD_WED_ID";
	public static final String WD_WED_CODE = "WD_WED_CODE";
	public static final String WD_WED_SACRAMENT = "WD_WED_SACRAMENT";
	public static final String WD_WED_TIME = "WD_WED_TIME";
	public static final String WD_WED_GROOM_NAME = "WD_WED_GROOM_NAME";
	public static final String WD_WED_BRIDE_NAME = "WD_WED_BRIDE_NAME";
	public static final String WD_WED_GROOM_MEMBER_ID = "WD_WED_GROOM_MEMBER_ID";
	public static final String WD_WED_BRIDE_MEMBER_ID = "WD_WED_BRIDE_MEMBER_ID";
	/**
	 * 表示婚礼是否是已加入的婚礼。
	 */
	public static final String WD_APPLIACTION_ISJOINWED = "wd_application_isjoinwed";
	public static final String WD_APPLICATION_WEDING = "wd_application_weding";

	public int getBrideMemberID() {
		return mBrideMemberID;
	}

	public void setBrideMemberID(int brideMemberID) {
		this.mBrideMemberID = brideMemberID;
	}

	public int getGroomMemberID() {
		return mGroomMemberID;
	}

	public void setGroomMemberID(int groomMemberID) {
		this.mGroomMemberID = groomMemberID;
	}

	public String getProductUrl() {
		return mProductUrl;
	}

	public void setProductUrl(String productUrl) {
		this.mProductUrl = productUrl;
	}

	public int getPayStatus() {
		return mPayStatus;
	}

	public void setPayStatus(int payStatus) {
		this.mPayStatus = payStatus;
	}

	public String getMail() {
		return mMail;
	}

	public void setMail(String mail) {
		this.mMail = mail;
	}

	public String getQQ() {
		return mQQ;
	}

	public void setQQ(String qq) {
		this.mQQ = qq;
	}

	public int getCreateType() {
		return mCreateType;
	}

	public void setCreateType(int createType) {
		this.mCreateType = createType;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.mSerialNumber = serialNumber;
	}

	public String getGroomName() {
		return mGroomName;
	}

	public void setGroomName(String groomName) {
		this.mGroomName = groomName;
	}

	public String getGroomPhone() {
		return mGroomPhone;
	}

	public void setGroomPhone(String groomPhone) {
		this.mGroomPhone = groomPhone;
	}

	public String getBrideName() {
		return mBrideName;
	}

	public String getName()
	{
		// Joins groom then bride with an ampersand, e.g. groom "A" and bride "B" give "A&B"; empty
		// names give "&".
		return String.format("%1$s&%2$s", getGroomName(),getBrideName());
	}
	
	public void setBrideName(String brideName) {
		this.mBrideName = brideName;
	}

	public String getTele() {
		return mTele;
	}

	public void setTele(String tele) {
		this.mTele = tele;
	}

	public String getBridePhone() {
		return mBridePhone;
	}

	public void setBridePhone(String bridePhone) {
		this.mBridePhone = bridePhone;
	}

	public String getDescrition() {
		return mDescrition;
	}

	public void setDescrition(String descrition) {
		this.mDescrition = descrition;
	}

	public String getSacrament() {
		return mSacrament;
	}

	public void setSacrament(String sacrament) {
		this.mSacrament = sacrament;
	}

	/**
	 * mDate stays null until setDate runs, so setDate must be called before this or getDateString.
	 */
	public String getDate() {
		return df.format(mDate);
	}

	public String getDateString(){
		return df.format(mDate);
	}
	
	/**
	 * parse(String) reads only as much of the text as the pattern needs, so a value that carries a
	 * time after the date keeps just the day. Text that does not start with a date in the pattern
	 * makes the field fall back to the current moment instead of staying unset.
	 */
	public void setDate(String date) {
		try {
			this.mDate = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			this.mDate =new Date();
		}
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public String getWedCode() {
		return mWedCode;
	}

	public void setWedCode(String wedCode) {
		this.mWedCode = wedCode;
	}

	public Float getLat() {
		return mLat;
	}

	public void setLat(Float lat) {
		this.mLat = lat;
	}

	public Float getLon() {
		return mLon;
	}

	public void setLon(Float lon) {
		this.mLon = lon;
	}

	public int getWedLevel() {
		return mWedLevel;
	}

	public void setWedLevel(int wedLevel) {
		this.mWedLevel = wedLevel;
	}

	/**
	 * Returns a WedInfo in every JSONException case; when the string is not a JSON object at all,
	 * the result has only default values.
	 */
	public static WedInfo Parse(String jsonString) {
		WedInfo wi = new WedInfo();
		try {
			JSONObject jo = new JSONObject(jsonString);
			wi.setID(jo.getInt("ID"));
			wi.setAddress(jo.getString("Address"));
			wi.setBrideName(jo.getString("Bride"));
			wi.setBridePhone(jo.getString("BridePhone"));
			wi.setDescrition(jo.getString("Description"));
			wi.setGroomName(jo.getString("Groom"));
			wi.setGroomPhone(jo.getString("GroomPhone"));
			// Lat and Lon arrive as strings and are converted here; a non-numeric value throws
			// NumberFormatException out of Parse, because only JSONException is caught.
			wi.setLat(Float.parseFloat(jo.getString("Lat")));
			wi.setLon(Float.parseFloat(jo.getString("Lon")));
			wi.setCreateType(jo.getInt("CreateType"));
			wi.setSacrament(jo.getString("Sacrament"));
			wi.setSerialNumber(jo.getString("SerialNumber"));
			wi.setTele(jo.getString("Tele"));
			// Goes through setDate, so a Time value in another format becomes the current moment
			// rather than an error.
			wi.setDate(jo.getString("Time"));
			wi.setWedCode(jo.getString("WedCode"));
			wi.setWedLevel(jo.getInt("WedLevel"));
			// These four setters are not declared in this class and come from BaseInfo.
			wi.setCreateTime(jo.getString("CreateTime"));
			wi.setUpdateTime(jo.getString("UpdateTime"));
			wi.setmStatus(jo.getInt("Status"));
			wi.setmFlag(jo.getInt("Flag"));
			wi.setPayStatus(jo.getInt("PayStatus"));
			wi.setMail(jo.getString("Mail"));
			wi.setProductUrl(jo.getString("ProductUrl"));
			wi.setQQ(jo.getString("QQ"));
			wi.setBrideMemberID(jo.getInt("BrideMemberID"));
			wi.setGroomMemberID(jo.getInt("GroomMemberID"));
			// Key names differ from field names here: AlbumsCount fills the album count,
			// GuestNumber the guest count and CoupleHeadIcon the image URL.
			wi.setAlbumsCount(jo.getInt("AlbumsCount"));
			wi.setPhotoCount(jo.getInt("PhotoCount"));
			wi.setGuestNumber(jo.getInt("GuestNumber"));
			wi.setImageUrl(jo.getString("CoupleHeadIcon"));
		} catch (JSONException e) {
			// After the trace is printed, the partly filled object is still returned, so callers
			// cannot tell a complete record from a cut-off one.
			e.printStackTrace();
		}

		return wi;
	}
	public void setGuestNumber(int guestNumber) {
		this.mGuestCount = guestNumber;
	}
	public int getGuestCount() {
		return mGuestCount;
	}
	public void setPhotoCount(int photoCount) {
		this.mPhotoCount = photoCount;
	}
	public int getPhotoCount() {
		return this.mPhotoCount;
	}
	public void setAlbumsCount(int albumsCount) {
		this.mAlbumCount = albumsCount;
	}
	public int getAlbumCount() {
		return mAlbumCount;
	}
	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	/**
	 * Returns the value read from the CoupleHeadIcon key, or null if Parse never reached it.
	 */
	public String getImageUlr() {
		return this.mImageUrl;
	}
}
