/*
 * Authentication calls: login, registration, sending and checking verification codes, and password
 * reset. Each method sends its request through OauthWeb and reads the JSON reply with Gson into an
 * Auth, a String or a Boolean. login also moves the official organization to the front of the
 * returned user's organization list.
 */
package cn.obdara.biz;

import cn.obdara.AppConfig;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Auth;
import cn.obdara.model.Organization;
import cn.obdara.model.User;
import cn.obdara.web.OauthWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class OauthBiz extends BaseBiz {

	public static Auth login(User user) throws ZYException, BizFailure {

		JsonElement element = OauthWeb.login(user);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The reply must contain a user, or getUser() returns null and the next line throws.
		Auth auth = gson.fromJson(element, Auth.class);

		List<Organization> orgs = auth.getUser().getOrganizations();
		if (orgs != null) {

			// move the official organization to the front of the list
			Organization officalOrg = new Organization();
			officalOrg.setId(AppConfig.OFFICIAL_ORG_ID);

			// indexOf finds the entry only if Organization.equals treats an object with the same
			// id as equal.
			int index = orgs.indexOf(officalOrg);

			// For [A, Official, B], index is 1 and the list becomes [Official, A, B]. If the
			// official organization is absent, the order is kept. The list inside auth is changed
			// in place.
			if (index != -1) {
				Organization officalOrg1 = orgs.get(index);
				orgs.remove(index);
				orgs.add(0, officalOrg1);
			}

		}

		return auth;
	}

	public static String sendMobileVerify(User user)throws BizFailure,ZYException {
		
		Gson gson = new Gson();
		JsonElement element = OauthWeb.sendMobileVerify(user);
		// The reply is read as one JSON string.
		return gson.fromJson(element, String.class);
	}
	
	public static Auth register2(User user,String verif) throws BizFailure, ZYException
    {

        JsonElement element = OauthWeb.register2(user, verif);
        Gson gson2 = new GsonBuilder().serializeNulls().create();

        // Maps the reply exactly as register does, but the request goes through
        // OauthWeb.register2.
        return gson2.fromJson(element, Auth.class);

    }

	public static Auth register(User user,String verif) throws BizFailure, ZYException
    {

		JsonElement element = OauthWeb.register(user, verif);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, Auth.class);
	}
	
	public static String sendVerifyForPwd(String phoneNum) throws JsonSyntaxException, BizFailure, ZYException{
		
		Gson gson = new Gson();
		JsonElement element = OauthWeb.sendVerifyForPwd(phoneNum);
		return gson.fromJson(element, String.class);
	}
	
	public static boolean checkVerifyForPwd(String phoneNum,String verifyCode) throws BizFailure, ZYException{
		
		Gson gson = new Gson();
		JsonElement element = OauthWeb.checkVerifyForPwd(phoneNum,verifyCode);
		// A null or JSON-null reply makes fromJson return null, and unboxing that to boolean
		// throws NullPointerException.
		return gson.fromJson(element, Boolean.class);
	}
	
	public static boolean updatePassword(String phoneNum,String newPwd) throws BizFailure, ZYException{
		Gson gson = new Gson();
		JsonElement element = OauthWeb.updatePassword(phoneNum,newPwd);
		return gson.fromJson(element, Boolean.class);
	}
}
