/*
 * Static helpers that call OrganizationWeb for organization data and actions, then turn each JSON
 * reply into model objects with Gson. List results come back as List<BaseModel> so list screens
 * can use them directly. The listing moves the organization whose id equals
 * AppConfig.OFFICIAL_ORG_ID to the front. The detail call also builds a recruitment model list
 * from the parsed info. share turns any supported AppBaseModel into a labelled text summary with a
 * numeric relation type before posting it. BizFailure and ZYException from the web layer reach the
 * caller unchanged.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Activity;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.model.OrganizationInfo;
import cn.obdara.model.Policy;
import cn.obdara.model.Recruitment;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.User;
import cn.obdara.web.OrganizationWeb;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrganizationBiz extends BaseBiz {

	public static List<BaseModel> retrieveOrganizations() throws BizFailure,
			ZYException {
		JsonElement element = OrganizationWeb.retrieveOrganizations();
		Gson gson = new Gson();
		List<Organization> orgs = gson.fromJson(element,
				new TypeToken<List<Organization>>() {
				}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		// Probe object that carries only the official id; it is used purely as the argument for
		// indexOf below.
		Organization officalOrg=new Organization();
		officalOrg.setId(AppConfig.OFFICIAL_ORG_ID);
		// move the official organization to the top of the list
		if(orgs!=null){
		// The lookup relies on Organization.equals matching the probe; a result of -1 leaves the
		// server order untouched.
		int index=orgs.indexOf(officalOrg);
		if(index!=-1){
			// Replaces the probe with the full record from the list, so the moved element keeps
			// all its server data, e.g. [A, B, Official] becomes [Official, A, B].
			officalOrg=orgs.get(index);
			orgs.remove(index);
			orgs.add(0, officalOrg);
		}
		// When the response decodes to null, this is skipped and an empty list is returned.
		models.addAll(orgs);
		}
		return models;
	}
    //发起加群请求
	public static int joinOrganization(int orgId, String userName)
			throws BizFailure, ZYException {
		JsonElement ele = OrganizationWeb.joinOrganization(orgId, userName);
		// The reply is read as a single int, so the server must send a numeric JSON value here.
		return ele.getAsInt();
	}
	//训练营退出
	public static void exitOrganization(int orgId) throws BizFailure, ZYException {
		OrganizationWeb.exitOrganization(orgId);
	}

	public static List<BaseModel> searchOrganization(String orgName, int maxId)
			throws BizFailure, ZYException {
		// Paging: the server returns up to DEFAULT_PAGE_COUNT matches, positioned by maxId.
		JsonElement element = OrganizationWeb.searchOrganization(orgName, maxId,
				BaseBiz.DEFAULT_PAGE_COUNT);
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		List<Organization> orgs = gson.fromJson(element,
				new TypeToken<List<Organization>>() {
				}.getType());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		// Expects the reply to decode to an array; there is no null guard here, unlike
		// retrieveOrganizations.
		bms.addAll(orgs);
		return bms;
	}

	public static User createOrganization(String orgName, String orgShortName,
			String userName, boolean needCheck) throws BizFailure,
			ZYException {
		JsonElement element = OrganizationWeb.createOrganization(orgName,
				orgShortName, userName, needCheck);
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		// The reply is decoded straight into a User, not an Organization.
		return gson.fromJson(element, User.class);
	}

	public static OrganizationInfo retrieveOrganizationDetail(int orgId)
			throws BizFailure, ZYException {
		JsonElement element = OrganizationWeb.retrieveOrganizationDetail(orgId);
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		OrganizationInfo ret = gson.fromJson(element, OrganizationInfo.class);
		// The loop below expects the info to contain a recruitment list.
		List<Recruitment> recruits = ret.getRecruitments();
		List<BaseModel> models = new ArrayList<BaseModel>();
		for (Recruitment r : recruits) {
			try {
				// A JSONException while building a recruitment's pictures and files is ignored,
				// and the recruitment is still added.
				r.genPicsAndFiles();
			} catch (JSONException e) {

			}

			models.add(r);
		}
		// Stores the recruitments again as BaseModels, alongside the typed list in the same info
		// object.
		ret.setRecruitModels(models);
		return ret;
	}

	public static boolean agreeFreshman(int orgId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = OrganizationWeb.agreeFreshman(orgId, userId);
		// The server's JSON reply is read as a boolean result.
		return element.getAsBoolean();
	}

	public static boolean disagreeFreshman(int orgId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = OrganizationWeb.disagreeFreshman(orgId, userId);
		return element.getAsBoolean();
	}
	
	/**
	 * 分享到训练营
	 * @param orgIds  训练营ids，用“,”分开(123,345)
	 * @param shareComment 分享时附带的评论
	 * @param appModel 需要分享的信息的对象
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void share(String orgIds, String shareComment, AppBaseModel appModel)
			throws BizFailure, ZYException {
		int relType;
		int releventId;
		String content = appModel.getSummary();
		// Caps the summary at 100 characters plus "...": for example, a 150-character summary
		// becomes 103 characters.
		if (content.length() > 100) {
			content = content.substring(0, 100)
					+ "...";
		}

		if (StringUtil.isEmpty(shareComment)) {
			// With no comment, the text is "  【summary】"; with comment "Nice" it becomes "
			// 【Nice//summary】".
			content = "  【" + content + "】";
		} else {
			content = "  【" + shareComment + "//" + content + "】";
		}
		
		// Relation type codes: 9 recruitment, 10 supply, 11 demand, 12 activity, 13 policy. Any
		// other model reaches the Policy cast and throws ClassCastException.
		if (appModel instanceof Recruitment) {
			Recruitment r = (Recruitment) appModel;
			relType = 9;
			releventId = r.getId();
			// The localized label is prepended in front of the bracketed text.
			content = App.getAppContext()
					.getString(R.string.share_one_recruitment) + content;
		} else if (appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) appModel;
			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				content = App.getAppContext()
						.getString(R.string.share_one_supply) + content;
				relType = 10;
			} else {
				content = App.getAppContext()
						.getString(R.string.share_one_demand) + content;
				relType = 11;
			}
			releventId = sd.getId();
		} else if (appModel instanceof Activity) {
			Activity act = (Activity) appModel;
			relType = 12;
			releventId = act.getId();
			content = App.getAppContext()
					.getString(R.string.share_one_activity) + content;
		} else {
			Policy p = (Policy) appModel;
			releventId = p.getId();
			relType = 13;
			content = App.getAppContext().getString(R.string.share_one_policy)
					+ content;
		}
		OrganizationWeb.share(orgIds, relType, releventId, content);
	}

}
