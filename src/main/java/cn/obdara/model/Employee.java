/*
 * Describes a staff member, built from a JSON user record or from an id alone, with a selection
 * flag that is set locally rather than read from JSON. Equality and hashing use the user id only.
 * Search and grouping rely on the py value being three segments joined by a bar: isMatched
 * searches all three, and getCategoryString takes the first character of the second segment,
 * upper-cased.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.App;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee extends BaseModel implements Parcelable {

	public String getUnamePy() {
		return unamePy;
	}

	public void setUnamePy(String unamePy) {
		this.unamePy = unamePy;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public Employee() {
	}
	/**
	 * Only uid is set and the other fields keep their defaults, which is enough for equals and
	 * hashCode since both compare uid alone.
	 */
	public Employee(int uid){
		this.uid=uid;
	}

	public Employee(JSONObject jsonData) throws JSONException {
		uid = jsonData.getInt("id");
		uname = jsonData.getString("username");
		email = jsonData.getString("email");
		// A sex value of JSON null becomes -1; otherwise getInt must parse it, and a non-numeric
		// value throws JSONException.
		if (jsonData.getString("sex") == null
				|| jsonData.getString("sex").equals("null"))
			sex = -1;
		else
			sex = jsonData.getInt("sex");

		unamePy = jsonData.getString("py");
		mobile = jsonData.getString("mobile");
		face = jsonData.getString("face");
		companyId = jsonData.getInt("company_id");
		dept_id = jsonData.getInt("dept_id");
		dept_name = jsonData.getString("dept_name");
	}

	public int getId() {
		return uid;
	}

	public void setId(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return uname;
	}

	public void setName(String uname) {
		this.uname = uname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getDeptId() {
		return dept_id;
	}

	public void setDeptId(int dept_id) {
		this.dept_id = dept_id;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getDeptName() {
		return dept_name;
	}

	public void setDeptName(String dept_name) {
		this.dept_name = dept_name;
	}

	private int uid;
	private String uname;
	private String email;
	private int sex;
	private String mobile;
	private int dept_id;
	private String dept_name;
	private boolean isSelected;
	private String face;
	private String unamePy;
	private int companyId;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<Employee> CREATOR = new Parcelable.Creator<Employee>() {

		@Override
		public Employee createFromParcel(Parcel source) {
			return QuickSetParcelableUtil.read(source,
					Employee.class);
		}

		@Override
		public Employee[] newArray(int size) {
			return new Employee[size];
		}
	};

	/**
	 * Case-sensitive substring test against segments 0, 1 and 2; split drops trailing empty
	 * strings, so the value needs a non-empty third segment or the index past the array throws.
	 */
	public boolean isMatched(String key) {
		String[] pys = this.unamePy.split("\\|");
		return pys[0].indexOf(key) != -1 || pys[1].indexOf(key) != -1
				|| pys[2].indexOf(key) != -1 ? true : false;
	}

	public String getCategoryString() {
		// Because split drops trailing empty strings, two bars alone would yield no segments, so
		// they are first replaced by the name three times: name Abc gives Abc|Abc|Abc and category
		// A. This rewrites unamePy permanently.
		if (unamePy.equals("||")) {
			this.unamePy = this.uname + "|" + this.uname + "|" + this.uname;
		}
		App.Logger.e("sdfsdf", unamePy);
		// The second segment must be non-empty, or substring throws.
		return unamePy.split("\\|")[1].substring(0, 1).toUpperCase();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Employee) {
			Employee e = (Employee) o;
			return e.uid == uid;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return uid;
	}

	@Override
	public String toString() {
		return uname;
	}

	public String getUserface() {
		return this.face;
	}

}
