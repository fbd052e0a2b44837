/*
 * Holds one message from a service, built by Gson, from a list of public service messages, or from
 * a raw JSONObject. The JSONObject constructor reads fixed required keys through the setters. It
 * then parses the "type_data" text as a JSON array whose entries add pictures, add files, or set
 * the voice clip. Getters and setters expose every field, including the attachment lists.
 */
package cn.obdara.model;

import cn.obdara.util.audio.ZYAudio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServingMessage extends BaseModel {

	@SerializedName("id")
	private int mId;
	@SerializedName("content")
	private String mContent;
	@SerializedName("makedate")
	private int mMakeDate;
	@SerializedName("maker")
	private int mMaker;
	@SerializedName("receiver")
	private int mReceiver;
	@SerializedName("type")
	private int mType;
	/**
	 * Kept as the raw string from the JSON; no parsing is applied to it.
	 */
	@SerializedName("expend")
	private String expend;
	@SerializedName("maker_name")
	private String mMakerName;
	@SerializedName("maker_face")
	private String mMakerFace;

	/**
	 * Set only by the list constructor or its setter, and stays null for messages built the other
	 * two ways.
	 */
	private List<PublicServiceMessage> publicServiceMsgList;
	private ZYAudio audio;
	/**
	 * Both lists start empty and non-null, so the JSONObject constructor can add to them directly
	 * and callers get an empty list when there are no attachments.
	 */
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
	private ArrayList<AttachFile> attacheFiles = new ArrayList<AttachFile>();

	public ServingMessage(){}
	/**
	 * Leaves every other field at its default, with id 0 and null strings.
	 */
	public ServingMessage(List<PublicServiceMessage> publicServiceMsgList){
		this.publicServiceMsgList = publicServiceMsgList;
	}
	/**
	 * 生成一个具体的服务消息
	 * @param msgData
	 * @throws JSONException
	 */
	public ServingMessage(JSONObject msgData) throws JSONException{
		// Each getString or getInt throws JSONException when its key is missing, so all these keys
		// are required.
		this.setId(msgData.getInt("id"));
		this.setContent(msgData.getString("content"));
		this.setMakeDate(msgData.getInt("makedate"));
		this.setMaker(msgData.getInt("maker"));
		this.setReceiver(msgData.getInt("receiver"));
		this.setType(msgData.getInt("type"));
		this.setExpend(msgData.getString("expend"));
		this.setMakerName(msgData.getString("maker_name"));
		this.setMakerFace(msgData.getString("maker_face"));
		// type_data is read as text and parsed again below. The texts "null" or "false" mean there
		// are no attachments, and returning here leaves both lists empty and audio null.
		String typeData = msgData.getString("type_data");
		if(typeData==null || typeData.equals("null") || typeData.equals("false")){
			return;
		}
		JSONArray ja = new JSONArray(typeData);
		// Each entry's "type" picks its target: "image" goes to attachPics, "file" goes to
		// attacheFiles, and "voice" builds audio from its "value" object. Any other type is
		// skipped. A missing "type" key throws JSONException out of the constructor.
		for(int i=0;i<ja.length();i++){
			JSONObject jo = ja.getJSONObject(i);
			if(jo.getString("type").equals("image")){
				attachPics.add(new AttachPic(jo));
			}else if(jo.getString("type").equals("file")){
				attacheFiles.add(new AttachFile(jo));
			}else if(jo.getString("type").equals("voice")){
				// A later voice entry replaces an earlier one, so only the last voice in the array
				// is kept.
				audio = new ZYAudio(jo.getJSONObject("value"));
			}
		}
	}


	public List<PublicServiceMessage> getPublicServiceMsgList() {
		return publicServiceMsgList;
	}

	public void setPublicServiceMsgList(
			List<PublicServiceMessage> publicServiceMsgList) {
		this.publicServiceMsgList = publicServiceMsgList;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public int getMakeDate() {
		return mMakeDate;
	}

	public void setMakeDate(int makeDate) {
		this.mMakeDate = makeDate;
	}

	public int getMaker() {
		return mMaker;
	}

	public void setMaker(int maker) {
		this.mMaker = maker;
	}

	public int getReceiver() {
		return mReceiver;
	}

	public void setReceiver(int receiver) {
		this.mReceiver = receiver;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getMakerName() {
		return mMakerName;
	}

	public void setMakerName(String makerName) {
		this.mMakerName = makerName;
	}

	public String getMakerFace() {
		return mMakerFace;
	}

	public void setMakerFace(String makerFace) {
		this.mMakerFace = makerFace;
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<AttachFile> getAttacheFiles() {
		return attacheFiles;
	}

	public void setAttacheFiles(ArrayList<AttachFile> attacheFiles) {
		this.attacheFiles = attacheFiles;
	}
	
	
}
