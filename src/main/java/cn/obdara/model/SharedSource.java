/*
 * Points to a shared app item by id and kind. It is parcelable so it can travel with a weibo or
 * letter between screens. The no-argument constructor leaves both values 0. The two-argument
 * constructor maps the server's names: relevancy becomes the source id and reltype the source
 * type.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

/**
 * App item shared inside a weibo or a letter (a type_data "share" entry): relevancy is the item
 * id, reltype its kind (9..13).
 */
public class SharedSource extends BaseModel implements Parcelable {
	private int	mSourceId;
	private int	mSourceType;

	public SharedSource() {
	}

	/**
	 * relevancy and reltype are the server's key names for these two values.
	 */
	public SharedSource(int relevancy, int reltype) {
		mSourceId = relevancy;
		mSourceType = reltype;
	}

	public int getSourceId() {
		return mSourceId;
	}

	public int getSourceType() {
		return mSourceType;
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
	 * Android finds this public static field by the name CREATOR when it rebuilds a SharedSource
	 * from a parcel.
	 */
	public static final Parcelable.Creator<SharedSource>	CREATOR	= new Parcelable.Creator<SharedSource>() {
																		public SharedSource createFromParcel(Parcel source) {
																			return QuickSetParcelableUtil.read(source, SharedSource.class);
																		}

																		public SharedSource[] newArray(int size) {
																			return new SharedSource[size];
																		}
																	};
}
