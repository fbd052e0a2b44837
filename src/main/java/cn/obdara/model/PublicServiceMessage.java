/*
 * An immutable entry of the built-in introduction, set once in the constructor.
 */
package cn.obdara.model;

/**
 * One entry of the built-in public service introduction: a text, an icon and the page it opens.
 */
public class PublicServiceMessage extends BaseModel {
	private String	mContent;
	/**
	 * An Android resource id for the icon, not a server value.
	 */
	private int		mIconId;
	private String	mUrl;

	public PublicServiceMessage(String content, int iconId, String url) {
		mContent = content;
		mIconId = iconId;
		mUrl = url;
	}

	public String getContent() {
		return mContent;
	}

	public int getIconId() {
		return mIconId;
	}

	public String getUrl() {
		return mUrl;
	}
}
