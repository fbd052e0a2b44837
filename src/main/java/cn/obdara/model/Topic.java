package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Group topic (GroupApi/GetGroupTopics), read by Gson.
 */
public class Topic extends BaseModel {
	@SerializedName("id")
	private int		mId;
	@SerializedName("name")
	private String	mName;
}
