/*
 * Group operations: listing groups and members, answering applications and invitations, reading
 * topics and group posts, leaving a group, and sharing an app item into groups. Most methods
 * forward to GroupWeb and map the JSON reply with Gson. Post lists arrive as text and go through a
 * private org.json parser that builds Weibo models. Several methods pass a fixed organization id
 * of 1 rather than the current user's.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Activity;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.GroupMember;
import cn.obdara.model.Policy;
import cn.obdara.model.Recruitment;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Topic;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;
import cn.obdara.web.GroupWeb;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBiz extends BaseBiz {

    /**
     * Returns one page of groups as generic models so they fit a BaseModel list. The all flag and
     * maxId are passed straight to the request.
     */
    public static List<BaseModel> retrieveGroups(int userId, boolean all,int maxId) throws BizFailure,
            ZYException {
        int orgId = 1;
        JsonElement element = GroupWeb.retrieveGroups(orgId, userId, all,maxId,
        		BaseBiz.DEFAULT_PAGE_COUNT);
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<Group> groups = gson.fromJson(element, new TypeToken<List<Group>>() {
        }.getType());
        List<BaseModel> models = new ArrayList<BaseModel>();
        models.addAll(groups);
        return models;
    }

    public static void apply(int groupId, String remark) throws BizFailure,
            ZYException {
        GroupWeb.apply(groupId, remark);
    }

    public static void agreeApplication(int groupId, int userId)
            throws BizFailure, ZYException {
        GroupWeb.agreeApplication(groupId, userId, 1);
    }

    public static void disagreeApplication(int groupId, int userId, int orgId)
            throws BizFailure, ZYException {
        GroupWeb.disagreeApplication(groupId, userId, orgId);
    }

    public static void agreeInvitation(int noticeId, int groupId)
            throws BizFailure, ZYException {
        GroupWeb.agreeInvitation(noticeId, groupId);
    }

    public static void disagreeInvitation(int noticeId) throws BizFailure,
            ZYException {
        GroupWeb.disagreeInvitation(noticeId);
    }

    /**
     * Fetches one page of members and copies each GroupMember into a User with its id, name, face,
     * pinyin name and sex.
     */
    public static List<User> retrieveGroupMembers(int groupId, boolean all,int maxId
            ) throws BizFailure, ZYException {
        JsonElement element = GroupWeb.retrieveGroupMembers(groupId, all, maxId,BaseBiz.DEFAULT_PAGE_COUNT);
        Gson gson = new GsonBuilder().serializeNulls().create();

        List<User> users = new ArrayList<User>();
        List<GroupMember> gms = gson.fromJson(element,
                new TypeToken<List<GroupMember>>() {
                }.getType());
        for (GroupMember gm : gms) {
            User user = new User();
            user.setId(gm.getUserId());
            user.setUserName(gm.getUserName());
            user.setFace(gm.getUserFace());
            user.setPinYin(gm.getUserNamePy());
            user.setSex(gm.getSex());
            users.add(user);
        }
        return users;
    }
    
    /**
     * Overload without the all flag. It always requests with all set to false and returns the
     * GroupMember objects themselves as generic models, the list form ZYAdapter holds.
     */
    public static List<BaseModel> retrieveGroupMembers(int groupId, int maxId
    		) throws BizFailure, ZYException {
		JsonElement element = GroupWeb.retrieveGroupMembers(groupId, false, maxId,BaseBiz.DEFAULT_PAGE_COUNT);
		Gson gson = new GsonBuilder().serializeNulls().create();
		
		List<GroupMember> gms = gson.fromJson(element,
		new TypeToken<List<GroupMember>>() {
		}.getType());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(gms);
		return bms;
    }

    public static List<Topic> retrieveGroupTopics(int groupId)
            throws BizFailure, ZYException {

        int orgId = 1;
        JsonElement element = GroupWeb.retrievetGroupTopics(orgId, groupId);
        Gson gson = new GsonBuilder().serializeNulls().create();

        return gson.fromJson(element, new TypeToken<List<Topic>>() {
        }.getType());

    }

	public static List<BaseModel> retrieveWeibosOfTopic(String topic,
			int groupId,int maxId) throws BizFailure, ZYException {
		
		int orgId = 1;
		String result = GroupWeb.retrieveGroupTopicDetail(topic, orgId, groupId, maxId, BaseBiz.DEFAULT_PAGE_COUNT);
		return constructWeiboList(result);
	}
	
	public static List<BaseModel> retrieveGroupWeibos(int groupId,int maxId) throws BizFailure, ZYException {
		int orgId = 1;
		String result = GroupWeb.retrieveGroupWeibos(orgId, groupId, maxId, BaseBiz.DEFAULT_PAGE_COUNT);
		return constructWeiboList(result);
	}
	
	/**
	 * Parses like the FavoriteBiz helper, but logs each element the Weibo constructor rejects
	 * before skipping it. A string that is not a JSON array throws ZYException.
	 */
	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray) throws ZYException{
		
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
				    App.Logger.e("constructWeiboList", "exception", e);
				}
			}
		}catch(JSONException e){
			throw new ZYException();
		}
		return weibos;
	}
	
	public static int exit(int groupId)throws BizFailure, ZYException {
		JsonElement e = GroupWeb.exitGroup(groupId);
		// The reply must be a single number, which is returned as an int.
		return e.getAsInt();
	}
	
	/**
	 * Builds the share text, then picks a relation type from the concrete class of appModel. Any
	 * model that is not a Recruitment, SupplyDemand or Activity is cast to Policy, and that cast
	 * throws ClassCastException for any other subclass.
	 */
	public static void share(String groupIds,String shareComment,AppBaseModel appModel)throws BizFailure, ZYException {
		
		String content = appModel.getSummary();
		// Summaries longer than 100 characters are cut to the first 100 plus "...", so a
		// 150-character summary becomes 103 characters. A null summary makes length() throw.
		if(content.length()>100){
			content = content.substring(0, 100)+"...";
		}
		// With an empty comment the text becomes two spaces plus 【summary】. Otherwise it becomes
		// two spaces plus 【comment//summary】.
		if(StringUtil.isEmpty(shareComment)){
			content = "  【"+content+"】";
		}else{
			content = "  【"+shareComment+"//"+content+"】"; 
		}
		// relType marks the kind of item shared: 9 recruitment, 10 supply, 11 demand, 12 activity,
		// 13 policy. relevancy carries that item's id.
		int relType ;
		int relevancy ;
		if(appModel instanceof Recruitment){
			Recruitment r = (Recruitment)appModel;
			relType = 9;
			relevancy = r.getId();
			// A localized label for the item kind is put before the bracketed text.
			content = App.getAppContext().getString(R.string.share_one_recruitment) +content;
		}else if(appModel instanceof SupplyDemand){
			
			SupplyDemand sd = (SupplyDemand)appModel;
			// Any type other than SUPPLY is shared as a demand with relType 11.
			if(sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY){
				content = App.getAppContext().getString(R.string.share_one_supply) +content;
				relType = 10;
			}else{
				content = App.getAppContext().getString(R.string.share_one_demand) +content;
				relType = 11;
			}
			relevancy = sd.getId();
		}else if(appModel instanceof Activity){
			Activity act = (Activity)appModel;
			relType = 12;
			relevancy = act.getId();
			content = App.getAppContext().getString(R.string.share_one_activity) +content;
		}else{
			Policy p = (Policy)appModel;
			relevancy = p.getId();
			relType = 13;
			content = App.getAppContext().getString(R.string.share_one_policy) +content;
		}
		GroupWeb.share(groupIds, relType, relevancy, content);
	}
}
