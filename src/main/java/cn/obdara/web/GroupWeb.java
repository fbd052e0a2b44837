package cn.obdara.web;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * 圈子组相关web
 */
public class GroupWeb extends BaseWeb{
    public static final String MODULE_GROUP = "GroupApi";
    
    /** 
     * 获取圈子列表
     * @param orgId 组织ID
     * @param isAll true:取全部的圈子  false:取我的圈子
     * @param maxId 小于此圈子id
     */
    public static JsonElement retrieveGroups(int orgId, int uid, boolean isAll, int maxId, int count) throws BizFailure, ZYException{
        // isAll travels as "all" with the int value 1 or 0. The two branches are otherwise
        // identical.
        if(isAll)
            return request(MODULE_GROUP, "ReadGroupList", "company_id", orgId, "user_id", uid, "all", 1, "max_id", maxId,"count",count);
        else
            return request(MODULE_GROUP, "ReadGroupList", "company_id", orgId, "user_id", uid, "all", 0, "max_id", maxId,"count",count);
    }
    
    /**
     * 申请加入圈子
     * @param groupId 圈子id
     * @param remark 附言
     */
    public static JsonElement apply(int groupId, String remark) throws BizFailure, ZYException{
        return request(MODULE_GROUP, "AddApply", "group_id", groupId, "remark", remark);
    }
    
    /**
     * 同意加入组申请
     * @param groupId 圈子id
     * @param uid 用户id
     */
    public static JsonElement agreeApplication(int groupId, int uid, int orgId) throws BizFailure, ZYException{
        // Approving and ignoring an application send the same three fields. Only the server method
        // differs.
        return request(MODULE_GROUP, "AgreeApply", "group_id", groupId, "user_id", uid, "company_id",orgId);
    }
    
    /**
     * 不同意加入组申请
     * @param groupId 圈子id
     * @param uid 用户id
     */
    public static JsonElement disagreeApplication(int groupId, int uid, int orgId) throws BizFailure, ZYException{
        return request(MODULE_GROUP, "IgnoreApply", "group_id", groupId, "user_id", uid,"company_id", orgId);
    }
    
    /**
     * 获取圈子成员
     * @param groupId 圈子id
     */
    public static JsonElement retrieveGroupMembers(int groupId, boolean isAll, int maxId, int count) throws BizFailure, ZYException{
        // Here isAll is handed to Post as a Boolean object, not as the 1/0 ints that
        // retrieveGroups sends.
        return request(MODULE_GROUP, "GetGroupMembers", "group_id", groupId, "all", isAll, "max_id", maxId,"count",count);
    }
    
    /**
     * 获取圈子微博  
     * @param groupId 圈子id
     * @param maxId 小于此微博id
     */
    public static String retrieveGroupWeibos(int orgId, int groupId,int maxId, int count) throws BizFailure, ZYException{
        // Callers get JSON text instead of an element. toString is called directly on the result,
        // so the response must contain "result".
        JsonElement element = request(MODULE_GROUP, "GetGroupWeibo", "company_id", orgId, "group_id", groupId, "max_id", maxId, "count", count);
        return element.toString();
    }
    
    /**
     * 获取话题列表  
     * @param groupId 圈子id
     */
    public static JsonElement retrievetGroupTopics(int orgId, int groupId) throws BizFailure, ZYException{
        return request(MODULE_GROUP, "GetGroupTopics","company_id", orgId, "group_id", groupId);
    }
    
    /**
     * 获取话题详情
     * @param groupId 圈子id
     * @param maxId 小于此微博id
     */
    public static String retrieveGroupTopicDetail(String topic, int orgId, int groupId,int maxId, int count) throws BizFailure, ZYException{
        // This follows the same string-returning pattern as retrieveGroupWeibos, with the topic
        // text sent as an extra field.
        JsonElement element = request(MODULE_GROUP, "GetGroupTopicDetail", "topic", topic, "company_id", orgId, "group_id", groupId, "max_id", maxId, "count", count);
        return element.toString();
    }
    
    
    /**
     * 根据id退出圈子
     * @param groupid
     */
    public static JsonElement exitGroup(int groupid) throws BizFailure, ZYException{
        return request(MODULE_GROUP, "exitGroup", "group_id", groupid);
    }
    
    /**
     * 同意邀请圈子到通知
     * @param noticeId 通知id
     * @param groupId 圈子id
     */
    public static JsonElement agreeInvitation(int noticeId, int groupId) throws BizFailure, ZYException{
        // noticeId is sent as "message_id", meaning the notice that carried the invitation.
        return request(MODULE_GROUP, "AgreeInvite", "message_id", noticeId, "group_id", groupId);
    }
    
    /**
     * 不同意邀请圈子的通知
     * @param noticeId 通知id
     */
    public static JsonElement disagreeInvitation(int noticeId) throws BizFailure, ZYException{
        // Ignoring an invitation needs only the notice id. No group id is sent.
        return request(MODULE_GROUP, "IgnorInvite", "message_id", noticeId);
    }
    
    /**
     * 分享到圈子
     * 
     * @param groupIds 圈子id
     * @param relType 0微博 1档案夹 2调查
     * @param relevancy 圈子序号，及app分享标识信息
     * @param content 分享时附加内容
     */
    public static JsonElement share(String groupIds, int relType, int relevancy, String content) throws BizFailure, ZYException {
        // Several group ids travel together in the single "group_ids" string. relType uses the
        // 0/1/2 codes listed above.
        return request(MODULE_GROUP, "share", 
                "group_ids", groupIds, 
                "reltype", relType, 
                "relevancy", relevancy,
                "content", content);
    }
}
