/*
 * A node in the contact tree holding either a department or an employee. WeiboBiz passes true with
 * departments and false with employees. The other field stays null.
 */
package cn.obdara.model;

/**
 * One node of an organisation's contact tree: a department or an employee.
 */
public class OrgStructNode extends BaseModel {
	private boolean		mIsDepartment;
	private Department	mDepartment;
	private Employee	mEmployee;

	/**
	 * The flag is taken as given; callers keep it consistent with the argument type.
	 */
	public OrgStructNode(boolean isDepartment, Department department) {
		mIsDepartment = isDepartment;
		mDepartment = department;
	}

	public OrgStructNode(boolean isDepartment, Employee employee) {
		mIsDepartment = isDepartment;
		mEmployee = employee;
	}

	public boolean isDepartment() {
		return mIsDepartment;
	}

	public Department getDepartment() {
		return mDepartment;
	}

	public Employee getEmployee() {
		return mEmployee;
	}
}
