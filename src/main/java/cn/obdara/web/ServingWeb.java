/*
 * Wraps the ServiceApi module of the server. Each static method sends one named action, with its
 * arguments as alternating key/value pairs, through the inherited request helper. For pictures it
 * instead builds the module's upload URL and posts a multipart form. Results come back either as
 * the parsed JsonElement or as its JSON text.
 */
package cn.obdara.web;

import cn.obdara.App;
import cn.obdara.biz.binary.FormFile;
import cn.obdara.biz.binary.FormPost;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.zytec.android.utils.Compress;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

/**
 * 政务服务API Web
 * 
 */
public class ServingWeb extends BaseWeb {
	/**
	 * Module name shared by every call here, uploads included, so changing it redirects all of
	 * them.
	 */
	public static final String MODULE_SERVING = "ServiceApi";

	public static JsonElement retrieveServings(int userId, boolean isAll, int maxId, int count) throws BizFailure, ZYException {
		// The boolean becomes the integer flag all, 1 for true and 0 for false; the other
		// arguments are identical in both branches.
		if(isAll)
			return request(MODULE_SERVING, "ReadServiceList", "user_id", userId, "all", 1, "max_id", maxId, "count",
					count);
		else
			return request(MODULE_SERVING, "ReadServiceList", "user_id", userId, "all", 0, "max_id", maxId, "count",
					count);
	}

	/**
	 * 关注政务服务
	 * @param serviceId
	 * @param userId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement doFollow(int serviceId, int userId) throws BizFailure, ZYException {
		return request(MODULE_SERVING, "DoFollow", "service_id", serviceId, "user_id", userId);
	}

	/**
	 * 取消关注
	 * @param serviceId
	 * @param userId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement cancelFollow(int serviceId, int userId) throws BizFailure, ZYException {
		return request(MODULE_SERVING, "CancelFollow", "service_id", serviceId, "user_id", userId);
	}

	/**
	 * 发布政务服务信息
	 * @param serviceId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String publishInfo(int serviceId, int serviceOrgId, String content, String picIds) throws BizFailure, ZYException {
		// The response is turned into JSON text with toString, so callers parse it themselves.
		// serviceOrgId is sent under the key service_company_id.
		JsonElement response = request(MODULE_SERVING, "PublishInfo", "service_id", serviceId, "service_company_id", serviceOrgId, "content", content, "pic", picIds);

		return response.toString();
	}

	/**
	 * 获取服务的私信
	 * @param serviceId:服务id
	 * @param maxId
	 * @param count
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String GetServingMessages(int serviceId, int maxId, int count) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_SERVING, "GetServiceMessage", "service_id", serviceId, "max_id",
				maxId, "count", count);

		return response.toString();
	}

	public static JsonElement uploadPic(File file) throws ZYException, BizFailure {
		String apiUrl = buildRequestUrl(MODULE_SERVING, "upload");

		// The picture is passed through Compress.compressPic before upload, while the form still
		// carries the original file name under the field pic.
		FormFile formFile = new FormFile(Compress.compressPic(file), file.getName(), "pic",
				"application/octet-stream");

		HashMap<String, String> params = new HashMap<String, String>();
		App app = (App) App.getAppContext();

		// The session token travels as a form field named AUTHORIZATION. App.getAppContext must
		// return an App, or the cast throws before anything is posted.
		params.put("AUTHORIZATION", app.getAppSession().getToken());
		params.put("from", "2");

		String responseData = FormPost.post(apiUrl, params, formFile);

		JsonElement response = parseResponse(responseData);

		return response;
	}
}
