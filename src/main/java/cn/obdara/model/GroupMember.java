/*
 * A group member as read by Gson; there are no setters, so only deserialisation fills it.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Member of a group (GroupApi/GetGroupMembers).
 */
public class GroupMember extends BaseModel {
	@SerializedName("uid")
	private int		mUserId;
	@SerializedName("uname")
	private String	mUserName;
	@SerializedName("face")
	private String	mUserFace;
	/**
	 * The value of the "py" key, kept as it stands.
	 */
	@SerializedName("py")
	private String	mUserNamePy;
	@SerializedName("sex")
	private int		mSex;

	public int getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserFace() {
		return mUserFace;
	}

	public String getUserNamePy() {
		return mUserNamePy;
	}

	public int getSex() {
		return mSex;
	}
}
