/*
 * File record mapped from JSON by Gson, with id, extension, byte size, owner id and display name;
 * the display name is read from the orgname key.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

public class Document extends BaseModel {

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getExt() {
		return mExt;
	}

	public void setExt(String ext) {
		mExt = ext;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public String getDocName() {
		return mDocName;
	}

	public void setDocName(String docName) {
		mDocName = docName;
	}

	/**
	 * Joins id and name with an underscore: 12 and a.pdf give 12_a.pdf.
	 */
	public String genCacheName() {
		return mId + "_" + mDocName;
	}

	@SerializedName("fileid")
	private String mId;

	@SerializedName("extname")
	private String mExt;

	@SerializedName("filesize")
	private long mSize;

	@SerializedName("userid")
	private int mUserId;

	@SerializedName("orgname")
	private String mDocName;

}
