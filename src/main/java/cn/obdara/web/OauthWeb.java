/*
 * Account calls for registration, login, phone verification codes and password reset, all in the
 * OauthApi module. BaseWeb.request skips the token and from fields for MODULE_OAUTH, so these
 * calls go out without a session token. The phone number serves as identity in every call. For
 * login and both register calls, the password sent is the value of getMd5Pwd.
 */
package cn.obdara.web;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.User;

import com.google.gson.JsonElement;

/**
 * 账户相关Web
 */
public class OauthWeb extends BaseWeb{
    /**
     * BaseWeb.request compares the module against this constant to decide whether to attach the
     * token, so changing it changes which calls go out without one.
     */
    public static final String MODULE_OAUTH = "OauthApi";
    
    /**
     * 新增注册接口
     * @param user
     * @param verifCode
     */
    public static JsonElement register2(User user, String verifCode) throws ZYException, BizFailure {
        // Sends the same fields as register, but to register_new. The aui_code and aui_cert
        // strings are fixed and are sent identically by both register calls and login.
        return request(MODULE_OAUTH, "register_new", 
                "identity", user.getPhoneNumber(), 
                "password", user.getMd5Pwd(), 
                "verify", verifCode, 
                "user_name", user.getUserName(),
                "aui_code", "YOUR_AUI_CODE",
                "aui_cert", "YOUR_AUI_CERT");
    }
    
    /**
     * 老注册接口
     * @param user 用户信息
     */
    public static JsonElement register(User user, String verifCode) throws ZYException, BizFailure {
        return request(MODULE_OAUTH, "register", 
                "identity", user.getPhoneNumber(), 
                "password", user.getMd5Pwd(), 
                "verify", verifCode, 
                "user_name", user.getUserName(),
                "aui_code", "YOUR_AUI_CODE",
                "aui_cert", "YOUR_AUI_CERT");
    }
    
    /**
     * 登录
     * @param user 用户信息
     */
    public static JsonElement login(User user)throws ZYException, BizFailure {
        return request(MODULE_OAUTH, "login", 
                "identity", user.getPhoneNumber(),
                "password", user.getMd5Pwd(),
                "aui_code", "YOUR_AUI_CODE",
                "aui_cert", "YOUR_AUI_CERT");
    }
    
    /**
     * 发送手机验证码
     * @param user 用户信息
     */
    public static JsonElement sendMobileVerify(User user)throws ZYException, BizFailure {
        return request(MODULE_OAUTH, "sendMobileVerify",
                "identity", user.getPhoneNumber());
    }
    
    /**
     * 发送手机验证码,用于找回密码
     * @param phoneNumber 手机号
     */
    public static JsonElement sendVerifyForPwd(String phoneNumber)throws BizFailure, ZYException {
        // The three password-reset calls all use the phone number as identity. Nothing here
        // enforces the send, check, update order; the caller must keep it.
        return request(MODULE_OAUTH, "sendVerifyForPwd",
                "identity", phoneNumber);
    }
    
    /**
     * 验证找回密码验证码
     */
    public static JsonElement checkVerifyForPwd(String phoneNumber, String verifyCode)throws BizFailure, ZYException {
        return request(MODULE_OAUTH, "checkVerifyForPwd",
                "identity", phoneNumber,
                "verify", verifyCode);
    }
    
    /**
     * 修改新密码
     */
    public static JsonElement updatePassword(String phoneNumber, String newPwd)throws BizFailure, ZYException {
        // newPwd goes out exactly as passed in, not through getMd5Pwd as login does.
        return request(MODULE_OAUTH, "updatePassword",
                "identity", phoneNumber,
                "password", newPwd);
    }
    
    
}
