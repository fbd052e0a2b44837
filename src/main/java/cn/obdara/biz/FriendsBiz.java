/*
 * Follows and unfollows users and lists whom a user follows. Both list methods deserialize the
 * same FollowedUser array. retrieveFollowings returns one page as generic models for list display.
 * retrieveFollowedUsers makes a single request and turns each entry into an Employee wrapped in an
 * OrgStructNode.
 */
package cn.obdara.biz;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Employee;
import cn.obdara.model.FollowedUser;
import cn.obdara.model.OrgStructNode;
import cn.obdara.web.FriendsWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FriendsBiz extends BaseBiz{

	public static String follow(int userId)throws BizFailure,ZYException {
		JsonElement element = FriendsWeb.follow(userId);
		// The reply must be an object with an is_followed key, whose value is returned as text. If
		// the key is missing, get returns null and getAsString throws NullPointerException.
		return element.getAsJsonObject().get("is_followed").getAsString();
	}
	
	public static String unfollow(int userId)throws BizFailure,ZYException {
		JsonElement element = FriendsWeb.unfollow(userId);
		return element.getAsJsonObject().get("is_followed").getAsString();
	}
	
	public static List<BaseModel> retrieveFollowings(int userId,int maxId)throws BizFailure,ZYException{
		JsonElement element = FriendsWeb.retrieveFollowings(userId, maxId,BaseBiz.DEFAULT_PAGE_COUNT);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowedUser> fus = gson.fromJson(element, new TypeToken<List<FollowedUser>>(){}.getType());
		bms.addAll(fus);
		return bms;
	}
	
	public static List<OrgStructNode> retrieveFollowedUsers(int userId)throws BizFailure,ZYException{
		// Uses the same request as the paged method, but passes maxId 0 and a page count of -1
		// instead of DEFAULT_PAGE_COUNT.
		JsonElement element = FriendsWeb.retrieveFollowings(userId, 0,-1);
		List<OrgStructNode> orgStructNodes = new ArrayList<OrgStructNode>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowedUser> fus = gson.fromJson(element, new TypeToken<List<FollowedUser>>(){}.getType());
		// Each followed user is copied field by field into an Employee to fit the
		// organization-tree node type. Every node gets the same false flag.
		for(FollowedUser fu : fus){
			Employee em = new Employee();
			em.setId(fu.getUserId());
			em.setName(fu.getUserName());
			em.setFace(fu.getUserFace());
			em.setUnamePy(fu.getPy());
			em.setSex(fu.getSex());
			orgStructNodes.add(new OrgStructNode(false, em));
		}
		return orgStructNodes;
	}
}
