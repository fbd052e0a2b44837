/*
 * Gson fills a topic's id and name from the "id" and "name" keys, and only the name has a getter.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Topic of an organisation (StatusesApi/topics) or a group (GroupApi/GetGroupTopics), read by Gson.
 */
public class Topic extends BaseModel {
	@SerializedName("id")
	private int		mId;
	@SerializedName("name")
	private String	mName;

	public String getName() {
		return mName;
	}
}
