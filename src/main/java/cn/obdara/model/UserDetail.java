/*
 * Gson maps the top-level keys UserData, GroupData and ServiceData to a User, a Group list and a
 * Serving list. A key absent from the answer leaves its field null.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of UserApi/detail: the user with its follow state, its groups and its subscriptions.
 */
public class UserDetail extends BaseModel {
	@SerializedName("UserData")
	private User			mUser;
	@SerializedName("GroupData")
	private List<Group>		mGroups;
	@SerializedName("ServiceData")
	private List<Serving>	mServings;

	public User getUser() {
		return mUser;
	}

	public List<Group> getGroups() {
		return mGroups;
	}

	public List<Serving> getServings() {
		return mServings;
	}
}
