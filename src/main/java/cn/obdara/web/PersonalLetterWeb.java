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

/**
 * 私信相关web
 */
public class PersonalLetterWeb extends BaseWeb{    
    private static final String MODULE_PERSONAL_LETTER = "MessageApi";
    
    /**
     * 添加收件人到私信组
     * @param groupId 私信组id
     * @param uids 收件人用户id
     */
    public static JsonElement addMembers(int groupId, String uids) throws BizFailure, ZYException{
        // Several recipient ids travel together in the single "uids" string.
        return request(MODULE_PERSONAL_LETTER, "addMember", "id", groupId, "uids", uids);
    }
    
    /**
     * 取私信列表
     * @param type 1个人私信， 2私信组
     * @param maxId
     * @param count
     */
    public static JsonElement retrievePLMessages(int type, int maxId, int count) throws BizFailure, ZYException{
        // The two-argument overload below leaves out "type" entirely, while this one sends 1 or 2.
        return request(MODULE_PERSONAL_LETTER, "box", "type", type, "max_id", maxId, "count", count);
    }
    
    /**
     * 取私信列表
     * @param maxId
     * @param count
     */
    public static JsonElement retrievePLMessages(int maxId, int count) throws BizFailure, ZYException{
        return request(MODULE_PERSONAL_LETTER, "box", "max_id", maxId, "count", count);
    }
    
    /**
     * 取与某人或某组的私信对话
     * @param groupId 私信组id
     * @param maxId
     * @param count
     */
    public static JsonElement retrievePersonalLetters(int groupId, int maxId, int count) throws BizFailure, ZYException{
        // The conversation is addressed by the letter group id, sent under "id", with maxId/count
        // paging.
        return request(MODULE_PERSONAL_LETTER, "show", "id", groupId, "max_id", maxId, "count", count);
    }
    
    /**
     * 上传图片
     * @param pic
     */
    public static JsonElement uploadPic(File pic) throws ZYException, BizFailure{
        // The picture is compressed before upload. FormPost does not go through request(), so the
        // token and "from" are added by hand here.
        String requestUrl = buildRequestUrl(MODULE_PERSONAL_LETTER,"upload");
        FormFile formFile = new FormFile(Compress.compressPic(pic), pic.getName(), "pic", "application/octet-stream");
        HashMap<String, String> param = new HashMap<String, String>();
        //添加token
        App app = (App) App.getAppContext();
        param.put("AUTHORIZATION",app.getAppSession().getToken());
        param.put("from","2");
        String result = FormPost.post(requestUrl, param, formFile);
        JsonElement element = parseResponse(result);
        return element;
    }
    
    /**
     * 发私信
     * @param toUid 个人用户ID
     * @param companyId 组织id
     * @param content 内容可为空
     * @param pic 图片
     */
    public static JsonElement create(String toUid, int companyId,String content, String pic, String voice) throws BizFailure, ZYException{
        // content, pic and voice are passed through unchanged, so an empty or null content reaches
        // Post as given.
        return request(MODULE_PERSONAL_LETTER, "create", "to_uid", toUid, "company_id", companyId, "content", content, "pic", pic,"voice",voice);
    }
    
    /**
     * 回复私信
     * @param PLMessageId 私信组ID
     * @param content 内容可为空
     * @param pic 图片 可为空
     */
    public static JsonElement reply(int PLMessageId, String content, String pic, String voice) throws BizFailure, ZYException{
        // The group id is sent as "id", the same key that show and addMember use.
        return request(MODULE_PERSONAL_LETTER, "reply", "id", PLMessageId, "content", content, "pic", pic, "voice",voice);
    }
    
    /**
     * 删除对话
     * @param listId 对话列表id
     */
    public static JsonElement deleteMember(int listId) throws BizFailure, ZYException{
        // A conversation is removed by its list id under "list_id", not by the group "id".
        return request(MODULE_PERSONAL_LETTER, "deleteMessageByListId", "list_id", listId);
    }
    
    /**
     * 分享到私信
     * 
     * @param toUids 私信组id
     * @param relType 0微博 1档案夹 2调查
     * @param relevancy 圈子序号，及app分享标识信息
     * @param content 分享时附加内容
     */
    public static JsonElement share(String toUids, int relType, int relevancy, String content, String pic, String file) throws BizFailure, ZYException {
        // Sends the same fields as the overload below, except for "addon_type_data".
        return request(MODULE_PERSONAL_LETTER, "share", 
                "to_uids", toUids, 
                "reltype", relType, 
                "relevancy", relevancy,
                "content", content,
                "pic",pic,
                "file",file);
    }
    
    /**
     * 分享到私信
     * 
     * @param toUids 私信组id
     * @param relType 0微博 1档案夹 2调查
     * @param relevancy 圈子序号，及app分享标识信息
     * @param content 分享时附加内容
     * @param pic 分享图片
     * @param file 附件
     * @param addon_type_data 应用数据(地址、收藏)
     */
    public static JsonElement share(String toUids, int relType, int relevancy, String content, String pic, String file, String addon_type_data) throws BizFailure, ZYException {
        // addon_type_data carries app data such as an address or a favorite. In every other
        // respect this matches the six-argument share.
        return request(MODULE_PERSONAL_LETTER, "share", 
                "to_uids", toUids, 
                "reltype", relType, 
                "relevancy", relevancy,
                "content", content,
                "pic",pic,
                "file",file,
                "addon_type_data",addon_type_data);
    }
}
