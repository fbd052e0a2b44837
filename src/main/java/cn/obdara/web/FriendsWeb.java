/*
 * Follows, unfollows and lists followed users in the FriendshipsApi module. Every call is scoped
 * to AppConfig.OFFICIAL_ORG_ID rather than to an organization the caller passes in.
 */
package cn.obdara.web;

import cn.obdara.AppConfig;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

public class FriendsWeb extends BaseWeb{
    private static final String MODULE_FRIENDSHIPS= "FriendshipsApi";
    
    public static JsonElement follow(int uid) throws BizFailure, ZYException{
        return request(MODULE_FRIENDSHIPS, "create", "user_id", uid, "company_id", AppConfig.OFFICIAL_ORG_ID);
    }
    
    public static JsonElement unfollow(int uid) throws BizFailure, ZYException{
        return request(MODULE_FRIENDSHIPS, "destroy", "user_id", uid, "company_id", AppConfig.OFFICIAL_ORG_ID);
    }
    
    /**
     * 取用户关注的列表
     * @param count 每次取count条数据，-1为全部
     */
    public static JsonElement retrieveFollowings(int uid, int cursor, int count) throws BizFailure, ZYException{
        // A count of -1 drops the count pair, which the javadoc treats as fetching all. cursor is
        // always sent as max_id, even when it is zero.
        if(count != -1)
            return request(MODULE_FRIENDSHIPS, "following", "company_id", AppConfig.OFFICIAL_ORG_ID, "user_id", uid, "max_id", cursor,"count", count);
        else
            return request(MODULE_FRIENDSHIPS, "following", "company_id", AppConfig.OFFICIAL_ORG_ID, "user_id", uid, "max_id", cursor);
    }
}
