/*
 * Holder for an invitation card record: wedding code, member id, URL, title, content, inscription,
 * post count and template id, plus the shared fields from BaseInfo. Each getter and setter only
 * reads or writes its matching field, with no checks.
 */
package cn.meldatro.model;

public class InvitationCardInfo extends BaseInfo {
	/**
	 * Object fields start null and numbers start at 0 until set.
	 */
	private String mWedCode;
	private int mMemberID;
	private String mUrl;
	private String mTitle;
	private String mContent;
	private String mInscribe;
	private int mPostCount;
	private int mTemplateID;

	public String getWedCode() {
		return mWedCode;
	}

	public void setWedCode(String mWedCode) {
		this.mWedCode = mWedCode;
	}

	public int getMemberID() {
		return mMemberID;
	}

	public void setMemberID(int mMemberID) {
		this.mMemberID = mMemberID;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getInscribe() {
		return mInscribe;
	}

	public void setInscribe(String mInscribe) {
		this.mInscribe = mInscribe;
	}

	public int getPostCount() {
		return mPostCount;
	}

	public void setPostCount(int mPostCount) {
		this.mPostCount = mPostCount;
	}

	public int getTemplateID() {
		return mTemplateID;
	}

	public void setTemplateID(int mTemplateID) {
		this.mTemplateID = mTemplateID;
	}

}
