/*
 * Shared base for organisation-owned records: it carries the org id and name, a summary each
 * subclass must supply, and the picture and file attachment lists. Gson fills the raw type_data
 * element, and genPicsAndFiles must then be called to turn that element into the two lists.
 */
package cn.obdara.model;

import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppBaseModel extends BaseModel implements Parcelable{
	
	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int orgId) {
		mOrgId = orgId;
	}
	
	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String orgName) {
		mOrgName = orgName;
	}
	
	public abstract String getSummary();
	
	@SerializedName("orgid")
	protected int mOrgId;
	
	@SerializedName("orgname")
	protected String mOrgName;
	
	@SerializedName("type_data")
	private JsonElement mTypeData;
	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<AttachFile> getAttachFiles() {
		return attachFiles;
	}

	public void setAttachFiles(ArrayList<AttachFile> attacheFiles) {
		this.attachFiles = attacheFiles;
	}

	/**
	 * Needs mTypeData to be set, which only Gson does here; each call replaces both lists with
	 * fresh ones, dropping earlier entries, and elements whose type is neither image nor file are
	 * ignored.
	 */
	public void genPicsAndFiles() throws JSONException{
		attachFiles = new ArrayList<AttachFile>();
        attachPics = new ArrayList<AttachPic>();
		JSONArray ja = new JSONArray(mTypeData.toString());
		for(int i=0;i<ja.length();i++){
			JSONObject jo = ja.getJSONObject(i);
			if(jo.getString("type").equals("image")){
				attachPics.add(new AttachPic(jo));
			}else if(jo.getString("type").equals("file")){
                attachFiles.add(new AttachFile(jo));
			}
		}
	}
	

	protected ArrayList<AttachFile> attachFiles;
	protected ArrayList<AttachPic> attachPics;
}
