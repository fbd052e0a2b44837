/*
 * Holds one service entry filled by Gson, exposing its fields through getters and setters.
 * isSubscribed turns the integer follow flag into a boolean. The two logo getters prefix the
 * server upload address to the stored relative paths. equals and hashCode use only the id. Parcel
 * transfer goes wholly through QuickSetParcelableUtil, and toJsonString serializes the object back
 * to JSON.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 服务
 *
 */
public class Serving extends BaseModel implements Parcelable {
	@SerializedName("id")
	private int mId;
	@SerializedName("rel_id")
	private int mRelId;
	/**
	 * Integer flag from JSON; isSubscribed treats only the value 1 as subscribed, so 0 or 2 both
	 * read as not subscribed.
	 */
	@SerializedName("is_follow")
	private int mSubscribed;
	@SerializedName("orgid")
	private int mOrgId;
	@SerializedName("name")
	private String mName;
	@SerializedName("logo")
	private String mLogo;
	@SerializedName("remark")
	private String mRemark;
	@SerializedName("NewMsgCount")
	private int mNewMsgCount;
	@SerializedName("OrgLogo")
	private String mOrgLogo;
	@SerializedName("OrgName")
	private String mOrgName;

	public boolean isSubscribed() {
		return mSubscribed == 1;
	}

	public void setSubscribed(int subscribed) {
		this.mSubscribed = subscribed;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getRelId() {
		return mRelId;
	}

	public void setRelId(int relId) {
		this.mRelId = relId;
	}

	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int orgId) {
		this.mOrgId = orgId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Returns SERVER_STORAGE_UPLOAD_URL + the stored path; setLogo expects the relative path, and
	 * getOrgLogo follows the same rule.
	 */
	public String getLogo() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL+mLogo;
	}

	public void setLogo(String logo) {
		this.mLogo = logo;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public int getNewMsgCount() {
		return mNewMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.mNewMsgCount = newMsgCount;
	}

	public String getOrgLogo() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL+mOrgLogo;
	}

	public void setOrgLogo(String orgLogo) {
		this.mOrgLogo = orgLogo;
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}

	/**
	 * Two entries are equal when their ids match, whatever their names or counts.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Serving){
			Serving other = (Serving)o;
			if(other.getId() == mId){
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The helper alone writes every field, so createFromParcel must call the matching read
        // with the same class arguments.
        QuickSetParcelableUtil.write(dest, this, Creator.class, JsonElement.class);
    }

	public static final Creator<Serving> CREATOR = new Creator<Serving>() {
		public Serving createFromParcel(Parcel source) {
			return QuickSetParcelableUtil.read(source, Serving.class, Creator.class, JsonElement.class);
		}

		public Serving[] newArray(int size) {
			return new Serving[size];
		}
	};

	public String toJsonString(){
		// serializeNulls keeps null fields as explicit nulls instead of dropping them. Gson reads
		// the fields directly, so keys follow the annotations, e.g. mName becomes "name", and
		// logos come out as stored relative paths.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}
}
