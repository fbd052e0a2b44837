/*
 * Wraps the SquareWeb calls for the shared square feeds (activities, policies, their comments, and
 * group and service data) and turns each JSON reply into model objects with Gson. List methods
 * read a JSON array, call genPicsAndFiles on each item and return the items as BaseModel. Detail
 * methods take the reply as raw text, treat exactly "{}" as "not found" and return null, and
 * otherwise read the named entry and pass the same text to constructCommentInfo for the comments.
 * JSONException from org.json becomes a bare ZYException, which drops the original cause.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Activity;
import cn.obdara.model.ActivityInfo;
import cn.obdara.model.AppComment;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.Policy;
import cn.obdara.model.PolicyInfo;
import cn.obdara.model.Serving;
import cn.obdara.model.VersionDescription;
import cn.obdara.web.SquareWeb;
import cn.zytec.android.utils.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareBiz extends BaseBiz {

	/**
	 * The reply is an object whose "GroupData" and "ServiceData" arrays fill the two lists of SG.
	 */
	public static SG retrieveSG() throws BizFailure, ZYException {
		JsonElement result = SquareWeb.retrieveSG();
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(result, SG.class);
	}

	/**
	 * maxId is passed through for paging with a page size of DEFAULT_PAGE_COUNT; the one-argument
	 * overload sends 0 as orgId.
	 */
	public static List<BaseModel> retrieveActivities(int orgId, int maxId) throws BizFailure, ZYException {

		JsonElement element = SquareWeb.retrieveActivities(orgId,
				maxId, BaseBiz.DEFAULT_PAGE_COUNT);

		Gson gson = new GsonBuilder().serializeNulls().create();
		// The anonymous TypeToken subclass keeps the generic element type, which a plain
		// List.class would lose to erasure.
		List<Activity> as = gson.fromJson(element,
				new TypeToken<List<Activity>>() {
				}.getType());
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (Activity a : as) {
			// A JSONException from one item is ignored and the item is still added, so a bad
			// attachment field never drops an activity from the list.
			try {
				a.genPicsAndFiles();
			} catch (JSONException e) {
			}
			baseModels.add(a);
		}
		return baseModels;
	}

	public static List<BaseModel> retrieveActivities(int maxId) throws BizFailure,
			ZYException {
		return retrieveActivities(0, maxId);
	}

	/**
	 * The reply is kept as a string, not a JsonElement, so constructActivityInfo can compare it
	 * with "{}" and read both the activity and the comments from the same text.
	 */
	public static ActivityInfo retrieveActivityInfo(int activityId)
			throws BizFailure, ZYException {
		String result = SquareWeb.retrieveActivityInfo(activityId,
				BaseBiz.DEFAULT_PAGE_COUNT_10);
		return constructActivityInfo(result);
	}

	public static List<BaseModel> retrievePolicies(int orgId, int maxId)
			throws BizFailure, ZYException {

		JsonElement element = SquareWeb.retrievePolicies(orgId,
				maxId, BaseBiz.DEFAULT_PAGE_COUNT);

		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Policy> ps = gson.fromJson(element,
				new TypeToken<List<Policy>>() {
				}.getType());
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (Policy p : ps) {
			try {
				p.genPicsAndFiles();
			} catch (JSONException e) {
			}
			baseModels.add(p);
		}
		return baseModels;
	}

	public static List<BaseModel> retrievePolicies(int maxId) throws BizFailure,
			ZYException {
		return retrievePolicies(0, maxId);
	}

	public static PolicyInfo retrievePolicyInfo(int policyId)
			throws BizFailure, ZYException {
		String result = SquareWeb.retrievePolicyInfo(policyId,
				BaseBiz.DEFAULT_PAGE_COUNT_10);
		return constructPolicyInfo(result);
	}

	/**
	 * Posts a comment and returns the stored comment parsed from the reply.
	 */
	public static AppComment comment(int type, int appid, int appuid,
			String comment, int toid) throws BizFailure, ZYException {
		JsonElement element = SquareWeb.comment(type, appid, appuid,
				comment, toid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, AppComment.class);
	}

	public static AppCommentInfo retrieveComment(int appId, int type, int maxId)
			throws BizFailure, ZYException {
		String result = SquareWeb.retrieveComments(appId, type, maxId,
				BaseBiz.DEFAULT_PAGE_COUNT);

		return constructCommentInfo(result);
	}

	/**
	 * Expects an object such as {"comment":2,"comments":[...]}; the "comments" array is read as
	 * text and parsed again by Gson. The count is taken from "comment" as sent, not from the list
	 * size. If either key is missing, the JSONException becomes a ZYException.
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

	/**
	 * Only the exact text "{}" means "not found". A reply such as "{ }" is parsed instead,
	 * getString("activity") then fails, and the caller gets a ZYException rather than null.
	 */
	private static ActivityInfo constructActivityInfo(String strMsg) throws ZYException {
		try {
			ActivityInfo activityInfo = new ActivityInfo();
			
			// an empty object means there is no such activity
			if (strMsg.equals("{}")) {
				activityInfo = null;
			} else {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(strMsg);
				String strInfo = jsonObject.getString("activity");
				
				Gson gson = new GsonBuilder().serializeNulls().create();
				Activity act = gson.fromJson(strInfo, Activity.class);
				// Unlike the list methods, a JSONException here is not ignored and fails the whole
				// call.
				act.genPicsAndFiles();

				AppCommentInfo comment = constructCommentInfo(strMsg);

				activityInfo.setActivity(act);
				activityInfo.setActivityComment(comment);
			}
			return activityInfo;
		} catch (JSONException e) {
			throw new ZYException();
		}

	}

	private static PolicyInfo constructPolicyInfo(String strMsg) throws ZYException {
		try {
			PolicyInfo policyInfo = new PolicyInfo();
			if (strMsg.equals("{}")) {
				policyInfo = null;
			} else {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(strMsg);
				String strInfo = jsonObject.getString("policy");

				// Comments are parsed before the policy, so a malformed comment section fails the
				// call before the policy is read.
				AppCommentInfo comment = constructCommentInfo(strMsg);
				Gson gson = new GsonBuilder().serializeNulls().create();
				Policy policy = gson.fromJson(strInfo, Policy.class);
				
				policy.genPicsAndFiles();

				policyInfo.setPolicy(policy);
				policyInfo.setPolicyComment(comment);
			}

			return policyInfo;
		} catch (JSONException e) {
			throw new ZYException();
		}

	}

	/**
	 * The server reply is discarded; only a thrown BizFailure or ZYException signals failure.
	 */
	public static void deleteComment(int commentId) throws BizFailure,
			ZYException {
		SquareWeb.deleteComment(commentId);
	}
	
	/**
	 * Gson fills these fields by reflection through the SerializedName keys. If a key is absent
	 * from the reply, its list stays null.
	 */
	public static class SG {
		@SerializedName("GroupData")
		private List<Group> mGroups;
		@SerializedName("ServiceData")
		private List<Serving> mServings;
		/**
		 * @return the mGroups
		 */
		public List<Group> getGroups() {
			return mGroups;
		}
		/**
		 * @param groups the mGroups to set
		 */
		public void setGroups(List<Group> groups) {
			this.mGroups = groups;
		}
		/**
		 * @return the mServings
		 */
		public List<Serving> getServings() {
			return mServings;
		}
		/**
		 * @param servings the mServings to set
		 */
		public void setServings(List<Serving> servings) {
			this.mServings = servings;
		}
	}
	
	/**
	 * Posts straight to AppConfig.VERSION_DETECTION_URL with HttpUtil instead of a Web class and
	 * logs the raw reply. Any exception, including a Gson parse error, is rethrown as a bare
	 * ZYException.
	 */
	public static VersionDescription detectNewVersion() throws ZYException {
		try {
			String result = HttpUtil.postRespString(AppConfig.VERSION_DETECTION_URL);
			App.Logger.e("startcity detect new version", result);
			Gson gson = new Gson();
			return gson.fromJson(result, VersionDescription.class);
		} catch (Exception e) {
			throw new ZYException();
		}
		
	}
}
