/*
 * Represents one entry of a member list: either a named category heading or an employee, plus a
 * selection flag. Parceling goes through QuickSetParcelableUtil in both directions. Two categories
 * are equal when their names match and two members when their employees match; a category never
 * equals a member, and isSelected is ignored.
 */
package cn.obdara.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.model.Employee;
import cn.zytec.android.utils.QuickSetParcelableUtil;

public class MemberItem implements Parcelable {
	
	/**
	 * Reads back whatever QuickSetParcelableUtil.write stored in writeToParcel, so the two sides
	 * must stay in step.
	 */
	public static final Parcelable.Creator<MemberItem> CREATOR = new Parcelable.Creator<MemberItem>() {

        @Override
        public MemberItem createFromParcel(Parcel in) {
        	return QuickSetParcelableUtil.read(in, MemberItem.class);
        }

        @Override
        public MemberItem[] newArray(int size) {
            return new MemberItem[size];
        }
    };
    

	//分类还是成员
	private boolean isCategory;
	
	private Employee employee;
	
	private String categoryName;
	//是否已选
	private boolean isSelected = false;
	
	public MemberItem() {
		super();
	}

	public MemberItem(Employee employee) {
		super();
		this.employee = employee;
	}

	/**
	 * Of the constructors, only this one marks the item as a category; the Employee and
	 * no-argument constructors leave it a member.
	 */
	public MemberItem(String categoryName) {
		super();
		
		this.categoryName = categoryName;
		this.isCategory = true;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof MemberItem){
			MemberItem m = (MemberItem)o;
			// A null category name or employee on this side throws NullPointerException instead of
			// returning false.
			if(this.isCategory && m.isCategory){
				result = getCategoryName().equals(m.getCategoryName());
			}else if(!this.isCategory && !m.isCategory){
				result = getEmployee().equals(m.getEmployee());
			}
		}
		
		return result;
	}

}
