/*
 * Persists small per-user settings in Android SharedPreferences: an auth token, a Sina token and
 * its expiry flag, the message polling interval and whether the guide has been read. Every getter
 * and setter first resolves the preference file through getSharedPreferences, which names the file
 * after the current user's id. Values saved for one user are therefore not seen by another, and a
 * current user must be set in the app session before any call. Each setter writes one key and
 * commits it synchronously before returning.
 */
package cn.obdara.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.obdara.App;

public class AppLocalCache {
    
    public static final String CACHE_KEY_TOKEN = "token";
    public static final String SINA_TOKEN = "sina_token";
    public static final String SINA_AUTH_EXPIRED = "sina_auth_expired";
    public static final String POLLING_INTERVAL = "polling_interval";
    /**
     * In milliseconds, 1 * 60 * 1000 = 60000; getPollingInterval returns this when no interval has
     * been saved.
     */
    public static final int DEFAULT_POLLING_INTERVAL = 1 * 60 * 1000;// 每隔1分钟从服务器拉取消息
    public static final String IS_GUIDE_READED = "is_guide_readed";
    
    /**
     * The file is named after the current user's id as text, so id 42 gives a file named "42", and
     * MODE_PRIVATE keeps it to this app.
     */
    private static SharedPreferences getSharedPreferences() {
        App app = (App) App.getAppContext();
        SharedPreferences sharedPreferences = app.getSharedPreferences(String.valueOf(app.getAppSession().getCurrentUser().getId()), Context.MODE_PRIVATE);
        return sharedPreferences;
    }
    
    public static void saveToken(String token) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(CACHE_KEY_TOKEN, token);
        editor.commit();
    }
    
    public static String getToken() {
        // Falls back to the literal "nothing", not null, when no token is stored.
        return getSharedPreferences().getString(CACHE_KEY_TOKEN, "nothing");
    }
    
    public static void saveSinaToken(String sinaToken) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(SINA_TOKEN, sinaToken);
        editor.commit();
    }
    
    public static String getSinaToken() {
        // Unlike getToken, this returns null when no Sina token is stored.
        return getSharedPreferences().getString(SINA_TOKEN, null);
    }
    
    public static void saveSinaAuthExpires(boolean isSinaAuthExpired) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putBoolean(SINA_AUTH_EXPIRED, isSinaAuthExpired);
        editor.commit();
    }
    
    public static boolean isSinaAuthExpired() {
        // Defaults to false, so a user with no saved flag is treated as not expired.
        return getSharedPreferences().getBoolean(SINA_AUTH_EXPIRED, false);
    }
    
    /**
     * 获取拉取消息时间间隔
     */
    public static int getPollingInterval() {
        return getSharedPreferences().getInt(POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);
    }
    
    /**
     * 存储拉取消息时间间隔
     */
    public static void savePollingInterval(int interval) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putInt(POLLING_INTERVAL, interval);
        editor.commit();
    }
    
    public static boolean isGuideReaded(){
    	return getSharedPreferences().getBoolean(IS_GUIDE_READED, false);
    }
    
    public static void setGuideReaded(boolean isGuideReaded){
    	 SharedPreferences pref = getSharedPreferences();
         Editor editor = pref.edit();
         editor.putBoolean(IS_GUIDE_READED, isGuideReaded);
         editor.commit();
    }
}
