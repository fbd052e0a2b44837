/*
 * Thin wrappers over UserWeb for push binding, user details, new-message counts and profile
 * updates. The detail overloads all feed detail(int, String) and fill in 0 or null for the unused
 * argument.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.NewMessageCount;
import cn.obdara.model.User;
import cn.obdara.model.UserDetail;
import cn.obdara.web.UserWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;

public class UserBiz extends BaseBiz {

	public static void bindClientForPush(String clientId) throws BizFailure, ZYException {
		UserWeb.bindClientForPush(clientId);
	}

	/**
	 * Sends neither an id nor a name.
	 */
	public static UserDetail detail() throws BizFailure, ZYException {
		return detail(0, null);
	}

	public static UserDetail detail(int userId) throws BizFailure, ZYException {
		return detail(userId, null);
	}

	public static UserDetail detail(String userName) throws BizFailure, ZYException {
		return detail(0, userName);
	}

	public static UserDetail detail(int userId, String userName) throws BizFailure, ZYException {
		JsonElement element = UserWeb.detail(userId, userName);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, UserDetail.class);
	}

	public static NewMessageCount countNew(int orgId, int sinceId) throws BizFailure, ZYException {
		JsonElement element = UserWeb.countNew(orgId, sinceId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		final NewMessageCount newMsgcount = gson.fromJson(element, NewMessageCount.class);
		// Compares with the current user's default organisation, so a logged-in user is required.
		// updateWeiboCount is called only for other organisations.
		if (orgId != App.getCurrentUser().getDefaultOrgId()) {
			newMsgcount.updateWeiboCount();
		}
		return newMsgcount;
	}

	/**
	 * Sends seven profile fields; nothing from the reply is returned.
	 */
	public static void update(User user) throws BizFailure, ZYException {
		UserWeb.update(user.getUserName(), user.getEmail(), user
				.getSex(), user.getProvince(), user.getCity(), user.getMood(), user
						.getBirthday());

	}

	public static String updateFace(File file) throws BizFailure, ZYException {
		// getAsString works only if the reply is a JSON primitive; other replies throw an
		// unchecked Gson exception.
		return UserWeb.updateFace(file).getAsString();
	}
}
