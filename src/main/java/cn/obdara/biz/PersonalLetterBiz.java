/*
 * Static helpers for private letters. They manage group members, page through message groups and
 * the letters in one group, create and reply to letters, upload pictures, and share app content or
 * a Weibo post. Web replies are turned back into JSON text and parsed with org.json by the two
 * construct helpers. The helpers skip single entries that fail to parse, and turn a reply that is
 * not a JSON array into ZYException. Sharing builds the same bracketed text and type codes as
 * OrganizationBiz.share, but without the 100-character cap.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Activity;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.BaseModel;
import cn.obdara.model.PLMessage;
import cn.obdara.model.PersonalLetter;
import cn.obdara.model.PersonalLetterInfo;
import cn.obdara.model.Policy;
import cn.obdara.model.Recruitment;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.web.PersonalLetterWeb;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLetterBiz extends BaseBiz {

	public static void addMembers(int groupId, String uids)
			throws BizFailure, ZYException {
		PersonalLetterWeb.addMembers(groupId, uids);
	}
	public static void deleteMember(int groupId) throws BizFailure,
			ZYException {
		PersonalLetterWeb.deleteMember(groupId);
	}
	public static List<BaseModel> retrievePLMessages(int type, int maxId)
			throws BizFailure, ZYException {
		// The type value is passed through to the web call unchanged. toString re-serializes the
		// JsonElement so org.json can parse it.
		final String result = PersonalLetterWeb.retrievePLMessages(type, maxId,
				BaseBiz.DEFAULT_PAGE_COUNT).toString();
		List<PLMessage> pls = constructPLMessages(result);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}

	private static List<PLMessage> constructPLMessages(String result)
			throws ZYException {
		JSONArray data;
		try {
			data = new JSONArray(result);
		} catch (JSONException e1) {
			// A reply that is not a JSON array fails the whole call; the cause is not attached,
			// unlike in constructPersonalLetters.
			throw new ZYException();
		}
		List<PLMessage> plMessages = new ArrayList<PLMessage>();
		for (int i = 0; i < data.length(); i++) {
			PLMessage plMessage;
			try {
				plMessage = new PLMessage(data.getJSONObject(i));
			} catch (JSONException e) {
				// One malformed entry is dropped and the rest are kept, so 20 entries with one bad
				// entry yield 19 messages.
				continue;
			}
			plMessages.add(plMessage);
		}
		return plMessages;
	}

	/**
	 * Same as the typed overload, without a type filter.
	 */
	public static List<BaseModel> retrievePLMessages(int maxId)
			throws BizFailure, ZYException {
		final String result = PersonalLetterWeb.retrievePLMessages(maxId,
				BaseBiz.DEFAULT_PAGE_COUNT).toString();
		List<PLMessage> pls = constructPLMessages(result);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}

	public static List<BaseModel> retrievePersonalLetters(int groupId, int maxId)
			throws BizFailure, ZYException {
		final String result = PersonalLetterWeb.retrievePersonalLetters(groupId,
				maxId, BaseBiz.DEFAULT_PAGE_COUNT).toString();
		List<PersonalLetter> pls = constructPersonalLetters(result);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}

	private static List<PersonalLetter> constructPersonalLetters(String result)
			throws ZYException {
		List<PersonalLetter> pls = new ArrayList<PersonalLetter>();
		JSONArray data;
		try {
			data = new JSONArray(result);
		} catch (JSONException e1) {
			// Here the JSONException is kept as the cause of the ZYException.
			throw new ZYException(e1);
		}
		for (int i = 0; i < data.length(); i++) {
			PersonalLetter pl;
			try {
				pl = new PersonalLetter(data.getJSONObject(i),true);
			} catch (JSONException e) {
				continue;
			}
			pls.add(pl);
		}
		return pls;
	}

	public static PersonalLetterInfo create(String toUids,int orgId,
			String content, String picJson, String voiceJson)
			throws BizFailure, ZYException {
		final String result = PersonalLetterWeb.create(toUids,orgId,
				content, picJson, voiceJson).toString();
		List<BaseModel> bms = new ArrayList<BaseModel>();
		PLMessage plm;
		try {
			// The reply must hold a "message_group" object and a "list" entry; if either key is
			// missing, the JSONException becomes a ZYException.
			final JSONObject jo = new JSONObject(result);
			plm = new PLMessage(jo.getJSONObject("message_group"));
			// The list is read as text and parsed again by constructPersonalLetters, which skips
			// malformed letters.
			List<PersonalLetter> pls = constructPersonalLetters(jo
					.getString("list"));
			bms.addAll(pls);
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		// Pairs the new message group with the letters the server returned for it.
		return new PersonalLetterInfo(plm, bms);
	}

	public static List<BaseModel> reply(int plMessageId, String content,
			String picJson, String voiceJson) throws BizFailure, ZYException {
		final String result = PersonalLetterWeb.reply(plMessageId, content, picJson,
				voiceJson).toString();
		// A reply is expected to come back as a bare array of letters.
		List<PersonalLetter> pls = constructPersonalLetters(result);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}
	/**
	 * 上传图片
	 * @param file
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static AddedAttachment uploadPic(File file)
			throws BizFailure, ZYException {
		JsonElement domain = PersonalLetterWeb.uploadPic(file);
		// The server's JSON reply, as text, is stored together with the local file.
		return new AddedAttachment(domain.toString(), file);
	}

	/**
	 * 分享到私信
	 * @param toUids  用户的ids，用“,”分开(123,345)
	 * @param shareComment 分享时附带的评论
	 * @param appModel 需要分享的信息的对象
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void shareApp(String toUids, String shareComment, AppBaseModel appModel)
			throws BizFailure, ZYException {
		int relType;
		int releventId;
		String content = appModel.getSummary();
		// No length cap is applied here, so the full summary is shared.
		if (StringUtil.isEmpty(shareComment)) {
			content = "  【" + content + "】";
		} else {
			content = "  【" + shareComment + "//" + content + "】";
		}
		
		// Uses the same relation type codes as the organization share; a model of any other type
		// must be a Policy, or the cast throws.
		if (appModel instanceof Recruitment) {
			Recruitment r = (Recruitment) appModel;
			relType = 9;
			releventId = r.getId();
			content = App.getAppContext().getString(R.string.share_one_recruitment)+ content;
		} else if (appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) appModel;
			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				content = App.getAppContext().getString(R.string.share_one_supply)+ content;
				relType = 10;
			} else {
				content = App.getAppContext().getString(R.string.share_one_demand)+ content;
				relType = 11;
			}
			releventId = sd.getId();
		} else if (appModel instanceof Activity) {
			Activity act = (Activity) appModel;
			relType = 12;
			releventId = act.getId();
			content = App.getAppContext().getString(R.string.share_one_activity)+ content;
		} else {
			Policy p = (Policy) appModel;
			releventId = p.getId();
			relType = 13;
			content = App.getAppContext().getString(R.string.share_one_policy)+ content;
		}
		
		
		// App content is shared without attachments, so both picture and file lists are sent as
		// empty JSON arrays.
		PersonalLetterWeb.share(toUids, relType, releventId, content,"[]","[]");
	}

	public static void shareWeibo(String toUids, String shareComment, Weibo weibo) throws BizFailure, ZYException {
		// Both default to empty JSON arrays and are replaced only when the post has attachments.
		String jsonPics="[]";
		String jsonFiles="[]";
		if(weibo.getAttacheFiles().size()>0){
			 // Only fields marked with @Expose are written into the attachment JSON.
			 Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			jsonFiles= gson.toJson(weibo.getAttacheFiles());
		}
		if(weibo.getAttachPics().size()>0){
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			jsonPics= gson.toJson(weibo.getAttachPics());
		}
		String content = weibo.getContent();

		if (StringUtil.isEmpty(shareComment)) {
			// With no comment, the localized share label takes its place: "【label//post text】",
			// without the leading spaces used in shareApp.
			content = "【"+ App.getAppContext().getString(R.string.share) + "//" + content + "】";
		} else {
			content = "【" + shareComment + "//" + content + "】";
		}
		String sina=weibo.getSinaWeiboJsonStr();
		// The extra Sina Weibo JSON argument is sent only when the post carries it.
		if(sina!=null){
			// Relation type 0 with id -1 marks the share as a post rather than a linked app model.
			PersonalLetterWeb.share(toUids, 0, -1, content,jsonPics,jsonFiles,sina);
		}else{
			PersonalLetterWeb.share(toUids, 0, -1, content,jsonPics,jsonFiles);
		}
		
	}
}
