/*
 * Caches an organization's contact directory for each logged-in user: departments go to user_dept
 * and employees to user_emp, both keyed by company_id and my_uid. updateContactsCache replaces the
 * whole cache for one user and company by deleting its rows and then inserting the nodes.
 * getEmployeeList reads back only the employee rows for that same pair. Each method opens a
 * writable database into the shared db field and closes it before returning.
 */
package cn.obdara.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.obdara.model.Department;
import cn.obdara.model.Employee;
import cn.obdara.model.OrgStructNode;

import java.util.ArrayList;
import java.util.List;

public class ContactSqlHelper extends BaseSqlHelper {
    
    private static ContactSqlHelper instance;
    
    private ContactSqlHelper(Context context) {
        super(context);
    }
    
    /**
     * Creates the instance on the first call only; later calls return it and ignore the context
     * they pass.
     */
    public synchronized static ContactSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSqlHelper(context);
        }
        
        return instance;
    }
    
    /**
     * 获取通讯录列表
     */
    public List<Employee> getEmployeeList(int uid, int orgID) {
        List<Employee> emps = new ArrayList<Employee>();
        db = dbHelper.getWritableDatabase();
        // Matching on both company_id and my_uid excludes rows cached for other users or
        // companies; when nothing matches, an empty list is returned.
        Cursor cursor = db.query("user_emp", null, "company_id=" + orgID + " and my_uid=" + uid, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Employee emp = new Employee();
                emp.setId(cursor.getInt(cursor.getColumnIndex("uid")));
                emp.setName(cursor.getString(cursor.getColumnIndex("uname")));
                emp.setDeptId(cursor.getInt(cursor.getColumnIndex("dept_id")));
                emp.setDeptName(cursor.getString(cursor.getColumnIndex("dept_name")));
                emp.setFace(cursor.getString(cursor.getColumnIndex("face")));
                emp.setUnamePy(cursor.getString(cursor.getColumnIndex("uname_py")));
                emp.setCompanyId(cursor.getInt(cursor.getColumnIndex("company_id")));
                emp.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                emps.add(emp);
            }
            return emps;
        } finally {
            // The cursor is closed before the database, inside finally, so both are released even
            // if a column read throws.
            cursor.close();
            db.close();
        }
    }
    
    /**
     * 更新缓存的通讯录
     */
    public void updateContactsCache(List<OrgStructNode> nodes, int uid, int orgID) {
        // Runs first and closes its own connection, so old rows are gone before the insert pass
        // opens a new one; an empty nodes list just empties the cache for that user and company.
        deleteContactsByUidAndCompanyId(uid, orgID);
        try {
            db = dbHelper.getWritableDatabase();
            for (OrgStructNode node : nodes) {
                // A node holds either a department or an employee; department rows store
                // parent_id, while employee rows store dept_id and dept_name.
                if (node.isDepartment()) {
                    ContentValues deptVal = new ContentValues();
                    Department dept = node.getDepartment();
                    deptVal.put("dept_id", dept.getId());
                    deptVal.put("dept_name", dept.getName());
                    deptVal.put("parent_id", dept.getParentId());
                    deptVal.put("company_id", orgID);
                    deptVal.put("my_uid", uid);
                    db.insert("user_dept", null, deptVal);
                } else {
                    ContentValues empVal = new ContentValues();
                    Employee emp = node.getEmployee();
                    empVal.put("uid", emp.getId());
                    empVal.put("uname", emp.getName());
                    empVal.put("dept_id", emp.getDeptId());
                    empVal.put("dept_name", emp.getDeptName());
                    empVal.put("email", emp.getEmail());
                    empVal.put("mobile", emp.getMobile());
                    empVal.put("face", emp.getFace());
                    empVal.put("uname_py", emp.getUnamePy());
                    empVal.put("sex", emp.getSex());
                    empVal.put("my_uid", uid);
                    empVal.put("company_id", orgID);
                    db.insert("user_emp", null, empVal);
                }
            }
        } finally {
            db.close();
        }
    }
    
    /**
     * 删除联系人缓存
     */
    private void deleteContactsByUidAndCompanyId(int uid, int orgID) {
        try {
            db = dbHelper.getWritableDatabase();
            // Both tables are cleared with the same filter, so one user and company's departments
            // and employees are removed together.
            db.delete("user_dept", "company_id=" + orgID + " and my_uid=" + uid, null);
            db.delete("user_emp", "company_id=" + orgID + " and my_uid=" + uid, null);
        } finally {
            db.close();
        }
    }
}
