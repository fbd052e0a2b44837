/*
 * Uploads a voice file to the server's Api module as a multipart form post and returns the parsed
 * result element. It uses BaseWeb's buildRequestUrl and parseResponse, but sends the session token
 * and from field itself rather than going through request.
 */
package cn.obdara.web;

import cn.obdara.App;
import cn.obdara.biz.binary.FormFile;
import cn.obdara.biz.binary.FormPost;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * API调用
 */
public class ApiWeb extends BaseWeb{
    public static final String MODULE_API = "Api";
    
    public static JsonElement uploadVoice(File voice) throws ZYException, BizFailure{
        String requestUrl = buildRequestUrl(MODULE_API,"uploadVoice");
        FormFile formFile;
        try {
            formFile = new FormFile(new FileInputStream(voice), voice.getName(), "voice", "application/octet-stream");
        } catch (FileNotFoundException e) {
            // A voice file that cannot be opened is reported as a plain ZYException.
            throw new ZYException();
        }
        HashMap<String, String> param = new HashMap<String, String>();
        //添加token
        App app = (App) App.getAppContext();
        param.put("AUTHORIZATION",app.getAppSession().getToken());
        param.put("from","2");//指定客户端位移端
        // No network-availability check runs before this post. parseResponse turns the raw reply
        // into the result element or throws BizFailure.
        String result = FormPost.post(requestUrl, param, formFile);
        JsonElement element = parseResponse(result);
        return element;
    }
}
