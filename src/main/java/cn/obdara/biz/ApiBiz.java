package cn.obdara.biz;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.util.audio.ZYAudio;
import cn.obdara.web.ApiWeb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

public class ApiBiz extends BaseBiz{

	/**
	 * The response is mapped straight onto ZYAudio, so its field names must match the
	 * server's JSON keys.
	 */
	public static ZYAudio uploadVoice(File file)throws BizFailure, ZYException {
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(ApiWeb.uploadVoice(file), ZYAudio.class);
	}
}
