/*
 * Wraps the FileApi module's file listings and my-file actions. Each is a single request call
 * scoped to an organization through company_id. Every call returns the reply's result member and
 * throws BizFailure or ZYException as BaseWeb.request does.
 */
package cn.obdara.web;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * 文件相关接口
 *
 */
public class DocumentWeb extends BaseWeb{
    public static final String MODULE_DOCUMENT = "FileApi";

    /**
     * 取所有文件
     */
    public static JsonElement retrieveAllDocs(int orgId) throws BizFailure, ZYException{
        // orgId is sent as company_id; every method in this class sends that same pair.
        return request(MODULE_DOCUMENT, "getAll", "company_id",orgId);
    }
    
    /**
     * 收藏到我的文件
     * 
     * @param fileId
     *            文件ID
     */
    public static JsonElement saveToMyDoc(String fileId, int orgId) throws BizFailure, ZYException {
        // fileId is a String and goes out unchanged as id, placed before company_id.
        return request(MODULE_DOCUMENT, "saveToMyFile", "id", fileId, "company_id", orgId);
    }
    
    /**
     * 从我的文件中删除
     * 
     * @param fileId
     *            文件ID
     */
    public static JsonElement deleteDoc(String fileId, int orgId) throws BizFailure, ZYException {
        // Takes the same id and company_id pair as saveToMyDoc, but sends it to the
        // removeFromMyFile action.
        return request(MODULE_DOCUMENT, "removeFromMyFile", "id", fileId, "company_id", orgId);
    }
    
    /**
     * 我的文件
     */
    public static JsonElement retrieveMyDocs(int orgId) throws BizFailure, ZYException{
        return request(MODULE_DOCUMENT, "myFile", "company_id",orgId);
    }
    
    /**
     * 我的消息
     * @param orgId
     */
    public static JsonElement retrievePersonalDocs(int orgId) throws BizFailure, ZYException{
        return request(MODULE_DOCUMENT, "messageFile", "company_id",orgId);
    }
    
    /**
     * 提到我的
     * @param orgId
     */
    public static JsonElement retrieveAtMeDocs(int orgId) throws BizFailure, ZYException{
        return request(MODULE_DOCUMENT, "atmeFile", "company_id",orgId);
    }
    
    /**
     * 公共文件
     * @param orgId
     */
    public static JsonElement retrievePublicDocs(int orgId) throws BizFailure, ZYException{
        return request(MODULE_DOCUMENT, "publicFile", "company_id",orgId);
    }
    
}
