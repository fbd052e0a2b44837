/*
 * Caches timeline entries per logged-in user and per organisation in the home_weibo table. Rows
 * are written from Weibo objects as a JSON snapshot plus separate counter columns. When read back,
 * the JSON is rebuilt and the columns are laid over it, so counters changed by updateOneWeibo win
 * over the snapshot. Every public method is synchronized on the singleton, which serializes use of
 * the shared db field. Each call opens the writable database and closes it before returning.
 */
package cn.obdara.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obdara.App;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboSqlHelper extends BaseSqlHelper {
    private static WeiboSqlHelper instance;


    private WeiboSqlHelper(Context context) {
        super(context);
    }

    public synchronized static WeiboSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboSqlHelper(context);
        }
        return instance;
    }

    /**
     * Returns the highest cached weiboId for the current user and org. On an empty cache the
     * aggregate row holds NULL, which getInt reads as 0.
     */
    public synchronized int getMaxWeiboID() {
        db = dbHelper.getWritableDatabase();
        try {
            Cursor cursor;
            String[] strs = new String[]{"max(" + SqlHelper.weiboId + ")"};
            cursor = db.query(SqlHelper.weiboTable, strs,
                    SqlHelper.COMPANY_ID + " = " + App.getCurrentUser().getDefaultOrgId() +
                            " and " + SqlHelper.MY_UID + " = " + App.getCurrentUser().getId(), null, null
                    , null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    cursor.close();
                    return id;
                }
            }
            return 0;


        } finally {
            db.close();
        }
    }

    /**
     * Replaces the current user's cache for the current org by deleting first and then inserting.
     * If addWeibo fails partway, the old rows are already gone. Both calls take the same reentrant
     * monitor.
     */
    public synchronized void updateWeiboCache(List<BaseModel> sociaxItems) {
        deleteWeibo();
        addWeibo(sociaxItems);
    }

    private int transBooleanToInt(boolean tag) {
        return tag ? 1 : 0;
    }

    /**
     * Only 1 maps to true; any other stored value reads as false.
     */
    private boolean transIntToBoolean(int val) {
        return val == 1;
    }

    /**
     * Every item is cast to Weibo, so any other BaseModel in the list throws ClassCastException.
     * Inserts run one by one, outside any transaction.
     */
    private synchronized void addWeibo(List<BaseModel> sociaxItems) {
        db = dbHelper.getWritableDatabase();
        try {
            //添加数据库
            for (BaseModel sociaxItem : sociaxItems) {
                Weibo weibo = (Weibo) sociaxItem;
                ContentValues map = new ContentValues();
                map.put(SqlHelper.weiboId, weibo.getWeiboId());
                // company_id comes from the weibo itself, while reads filter on the current user's
                // default org. A weibo whose company is 7, read while the default org is 5, is
                // never returned.
                map.put(SqlHelper.COMPANY_ID, weibo.getCompanyId());
                map.put(SqlHelper.comment, weibo.getComment());
                map.put(SqlHelper.transpondCount, weibo.getTranspondCount());
                map.put(SqlHelper.favorited, transBooleanToInt(weibo.isFavorited()));
                map.put(SqlHelper.likeNum, weibo.getLikes());
                map.put(SqlHelper.hasLike, weibo.hasLike() ? 1 : 0);
                map.put(SqlHelper.MY_UID, App.getCurrentUser().getId());
                map.put(SqlHelper.weiboJson, weibo.toJsonString());
                db.insert(SqlHelper.weiboTable, null, map);

            }

        } finally {
            db.close();
        }

    }


    /**
     * Newest first by weiboId. The user comes from the app session here, while the other methods
     * use App.getCurrentUser.
     */
    public synchronized List<BaseModel> getWeiBoList() {

        int myUid = ((App) App.getAppContext()).getAppSession().getCurrentUser().getId();
        int company_id = ((App) App.getAppContext()).getAppSession().getCurrentUser().getDefaultOrgId();
        List<BaseModel> weiboDatas = new ArrayList<BaseModel>();
        db = dbHelper.getWritableDatabase();
        Cursor cursor;
        cursor = db.query(SqlHelper.weiboTable, null, SqlHelper.MY_UID +
                        "=" + myUid + " and " + SqlHelper.COMPANY_ID + "=" + company_id, null, null, null, SqlHelper.weiboId +
                " DESC"
        );
        try {
            while (cursor.moveToNext()) {
                Weibo weibo;
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(SqlHelper.weiboJson)));
                    // The counters below are laid over the parsed JSON because updateOneWeibo
                    // changes only those columns, so the stored snapshot can be older than they
                    // are.
                    weibo = new Weibo(jsonObject);
                    weibo.setFavorited(transIntToBoolean(cursor.getInt(cursor.getColumnIndex(SqlHelper.favorited))));
                    weibo.setComment(cursor.getInt(cursor.getColumnIndex(SqlHelper.comment)));
                    weibo.setTranspondCount(cursor.getInt(cursor.getColumnIndex(SqlHelper.transpondCount)));
                    weibo.setLikes(cursor.getInt(cursor.getColumnIndex(SqlHelper.likeNum)));
                    weibo.setHasLike(cursor.getInt(cursor.getColumnIndex(SqlHelper.hasLike)) == 1);
                    weiboDatas.add(weibo);
                } catch (JSONException e) {
                }
            }
            return weiboDatas;
        } finally {
            cursor.close();
            db.close();
        }


    }

    /**
     * Removes only the rows matching both the current user and the current default org; other
     * orgs' cache rows stay.
     */
    public synchronized void deleteWeibo() {
        int myUid = App.getCurrentUser().getId();
        int companyId = App.getCurrentUser().getDefaultOrgId();
        try {
            db = dbHelper.getWritableDatabase();
            String deleteSql = "delete from " + SqlHelper.weiboTable +
                    " where " + SqlHelper.COMPANY_ID + " =" + companyId + " and " + SqlHelper.MY_UID + "=" + myUid;
            db.execSQL(deleteSql);
        } finally {
            db.close();
        }
    }

    /**
     * Unlike deleteWeibo, removes the current user's rows across all organisations.
     */
    public synchronized void clearWeibo() {

        int myUid = App.getCurrentUser().getId();

        try {
            db = dbHelper.getWritableDatabase();
            String deleteSql = "delete from " + SqlHelper.weiboTable +
                    " where " + SqlHelper.MY_UID + "=" + myUid;
            db.execSQL(deleteSql);
        } finally {
            db.close();
        }
    }

    /**
     * 删除一条微博
     */
    public synchronized boolean deleteOneWeibo(int weiboId) {
        db = dbHelper.getWritableDatabase();
        try {
            String deleteSql = "delete from " + SqlHelper.weiboTable +
                    " where " + SqlHelper.weiboId + "=" + weiboId + " and " + SqlHelper.MY_UID + "="
                    + App.getCurrentUser().getId();
            db.execSQL(deleteSql);
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Updates the counter and flag columns of the current user's row with this weiboId, in any
     * org. weiboJson is left unchanged, which is why getWeiBoList reapplies these columns on read.
     */
    public synchronized void updateOneWeibo(Weibo weibo) {
        db = dbHelper.getWritableDatabase();
        try {
            ContentValues map = new ContentValues();
            map.put(SqlHelper.favorited, transBooleanToInt(weibo.isFavorited()));
            map.put(SqlHelper.comment, weibo.getComment());
            map.put(SqlHelper.transpondCount, weibo.getTranspondCount());
            map.put(SqlHelper.likeNum, weibo.getLikes());
            map.put(SqlHelper.hasLike, weibo.hasLike() ? 1 : 0);
            db.update(SqlHelper.weiboTable, map, SqlHelper.weiboId + "=" + weibo.getWeiboId() + " and " + SqlHelper.MY_UID
                    + "=" + App.getCurrentUser().getId(), null);
        } finally {
            db.close();
        }

    }
}
