/*
 * Holds one message record keyed by a wedding code. It carries sender and father ids and names,
 * content, thumb-up status, reply time and delete status, on top of the id, flag, status and
 * timestamps inherited from BaseInfo.
 */
package cn.meldatro.model;

public class BlessInfo extends BaseInfo {

	/**
	 * Every field starts as an empty string or 0. So the string getters return non-null values
	 * unless a setter is given null.
	 */
	private String mWedCode = "";
	private int mSenderID = 0;
	private int mFatherID = 0;
	private String mCotent = "";
	private int mThumbupStatus = 0;
	private String mReplyTime = "";
	private int mDeleteStatus = 0;
	private String mFatherName="";
	private String mSendName="";

	public String getmFatherName() {
		return mFatherName;
	}

	public void setmFatherName(String mFatherName) {
		this.mFatherName = mFatherName;
	}

	public String getmSendName() {
		return mSendName;
	}

	public void setmSendName(String mSendName) {
		this.mSendName = mSendName;
	}

	public String getmWedCode() {
		return mWedCode;
	}

	public void setmWedCode(String mWedCode) {
		this.mWedCode = mWedCode;
	}

	public int getmSenderID() {
		return mSenderID;
	}

	public void setmSenderID(int mSenderID) {
		this.mSenderID = mSenderID;
	}

	public int getmFatherID() {
		return mFatherID;
	}

	public void setmFatherID(int mFatherID) {
		this.mFatherID = mFatherID;
	}

	public String getmCotent() {
		return mCotent;
	}

	public void setmCotent(String mCotent) {
		this.mCotent = mCotent;
	}

	public int getmThumbupStatus() {
		return mThumbupStatus;
	}

	public void setmThumbupStatus(int mThumbupStatus) {
		this.mThumbupStatus = mThumbupStatus;
	}

	public String getmReplyTime() {
		return mReplyTime;
	}

	public void setmReplyTime(String mReplyTime) {
		this.mReplyTime = mReplyTime;
	}

	public int getmDeleteStatus() {
		return mDeleteStatus;
	}

	public void setmDeleteStatus(int mDeleteStatus) {
		this.mDeleteStatus = mDeleteStatus;
	}

}
