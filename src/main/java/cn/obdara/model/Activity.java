/*
 * Holds one activity record, filled either by Gson through the SerializedName keys or by hand from
 * a JSONObject whose type_data array is split into picture and file attachment lists kept in the
 * base class. For Parcel transfer, writeToParcel writes the utility-handled fields, then both
 * lists, org id and org name, and CREATOR reads them back in that same order. Identity is the
 * numeric id alone.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends AppBaseModel implements Parcelable{
	
	public Activity(){}
	
	/**
	 * Every scalar key is required: a missing key makes getInt or getString throw JSONException,
	 * which fails the whole record instead of leaving defaults.
	 */
	public Activity(JSONObject jsonData) throws JSONException{
		setId(jsonData.getInt("id"));
		setOrgId(jsonData.getInt("orgid"));
        setCreator(jsonData.getInt("creator"));
        setTitle(jsonData.getString("title"));
        setAddress(jsonData.getString("address"));
        setContent(jsonData.getString("content"));
        setMode(jsonData.getString("mode"));
        setCtime(jsonData.getInt("ctime"));
        setHtime(jsonData.getInt("htime"));
        setOrgName(jsonData.getString("orgname"));
        setLogoUrl(jsonData.getString("orglogo"));
        setCommentCount(jsonData.getInt("comment"));
        String typeData = jsonData.getString("type_data");
		// When type_data holds null or false, the method returns before creating the lists, so
		// both attachment getters return null rather than empty lists for such records.
		if(typeData==null||typeData.equals("null")||typeData.equals("false"))return;
		attachFiles = new ArrayList<AttachFile>();
		attachPics = new ArrayList<AttachPic>();
		JSONArray ja = new JSONArray(typeData);
		for(int i=0;i<ja.length();i++){
			JSONObject jo = ja.getJSONObject(i);
			// Entries typed image become AttachPic and entries typed file become AttachFile; any
			// other type is skipped, so the two lists together can hold fewer items than the
			// array.
			if(jo.getString("type").equals("image")){
				attachPics.add(new AttachPic(jo));
			}else if(jo.getString("type").equals("file")){
				attachFiles.add(new AttachFile(jo));
			}
		}
	}
	
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}
	
	public int getCreator() {
		return mCreator;
	}

	public void setCreator(int creator) {
		mCreator = creator;
	}
	
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}
	
	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}
	
	public String getMode() {
		return mMode;
	}
	
	public void setMode(String mode) {
		mMode = mode;
	}
	
	public int getCtime() {
		return mCtime;
	}

	public void setCtime(int ctime) {
		mCtime = ctime;
	}
	
	public int getHtime() {
		return mHtime;
	}

	public void setHtime(int htime) {
		mHtime = htime;
	}
	
	/**
	 * The orglogo value is kept as a relative path and the upload base URL is prepended on every
	 * call, so setLogoUrl must receive the relative form, not a full URL.
	 */
	public String getLogoUrl() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL+mLogoUrl;
	}

	public void setLogoUrl(String orgLogo) {
		mLogoUrl = orgLogo;
	}
	

	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int commentCount) {
		mCommentCount = commentCount;
	}
	
	/**
	 * Equality looks at the id only; hashCode returns that same id, so hash sets and maps agree
	 * with equals.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Activity ){
			Activity ac = (Activity)o;
			return ac.getId() == mId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mId;
	}

	@SerializedName("id")
	private int mId;
	
	@SerializedName("creator")
	private int mCreator;
	
	@SerializedName("title")
	private String mTitle;
	
	@SerializedName("content")
	private String mContent;
	
	@SerializedName("address")
	private String mAddress;
	
	@SerializedName("mode")
	private String mMode;
	
	@SerializedName("ctime")
	private int mCtime;
	
	@SerializedName("htime")
	private int mHtime;
	
	@SerializedName("orglogo")
	private String mLogoUrl;
	
	@SerializedName("comment")
	private int mCommentCount;
	

	public static final Parcelable.Creator<Activity> CREATOR = new Parcelable.Creator<Activity>() {

		@Override
		public Activity createFromParcel(Parcel source) {
			// Must mirror writeToParcel step for step: a Parcel is read by position, so any
			// reordering here or there would shift every later value.
			Activity activity = QuickSetParcelableUtil.read(source, Activity.class,Creator.class,JsonElement.class);
			activity.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
			activity.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
			activity.setOrgId(source.readInt());
			activity.setOrgName(source.readString());
			return activity;
		}

		@Override
		public Activity[] newArray(int size) {
			return new Activity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this,Creator.class,JsonElement.class);
		dest.writeList(attachFiles);
		dest.writeList(attachPics);
		dest.writeInt(mOrgId);
		dest.writeString(mOrgName);
	}


	/**
	 * The summary is the full content text, with no trimming.
	 */
	@Override
	public String getSummary() {
		return mContent;
	}

}
