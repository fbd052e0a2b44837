/*
 * Fetches the remote app list through BaseWeb.request, which attaches the session token because
 * this module is not the oauth one.
 */
package cn.obdara.web;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * 应用账户相关接口
 */
public class AppWeb extends BaseWeb{

    public static final String MODULE_API = "AppApi";
    
    public static JsonElement getRemoteAppList() throws ZYException, BizFailure {
        return request(MODULE_API, "getRemoteAppList");
    }
}
