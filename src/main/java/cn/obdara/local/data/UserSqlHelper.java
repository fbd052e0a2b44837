/*
 * Persists the logged-in user in the User table and reads that user back. A process-wide singleton
 * serves the calls. addUser stores the whole user as JSON plus a few separate columns.
 * getLoginedUser rebuilds the user from the first row's JSON and then reapplies the stored org id
 * and password. Each method takes the writable database into the inherited db field and closes it
 * in finally, so calls do not share an open handle.
 */
package cn.obdara.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obdara.App;
import cn.obdara.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSqlHelper extends BaseSqlHelper {
    private static UserSqlHelper instance;

    private UserSqlHelper(Context context) {
        super(context);
    }
    /**
     * Synchronized lazy singleton. The context given on the first call is the one kept, and later
     * context arguments are ignored.
     */
    public synchronized static UserSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserSqlHelper(context);
        }
        return instance;
    }

    /**
     * Adds a row on every call without checking for an existing uid, so calling it twice leaves
     * two rows, and getLoginedUser reads whichever comes first.
     */
    public void addUser(User loginUserData) {
        db = dbHelper.getWritableDatabase();

        ContentValues map = new ContentValues();
        try {
            map.put(SqlHelper.uid, loginUserData.getId());
            map.put(SqlHelper.uname, loginUserData.getUserName());
            map.put(SqlHelper.COMPANY_ID, loginUserData.getDefaultOrgId());
            map.put(SqlHelper.province, loginUserData.getProvince());
            map.put(SqlHelper.password, loginUserData.getPassword());
            map.put(SqlHelper.city, loginUserData.getCity());
            map.put(SqlHelper.location, loginUserData.getLocation());
            map.put(SqlHelper.face, loginUserData.getFace());
            map.put(SqlHelper.sex, loginUserData.getSex());
            map.put(SqlHelper.mobile, loginUserData.getPhoneNumber());
            map.put(SqlHelper.followersCount, loginUserData.getFollowerCount());
            map.put(SqlHelper.followedCount, loginUserData.getFollowingCount());
            map.put(SqlHelper.birthday, loginUserData.getBirthday());
            map.put(SqlHelper.signature, loginUserData.getMood());
            // The JSON snapshot is what getLoginedUser parses; the other columns are stored
            // alongside it.
            map.put(SqlHelper.userJson, loginUserData.toJsonString());
            App.Logger.d("create cache:user json",loginUserData.toJsonString());
            db.insert(SqlHelper.userTable, null, map);
        } finally {
            db.close();
        }
    }

    /**
     * Returns null when the table is empty, when the cursor is null or when the stored JSON cannot
     * be parsed. Otherwise the first row of an unfiltered query wins.
     */
    public User getLoginedUser() {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(SqlHelper.userTable, null, null, null, null,
                null, null);
        User result = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    try {
                        JSONObject jsonObject = new JSONObject(cursor.getString(cursor.
                                getColumnIndex(SqlHelper.userJson)));
                        result = new User(jsonObject, true);
                        // The org id and password come from their own columns and override
                        // whatever the JSON produced.
                        result.setDefaultOrgId(cursor.getInt(cursor
                                .getColumnIndex(SqlHelper.COMPANY_ID)));
                        result.setPassword(cursor.getString(cursor
                                .getColumnIndex(SqlHelper.password)));

                        // Runs last, after the stored org id and password have been applied to the
                        // rebuilt user.
                        result.setDefaultOrganization();
                    } catch (JSONException e) {
                        result = null;
                    }
                }
            } finally {
                cursor.close();
                db.close();
            }

        }
        return result;

    }

    /**
     * Closes the shared helper itself, unlike the per-call db.close in the other methods.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Rewrites the row whose uid equals the user's id, for example uid=42. If no row matches,
     * nothing is written. uid and mobile are not in the values, so mobile keeps the value addUser
     * stored.
     */
    public void updateUser(User loginUserData) {
        db = dbHelper.getWritableDatabase();
        ContentValues map = new ContentValues();
        try {
            map.put(SqlHelper.uname, loginUserData.getUserName());
            map.put(SqlHelper.COMPANY_ID, loginUserData.getDefaultOrgId());
            map.put(SqlHelper.province, loginUserData.getProvince());
            map.put(SqlHelper.city, loginUserData.getCity());
            map.put(SqlHelper.location, loginUserData.getLocation());
            map.put(SqlHelper.face, loginUserData.getFace());
            map.put(SqlHelper.password, loginUserData.getPassword());
            map.put(SqlHelper.sex, loginUserData.getSex());
            map.put(SqlHelper.followersCount, loginUserData.getFollowerCount());
            map.put(SqlHelper.followedCount, loginUserData.getFollowingCount());
            map.put(SqlHelper.birthday, loginUserData.getBirthday());
            map.put(SqlHelper.signature, loginUserData.getMood());
            map.put(SqlHelper.userJson, loginUserData.toJsonString());
            App.Logger.d("update cache:user json",loginUserData.toJsonString());
            db.update(SqlHelper.userTable, map, SqlHelper.uid + "=" + loginUserData.getId(), null);

        } finally {
            db.close();
        }

    }

    /**
     * Deletes every row, so getLoginedUser returns null until addUser runs again.
     */
    public void clearUser() {
        db = dbHelper.getWritableDatabase();
        try {
            db.delete(SqlHelper.userTable, null, null);
        } finally {
            db.close();
        }
    }
}
