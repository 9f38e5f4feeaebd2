/*
 * Holder for an invitation record that links a wedding, a member and an inviter, with a level, a
 * title, a card id and two int flags, plus the base fields from BaseInfo.
 */
package cn.meldatro.model;

public class InvitationInfo extends BaseInfo {
	private int mWeddingID;
	private int mMemberID;
	private int mLevel;
	private int mInviterID;
	private String mTitle;
	/**
	 * The card id is a String, unlike the int ids beside it, so callers store and compare it as
	 * text.
	 */
	private String mInviteCardID;
	private int mIsSend;
	/**
	 * mIsSend and mIsDown are plain ints that start at 0. This class gives them no range or
	 * meaning.
	 */
	private int mIsDown;

	public int getmLevel() {
		return mLevel;
	}

	public void setmLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public int getmWeddingID() {
		return mWeddingID;
	}

	public void setmWeddingID(int mWeddingID) {
		this.mWeddingID = mWeddingID;
	}

	public int getmMemberID() {
		return mMemberID;
	}

	public void setmMemberID(int mMemberID) {
		this.mMemberID = mMemberID;
	}

	public int getmInviterID() {
		return mInviterID;
	}

	public void setmInviterID(int mInviterID) {
		this.mInviterID = mInviterID;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmInviteCardID() {
		return mInviteCardID;
	}

	public void setmInviteCardID(String mInviteCardID) {
		this.mInviteCardID = mInviteCardID;
	}

	public int getmIsSend() {
		return mIsSend;
	}

	public void setmIsSend(int mIsSend) {
		this.mIsSend = mIsSend;
	}

	public int getmIsDown() {
		return mIsDown;
	}

	public void setmIsDown(int mIsDown) {
		this.mIsDown = mIsDown;
	}

}
