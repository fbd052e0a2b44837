/*
 * Adds and removes weibo favorites and fetches the user's favorites page by page. favorite and
 * unFavorite return the server's boolean reply. The list methods parse a JSON array of posts into
 * Weibo models.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.web.FavoriteWeb;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBiz extends BaseBiz {

	public static boolean favorite(int weiboId)throws BizFailure,ZYException  {

		JsonElement element = FavoriteWeb.favorite(weiboId);
		// The reply must be a JSON value Gson can read as a boolean, such as true or false;
		// otherwise getAsBoolean throws.
		return element.getAsBoolean();

	}

	public static boolean unFavorite(int weiboId)throws BizFailure,ZYException  {

		JsonElement element = FavoriteWeb.unFavorite(weiboId);
		return element.getAsBoolean();

	}

	public static List<BaseModel> retrieveFavoriteWeibos() throws BizFailure,ZYException {
		return retrieveFavoriteWeibos(0);
	}


	public static List<BaseModel> retrieveFavoriteWeibos(int maxId) throws BizFailure,ZYException {

		int orgId = App.getCurrentUser().getDefaultOrgId();
		// The JsonElement is turned back into text so the org.json parser below can read it. Each
		// page asks for DEFAULT_PAGE_COUNT, which is 20 items.
		String result = FavoriteWeb.retrieveFavoriteWeibos(orgId, maxId, BaseBiz.DEFAULT_PAGE_COUNT).toString();
		return constructWeiboList(result);
	}
	
	/**
	 * Package-private so other classes in this package can reuse it. If the whole string does not
	 * parse as a JSON array, ZYException is thrown. An element rejected by the Weibo constructor
	 * is skipped without notice, so an array of 20 with 2 bad entries yields 18 models.
	 */
	static List<BaseModel> constructWeiboList(String strWeiboJsonArray) throws ZYException{
		
		List<BaseModel> weibos = null;
		JSONArray ja = null;
		try{
			weibos = new ArrayList<BaseModel>();
			ja = new JSONArray(strWeiboJsonArray);
			JSONObject jo = null;
			for(int i = 0;i<ja.length();i++){
				jo = ja.getJSONObject(i);
				try{
					weibos.add(new Weibo(jo));
				}catch(JSONException e){
				}
			}
		}catch(JSONException e){
			throw new ZYException();
		}
		return weibos;
	}

}
