package cn.obdara.web;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

public class OrganizationWeb extends BaseWeb{
    private static final String MODULE_ORGANIZATION = "OrganizationApi";
    
    /**
     * Sends no parameters besides what request() adds.
     */
    public static JsonElement retrieveOrganizations() throws BizFailure, ZYException{        
        return request(MODULE_ORGANIZATION, "getOrgList");
    }
    
    /**
     * 加入组织
     * 
     * @param id 组织ID
     * @param content 成员名字
     */
    public static JsonElement joinOrganization(int id, String content) throws BizFailure, ZYException {
        // content is the member name and is sent as "user_name".
        return request(MODULE_ORGANIZATION, "DoJoinCompany", "company_id", id, "user_name", content);
    }
    
    /**
     * 退出一个组织
     * 
     * @param orgId 组织id
     */
    public static JsonElement exitOrganization(int orgId) throws BizFailure, ZYException {
        return request(MODULE_ORGANIZATION, "exitCompany", "company_id", orgId);
    }
    
    /**
     * 搜索组织
     * 
     * @param orgName 组织名字
     * @param maxId 小于此ID的组织
     * @param count 要取回的组织个数
     */
    public static JsonElement searchOrganization(String orgName, int maxId, int count) throws BizFailure, ZYException {
        // Search uses maxId/count paging, and both fields are always sent, even when 0.
        return request(MODULE_ORGANIZATION, "SearchCompany", "company_name", orgName, "max_id", maxId, "count", count);
    }
    
    /**
     * 创建组织
     * @param orgName 组织名字
     * @param orgShortName 组织简称
     * @param userName 成员名字
     * @param needCheck 是否需要审核 true需要 false不需要
     */
    public static JsonElement createOrganization(String orgName, String orgShortName,String userName, boolean needCheck) throws BizFailure, ZYException {
        // needCheck becomes "check_apply" with the value 1 or 0.
        return request(MODULE_ORGANIZATION, "CreateCompany", "company_name", orgName,"short_name",orgShortName,"user_name", userName,"check_apply",needCheck == true ? 1 : 0);
    }
    
    /**
     * 组织信息
     * @param orgId 组织需要查看信息的ID
     */
    public static JsonElement retrieveOrganizationDetail(int orgId) throws BizFailure, ZYException {
        return request(MODULE_ORGANIZATION, "GetOrganizeInfo", "company_id", orgId);
    }
    
    /**
     * 同意新成员加入
     * @param orgId 组织ID
     * @param userId 申请的用户ID
     */
    public static JsonElement agreeFreshman(int orgId, int userId) throws BizFailure, ZYException{
        // Approving and ignoring a new member send the same id pair. Only the server method
        // differs.
        return request(MODULE_ORGANIZATION, "agreeFreshman", "company_id", orgId, "user_id", userId);
    }
    
    /**
     * 忽略新成员加入
     * @param orgId 组织ID
     * @param userId 申请的用户ID
     */
    public static JsonElement disagreeFreshman(int orgId, int userId) throws BizFailure, ZYException{
        return request(MODULE_ORGANIZATION, "ignorFreshman", "company_id", orgId, "user_id", userId);
    }
    
    /**
     * 分享到组织
     * 
     * @param orgIds 组织id
     * @param relType 0微博 1档案夹 2调查
     * @param relevancy 圈子序号，及app分享标识信息
     * @param content 分享时附加内容
     */
    public static JsonElement share(String orgIds, int relType, int relevancy, String content) throws BizFailure, ZYException {
        // Works like GroupWeb.share but targets OrganizationApi, with the ids sent under
        // "company_ids". relType uses the 0/1/2 codes above.
        return request(MODULE_ORGANIZATION, "share", 
                "company_ids", orgIds, 
                "reltype", relType, 
                "relevancy", relevancy,
                "content", content);
    }
    
}
