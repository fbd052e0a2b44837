/*
 * Summarizes one message list (a conversation) for the list screen. It is filled either by Gson
 * through the SerializedName keys or by the JSONObject constructor, which reads each key by hand
 * and builds a reduced last message and an optional member list. Identity is the list id alone in
 * equals and hashCode. The unread count newMsgCount is a MessageGroup field: the hand parser sets
 * it from "new", and parcelling appends it after QuickSetParcelableUtil's output, with the CREATOR
 * reading it back in that same position.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.App;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLMessage extends MessageGroup implements Parcelable {
	public final static int														MESSAGE_TYPE_ALL		= 0;
	public final static int														MESSAGE_TYPE_DUAL		= 1;
	public final static int														MESSAGE_TYPE_MULTIPLE	= 2;
	public final static int														MESSAGE_TYPE_SYSTEM		= 3;
	@SerializedName("list_id")
	private int																	listId;
	@SerializedName("company_id")
	private int																	orgId;
	@SerializedName("message_num")
	private int																	messageNum;											// 列表所有消息数
	@SerializedName("list_ctime")
	private int																	listCtime;
	@SerializedName("mtime")
	private int																	mtime;
	@SerializedName("from_uid")
	private int																	fromUid;
	/**
	 * type and title carry no SerializedName, so Gson maps them by their field names.
	 */
	private int																	type;
	private String																title;
	@SerializedName("from_uname")
	private String																fromUname;
	@SerializedName("from_face")
	private String																fromFace;
	@SerializedName("org_name")
	private String																orgName;

	@SerializedName("last_message")
	private PersonalLetter														lastMessage;
	@SerializedName("users")
	private ArrayList<User>														memberList;														// 列表成员
	
	/**
	 * Joins member names with the "、" separator; a null or empty member list returns "". For
	 * members A and B the loop builds "A、B、", and the final substring trims it to "A、B".
	 */
	public String getMembersNameString() {
		if (memberList == null || memberList.isEmpty()) {
			return "";
		}
		String str = "";
		for (User user : memberList) {
			str += user.getUserName() + "、";
		}
		// Removing one character works because the separator is a single character; the list is
		// non-empty here, so the string holds at least that separator.
		return str.substring(0, str.length() - 1);
	}
	
	public ArrayList<User> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<User> memberList) {
		this.memberList = memberList;
	}

	public int getModifyTime() {
		return mtime;
	}

	public void setModifyTime(int time) {
		this.mtime = time;
	}

	/**
	 * The group id is the list id under another name, the same value equals and hashCode use.
	 */
	public int getGroupId() {
		return listId;
	}

	public String getFromUname() {
		return fromUname;
	}

	public void setFromUname(String fromUname) {
		this.fromUname = fromUname;
	}

	public String getFromFace() {
		return fromFace;
	}

	public void setFromFace(String fromFace) {
		this.fromFace = fromFace;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int companyId) {
		this.orgId = companyId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setGroupId(int groupId) {
		this.listId = groupId;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	public int getListCtime() {
		return listCtime;
	}

	public void setListCtime(int listCtime) {
		this.listCtime = listCtime;
	}

	public int getFromUid() {
		return fromUid;
	}

	public void setFromUid(int fromUid) {
		this.fromUid = fromUid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public PersonalLetter getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(PersonalLetter last_message) {
		this.lastMessage = last_message;
	}

	public PLMessage(int listId) {
		this.listId = listId;
	}

	/**
	 * Every key except "users" is required: getInt and getString throw JSONException when a key is
	 * absent, and the catch below rethrows it.
	 */
	public PLMessage(JSONObject msgGroupData) throws JSONException {
		try {
			this.listId = msgGroupData.getInt("list_id");
			this.orgId = msgGroupData.getInt("company_id");
			this.messageNum = msgGroupData.getInt("message_num");
			this.listCtime = msgGroupData.getInt("list_ctime");
			this.mtime = msgGroupData.getInt("mtime");
			this.fromUid = msgGroupData.getInt("from_uid");
			this.type = msgGroupData.getInt("type");
			this.title = msgGroupData.getString("title");
			this.newMsgCount = msgGroupData.getInt("new");
			this.fromUname = msgGroupData.getString("from_uname");
			this.fromFace = msgGroupData.getString("from_face");
			this.orgName = msgGroupData.getString("org_name");
			// The last message gets only sender id, sender name and content; its other fields keep
			// their defaults.
			JSONObject jo = msgGroupData.getJSONObject("last_message");
			lastMessage = new PersonalLetter();
			lastMessage.setFromUid(jo.getInt("from_uid"));
			lastMessage.setFromUname(jo.getString("from_uname"));
			lastMessage.setContent(jo.getString("content"));
			// The member list is built only when "users" exists and its string form is not "null";
			// otherwise memberList stays null, which getMembersNameString handles.
			if (msgGroupData.has("users") && !msgGroupData.getString("users").equals("null")) {
				memberList = new ArrayList<User>();
				JSONArray ja = msgGroupData.getJSONArray("users");
				for (int i = 0; i < ja.length(); ++i) {
					JSONObject joTemp = ja.getJSONObject(i);
					User user = new User();
					// Each member accepts either "uid" or "id" and either "uname" or "username",
					// preferring the first; if neither is present that field stays unset, while
					// "face" is required.
					if(joTemp.has("uid")) user.setId(joTemp.getInt("uid"));
					else if(joTemp.has("id")) user.setId(joTemp.getInt("id"));
					if(joTemp.has("uname")) user.setUserName(joTemp.getString("uname"));
					else if(joTemp.has("username")) user.setUserName(joTemp.getString("username"));
					user.setFace(joTemp.getString("face"));
					memberList.add(user);
				}
			}
		} catch (JSONException e) {
			// The whole input object is logged for diagnosis, then the exception is rethrown so
			// the caller still sees the failure.
			App.Logger.e("JSONException", msgGroupData.toString(), e);
			throw e;
		}
	}

	public PLMessage() {

	}

	public String toJsonString() {
		// serializeNulls writes null fields as explicit JSON nulls instead of omitting them.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}

	/**
	 * The timestamp is the modify time mtime, not the list creation time listCtime.
	 */
	public int getTimestamp() {
		return this.mtime;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof PLMessage) {
			PLMessage other = (PLMessage) o;
			if (other.listId == this.listId)
				result = true;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return listId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
		// newMsgCount is written after the utility's data, and createFromParcel reads it in the
		// same order, so both sides must change together.
		dest.writeInt(newMsgCount);
	}

	public static final Parcelable.Creator<PLMessage>	CREATOR	= new Parcelable.Creator<PLMessage>() {
																		@Override
																		public PLMessage createFromParcel(Parcel source) {
																			PLMessage plMsg = QuickSetParcelableUtil.read(source, PLMessage.class);
																			plMsg.newMsgCount = source.readInt();
																			return plMsg;
																		}

																		@Override
																		public PLMessage[] newArray(int size) {
																			return new PLMessage[size];
																		}
																	};
}
