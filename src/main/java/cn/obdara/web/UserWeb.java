/*
 * Wraps the UserApi module. Profile, push binding and unread-count calls go through the inherited
 * request helper as key/value pairs. updateFace instead posts a compressed picture as a multipart
 * form carrying the session token.
 */
package cn.obdara.web;

import cn.obdara.App;
import cn.obdara.biz.binary.FormFile;
import cn.obdara.biz.binary.FormPost;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.zytec.android.utils.Compress;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

/**
 * 用户Web
 * 
 */
public class UserWeb extends BaseWeb {
	// 用户
	public static final String MODULE_USER = "UserApi";

	/**
	 * 向服务器绑定用户的client_id，用于部分服务器主动推送的情况。
	 */
	public static JsonElement bindClientForPush(String clientId) throws BizFailure, ZYException {
		return request(MODULE_USER, "bindClient", "client_id", clientId);
	}

	/**
	 * 统计未读提醒数量.
	 */
	public static JsonElement countNew(int orgId, int lastId) throws ZYException, BizFailure {
		return request(MODULE_USER, "countNew", "company_id", orgId, "since_id", lastId);
	}

	/**
	 * 个人资料详情.
	 */
	public static JsonElement detail(int userId, String userName) throws ZYException, BizFailure {
		// Selects the lookup key. With userId 0 and no name, no arguments are sent. A non-zero
		// userId wins even when a name is given, and otherwise the name is sent under username.
		// For example, detail(0, "abc") sends username=abc, while detail(5, "abc") sends
		// user_id=5.
		if(userId == 0 && userName == null) {
			return request(MODULE_USER, "detail");
		} else if(userId != 0) {
			return request(MODULE_USER, "detail", "user_id", userId);
		}

		return request(MODULE_USER, "detail", "username", userName);
	}

	/**
	 * 单人资料详情.
	 */
	public static JsonElement show(int orgId, int userId, String userName) throws ZYException, BizFailure {
		return request(MODULE_USER, "show", "company_id", orgId, "user_id", userId, "user_name", userName);
	}

	/**
	 * 更新个人资料.
	 */
	public static JsonElement update(String userName, String email, int sex, int provinceId, int cityId,
			String signature, int birthday) throws BizFailure, ZYException {
		// An empty email leaves out the email key entirely rather than sending a blank. A null
		// name or signature is replaced by an empty string, and the signature is sent under the
		// key mood.
		if(!StringUtil.isEmpty(email)) {
			return request(MODULE_USER, "update", "user_name", userName == null ? "" : userName, "email", email == null ? "" : email, "sex",
					sex, "province_id", provinceId, "city_id", cityId, "mood", signature == null ? "" : signature,
					"birthday", birthday);
		} else {
			return request(MODULE_USER, "update", "user_name", userName == null ? "" : userName, "sex", sex,
					"province_id", provinceId, "city_id", cityId, "mood", signature == null ? "" : signature,
					"birthday", birthday);
		}
	}

	public static JsonElement updateFace(File file) throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_USER, "updateFace");

		// The file field is named Filedata here, unlike the pic field used by the other upload
		// calls.
		FormFile formFile = new FormFile(Compress.compressPic(file), file.getName(), "Filedata",
				"application/octet-stream");

		HashMap<String, String> params = new HashMap<String, String>();

		App app = (App) App.getAppContext();

		// Only the token and from are added; no company_id is sent for this upload.
		params.put("AUTHORIZATION", app.getAppSession().getToken());
		params.put("from", "2");

		String responseData = FormPost.post(url, params, formFile);
		JsonElement response = parseResponse(responseData);

		return response;
	}
}
