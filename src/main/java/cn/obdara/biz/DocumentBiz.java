/*
 * Business layer for documents. Each method reads the current user's default organization id,
 * calls the matching DocumentWeb request with it, and maps the JSON reply with Gson.
 * retrieveAllDocs gets all four categories in one reply and wraps each as a titled DocGroup. The
 * other retrieve methods each fetch one category as a plain list. saveToMyDoc and deleteDoc only
 * send the request and return nothing when it succeeds.
 */
package cn.obdara.biz;

import android.content.Context;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.DocGroup;
import cn.obdara.model.Document;
import cn.obdara.web.DocumentWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DocumentBiz extends BaseBiz {

	public static List<DocGroup> retrieveAllDocs() throws BizFailure,ZYException {
		Context context = App.getAppContext();
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = DocumentWeb.retrieveAllDocs(orgId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The reply is one object whose four keys fill the DocModel fields. If a key is missing,
		// that field stays null, and its DocGroup is built with a null list.
		DocModel model =  gson.fromJson(element, DocModel.class);
		List<DocGroup> groups = new ArrayList<DocGroup>();
		// Groups are added in a fixed order: my documents, personal-letter documents, at-me
		// documents, then public documents. Each title comes from a string resource of the app
		// context.
		groups.add(new DocGroup(context.getString(R.string.my_doc), model.myDocs));
		groups.add(new DocGroup(context.getString(R.string.personal_letter_doc), model.personalDocs));
		groups.add(new DocGroup(context.getString(R.string.at_me_doc), model.atmeDocs));
		groups.add(new DocGroup(context.getString(R.string.public_doc), model.publicDocs));
		return groups;
	}
	
	public static void saveToMyDoc(String fileId)throws BizFailure,ZYException {
		// The file is saved under the current user's default organization, not under an
		// organization passed in.
		int orgId = App.getCurrentUser().getDefaultOrgId();
		DocumentWeb.saveToMyDoc(fileId, orgId);
	}
	
	public static void deleteDoc(String fileId)throws BizFailure,ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		DocumentWeb.deleteDoc(fileId, orgId);
	}
	
	public static List<Document> retrieveMyDocs() throws BizFailure,ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = DocumentWeb.retrieveMyDocs(orgId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element,new TypeToken<List<Document>>(){}.getType());
	}
	
	public static List<Document> retrievePersonalDocs() throws BizFailure,ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = DocumentWeb.retrievePersonalDocs(orgId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element,new TypeToken<List<Document>>(){}.getType());
	}
	
	public static List<Document> retrieveAtMeDocs() throws BizFailure,ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = DocumentWeb.retrieveAtMeDocs(orgId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element,new TypeToken<List<Document>>(){}.getType());
	}
	
	public static List<Document> retrievePublicDocs() throws BizFailure,ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		JsonElement element = DocumentWeb.retrievePublicDocs(orgId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element,new TypeToken<List<Document>>(){}.getType());
	}
	
	/**
	 * Holds the combined reply. SerializedName maps the server keys myFile, messageFile, atmeFile
	 * and publicFile onto these fields.
	 */
	private static class DocModel {

		@SerializedName("myFile")
		List<Document> myDocs;

		@SerializedName("messageFile")
		List<Document> personalDocs;

		@SerializedName("atmeFile")
		List<Document> atmeDocs;

		@SerializedName("publicFile")
		List<Document> publicDocs;
	}
}
