/*
 * Wraps the StatusesApi module behind timelines, posting, likes, comments, reposts, topics,
 * mentions, notices and file transfer. Most methods send one named action with alternating
 * key/value arguments through the inherited request helper. They return the parsed JsonElement,
 * its JSON text, or a single int or boolean read from it. Picture upload instead posts a
 * compressed multipart form, and download returns a stream. Paging uses max_id and count, and
 * several methods drop max_id when it is not positive, which fetches the newest page.
 */
package cn.obdara.web;

import cn.obdara.App;
import cn.obdara.biz.binary.FormFile;
import cn.obdara.biz.binary.FormPost;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Comment;
import cn.obdara.model.Weibo;
import cn.zytec.android.utils.Compress;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class WeiboWeb extends BaseWeb {
	/**
	 * Module name used by every action here, including the upload URL and download.
	 */
	private static final String MODULE_WEIBO = "StatusesApi";

	public static String retrieveWeibos(int orgId, int maxId, int count) throws BizFailure, ZYException {
		JsonElement response = null;
		// A maxId of zero or less requests the first page with count. A positive maxId sends only
		// max_id, so count is not passed on later pages.
		if(maxId <= 0)
			response = request(MODULE_WEIBO, "public_timeline", "company_id", orgId, "count", count);
		else
			response = request(MODULE_WEIBO, "public_timeline", "company_id", orgId, "max_id", maxId);

		return response.toString();
	}

	public static String publishWeibo(String orgId, String content, String picIds, String fileIds, int isForward)
			throws BizFailure, ZYException {
		// reltype carries isForward unchanged, and orgId is a String here, unlike the int ids
		// elsewhere.
		JsonElement response = request(MODULE_WEIBO, "publish", "company_id", orgId, "content", content, "reltype",
				isForward, "pic", picIds, "file", fileIds);
		// Any runtime exception from toString is rethrown as a fresh ZYException, which keeps the
		// declared exception types but drops the cause.
		try {
			return response.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	public static String publishWeiboWithSina(String orgId, String content, String picIds, String fileIds, int isForward, String sinaData)
			throws BizFailure, ZYException {
		// Same as the plain publish call, plus addon_type_data carrying sinaData as given.
		JsonElement response = request(MODULE_WEIBO, "publish", "company_id", orgId, "content", content, "reltype",
				isForward, "pic", picIds, "file", fileIds, "addon_type_data", sinaData);
		try {
			return response.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	public static String publishSync(String orgId, String content, String picIds, String fileIds, int isForward,int class_id) throws BizFailure, ZYException {
		JsonElement response;
		// A class_id of -1 leaves relevancy out. Any other value, zero included, is sent as
		// relevancy.
		if(class_id!=-1){
			response= request(MODULE_WEIBO, "publish_sync", "company_id", orgId, "content", content, "reltype",
					isForward, "pic", picIds, "file", fileIds,"relevancy",class_id);
		}else{
			response= request(MODULE_WEIBO, "publish_sync", "company_id", orgId, "content", content, "reltype",
					isForward, "pic", picIds, "file", fileIds);
		}
		try {
			return response.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * This overload is chosen by the extra String argument: friendIds go out as relevancy, with
	 * relprivacy fixed at 1.
	 */
	public static String publishWeibo(String orgId, String content, String picIds, String fileIds, int isForward, String friendIds)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "publish", "company_id", orgId, "content", content, "reltype",
				isForward, "relevancy", friendIds,"relprivacy",1, "pic", picIds, "file", fileIds);
		try {
			return response.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	public static String publishGroupWeiboWithSina(String orgId, String content, String picIds, String fileIds, int isForward, String friendIds, String sinaData)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "publish", "company_id", orgId, "content", content, "reltype",
				isForward, "relevancy", friendIds,"relprivacy",1, "pic", picIds, "file", fileIds, "addon_type_data", sinaData);
		try {
			return response.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	public static String retrieveWeiboDetail(int weiboId) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "show", "id", weiboId);

		return response.toString();
	}

	public static int likeWeibo(int orgId, int weiboId) throws BizFailure, ZYException {
		// The response must hold a value Gson can read as an int. Otherwise getAsInt throws a
		// runtime exception, not BizFailure or ZYException.
		JsonElement response = request(MODULE_WEIBO, "weibo_like", "company_id", orgId, "id", weiboId);

		return response.getAsInt();
	}

	public static int unlikeWeibo(int weiboId) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "weibo_unlike", "id", weiboId);

		return response.getAsInt();
	}

	public static boolean deleteWeibo(int weiboId) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "destroy", "id", weiboId);

		// Same rule as the like calls, but read as a boolean.
		return response.getAsBoolean();
	}

	public static String retrieveContacts(int orgId) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "getContacts", "company_id", orgId);

		return response.toString();
	}

	/**
	 * 上传图片
	 * @param file
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement uploadPic(File file) throws ZYException, BizFailure {
		String apiUrl = buildRequestUrl(MODULE_WEIBO, "upload");

		FormFile formFile = new FormFile(Compress.compressPic(file), file.getName(), "pic",
				"application/octet-stream");

		HashMap<String, String> params = new HashMap<String, String>();
		App app = (App) App.getAppContext();

		params.put("AUTHORIZATION", app.getAppSession().getToken());
		// company_id comes from the current user's default organisation, unlike the ServingWeb and
		// UserWeb uploads, so a current user is required.
		params.put("company_id", String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
		params.put("from", "2");

		String responseData = FormPost.post(apiUrl, params, formFile);

		JsonElement response = parseResponse(responseData);

		return response;
	}

	public static String retrieveTopics(int companyId, int count) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "topics", "company_id", companyId, "count", count);
		return response.toString();
	}

	public static String retrieveComments(int weiboId, int maxId) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "comments", "id", weiboId, "max_id", maxId);
		return response.toString();
	}
	
	public static JsonElement comment(int orgId, Comment comment) throws BizFailure, ZYException {
		// transpond is the ordinal of the comment type, so reordering that enum's constants
		// changes what the server receives. A comment without a weibo throws before any request is
		// sent.
		JsonElement response = request(MODULE_WEIBO, "comment", "weibo_id", comment.getWeibo().getWeiboId(),
				"transpond", comment.getType().ordinal(), "comment_content", comment.getContent(), "reply_comment_id",
				comment.getReplyCommentId(), "company_id", orgId);

		return response;
	}
	
	public static int deleteComment(int orgId, int id) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_WEIBO, "commentDestroy", "company_id", orgId, "id", id);

		return response.getAsInt();
	}
	
	public static int forward(int orgId, Weibo weibo, boolean forwardComment) throws BizFailure, ZYException {
		JsonElement response = null;

		// Both branches send the forwarded weibo's id as transpond_id; with forwardComment the
		// same id is also sent as reply_data. If getTranspond returns null, the call throws before
		// any request is sent.
		if(!forwardComment) {
			response = request(MODULE_WEIBO, "repost", "content", weibo.getContent(), "company_id", orgId,
					"transpond_id", weibo.getTranspond().getWeiboId());
		} else {
			response = request(MODULE_WEIBO, "repost", "content", weibo.getContent(), "company_id", orgId,
					"transpond_id", weibo.getTranspond().getWeiboId(), "reply_data", weibo.getTranspond().getWeiboId());
		}

		return response.getAsInt();
	}
	
	public static String retrieveWeibosOfUser(int orgId, int userId, int maxId, int count) throws BizFailure, ZYException {
		JsonElement response = null;
		// Unlike the public timeline, count is sent on every page here, and max_id only when
		// positive. For example, maxId 0 with count 20 sends only user_id and count 20.
		if(maxId > 0)
			response = request(MODULE_WEIBO, "user_timeline", "company_id", orgId, "user_id", userId, "max_id", maxId, "count", count);
		else
			response = request(MODULE_WEIBO, "user_timeline", "company_id", orgId, "user_id", userId, "count", count);

		return response.toString();
	}
	
	public static String retrieveWeibosOfTopic(String key, int orgId, int maxId, int count) throws BizFailure, ZYException {
		JsonElement response = null;
		// Same paging rule as the user timeline, with the search text sent under key.
		if(maxId > 0)
			response = request(MODULE_WEIBO, "search", "company_id", orgId, "key", key, "max_id", maxId, "count", count);
		else
			response = request(MODULE_WEIBO, "search", "company_id", orgId, "key", key, "count", count);

		return response.toString();
	}
	
	
	public static InputStream download(int orgId, String fileId) throws BizFailure, ZYException {
		// Calls the inherited download with the same module, action and pairs shape. fileId is a
		// String here, unlike the numeric ids elsewhere.
		return download(MODULE_WEIBO, "downloadFile", "company_id", orgId, "id", fileId);
	}
	
	public static JsonElement retrieveMentions(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "mentions", "max_id", maxId, "count", count);
	}
	
	/**
	 * 获取赞过的微博列表
	 * @param maxId
	 * @param count
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveLikedWeibos(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "notify_like", "max_id", maxId, "count", count);
	}
	
	/**
	 * The two comment inboxes differ only in action name: comments_receive_global here and
	 * comments_receive_weibo below.
	 */
	public static JsonElement retrieveMyAppComments(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "comments_receive_global", "max_id", maxId, "count", count);
	}
	
	public static JsonElement retrieveMyWeiboComments(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "comments_receive_weibo", "max_id", maxId, "count", count);
	}
	
	/**
	 * 获取系统通知
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveNotices() throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "notify_notice");
	}
	
}
