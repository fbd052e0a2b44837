/*
 * Turns weibo-service answers into model objects for the UI and sends publish, comment, like and
 * delete requests. Each method makes one WeiboWeb call and then parses the answer. Weibo lists go
 * through FavoriteBiz.constructWeiboList. Comments are built with org.json, and topics, notices
 * and contacts with Gson. Any JSONException becomes a ZYException, so callers handle one failure
 * type. Paged reads take a maxId cursor that is passed through unchanged. Most of them also fix
 * the page size at DEFAULT_PAGE_COUNT; comment reads send no page size. The org id is read from
 * the current user on every call, so a change of default organisation applies at once.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Activity;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.AppComment;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Comment;
import cn.obdara.model.Department;
import cn.obdara.model.Employee;
import cn.obdara.model.MyAppComment;
import cn.obdara.model.MyWeiboComment;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.Policy;
import cn.obdara.model.Recruitment;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Topic;
import cn.obdara.model.Weibo;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.ui.model.NoticeItem;
import cn.obdara.web.WeiboWeb;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business layer for weibo (StatusesApi). company_id is the current user's default organisation
 * unless a caller names one.
 */
public class WeiboBiz extends BaseBiz {

	/**
	 * Reads App.getCurrentUser() each time instead of caching it, so it needs a current user at
	 * call time.
	 */
	private static int defaultOrgId() {
		return App.getCurrentUser().getDefaultOrgId();
	}

	/**
	 * The overloads without a cursor call the paged form with maxId 0.
	 */
	public static List<BaseModel> retrieveWeibos() throws BizFailure, ZYException {
		return retrieveWeibos(0);
	}

	public static List<BaseModel> retrieveWeibos(int maxId) throws BizFailure, ZYException {
		return FavoriteBiz.constructWeiboList(WeiboWeb.retrieveWeibos(defaultOrgId(), maxId, DEFAULT_PAGE_COUNT));
	}

	public static List<BaseModel> retrieveWeibosOfUser(int uid) throws BizFailure, ZYException {
		return retrieveWeibosOfUser(uid, 0);
	}

	public static List<BaseModel> retrieveWeibosOfUser(int uid, int maxId) throws BizFailure, ZYException {
		return FavoriteBiz.constructWeiboList(WeiboWeb.retrieveWeibosOfUser(defaultOrgId(), uid, maxId, DEFAULT_PAGE_COUNT));
	}

	public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic) throws BizFailure, ZYException {
		return retrieveWeibosOfTopic(orgId, topic, 0);
	}

	public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic, int maxId) throws BizFailure, ZYException {
		// WeiboWeb takes the topic before the org id, the reverse of this method's parameter
		// order.
		return FavoriteBiz.constructWeiboList(WeiboWeb.retrieveWeibosOfTopic(topic, orgId, maxId, DEFAULT_PAGE_COUNT));
	}

	/**
	 * Topics of the current organisation ([{"id","name"}]), for the topic picker.
	 */
	public static List<Topic> retrieveTopics() throws BizFailure, ZYException {
		// The anonymous TypeToken subclass keeps the generic List<Topic> type, which Gson needs to
		// build Topic elements.
		return new Gson().fromJson(WeiboWeb.retrieveTopics(defaultOrgId(), DEFAULT_PAGE_COUNT), new TypeToken<List<Topic>>() {
		}.getType());
	}

	public static List<BaseModel> retrieveMentions(int maxId) throws BizFailure, ZYException {
		// This WeiboWeb call returns an object, not a string, so it is turned back into JSON text
		// for the shared list builder.
		return FavoriteBiz.constructWeiboList(WeiboWeb.retrieveMentions(maxId, DEFAULT_PAGE_COUNT).toString());
	}

	/**
	 * My weibo that others liked, newest first.
	 */
	public static List<BaseModel> retrieveLikedWeibos(int maxId) throws BizFailure, ZYException {
		return FavoriteBiz.constructWeiboList(WeiboWeb.retrieveLikedWeibos(maxId, DEFAULT_PAGE_COUNT).toString());
	}

	public static List<BaseModel> retrieveComments(int weiboId) throws BizFailure, ZYException {
		return retrieveComments(weiboId, 0);
	}

	public static List<BaseModel> retrieveComments(int weiboId, int maxId) throws BizFailure, ZYException {
		List<BaseModel> comments = new ArrayList<BaseModel>();
		try {
			// Any missing key in one element throws inside the Comment constructor, and that fails
			// the whole page, not just the one entry.
			JSONArray ja = new JSONArray(WeiboWeb.retrieveComments(weiboId, maxId));
			for (int i = 0; i < ja.length(); i++) {
				comments.add(new Comment(ja.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		return comments;
	}

	/**
	 * Each entry is a comment on one of my weibo, with that weibo nested under "weibo".
	 */
	public static List<BaseModel> retrieveMyWeiboComments(int maxId) throws BizFailure, ZYException {
		List<BaseModel> comments = new ArrayList<BaseModel>();
		try {
			JSONArray ja = new JSONArray(WeiboWeb.retrieveMyWeiboComments(maxId, DEFAULT_PAGE_COUNT).toString());
			for (int i = 0; i < ja.length(); i++) {
				// The weibo this comment refers to stays nested inside the Comment; MyWeiboComment
				// only marks it for the "my weibo" list.
				comments.add(new MyWeiboComment(new Comment(ja.getJSONObject(i))));
			}
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		return comments;
	}

	/**
	 * Each entry is {"comment": APPCOMMENT, "app": the commented item}; the comment's type (9
	 * recruitment, 10 supply, 11 demand, 12 activity, 13 policy) tells the item's class.
	 */
	public static List<BaseModel> retrieveMyAppComments(int maxId) throws BizFailure, ZYException {
		Gson gson = GsonFactory.getSupplyDemandGson();
		List<BaseModel> comments = new ArrayList<BaseModel>();
		for (JsonElement e : WeiboWeb.retrieveMyAppComments(maxId, DEFAULT_PAGE_COUNT).getAsJsonArray()) {
			JsonObject jo = e.getAsJsonObject();
			AppComment comment = gson.fromJson(jo.get("comment"), AppComment.class);
			Class<? extends AppBaseModel> cls;
			// Only 9, 12 and 13 have their own class; 10, 11 and any other value are read as
			// SupplyDemand.
			switch (comment.getType()) {
			case 9:
				cls = Recruitment.class;
				break;
			case 12:
				cls = Activity.class;
				break;
			case 13:
				cls = Policy.class;
				break;
			default:
				cls = SupplyDemand.class;
			}
			// The same supply/demand Gson reads every item class.
			AppBaseModel entity = gson.fromJson(jo.get("app"), cls);
			try {
				// A JSONException here is ignored and the entity is still added, with whatever
				// genPicsAndFiles set before it threw.
				entity.genPicsAndFiles();
			} catch (JSONException ex) {
			}
			comments.add(new MyAppComment(comment, entity));
		}
		return comments;
	}

	/**
	 * Notices needing an answer (organisation and group requests) come under the sys_notice
	 * label, follow notices under notice_title.
	 */
	public static List<BaseModel> retrieveNotices() throws BizFailure, ZYException {
		List<NoticeItem> notices = new Gson().fromJson(WeiboWeb.retrieveNotices(), new TypeToken<List<NoticeItem>>() {
		}.getType());
		List<BaseModel> sys = new ArrayList<BaseModel>();
		List<BaseModel> follow = new ArrayList<BaseModel>();
		for (NoticeItem n : notices) {
			(n.getRelType() == NoticeItem.REL_TYPE_FOLLOW ? follow : sys).add(n);
		}
		if (!sys.isEmpty())
			sys.add(0, new NoticeItem(R.string.sys_notice, true));
		if (!follow.isEmpty())
			sys.add(new NoticeItem(R.string.notice_title, true));
		sys.addAll(follow);
		return sys;
	}

	/**
	 * The result holds "departments" ({id, name, parent_id}) and "employees" (Employee JSON).
	 */
	public static List<OrgStructNode> retrieveContacts(int orgId) throws BizFailure, ZYException {
		List<OrgStructNode> nodes = new ArrayList<OrgStructNode>();
		try {
			JSONObject jo = new JSONObject(WeiboWeb.retrieveContacts(orgId));
			// The Department list is read by Gson from the array's text, while employees are read
			// with org.json below.
			List<Department> depts = new Gson().fromJson(jo.getJSONArray("departments").toString(),
					new TypeToken<List<Department>>() {
					}.getType());
			for (Department d : depts) {
				// Departments are added before employees, so the tree's node list always starts
				// with every department.
				nodes.add(new OrgStructNode(true, d));
			}
			JSONArray emps = jo.getJSONArray("employees");
			for (int i = 0; i < emps.length(); i++) {
				nodes.add(new OrgStructNode(false, new Employee(emps.getJSONObject(i))));
			}
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		return nodes;
	}

	public static AddedAttachment uploadPic(File file) throws BizFailure, ZYException {
		// The server answer is kept as text, next to the local file it describes.
		return new AddedAttachment(WeiboWeb.uploadPic(file).toString(), file);
	}

	public static Weibo publishWeibo(String content, String picJson) throws BizFailure, ZYException {
		// Posts to the default organisation with reltype 0 and an empty file list, "[]".
		return constructWeibo(WeiboWeb.publishWeibo(String.valueOf(defaultOrgId()), content, picJson, "[]", 0));
	}

	public static Weibo publishSync(String orgIds, String content, String picJson, String fileJson) throws BizFailure, ZYException {
		return constructWeibo(WeiboWeb.publishSync(orgIds, content, picJson, fileJson, 0, -1));
	}

	public static void shareWeiboToOrgs(String orgIds, String content, String picJson, String fileJson) throws BizFailure, ZYException {
		// The server answer is discarded; callers only learn of failure through the thrown
		// exceptions.
		WeiboWeb.publishWeibo(orgIds, content, picJson, fileJson, 0);
	}

	public static void shareWeiboToOrgs(String orgIds, String content, String picJson, String fileJson, String sinaJson) throws BizFailure, ZYException {
		WeiboWeb.publishWeiboWithSina(orgIds, content, picJson, fileJson, 0, sinaJson);
	}

	/**
	 * A group weibo is published in the official organisation with reltype 8 and the group ids as
	 * relevancy.
	 */
	public static Weibo shareWeiboToGroups(String content, String picJson, String fileJson, String groupIds) throws BizFailure, ZYException {
		return constructWeibo(WeiboWeb.publishWeibo(String.valueOf(AppConfig.OFFICIAL_ORG_ID), content, picJson, fileJson, 8, groupIds));
	}

	public static void shareWeiboToGroups(String content, String picJson, String fileJson, String groupIds, String sinaJson) throws BizFailure, ZYException {
		// Unlike the other group overload, this one returns nothing.
		WeiboWeb.publishGroupWeiboWithSina(String.valueOf(AppConfig.OFFICIAL_ORG_ID), content, picJson, fileJson, 8, groupIds, sinaJson);
	}

	public static int forward(Weibo weibo, boolean alsoComment) throws BizFailure, ZYException {
		return WeiboWeb.forward(defaultOrgId(), weibo, alsoComment);
	}

	public static Comment comment(Comment comment) throws BizFailure, ZYException {
		try {
			// The answer is turned into text and parsed again so the org.json Comment constructor
			// can read it.
			return new Comment(new JSONObject(WeiboWeb.comment(defaultOrgId(), comment).toString()));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	public static int deleteComment(int commentId) throws BizFailure, ZYException {
		return WeiboWeb.deleteComment(defaultOrgId(), commentId);
	}

	public static boolean deleteWeibo(int weiboId) throws BizFailure, ZYException {
		return WeiboWeb.deleteWeibo(weiboId);
	}

	public static int likeWeibo(int weiboId) throws BizFailure, ZYException {
		return WeiboWeb.likeWeibo(defaultOrgId(), weiboId);
	}

	public static int unlikeWeibo(int weiboId) throws BizFailure, ZYException {
		return WeiboWeb.unlikeWeibo(weiboId);
	}

	/**
	 * Converts a publish answer into a Weibo; malformed JSON becomes a ZYException.
	 */
	private static Weibo constructWeibo(String json) throws ZYException {
		try {
			return new Weibo(new JSONObject(json));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
}
