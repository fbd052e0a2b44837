/*
 * Represents a policy post, built by hand from JSON or filled by Gson through the SerializedName
 * keys. The organization id and name and the attachment lists belong to AppBaseModel and are
 * reached through its setters and fields. Identity is the id alone. Parcelling writes this class's
 * fields through QuickSetParcelableUtil, passing the Parcelable.Creator and JsonElement classes,
 * then appends the inherited lists, org id and org name. createFromParcel reads all of these back
 * in that same order.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy extends AppBaseModel implements Parcelable {

	@SerializedName("id")
	private int						mId;
	@SerializedName("creator")
	private int						mCreator;
	@SerializedName("title")
	private String					mTitle;
	@SerializedName("content")
	private String					mContent;
	@SerializedName("mode")
	private String					mMode;
	@SerializedName("ctime")
	private int						mCtime;
	@SerializedName("orglogo")
	private String					mLogoUrl;
	@SerializedName("comment")
	private int						mCommentCount;
	@SerializedName("contact")
	private String					mContact;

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

	public String getLogoUrl() {
		// The storage prefix is prepended to whatever is stored, e.g. "x.png" becomes the prefix
		// directly followed by "x.png", with no separator added.
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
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

	public String getContact() {
		return mContact;
	}

	public void setContact(String contact) {
		this.mContact = contact;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof Policy) {
			Policy p = (Policy) o;
			if (p.getId() == mId) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return mId;
	}

	public Policy(JSONObject jsonData) throws JSONException {
		// Every key read here is required; the first missing or mistyped one throws JSONException
		// out of the constructor.
		setId(jsonData.getInt("id"));
		setOrgId(jsonData.getInt("orgid"));
		setCreator(jsonData.getInt("creator"));
		setTitle(jsonData.getString("title"));
		setContent(jsonData.getString("content"));
		setMode(jsonData.getString("mode"));
		setCtime(jsonData.getInt("ctime"));

		// orgname and orgid fill fields inherited from AppBaseModel, which writeToParcel handles
		// separately from this class's own fields.
		setOrgName(jsonData.getString("orgname"));
		setLogoUrl(jsonData.getString("orglogo"));
		setCommentCount(jsonData.getInt("comment"));
		setContact(jsonData.getString("contact"));

		String typeData = jsonData.getString("type_data");
		// The strings "null" and "false" mean there are no attachments; only "image" and "file"
		// entries are kept, and other types are skipped.
		if (typeData != null && !typeData.equals("null") && !typeData.equals("false")) {
			JSONArray ja = new JSONArray(typeData);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if (jo.getString("type").equals("image")) {
					attachPics.add(new AttachPic(jo));
				} else if (jo.getString("type").equals("file")) {
					attachFiles.add(new AttachFile(jo));
				}
			}
		}
	}

	public Policy() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
		// These four appends must stay in the same order as the reads in createFromParcel, because
		// a Parcel is read sequentially.
		dest.writeList(attachFiles);
		dest.writeList(attachPics);
		dest.writeInt(mOrgId);
		dest.writeString(mOrgName);
	}

	public static final Parcelable.Creator<Policy>	CREATOR	= new Parcelable.Creator<Policy>() {
																@Override
																public Policy createFromParcel(Parcel source) {
																	Policy p = QuickSetParcelableUtil.read(source, Policy.class, Parcelable.Creator.class,
																			JsonElement.class);
																	// Each list is read with its element class's loader
																	// so the parcelled AttachFile and AttachPic objects
																	// can be rebuilt.
																	p.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
																	p.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
																	p.setOrgId(source.readInt());
																	p.setOrgName(source.readString());
																	return p;
																}

																public Policy[] newArray(int size) {
																	return new Policy[size];
																}
															};

	/**
	 * The summary is the full content text, not a shortened form.
	 */
	@Override
	public String getSummary() {
		return mContent;
	}
}
