/*
 * Fetches the organization app list from the remote service and maps the JSON array to OrgApp
 * objects with Gson.
 */
package cn.obdara.biz;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.OrgApp;
import cn.obdara.web.AppWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppBiz extends BaseBiz {
	
	public static List<OrgApp> getAppList() throws BizFailure, ZYException {

		JsonElement element = AppWeb.getRemoteAppList();
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The anonymous TypeToken subclass keeps the generic List<OrgApp> type, so Gson builds
		// OrgApp elements.
		return gson.fromJson(element, new TypeToken<List<OrgApp>>() {
		}.getType());
	}
}
