/*
 * A plain holder filled through setters named after the m-prefixed fields; only the content can be
 * read back here.
 */
package cn.meldatro.model;

/**
 * A news item or page; ID comes from BaseInfo.
 */
public class NewsInfo extends BaseInfo {
	/**
	 * Text fields start as "" and the two counts as 0, so an item filled from partial data still
	 * holds usable values.
	 */
	private String mTitle = "";
	private String mDescription = "";
	private String mImagePath = "";
	private String mAuthor = "";
	private String mContent = "";
	private String mDate = "";
	/**
	 * The counts are plain ints with no range check.
	 */
	private int mCommentCount;
	private int mVisitCount;

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public void setmImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	public void setmAuthor(String mAuthor) {
		this.mAuthor = mAuthor;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public void setmCommentCount(int mCommentCount) {
		this.mCommentCount = mCommentCount;
	}

	public void setmVisitCount(int mVisitCount) {
		this.mVisitCount = mVisitCount;
	}
}
