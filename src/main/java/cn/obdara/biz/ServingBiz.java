/*
 * Static helpers for servings: listing them for a user, following and unfollowing, publishing and
 * paging messages, and uploading pictures. Serving lists are decoded with Gson. Message replies
 * arrive as strings and go through constructServingMessage, which builds one ServingMessage per
 * JSON object.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Serving;
import cn.obdara.model.ServingMessage;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.web.ServingWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServingBiz extends BaseBiz {

	public static List<BaseModel> retrieveServings(int userId, boolean all,
			int maxId, int count) throws BizFailure, ZYException {
		// The caller sets the page size here, unlike the fixed DEFAULT_PAGE_COUNT used elsewhere.
		JsonElement element = ServingWeb.retrieveServings(userId, all, maxId,
				count);
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		List<Serving> servings = gson.fromJson(element,
				new TypeToken<List<Serving>>() {
				}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		models.addAll(servings);
		return models;
	}

	public static boolean subscribe(int servingId, int userId)
			throws BizFailure, ZYException {
		// Subscribing maps to the web follow call; the boolean reply is returned as is.
		JsonElement element = ServingWeb.doFollow(servingId, userId);
		return element.getAsBoolean();
	}

	public static boolean unSubscribe(int servingId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = ServingWeb.cancelFollow(servingId, userId);
		return element.getAsBoolean();
	}

	public static List<BaseModel> publish(int servingId, int servingOrgId,
			String content, String pic) throws BizFailure, ZYException {
		final String result = ServingWeb.publishInfo(servingId, servingOrgId, content,
				pic);
		// The publish reply is parsed as a message array, like a page of messages.
		return constructServingMessage(result);
	}

	public static List<BaseModel> retrieveMessages(int servingId, int maxId)
			throws BizFailure, ZYException {
		final String result = ServingWeb.GetServingMessages(servingId, maxId,
				BaseBiz.DEFAULT_PAGE_COUNT);
		return constructServingMessage(result);
	}

	private static List<BaseModel> constructServingMessage(
			String strServingMessages) throws ZYException {
		try {
			List<BaseModel> servingMessages = new ArrayList<BaseModel>();
			// Text that is not a JSON array fails the whole call as ZYException without a cause.
			JSONArray ja = new JSONArray(strServingMessages);
			for (int i = 0; i < ja.length(); i++) {
				// getJSONObject sits outside the inner try, so an element that is not an object
				// aborts the whole list.
				JSONObject jo = ja.getJSONObject(i);
				try {
					// A message that fails to build is logged and skipped, and the rest are kept.
					servingMessages.add(new ServingMessage(jo));
				} catch (JSONException e) {
					App.Logger.e("sssssssss", "sssssssssss", e);
				}
			}
			return servingMessages;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	public static AddedAttachment uploadPic(File file) throws BizFailure,
			ZYException {
		JsonElement domain = ServingWeb.uploadPic(file);
		// The server's JSON reply, as text, is stored together with the local file.
		return new AddedAttachment(domain.toString(), file);
	}
}
