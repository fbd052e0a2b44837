/*
 * Describes a file attachment parsed from a JSON entry whose nested file_info text gives the
 * stored name, extension and byte size. It also supplies a cache name built from id and file name
 * and a human-readable size, and parcels itself through QuickSetParcelableUtil.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachFile extends BaseModel implements Parcelable {

	private String mId;

	@Expose
	@SerializedName("file_name")
	private String mName;

	private long mSize;

	private String mType;

	@Expose
	@SerializedName("type_data")
	private String mTypeData;

	public AttachFile() {
	}

	public AttachFile(JSONObject jsonData) throws JSONException {
		mId = jsonData.getString("attach_id");
		mName = jsonData.getString("file_name");
		String fileInfo = jsonData.getString("file_info");
		// When file_info holds null, the type falls back to rar and the size to 0, and mTypeData
		// stays unset.
		if (fileInfo == null || fileInfo.equals("null")) {
			mType = "rar";
			mSize=0;
			return;
		}
		// file_info is itself JSON text, so it is parsed again; curname, extname and filesize are
		// all required inside it.
		JSONObject jo = new JSONObject(fileInfo);
		mTypeData = jo.getString("curname");
		mType = jo.getString("extname");
		mSize = jo.getLong("filesize");
	}

	/**
	 * Joins id and name with an underscore: id 7 and name a.doc give 7_a.doc.
	 */
	public String genCacheName() {
		return mId + "_" + mName;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Picks the largest binary unit the size reaches and prints one decimal: 1536 bytes is at
	 * least 1024 but under 1048576, so it becomes 1.5KB, while 500 gives 500.0B. The decimal
	 * separator follows the default locale used by String.format.
	 */
	public String getSize() {
		String sizeStr = null;
		double size = mSize;
		if (size >= 1024.0 * 1024.0 * 1024.0) {

			sizeStr = String.format("%.1f", size / (1024.0 * 1024.0 * 1024.0))
					+ "GB";
		} else if (size >= 1024.0 * 1024.0) {
			sizeStr = String.format("%.1f", size / (1024.0 * 1024.0)) + "MB";
		} else if (size >= 1024.0) {
			sizeStr = String.format("%.1f", size / 1024.0) + "KB";
		} else {
			sizeStr = String.format("%.1f", size) + "B";
		}
		return sizeStr;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<AttachFile> CREATOR = new Parcelable.Creator<AttachFile>() {

		@Override
		public AttachFile createFromParcel(Parcel source) {
			return QuickSetParcelableUtil.read(source, AttachFile.class);
		}

		@Override
		public AttachFile[] newArray(int size) {
			return new AttachFile[size];
		}
	};

}
