/*
 * Carries one template's name, background image path, background music path and count, with the ID
 * coming from BaseInfo.
 */
package cn.meldatro.model;

/**
 * An invitation card template. The image and music paths are relative to the site.
 */
public class InvitationTemplateInfo extends BaseInfo {
	/**
	 * String fields start as "", so a getter returns "" rather than null unless a setter is given
	 * null.
	 */
	private String mName = "";
	private String mBackgroundImageUrl = "";
	private String mBackgroundMusicUrl = "";
	private int mCount;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getBackgroundImageUrl() {
		return mBackgroundImageUrl;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.mBackgroundImageUrl = backgroundImageUrl;
	}

	public void setBackgroundMusicUrl(String backgroundMusicUrl) {
		this.mBackgroundMusicUrl = backgroundMusicUrl;
	}

	public void setCount(int count) {
		this.mCount = count;
	}
}
