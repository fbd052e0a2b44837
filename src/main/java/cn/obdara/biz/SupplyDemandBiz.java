/*
 * Wraps the SupplyDemandWeb calls for supply and demand posts: paged lists, one post with its
 * comments, picture upload and publishing. Lists and details parse SupplyDemand items with the
 * Gson from GsonFactory, and comments with a plain serializeNulls Gson. A detail reply of exactly
 * "{}" yields null. Otherwise the "supplyordemand" entry and the comment section are read from the
 * same text, and JSONException is turned into ZYException.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppComment;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.BaseModel;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.SupplyDemandInfo;
import cn.obdara.model.Weibo;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.web.SupplyDemandWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplyDemandBiz extends BaseBiz {

	/**
	 * Starts from the first page by passing 0 as maxId.
	 */
	public static List<BaseModel> retrieveSupplyDemands(int orgId,
			SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(orgId, category, type, 0);
	}

	/**
	 * Passes 0 for both orgId and maxId.
	 */
	public static List<BaseModel> retrieveSupplyDemands(
			SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(0, category, type, 0);
	}

	/**
	 * commentType is passed on to the server unchanged, with DEFAULT_PAGE_COUNT_10 as the page
	 * size.
	 */
	public static SupplyDemandInfo retrieveSupplyDemandInfo(
			int supplyDemandId, int commentType) throws BizFailure, ZYException {
		String result = SupplyDemandWeb.retrieveSupplyDemandInfo(supplyDemandId,
				commentType, BaseBiz.DEFAULT_PAGE_COUNT_10);

		return constructSupplyDemandInfo(result);
	}

	public static List<BaseModel> retrieveSupplyDemands(int orgId,
			SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type, int maxId)
			throws BizFailure, ZYException {

		JsonElement element = SupplyDemandWeb.retrieveSupplyDemands(orgId,
				category, type, maxId, BaseBiz.DEFAULT_PAGE_COUNT);

		// Both the list and the detail path use the GsonFactory instance, so SupplyDemand is
		// always read with the same settings.
		Gson gson = GsonFactory.getSupplyDemandGson();
		List<SupplyDemand> sds = gson.fromJson(element,
				new TypeToken<List<SupplyDemand>>() {
				}.getType());

		List<BaseModel> models = new ArrayList<BaseModel>();
		for (SupplyDemand sd : sds) {
			// A JSONException from one item is ignored and the item is still returned.
			try {
				sd.genPicsAndFiles();
			} catch (JSONException e) {
			}
			models.add(sd);
		}
		return models;
	}

	public static List<BaseModel> retrieveSupplyDemands(
			SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type, int maxId)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(0, category, type, maxId);
	}

	/**
	 * The server's JSON reply is kept as text together with the local file in an AddedAttachment;
	 * type.getVal() is sent as the upload kind.
	 */
	public static AddedAttachment uploadPic(File file, SupplyDemand.SupplyDemandType type) throws ZYException, BizFailure {
		JsonElement element = SupplyDemandWeb.upload(file, (type.getVal()));
		return new AddedAttachment(element.toString(), file);
	}

	public static Weibo publish(SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, String content, String picJson,
			String fileJson) throws BizFailure, ZYException {
		// Publishes into the current user's default organisation, so App.getCurrentUser() must not
		// be null.
		int orgId = App.getCurrentUser().getDefaultOrgId();
		Weibo weibo = null;
		try {
			// The Gson reply is turned into text and parsed again by org.json for the Weibo
			// constructor. If that fails, the exception is ignored and null is returned, so
			// callers must check for null.
			weibo = new Weibo(new JSONObject(SupplyDemandWeb.publish(orgId, category, type, content, picJson, fileJson)
				.toString()));
		} catch (JSONException e) {
		}
		return weibo;
	}

	private static SupplyDemandInfo constructSupplyDemandInfo(String strMsg)
			throws ZYException {
		try {
			SupplyDemandInfo supplyDemandInfo = new SupplyDemandInfo();
			if (strMsg.equals("{}")) {
				supplyDemandInfo = null;
			} else {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(strMsg);
				String strInfo = jsonObject.getString("supplyordemand");

				Gson gson = GsonFactory.getSupplyDemandGson();
				SupplyDemand supplyDemand = gson.fromJson(strInfo,
						SupplyDemand.class);
				supplyDemand.genPicsAndFiles();
				
				
				supplyDemandInfo.setSupplyDemand(supplyDemand);

				// Comments are read after the post is set, but a failure here still discards the
				// whole result as a ZYException.
				AppCommentInfo comment = constructCommentInfo(strMsg);

				supplyDemandInfo.setAppComment(comment);
			}

			return supplyDemandInfo;
		} catch (JSONException e) {
			throw new ZYException();
		}

	}

	/**
	 * Reads "comments" as text for Gson and "comment" as the count; a missing key gives
	 * ZYException.
	 */
	private static AppCommentInfo constructCommentInfo(String strMsg)
			throws ZYException {
		try {
			JSONObject jo = new JSONObject(strMsg);
			String strComment = jo.getString("comments");
			int iCommentCount = jo.getInt("comment");

			AppCommentInfo comment = new AppCommentInfo();
			Gson gson = new GsonBuilder().serializeNulls().create();
			ArrayList<AppComment> commentInfos = gson.fromJson(strComment,
					new TypeToken<List<AppComment>>() {
					}.getType());

			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);

			return comment;

		} catch (JSONException e) {
			throw new ZYException();
		}
	}
}
