/*
 * Caches group members in GROUP_USER_TABLE, keyed by GROUP_ID. updateGroupUserCache replaces a
 * group's members by clearing them and inserting the given users, and getGroupMemberList reads
 * them back as Employee objects. Single members can also be removed. Each method opens a writable
 * database into the shared db field and closes it in finally.
 */
package cn.obdara.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obdara.model.Employee;
import cn.obdara.model.User;

import java.util.ArrayList;
import java.util.List;

public class GroupUserSqlHelper extends BaseSqlHelper {
    
    private static GroupUserSqlHelper instance;
    
    protected GroupUserSqlHelper(Context context) {
        super(context);
    }
    
    /**
     * Creates the instance on the first call only; later calls return it and ignore the context
     * they pass.
     */
    public static GroupUserSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GroupUserSqlHelper(context);
        }
        
        return instance;
    }
    
    public List<Employee> getGroupMemberList(int groupId) {
        List<Employee> emps = new ArrayList<Employee>();
        db = dbHelper.getWritableDatabase();
        // Only contact columns are read back; the inserts never write department or company values
        // for these rows.
        Cursor cursor = db.query("GROUP_USER_TABLE", null, "GROUP_ID=" + groupId, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Employee emp = new Employee();
                emp.setId(cursor.getInt(cursor.getColumnIndex("uid")));
                emp.setName(cursor.getString(cursor.getColumnIndex("uname")));
                emp.setFace(cursor.getString(cursor.getColumnIndex("face")));
                emp.setUnamePy(cursor.getString(cursor.getColumnIndex("uname_py")));
                emp.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                emps.add(emp);
            }
            return emps;
        } finally {
            cursor.close();
            db.close();
        }
    }
    
    public void updateGroupUserCache(List<User> userList, int groupId) {
        // Clears the group first on its own connection, so the list replaces the cached members
        // instead of adding to them; an empty list empties the group.
        clearGroupUserCacheByGroupId(groupId);
        try {
            db = dbHelper.getWritableDatabase();
            for (User user : userList) {
                ContentValues val = new ContentValues();
                val.put("uid", user.getId());
                val.put("uname", user.getUserName());
                val.put("email", user.getEmail());
                val.put("mobile", user.getPhoneNumber());
                val.put("face", user.getFace());
                val.put("uname_py", user.getPinYin());
                val.put("sex", user.getSex());
                // GROUP_ID ties every row to its group; rows are not tagged with the login user.
                val.put("GROUP_ID", groupId);
                db.insert("GROUP_USER_TABLE", null, val);
            }
        } finally {
            db.close();
        }
    }
    
    public void clearGroupUserCacheByGroupId(int groupId) {
        db = dbHelper.getWritableDatabase();
        try {
            db = dbHelper.getWritableDatabase();
            db.delete("GROUP_USER_TABLE", "GROUP_ID=" + groupId, null);
        } finally {
            db.close();
        }
    }
    
    public void deleteOnUserFromGroup(int uid, int groupId) {
    	db = dbHelper.getWritableDatabase();
        try {
            db = dbHelper.getWritableDatabase();
            // Removes the member from this group only; the same uid in other groups is kept.
            db.delete("GROUP_USER_TABLE", "GROUP_ID=" + groupId + " and uid=" + uid, null);
        } finally {
            db.close();
        }
    }
}
