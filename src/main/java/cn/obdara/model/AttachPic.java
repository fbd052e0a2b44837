/*
 * Describes an image attachment by its full, middle-thumbnail and small-thumbnail URLs and an
 * attach id. URL getters turn relative server paths into absolute ones, and the JSON constructor
 * derives fileName and typeData from the picture URL so they fill the same exposed keys that
 * AttachFile uses.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachPic extends BaseModel implements Parcelable{
	
	@Expose
	@SerializedName("file_name")
	protected String fileName;
	
	@Expose
	@SerializedName("type_data")
	protected String typeData;
	
	public AttachPic(){}
	
	/**
	 * All four keys are required, and genPicName then runs on the picture URL just read.
	 */
	public AttachPic(JSONObject jsonData) throws JSONException{
		mPicUrl=jsonData.getString("picurl");
		mThumbUrl=jsonData.getString("thumburl");
		mThumbMiddleUrl=jsonData.getString("thumbmiddleurl");
		mAttachId=jsonData.getString("attach_id");
		genPicName();
	}
	
	/**
	 * This constructor leaves the attach id, fileName and typeData unset, since genPicName is not
	 * called.
	 */
	public AttachPic(String thumbUrl,String thumbMiddleUrl,String picUrl){
		mThumbUrl=thumbUrl;
		mThumbMiddleUrl=thumbMiddleUrl;
		mPicUrl=picUrl;
	}
	/**
	 * Keeps the text after the last slash: upload/3/x.jpg gives x.jpg, stored in both typeData and
	 * fileName; a URL with no slash is used whole.
	 */
	private void genPicName() {
		String[] strs = mPicUrl.split("/");
		typeData=strs[strs.length-1];
		fileName=typeData;
	}

	/**
	 * Returns the middle thumbnail URL; a value given to setThumbUrl is not read here.
	 */
	public String getThumbUrl() {
		return getThumbMiddleUrl();
	}

	public void setThumbUrl(String thumbUrl) {
		mThumbUrl = thumbUrl;
	}

	public String getThumbMiddleUrl() {
		return mThumbMiddleUrl.startsWith("http://")?mThumbMiddleUrl:AppConfig.SERVER_STORAGE_UPLOAD_URL+mThumbMiddleUrl;
	}

	public void setThumbMiddleUrl(String thumbMiddleUrl) {
		mThumbMiddleUrl = thumbMiddleUrl;
	}

	public String getPicUrl() {
		return mPicUrl.startsWith("http://")?mPicUrl:AppConfig.SERVER_STORAGE_UPLOAD_URL+mPicUrl;
	}

	public void setPicUrl(String picUrl) {
		mPicUrl = picUrl;
	}
	
	public String getAttachId() {
		return mAttachId;
	}

	public void setAttachId(String attachId) {
		mAttachId = attachId;
	}

	protected String mThumbUrl;
	
	private String mThumbMiddleUrl;
	
	private String mPicUrl;
	
	private String mAttachId;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
	
	public static final Parcelable.Creator<AttachPic> CREATOR = new Parcelable.Creator<AttachPic>() {

		@Override
		public AttachPic createFromParcel(Parcel source) {
			return QuickSetParcelableUtil.read(source, AttachPic.class);
		}

		@Override
		public AttachPic[] newArray(int size) {
			return new AttachPic[size];
		}
	};

}
