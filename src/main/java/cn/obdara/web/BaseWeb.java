/*
 * Shared plumbing for the web modules. It builds module/method URLs under the configured server
 * root, sends posts with the session token, and unwraps the server's JSON envelope. request and
 * download both check connectivity first. They then attach AUTHORIZATION for every module except
 * OauthWeb.MODULE_OAUTH, so calls to that module carry no token. parseResponse returns the result
 * member when code matches the success code and otherwise throws BizFailure. Subclasses call
 * request with their own module name, and the upload helpers reuse buildRequestUrl and
 * parseResponse directly.
 */
package cn.obdara.web;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.NetWorkNotAvailableException;
import cn.obdara.exception.OperationTimeOutException;
import cn.obdara.exception.ZYException;
import cn.zytec.android.utils.NetworkDetector;
import cn.zytec.http.Post;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * WEB服务基类
 */
public class BaseWeb {    
    /**
     * Prefix for every URL built by buildRequestUrl.
     */
    public static final String API_URL = AppConfig.SERVER_ROOT_URL;
    
    /**
     * Member names of the reply envelope: code decides success, message carries the failure text,
     * and result holds the payload.
     */
    private static final String RESPONSE_CODE = "code";
    private static final String RESPONSE_MESSAGE = "message";
    private static final String RESPONSE_RESULT = "result";
    
    /**
     * parameters are alternating name, value pairs handed to Post.execute. For example,
     * "company_id", 5 is one pair. Being offline throws NetWorkNotAvailableException first; an odd
     * count then throws IllegalArgumentException before any Post is built.
     */
    protected static JsonElement request(String module, String methodName, Object ... parameters) throws ZYException, BizFailure {        
        if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
            throw new NetWorkNotAvailableException();
        }
        if (parameters.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid parameters count: " + parameters.length);
        }
        
        Post post = new Post(buildRequestUrl(module, methodName));
        
        App.Logger.d("start city server url", buildRequestUrl(module, methodName));
        //注册和登陆接口除外，其它接口需要添加token
        if(!module.equals(OauthWeb.MODULE_OAUTH)){
            // The token is read from the app session at call time, so each request uses whatever
            // token the session holds at that moment.
            post.append("AUTHORIZATION", ((App)App.getAppContext()).getAppSession().getToken());
            post.append("from", 2);//指定客户端移动端
        }
        try{
            String response = post.execute(parameters);
            App.Logger.e("response", response);
            return parseResponse(response);
        }catch(SocketTimeoutException e){
            throw new OperationTimeOutException(e);
        }catch (IOException e) {
            App.Logger.e("request", "request exception", e);
            throw new ZYException(e);
        }
    }
    
    
    /**
     * Same connectivity check and token rule as request, but with no from field and no parity
     * check. It returns the Post's stream without reading the code/result envelope.
     * RuntimeExceptions raised during the download are rethrown as BizFailure carrying their
     * message.
     */
    public static InputStream download(String module, String methodName, Object ... parameters) throws ZYException, BizFailure {
        if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
            throw new NetWorkNotAvailableException();
        }
        
        Post post = new Post(buildRequestUrl(module, methodName));
        
        App.Logger.d("start city server url", buildRequestUrl(module, methodName));
        //注册和登陆接口除外，其它接口需要添加token
        if(!module.equals(OauthWeb.MODULE_OAUTH)){
            post.append("AUTHORIZATION", ((App)App.getAppContext()).getAppSession().getToken());
        }
        try {
            return post.download(parameters); 
        } catch (IOException e) {
            App.Logger.e("request", "request exception", e);
            throw new ZYException(e);
        } catch (RuntimeException e) {
            App.Logger.e("request", "request exception", e);
            throw new BizFailure(e.getMessage());
        }
    }
    
    protected static String buildRequestUrl(String module, String methodName) {
        // Example: module FileApi with method getAll gives API_URL followed by
        // /api/index.php/FileApi/getAll.
        String partialUrl = String.format("/api/index.php/%s/%s", module, methodName);
        return API_URL + partialUrl;
    }
    
    /**
     * Parsing, the envelope reads and the BizFailure throws all sit inside one try, so the catch
     * below sees every one of them. On success, a reply with no result member returns null.
     */
    protected static JsonElement parseResponse(String result) throws ZYException, BizFailure {
        try{
            JsonParser jsonParser = new JsonParser();
            JsonElement element = jsonParser.parse(result);
            JsonObject resultObj = element.getAsJsonObject();
            String code = resultObj.get(RESPONSE_CODE).getAsString();
            if (code.equals(AppConfig.CodeMsg.CODE_SUCCESS)) {
                return resultObj.get(RESPONSE_RESULT);
            } else {
                //业务失败  
                String message = resultObj.get(RESPONSE_MESSAGE).getAsString();
                App.Logger.d("start city server message", "code: " + code + " message: " + message);
                // For these codes the text comes from the string resource mapped in codeMsgMap. A
                // code that has no entry in the map falls through to the server's own message.
                if(code.equals(AppConfig.CodeMsg.CODE_USER_NOT_EXIST) || code.equals(AppConfig.CodeMsg.CODE_AUTH_ERROR)
                        || code.equals(AppConfig.CodeMsg.CODE_AUTH_EXPIRE) || code.equals(AppConfig.CodeMsg.CODE_LIMIT_ACCESS)
                        || code.equals(AppConfig.CodeMsg.CODE_USER_NOTINIT) || code.equals(AppConfig.CodeMsg.CODE_ERROR_PASSWORD)
                        || code.equals(AppConfig.CodeMsg.CODE_ERROR_USERNAME) || code.equals(AppConfig.CodeMsg.CODE_ERROR_EMAIL_EXIST)
                        || code.equals(AppConfig.CodeMsg.CODE_ERROR_COMPANYNAME) || code.equals(AppConfig.CodeMsg.CODE_ERROR_CREATECOMPONY)
                        || code.equals(AppConfig.CodeMsg.CODE_ERROR_COMPANY_SENDAPPLY) || code.equals(AppConfig.CodeMsg.CODE_ERROR_COMPANY_EXIST)){
                    //如果属于固定的一些状态码，则需要从资源文件中读取提示信息
                    Integer msgID = AppConfig.CodeMsg.codeMsgMap.get(code);
                    if(msgID != null)
                        throw new BizFailure(App.getAppContext().getString(msgID));
                }
                throw new BizFailure(message);
            }
        }catch(Exception e){
            App.Logger.e("parseResponse", "parseResponse exception", e);
            // A missing code or message member causes a NullPointerException in the chained
            // get/getAs calls, which is rethrown unchecked. A BizFailure from above passes through
            // unchanged. Anything else, such as malformed JSON or a reply that is not an object,
            // becomes ZYException.
            if (e instanceof NullPointerException) {
                // 服务器API出错
                throw new RuntimeException(e);
            } else if (e instanceof BizFailure) {
                // 业务异常
                throw (BizFailure) e;
            } else {
                // 估计客户端解析JSON出错了
                throw new ZYException(e);
            }
        }
    }
}
