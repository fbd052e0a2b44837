/*
 * Static helpers for recruitment posts. They publish under the current user's default
 * organization, list job categories and paged recruitments, load one recruitment with its
 * comments, and upload pictures. Gson parses the lists and the single recruitment, and
 * genPicsAndFiles runs on each parsed Recruitment. The detail reply is read twice: once for its
 * "lookperson" part and once for its "comments" part.
 */
package cn.obdara.biz;

import cn.obdara.App;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppComment;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.BaseModel;
import cn.obdara.model.PostType;
import cn.obdara.model.Recruitment;
import cn.obdara.model.RecruitmentInfo;
import cn.obdara.model.Weibo;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.web.RecruitmentWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecruitmentBiz extends BaseBiz {

	public static Weibo publish(int job, String description,
			String workPlace, String email, String picJson)
			throws BizFailure, ZYException {

		// The organization comes from the logged-in user, not from a parameter.
		int id = App.getCurrentUser().getDefaultOrgId();
		String msg = RecruitmentWeb.publish(id, job, description,
				workPlace, email, picJson).toString();
		Weibo weibo = null;
		try {
			// A reply that cannot be parsed as a JSON object is ignored, so the method returns
			// null, and callers must handle that.
			weibo = new Weibo(new JSONObject(msg));
		} catch (JSONException e) {

		}
		return weibo;
	}

	public static List<PostType> retrieveJobCategories()
			throws BizFailure, ZYException {
		JsonElement element = RecruitmentWeb.retrieveJobCategories();
		Gson gson = new Gson();
		return gson.fromJson(element, new TypeToken<List<PostType>>() {
		}.getType());
	}

	public static List<BaseModel> retrieveRecruitments(int orgId, int jobCategoryId)
			throws BizFailure, ZYException {
		// A maxId of 0 requests the first page.
		return retrieveRecruitments(orgId, jobCategoryId, 0);
	}

	public static RecruitmentInfo retrieveRecruitmentInfo(int id)
			throws BizFailure, ZYException {
		// The detail call asks for DEFAULT_PAGE_COUNT_10 items and gets raw JSON text back.
		String result = RecruitmentWeb.retrieveRecruitmentInfo(id, BaseBiz.DEFAULT_PAGE_COUNT_10);
		return constructRecruitmentInfo(result);
	}
	public static List<BaseModel> retrieveRecruitments(int orgId, int jobCategoryId,
			int maxId) throws BizFailure, ZYException {
		JsonElement element = RecruitmentWeb.retrieveRecruitments(orgId, jobCategoryId,
				maxId, BaseBiz.DEFAULT_PAGE_COUNT);
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		List<Recruitment> recruits = gson.fromJson(element,
				new TypeToken<List<Recruitment>>() {
				}.getType());
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (Recruitment r : recruits) {
			try {
				// A failure building pictures or files is ignored for list items, and the item is
				// still kept.
				r.genPicsAndFiles();
			} catch (JSONException e) {

			}
			baseModels.add(r);
		}
		return baseModels;
	}

	public static AddedAttachment uploadPic(File file) throws ZYException,
			BizFailure {
		JsonElement domain = RecruitmentWeb.uploadPic(file);
		return new AddedAttachment(domain.toString(), file);
	}

	private static RecruitmentInfo constructRecruitmentInfo(String strMsg)
			throws ZYException {
		try {
			RecruitmentInfo recruitmentInfo = new RecruitmentInfo();
			//判断若为空json，返回
			if(strMsg.equals("{}")){
				recruitmentInfo = null;
			}else{
				JSONObject jo = new JSONObject(strMsg);
				// The recruitment itself is under "lookperson", taken as text and decoded by Gson.
				String strInfo = jo.getString("lookperson");
				GsonBuilder builder = new GsonBuilder();
				builder.serializeNulls();
				Gson gson = builder.create();
				Recruitment recruitment = gson.fromJson(strInfo,
						Recruitment.class);
				// Unlike the list path, a JSONException here aborts the call as ZYException.
				recruitment.genPicsAndFiles();
				recruitmentInfo.setRecruitment(recruitment);
				
				// The whole reply is parsed a second time to pull out the comments.
				AppCommentInfo comment = constructCommentInfo(strMsg);
				recruitmentInfo.setAppComment(comment);
			}
			
			return recruitmentInfo;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	private static AppCommentInfo constructCommentInfo(String strMsg) throws ZYException {
		try {
			JSONObject jo = new JSONObject(strMsg);
			// "comments" holds the comment array and "comment" holds the total count, which are
			// stored separately.
			String strComment = jo.getString("comments");
			int iCommentCount = jo.getInt("comment");
			AppCommentInfo comment = new AppCommentInfo();
			GsonBuilder builder = new GsonBuilder();
			builder.serializeNulls();
			Gson gson = builder.create();
			List<AppComment> commentInfos = gson.fromJson(strComment,new TypeToken<List<AppComment>>() {}.getType());
			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);
			return comment;
		}catch (JSONException e) {
			// The cause is dropped here, unlike in constructRecruitmentInfo.
			throw new ZYException();
		}
	}

}
