/*
 * A province or city from the local area table. It is parcelable so it can travel in an Intent or
 * Bundle. Writing and reading the Parcel are both done by QuickSetParcelableUtil, so the two sides
 * stay in the same field order without hand-written code.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

/**
 * Province or city from the local area table; provinces have parent id 0.
 */
public class Area extends BaseModel implements Parcelable {
	private int		mId;
	private int		mParentId;
	private String	mName;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getParentId() {
		return mParentId;
	}

	public void setParentId(int parentId) {
		mParentId = parentId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds an Area from a
	 * parcel; renaming it breaks unparcelling.
	 */
	public static final Parcelable.Creator<Area>	CREATOR	= new Parcelable.Creator<Area>() {
																public Area createFromParcel(Parcel source) {
																	return QuickSetParcelableUtil.read(source, Area.class);
																}

																public Area[] newArray(int size) {
																	return new Area[size];
																}
															};
}
