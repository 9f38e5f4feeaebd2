/*
 * Common base for the record classes that extend it: an int id, flag and status, plus create and
 * update times kept as plain strings. All are 0 or null until their setters run.
 */
package cn.meldatro.model;

public class BaseInfo {
	private int mID;
	private int mFlag;
	private int mStatus;
	private String mCreateTime;
	private String mUpdateTime;

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public int getmFlag() {
		return mFlag;
	}

	public void setmFlag(int mFlag) {
		this.mFlag = mFlag;
	}

	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

}
