/*
 * A web application entry read by Gson. The setters on id and name let local code build the
 * document management entry with id -1 alongside entries from the server.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Web application of an organisation (AppApi/getRemoteAppList). The id -1 is kept for the local
 * document management entry.
 */
public class OrgApp extends BaseModel {
	@SerializedName("id")
	private int		mId;
	@SerializedName("app_name")
	private String	mAppName;
	@SerializedName("large_icon_url")
	private String	mLargeIconUrl;
	/**
	 * The value of "app_entry", kept as received.
	 */
	@SerializedName("app_entry")
	private String	mAppEntry;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		// Used to give a locally built entry its id, such as -1.
		mId = id;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public String getLargeIconUrl() {
		return mLargeIconUrl;
	}

	public String getAppEntry() {
		return mAppEntry;
	}
}
