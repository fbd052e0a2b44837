/*
 * Models one message in a conversation. Instances come from the empty constructor, from Gson, or
 * from the JSON constructor in one of two modes. The brief mode reads only content and sender id.
 * The detailed mode also parses type_data into picture and file attachments, a shared-source
 * reference, a voice clip and a weibo link, and keeps the raw JSON text that toJsonString returns.
 * The class also acts as a Comparator that orders messages by ascending messageId.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.util.audio.ZYAudio;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLetter extends BaseModel implements Parcelable, Comparator<PersonalLetter> {
	private int							messageId;
	private int							listId;
	@SerializedName("from_uid")
	private int							fromUid;
	@SerializedName("from_uname")
	private String						fromUname;
	private String						fromFace;

	private int							mtime;
	private String						content;

	private SharedSource				sharedSource;
	/**
	 * Both lists start empty rather than null, so the parser can add to them and callers can
	 * iterate without a null check; the setters can replace them.
	 */
	private List<AttachPic>				mPictures	= new ArrayList<AttachPic>();
	private List<AttachFile>			mAttaches	= new ArrayList<AttachFile>();
	/**
	 * Set only in detailed mode or through setJsonString, so toJsonString returns null for brief
	 * or Gson-built instances.
	 */
	private String						jsonString;

	private ZYAudio						audio;				// 语音
	private String						sinaWeiboUrl;		// 新浪微博分享

	public PersonalLetter() {
	}

	/**
	 * 
	 * @param data
	 *            消息的json的表示
	 * @param isDetailed
	 *            true:详细信息 false:最后一条信息的简略信息
	 * @throws JSONException
	 */
	public PersonalLetter(JSONObject data, boolean isDetailed) throws JSONException {
		// These two keys are required in both modes; a missing one throws JSONException before the
		// mode branch.
		this.content = data.getString("content");
		this.fromUid = data.getInt("from_uid");
		if (isDetailed) {
			this.messageId = data.getInt("message_id");
			this.listId = data.getInt("list_id");
			this.mtime = data.getInt("mtime");
			this.fromUname = data.getString("from_uname");
			this.fromFace = data.getString("from_face");
			// type_data arrives as text and is parsed again as a JSONArray below; the strings
			// "false" and "null" both mean there are no attachments.
			String typeData = data.getString("type_data");
			// 得到附件图片以及文件
			if (typeData != null && !typeData.equals("false") && !typeData.equals("null")) {
				JSONArray ja = new JSONArray(typeData);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String type = jo.getString("type");
					// Image and file entries accumulate, while share, voice and sina each fill a
					// single field, so a later entry of one of those types replaces an earlier
					// one; unknown types are skipped.
					if (type.equals("image")) {
						mPictures.add(new AttachPic(jo));
					} else if (type.equals("file")) {
						mAttaches.add(new AttachFile(jo));
					} else if (type.equals("share")) { // 分享信息解析
						JSONObject value = jo.getJSONObject("value");
						sharedSource = new SharedSource(value.getInt("relevancy"), value.getInt("reltype"));
					} else if (type.equals("voice")) { // 声音解析
						audio = new ZYAudio(jo.getJSONObject("value"));
					} else if (type.equals("sina")) {
						JSONObject joSina = jo.getJSONObject("value");
						String weiboId = joSina.getString("idstr");
						String userId = joSina.getJSONObject("user").getString("idstr");
						// The link is built from the poster's id string followed by the post's id
						// string.
						sinaWeiboUrl = "http://m.weibo.cn/" + userId + "/" + weiboId;
					}
				}
			}
			// Keeps the full input text, attachment data included, for toJsonString.
			this.jsonString = data.toString();
		}
	}

	public String getSinaWeiboUrl() {
		return sinaWeiboUrl;
	}

	public void setSinaWeiboUrl(String sinaWeiboUrl) {
		this.sinaWeiboUrl = sinaWeiboUrl;
	}
	
	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public String getUserface() {
		return fromFace;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public String getFromFace() {
		return fromFace;
	}

	public void setFromFace(String face) {
		this.fromFace = face;
	}

	public int getFromUid() {
		return fromUid;
	}

	public void setFromUid(int fromUid) {
		this.fromUid = fromUid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMtime() {
		return mtime;
	}

	public void setMtime(int mtime) {
		this.mtime = mtime;
	}

	public String getFromUname() {
		return fromUname;
	}

	public void setFromUname(String uname) {
		this.fromUname = uname;
	}

	public List<AttachPic> getPictures() {
		return mPictures;
	}

	public void setPictures(ArrayList<AttachPic> pictures) {
		this.mPictures = pictures;
	}

	public List<AttachFile> getAttaches() {
		return mAttaches;
	}

	public void setAttaches(ArrayList<AttachFile> attaches) {
		this.mAttaches = attaches;
	}

	public SharedSource getSharedSource() {
		return sharedSource;
	}

	public void setSharedSource(SharedSource sharedSource) {
		this.sharedSource = sharedSource;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public String toJsonString() {
		return jsonString;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
	
	public static final Parcelable.Creator<PersonalLetter>	CREATOR	= new Parcelable.Creator<PersonalLetter>() {
																		public PersonalLetter createFromParcel(Parcel source) {
																			return QuickSetParcelableUtil.read(source, PersonalLetter.class);
																		}

																		public PersonalLetter[] newArray(int size) {
																			return new PersonalLetter[size];
																		}
																	};

	@Override
	public int compare(PersonalLetter object1, PersonalLetter object2) {
		// Uses explicit comparisons instead of subtraction, which could overflow for far-apart
		// ids; e.g. ids 5 and 9 give -1, 9 and 5 give 1, and equal ids give 0.
		return (object1.getMessageId() > object2.getMessageId())
				? 1
				: ((object1.getMessageId() < object2.getMessageId())
						? -1
						: 0);
	}
}
