package cn.obdara.web;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Wraps the SquareApi actions. Each call passes alternating parameter names and values.
 */
public class SquareWeb extends BaseWeb {
	public static final String MODULE_SQUARE = "SquareApi";

	/**
	 * 获取微政广场初始化数据
	 * 
	 * @return
	 */
	public static JsonElement retrieveSG() throws BizFailure, ZYException {
		return request(MODULE_SQUARE, "InitFind");
	}

	/**
	 * 获取活动列表
	 * 
	 * @param count
	 *            每页数量
	 * @return
	 */
	public static JsonElement retrieveActivities(int orgId, int maxId, int count) throws BizFailure, ZYException {
		// orgId is sent as "company_id". maxId is the paging marker for the next page.
		return request(MODULE_SQUARE, "getActivities", "company_id", orgId, "max_id", maxId, "count", count);

	}

	/**
	 * 获取活动详细信息
	 * 
	 * @param activityId
	 *            活动id
	 * @param count
	 *            评论数量
	 * @return
	 */
	public static String retrieveActivityInfo(int activityId, int count) throws BizFailure, ZYException {
		// count here is the number of comments to include, not a page size.
		JsonElement response = request(MODULE_SQUARE,"getActivityInfo", "activity_id", activityId, "count",
				count);
		return response.toString();
	}

	/**
	 * 获取政策法规列表
	 * 
	 * @param count
	 *            每页数量
	 * @return
	 */
	public static JsonElement retrievePolicies(int orgId, int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_SQUARE, "getPolicy", "company_id", orgId, "max_id",
				maxId, "count", count);

	}

	/**
	 * 获取政策法规详细信息
	 * 
	 * @param policyId
	 * @param count
	 * @return
	 */
	public static String retrievePolicyInfo(int policyId, int count) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_SQUARE,"getPolicyInfo", "policy_id", policyId, "count",
				count);
		return response.toString();
	}

	/**
	 * 点评信息
	 * 
	 * @param type
	 *            信息类型
	 * @param appId
	 *            微政广场ID
	 * @param appuid
	 *            微政广场业务ID
	 * @param content
	 *            评论内容
	 * @param toid
	 *            被评论的评论id
	 * @return
	 */
	public static JsonElement comment(int type,int appId,int appuid,String content,int toid) throws BizFailure, ZYException {
		// Wire names differ from parameter names: appId goes as "appid", content as "comment", and
		// toid is the id of the comment being replied to.
		return request(MODULE_SQUARE,"doAddComment", "type", type, "appid",appId,"appuid",appuid,"comment",content,"toid",toid);

	}
	/**
	 * 获取点评信息列表
	 * 
	 * @param appId
	 *            微政广场业务ID
	 * @param type
	 *            信息类型
	 * @param maxId
	 *            分页标识
	 * @return
	 */
	public static String retrieveComments(int appId,int type, int maxId, int count) throws BizFailure, ZYException {
		// The signature takes appId before type. Both are int, so swapping them at a call site
		// compiles but sends the wrong values.
		JsonElement response = request(MODULE_SQUARE,"getAppComment", "type", type, "appid", appId,"max_id",
				maxId, "count", count);
		return response.toString();
	}

	/**
	 * 删除评论
	 * 
	 * @param commentId
	 * @return
	 */
	public static JsonElement deleteComment(int commentId) throws BizFailure, ZYException {
		return request(MODULE_SQUARE,"deleteComment", "comment_id", commentId);
	}

}
