/*
 * A recruitment job category read by Gson. It is parcelable so it can travel in an Intent or
 * Bundle. Both parcel directions go through QuickSetParcelableUtil.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

/**
 * Job category of recruitments (LookPersonApi/getJobTypes); its id is the "job"/"type" value.
 */
public class PostType extends BaseModel implements Parcelable {
	@SerializedName("id")
	private int		mId;
	@SerializedName("name")
	private String	mName;

	/**
	 * The value sent as "job"/"type" when a recruitment names its category.
	 */
	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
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
	 * Android finds this public static field by the name CREATOR when it rebuilds a PostType from
	 * a parcel.
	 */
	public static final Parcelable.Creator<PostType>	CREATOR	= new Parcelable.Creator<PostType>() {
																	public PostType createFromParcel(Parcel source) {
																		return QuickSetParcelableUtil.read(source, PostType.class);
																	}

																	public PostType[] newArray(int size) {
																		return new PostType[size];
																	}
																};
}
