/*
 * Gson reads it from the contacts answer, and OrgStructNode wraps it as a department node.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Department of an organisation, read by Gson from StatusesApi/getContacts.
 */
public class Department extends BaseModel {
	@SerializedName("id")
	private int		mId;
	@SerializedName("name")
	private String	mName;
	/**
	 * The id of the enclosing department, which places this one in the tree.
	 */
	@SerializedName("parent_id")
	private int		mParentId;

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getParentId() {
		return mParentId;
	}
}
