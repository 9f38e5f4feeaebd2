/*
 * Holds one item of content to share, with a type number stored by setID and read by getTypeID, a
 * related URI, and a source number.
 */
package cn.meldatro.model;

public class ShareContent {
	CharSequence _content;
	int _contentType;
	private String _relatedURI;
	private int From;

	/**
	 * setContent must run first; while _content is still null, toString throws a
	 * NullPointerException.
	 */
	public String GetContent() {
		return _content.toString();
	}

	public void setContent(String content) {
		_content = content;
	}

	public void setID(int id) {
		_contentType = id;
	}

	public int getTypeID() {
		return _contentType;
	}

	public void setFrom(int i) {
		From = i;
	}

	public String getRelatedURI() {
		return _relatedURI;
	}

	public void setRelatedURI(String aRelatedURI) {
		_relatedURI = aRelatedURI;
	}
}
