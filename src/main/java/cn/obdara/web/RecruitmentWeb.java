/*
 * Calls the LookPersonApi module to publish postings, list job categories and postings, fetch one
 * posting's details and upload a picture. Most calls go through BaseWeb.request. uploadPic instead
 * compresses the image and sends a multipart form with its own token, from and company_id fields,
 * then reads the reply with parseResponse. retrieveRecruitmentInfo returns the result element
 * serialized back to a JSON string.
 */
package cn.obdara.web;

import cn.obdara.App;
import cn.obdara.biz.binary.FormFile;
import cn.obdara.biz.binary.FormPost;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.zytec.android.utils.Compress;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

public class RecruitmentWeb extends BaseWeb{
    private static final String MODULE_RECRUITMENT = "LookPersonApi";
    
    public static JsonElement publish(int orgId, int categoryId, String detail, String position, String contactWay, String pic) throws BizFailure, ZYException {
        // Parameter names differ from the server fields: categoryId is sent as job, detail as
        // remark, and contactWay as email.
        return request(MODULE_RECRUITMENT, "publish", "company_id", orgId, "job", categoryId, "remark", detail, "position", position, "email", contactWay, "pic", pic);
    }
    
    /**
     * 信息类别
     */
    public static JsonElement retrieveJobCategories() throws BizFailure, ZYException{
        return request(MODULE_RECRUITMENT, "getJobTypes");
    }
    
    /**
     * 信息列表
     * @param orgId 组ID
     * @param type 职业类别
     * @param maxId
     * @param count
     */
    public static JsonElement retrieveRecruitments(int orgId, int type, int maxId, int count) throws BizFailure, ZYException{
        return request(MODULE_RECRUITMENT, "getLookPerson", "company_id", orgId, "type", type, "max_id", maxId,"count", count);
    }
    
    /**
     * 信息详情
     * @param lookPersonId 招聘id
     * @param count 评论数
     */
    public static String retrieveRecruitmentInfo(int lookPersonId, int count) throws BizFailure, ZYException{
        JsonElement element = request(MODULE_RECRUITMENT, "getLookPersonInfo", "lookperson_id", lookPersonId, "count", count);
        // The result element is turned back into JSON text, so callers must parse it again
        // themselves.
        return element.toString();
    }
    
    /**
     * 上传图片
     * @param pic
     */
    public static JsonElement uploadPic(File pic) throws ZYException, BizFailure{
        String requestUrl = buildRequestUrl(MODULE_RECRUITMENT, "upload");
        // The picture is compressed before upload and sent under the form field name pic.
        FormFile formFile = new FormFile(Compress.compressPic(pic), pic.getName(), "pic", "application/octet-stream");
        HashMap<String, String> param = new HashMap<String, String>();
        //添加token
        App app = (App) App.getAppContext();
        param.put("AUTHORIZATION",app.getAppSession().getToken());
        // company_id is the current user's default organization rather than a caller argument, so
        // every upload is tied to that organization.
        param.put("company_id",String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
        param.put("from","2");
        String result = FormPost.post(requestUrl, param, formFile);
        JsonElement element = parseResponse(result);
        return element;
    }
    
}
