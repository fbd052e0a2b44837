/*
 * A followed user as read by Gson.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user I follow (FriendshipsApi/following). The id is the follow record's id, the paging cursor.
 */
public class FollowedUser extends BaseModel {
	/**
	 * The follow record's id, not the user's; use getUserId for the user.
	 */
	@SerializedName("id")
	private int		mId;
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
	private String	mPy;
	@SerializedName("sex")
	private int		mSex;

	public int getId() {
		return mId;
	}

	public int getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserFace() {
		return mUserFace;
	}

	public String getPy() {
		return mPy;
	}

	public int getSex() {
		return mSex;
	}
}
