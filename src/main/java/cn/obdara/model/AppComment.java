/*
 * Comment record mapped from JSON by Gson, carrying ids for the comment, the item it belongs to
 * and the users involved, plus text, time, status flags and the commenter's name and face.
 * Parceling in both directions goes through QuickSetParcelableUtil.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class AppComment extends BaseModel implements Parcelable{
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		mId = id;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	public int getAppId() {
		return mAppId;
	}
	public void setAppId(int appId) {
		mAppId = appId;
	}
	public int getAppUId() {
		return mAppUId;
	}
	public void setAppUId(int appUId) {
		mAppUId = appUId;
	}
	public int getUId() {
		return mUId;
	}
	public void setUId(int uid) {
		mUId = uid;
	}
	public String getComment() {
		return mComment;
	}
	public void setComment(String comment) {
		mComment = comment;
	}
	public int getCtime() {
		return mCtime;
	}
	public void setCtime(int ctime) {
		mCtime = ctime;
	}
	public int getToId() {
		return mToId;
	}
	public void setToId(int toId) {
		mToId = toId;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int status) {
		mStatus = status;
	}
	public int getQuietly() {
		return mQuietly;
	}
	public void setQuietly(int quietly) {
		mQuietly = quietly;
	}
	public int getToUId() {
		return mToUId;
	}
	public void setToUId(int toUId) {
		mToUId = toUId;
	}
	public String getUname() {
		return mUname;
	}
	public void setUname(String uname) {
		mUname = uname;
	}
	public String getUface() {
		return mUface;
	}
	public void setUface(String uface) {
		mUface = uface;
	}

	/**
	 * Gson leaves a field at its Java default when its key is absent, so any missing numeric key
	 * reads back as 0.
	 */
	@SerializedName("id")
	private int mId;
	
	@SerializedName("type")
	private int mType;
	
	@SerializedName("appid")
	private int mAppId;
	
	@SerializedName("appuid")
	private int mAppUId;
	
	@SerializedName("uid")
	private int mUId;
	
	@SerializedName("comment")
	private String mComment;
	
	/**
	 * The JSON keys are case-sensitive and mix styles: cTime and toId are camel case while to_uid
	 * uses an underscore, so the server must send exactly these spellings for Gson to fill the
	 * fields.
	 */
	@SerializedName("cTime")
	private int mCtime;
	
	@SerializedName("toId")
	private int mToId;
	
	@SerializedName("status")
	private int mStatus;
	
	@SerializedName("quietly")
	private int mQuietly;
	
	@SerializedName("to_uid")
	private int mToUId;
	
	@SerializedName("uname")
	private String mUname;
	
	@SerializedName("uface")
	private String mUface;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written beyond the utility call, so CREATOR likewise reads everything back
	 * through the same utility.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this,Creator.class,JsonElement.class);
	}
	
	public static final Parcelable.Creator<AppComment> CREATOR=new Creator<AppComment>() {

		@Override
		public AppComment createFromParcel(Parcel source) {
			return QuickSetParcelableUtil.read(source, AppComment.class);
		}

		@Override
		public AppComment[] newArray(int size) {
			return new AppComment[size];
		}
	};
	

}
