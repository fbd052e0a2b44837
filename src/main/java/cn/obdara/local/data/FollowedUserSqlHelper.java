/*
 * Caches the people the logged-in user follows in the followed_user table, one row per followed
 * user tagged with my_uid. The list can be replaced whole by clearing and then inserting, or read
 * back as Employee objects. A single user can be added through an update-or-insert, and rows can
 * be removed by uid. Each method opens a writable database into the shared db field and closes it
 * in finally.
 */
package cn.obdara.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obdara.model.Employee;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.User;

import java.util.ArrayList;
import java.util.List;

public class FollowedUserSqlHelper extends BaseSqlHelper {

	private static FollowedUserSqlHelper instance;

	protected FollowedUserSqlHelper(Context context) {
		super(context);
	}

	public synchronized static FollowedUserSqlHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FollowedUserSqlHelper(context);
		}

		return instance;
	}

	/**
	 * 获取关注的人列表
	 * 
	 * @param loginUId
	 *            当前登录用户的id
	 */
	public List<Employee> getEmployeeList(int loginUId) {
		List<Employee> emps = new ArrayList<Employee>();
		db = dbHelper.getWritableDatabase();
		// Returns only the rows of the given login user; when there are none, the list is empty.
		Cursor cursor = db.query("followed_user", null, "my_uid="
				+ loginUId, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				Employee emp = new Employee();
				emp.setId(cursor.getInt(cursor
						.getColumnIndex("uid")));
				emp.setName(cursor.getString(cursor
						.getColumnIndex("uname")));
				emp.setDeptId(cursor.getInt(cursor
						.getColumnIndex("dept_id")));
				emp.setDeptName(cursor.getString(cursor
						.getColumnIndex("dept_name")));
				emp.setFace(cursor.getString(cursor
						.getColumnIndex("face")));
				emp.setUnamePy(cursor.getString(cursor
						.getColumnIndex("uname_py")));
				emp.setCompanyId(cursor.getInt(cursor
						.getColumnIndex("company_id")));
				emp.setMobile(cursor.getString(cursor
						.getColumnIndex("mobile")));
				emp.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				emp.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				emps.add(emp);
			}
			return emps;
		} finally {
			cursor.close();
			db.close();
		}
	}

	/**
	 * 更新关注的人列表的缓存
	 * 
	 * @param nodes
	 *            想要更新的关注的人的集合
	 * @param loginUId
	 *            当前登录用户的id
	 */
	public void updateFollowedUserCache(List<OrgStructNode> nodes, int loginUId) {
		// Clears this user's rows on a separate connection before inserting, so the new list fully
		// replaces the old one; an empty nodes list leaves the cache empty.
		clearByLoginUId(loginUId);
		try {
			db = dbHelper.getWritableDatabase();
			for (OrgStructNode node : nodes) {
				ContentValues empVal = new ContentValues();
				// Each node is taken as an employee, and company_id is not stored for these rows.
				Employee emp = node.getEmployee();
				empVal.put("uid", emp.getId());
				empVal.put("uname", emp.getName());
				empVal.put("dept_id", emp.getDeptId());
				empVal.put("dept_name",
						emp.getDeptName());
				empVal.put("email", emp.getEmail());
				empVal.put("mobile", emp.getMobile());
				empVal.put("face", emp.getFace());
				empVal.put("uname_py", emp.getUnamePy());
				empVal.put("sex", emp.getSex());
				empVal.put("my_uid", loginUId);
				db.insert("followed_user", null, empVal);
			}
		} finally {
			db.close();
		}
	}

	/**
	 * 清空当前登录用户的关注的人缓存
	 * 
	 * @param loginUId
	 *            当前登录用户的id
	 */
	private void clearByLoginUId(int loginUId) {
		try {
			db = dbHelper.getWritableDatabase();
			db.delete("followed_user", "my_uid=" + loginUId, null);
		} finally {
			db.close();
		}
	}

	/**
	 * 通过uid删除关注的人
	 * 
	 * @param uid
	 *            关注的人的id
	 */
	public void deleteFollowedUserByUId(int uid) {
		try {
			db = dbHelper.getWritableDatabase();
			// Matches on uid alone, so the row is removed for every login user who follows that
			// uid, not only the current one.
			db.delete("followed_user", "uid=" + uid, null);
		} finally {
			db.close();
		}
	}
	
	/**
	 * 添加一个关注的人到本地缓存
	 * @param followedUser 想要添加的用户
	 * @param loginUId 当前登录用户的id
	 */
	public void addFollowedUser(User followedUser,int loginUId) {
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues val = new ContentValues();
			val.put("uid", followedUser.getId());
			// User fields map onto the employee columns: user name to uname, phone number to
			// mobile and pinyin to uname_py; dept_id, dept_name and company_id are not set.
			val.put("uname", followedUser.getUserName());
			val.put("email", followedUser.getEmail());
			val.put("mobile", followedUser.getPhoneNumber());
			val.put("face", followedUser.getFace());
			val.put("uname_py", followedUser.getPinYin());
			val.put("sex", followedUser.getSex());
			val.put("my_uid", loginUId);

			// Update-or-insert: if no row exists for this uid and login user, update changes 0
			// rows and a new row is inserted; otherwise the existing row is overwritten, so
			// repeated calls add no duplicates.
			if(db.update("followed_user", val, "uid=" + followedUser.getId() + " and my_uid=" + loginUId, null) <= 0){
				db.insert("followed_user", null, val);
			}
		} finally {
			db.close();
		}
	}
}
