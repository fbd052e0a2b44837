/*
 * Wraps the SupplyDemandApi module. Listing, detail and publish calls send a named action with
 * key/value arguments through the inherited request helper. upload posts a compressed picture as a
 * multipart form, filling in session data from the running App. Enum arguments are sent by their
 * getVal value, so a null category or type throws before any request.
 */
package cn.obdara.web;

import cn.obdara.App;
import cn.obdara.biz.binary.FormFile;
import cn.obdara.biz.binary.FormPost;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.SupplyDemand;
import cn.zytec.android.utils.Compress;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

/**
 * 供需API Web
 * 
 */
public class SupplyDemandWeb extends BaseWeb {
	private static final String MODULE_SUPPLY_DEMAND = "SupplyDemandApi";

	/**
	 * 获取供需列表
	 * 
	 * @param orgId
	 * @param type
	 *            供需类型
	 * @param category
	 *            货物类型
	 * @param maxId
	 * @param count
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveSupplyDemands(int orgId, SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, int maxId, int count) throws BizFailure, ZYException {
		// Keys are sent as type and then category, even though the signature lists category first.
		return request(MODULE_SUPPLY_DEMAND, "getSupplyOrDemand", "company_id", orgId, "type", type.getVal(),
				"category", category.getVal(), "max_id", maxId, "count", count);
	}

	/**
	 * 获取供需详情
	 * 
	 * @param supplyDemandId
	 *            供需id
	 * @param count
	 *            评论数量
	 * @return
	 */
	public static String retrieveSupplyDemandInfo(int supplyDemandId, int type, int count) throws BizFailure,
			ZYException {
		// Unlike the listing call, type arrives here as a plain int and is sent unchanged; the
		// result is returned as JSON text.
		JsonElement response = request(MODULE_SUPPLY_DEMAND, "getSupplyOrDemandInfo", "supplyordemand_id",
				supplyDemandId, "type", type, "count", count);
		return response.toString();
	}

	/**
	 * 发布供需
	 * 
	 * @param orgId
	 * @param category
	 * @param type
	 * @param content
	 * @param picIds
	 * @param fileIds
	 */
	public static JsonElement publish(int orgId, SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type, String content, String picIds, String fileIds) throws BizFailure,
			ZYException {
		return request(MODULE_SUPPLY_DEMAND, "publish", "company_id", orgId, "content", content, "type",
				type.getVal(), "category", category.getVal(), "pic", picIds, "file", fileIds);
	}

	/**
	 * 上传文件
	 * 
	 * @param file
	 * @param type
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement upload(File file, int type) throws ZYException, BizFailure {
		String apiUrl = buildRequestUrl(MODULE_SUPPLY_DEMAND, "upload");

		// The form field is named pic for every upload here, whatever the type argument says.
		FormFile formFile = new FormFile(Compress.compressPic(file), file.getName(), "pic", "application/octet-stream");

		HashMap<String, String> params = new HashMap<String, String>();
		App app = (App) App.getAppContext();

		params.put("AUTHORIZATION", app.getAppSession().getToken());
		// company_id comes from the current user's default organisation, so a session without a
		// current user makes this throw before anything is posted.
		params.put("company_id", String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
		params.put("from", "2");
		// type is sent as decimal text because all form parameters are strings.
		params.put("type", String.valueOf(type));

		String responseData = FormPost.post(apiUrl, params, formFile);

		JsonElement response = parseResponse(responseData);

		return response;
	}
}
