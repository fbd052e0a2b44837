/*
 * Adds, removes and pages through favorited weibo entries in the FavoritesApi module. All calls go
 * through BaseWeb.request with the session token attached.
 */
package cn.obdara.web;

import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;

import com.google.gson.JsonElement;

public class FavoriteWeb extends BaseWeb {
    public static final String MODULE_FAVORITE = "FavoritesApi";

    /**
     * 收藏微博
     * 
     * @param weiboId
     *            微博ID
     */
    public static JsonElement favorite(int weiboId) throws BizFailure, ZYException {
        return request(MODULE_FAVORITE, "create", "id", weiboId);
    }

    /**
     * 从我的收藏中移除
     * 
     * @param weiboId
     *            微博ID
     */
    public static JsonElement unFavorite(int weiboId) throws BizFailure, ZYException {
        return request(MODULE_FAVORITE, "destroy", "id", weiboId);
    }

    /**
     * 某个用户的我的收藏
     * 
     * @param maxId
     *            返回小于此ID的收藏
     * @param count
     *            要取回的收藏个数
     */
    public static JsonElement retrieveFavoriteWeibos(int orgId, int maxId, int count) throws BizFailure, ZYException {
        // A maxId of zero or less omits max_id, so no upper bound is sent. For example, maxId 0
        // with count 20 sends only company_id and count, while maxId 57 also sends max_id 57.
        if(maxId<=0)
            return request(MODULE_FAVORITE, "index", "company_id",orgId,"count", count);
        else
            return request(MODULE_FAVORITE, "index", "max_id", maxId,"company_id",orgId, "count", count);
    }
}
