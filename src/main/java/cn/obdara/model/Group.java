/*
 * A group read by Gson and parcelable for passing between screens. It can also be built from an id
 * alone, because equals compares ids, so new Group(5) matches any Group with id 5 in a list
 * lookup. isSelected is local UI state for pickers. ctrl_state has a setter so local code can
 * change it without reloading.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

/**
 * Group. Equality goes by id. ctrl_state is my relation to it: 0 member, 1 application pending,
 * 3 may apply again, 4 private (cannot join).
 */
public class Group extends BaseModel implements Parcelable {
	@SerializedName("id")
	private int		mId;
	@SerializedName("name")
	private String	mName;
	@SerializedName("logo")
	private String	mLogo;
	@SerializedName("remark")
	private String	mRemark;
	@SerializedName("creator")
	private int		mCreator;
	@SerializedName("ctrl_state")
	private int		mCtrlState;
	@SerializedName("person_count")
	private int		mPersonCount;

	private boolean	isSelected;

	public Group() {
	}

	/**
	 * Sets only the id, which is enough for equals-based lookups.
	 */
	public Group(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * The logo is stored as a path under the upload storage; an unset or empty one stays as it is.
	 */
	public String getLogo() {
		// Trace: with a stored "a.png", the result is SERVER_STORAGE_UPLOAD_URL + "a.png"; null or
		// "" is returned unchanged.
		return mLogo == null || mLogo.length() == 0 ? mLogo : AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo;
	}

	public String getRemark() {
		return mRemark;
	}

	public int getCreator() {
		return mCreator;
	}

	public int getCtrlState() {
		return mCtrlState;
	}

	/**
	 * Lets local code change ctrl_state without loading the group again.
	 */
	public void setCtrlState(int ctrlState) {
		mCtrlState = ctrlState;
	}

	public int getPersonCount() {
		return mPersonCount;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public boolean equals(Object o) {
		// Name, logo and other fields are ignored, so two copies of one group compare equal even
		// when their other data differs.
		return o instanceof Group && ((Group) o).mId == mId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds a Group from a
	 * parcel.
	 */
	public static final Parcelable.Creator<Group>	CREATOR	= new Parcelable.Creator<Group>() {
																public Group createFromParcel(Parcel source) {
																	return QuickSetParcelableUtil.read(source, Group.class);
																}

																public Group[] newArray(int size) {
																	return new Group[size];
																}
															};
}
