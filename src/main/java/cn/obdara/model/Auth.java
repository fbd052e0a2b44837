/*
 * Gson fills both fields from the answer; with no setters, only deserialisation sets them.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

/**
 * Login or register answer: {"token":..,"user":User}.
 */
public class Auth extends BaseModel {
	@SerializedName("token")
	private String	mToken;
	@SerializedName("user")
	private User	mUser;

	public String getToken() {
		return mToken;
	}

	public User getUser() {
		return mUser;
	}
}
