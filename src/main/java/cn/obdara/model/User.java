/*
 * Holds one user's profile, counters, follow state and organizations. Gson fills it from a server
 * answer, and the JSONObject constructor fills it from a toJsonString result, so both paths depend
 * on the same key names. The default organization is a plain id: setDefaultOrganization repairs it
 * and getDefaultOrganization resolves it by scanning mOrganizations. Parcelling goes through
 * QuickSetParcelableUtil in both directions, so writeToParcel and CREATOR must stay paired.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User. Read by Gson from the server and by the JSONObject constructor from the cached
 * toJsonString(); both use the same keys. The password is the plain text typed by the user: it is
 * kept out of the JSON (transient) but goes into the parcel; the server gets its MD5.
 */
public class User extends BaseModel implements Parcelable {
	@SerializedName("id")
	private int					mId;
	@SerializedName("uname")
	private String				mUserName;
	@SerializedName("face")
	private String				mFace;
	@SerializedName("py")
	private String				mPinYin;
	@SerializedName("sex")
	private int					mSex;				// 1 male, 0 female
	@SerializedName("email")
	private String				mEmail;
	@SerializedName("mobile")
	private String				mPhoneNumber;
	@SerializedName("province")
	private int					mProvince;
	@SerializedName("city")
	private int					mCity;
	@SerializedName("location")
	private String				mLocation;
	@SerializedName("birthday")
	private int					mBirthday;			// seconds
	@SerializedName("mood")
	private String				mMood;				// signature
	@SerializedName("follower_count")
	private int					mFollowerCount;
	@SerializedName("following_count")
	private int					mFollowingCount;
	@SerializedName("weibo_count")
	private int					mWeiboCount;
	@SerializedName("fav_count")
	private int					mFavCount;
	@SerializedName("colab_count")
	private int					mColabCount;		// colleagues
	@SerializedName("is_followed")
	private String				mIsFollowed;		// "unfollow", "havefollow" or "eachfollow"
	@SerializedName("inited")
	private int					mInited;
	@SerializedName("default_org_id")
	private int					mDefaultOrgId;
	@SerializedName("organizations")
	private List<Organization>	mOrganizations;

	/**
	 * Because the field is transient, Gson neither writes it in toJsonString nor sets it when
	 * reading. A User built from JSON has a null password until setPassword or the two-argument
	 * constructor supplies one.
	 */
	private transient String	mPassword;

	/**
	 * All fields keep Java defaults (0 and null), and Gson can build instances through this
	 * constructor before it fills the annotated fields.
	 */
	public User() {
	}

	/**
	 * Sets only the phone number and password and leaves every other field 0 or null. For example,
	 * getDefaultOrganization then returns null, and getMd5Pwd hashes the given password.
	 */
	public User(String phoneNumber, String password) {
		mPhoneNumber = phoneNumber;
		mPassword = password;
	}

	public User(int id, String userName, String face) {
		mId = id;
		mUserName = userName;
		mFace = face;
	}

	/**
	 * Copies field by field, but mOrganizations is assigned by reference, so both users share one
	 * list and a change through either shows in both.
	 */
	public User(User user) {
		mId = user.mId;
		mUserName = user.mUserName;
		mFace = user.mFace;
		mPinYin = user.mPinYin;
		mSex = user.mSex;
		mEmail = user.mEmail;
		mPhoneNumber = user.mPhoneNumber;
		mProvince = user.mProvince;
		mCity = user.mCity;
		mLocation = user.mLocation;
		mBirthday = user.mBirthday;
		mMood = user.mMood;
		mFollowerCount = user.mFollowerCount;
		mFollowingCount = user.mFollowingCount;
		mWeiboCount = user.mWeiboCount;
		mFavCount = user.mFavCount;
		mColabCount = user.mColabCount;
		mIsFollowed = user.mIsFollowed;
		mInited = user.mInited;
		mDefaultOrgId = user.mDefaultOrgId;
		mOrganizations = user.mOrganizations;
		mPassword = user.mPassword;
	}

	/**
	 * Reads the keys toJsonString writes; every key must be present (a JSON null gives null).
	 * 
	 * @param withOrganizations
	 *            also read the "organizations" list (ORG objects)
	 */
	public User(JSONObject data, boolean withOrganizations) throws JSONException {
		// getInt throws JSONException on an absent key or a JSON null, so every int key must be
		// present with a number. String keys go through getString and may be null or absent.
		mId = data.getInt("id");
		mUserName = getString(data, "uname");
		mFace = getString(data, "face");
		mPinYin = getString(data, "py");
		mSex = data.getInt("sex");
		mEmail = getString(data, "email");
		mPhoneNumber = getString(data, "mobile");
		mProvince = data.getInt("province");
		mCity = data.getInt("city");
		mLocation = getString(data, "location");
		mBirthday = data.getInt("birthday");
		mMood = getString(data, "mood");
		mFollowerCount = data.getInt("follower_count");
		mFollowingCount = data.getInt("following_count");
		mWeiboCount = data.getInt("weibo_count");
		mFavCount = data.getInt("fav_count");
		mColabCount = data.getInt("colab_count");
		mIsFollowed = getString(data, "is_followed");
		mInited = data.getInt("inited");
		mDefaultOrgId = data.getInt("default_org_id");
		// With withOrganizations false, or with the key null or absent, mOrganizations stays null,
		// and getDefaultOrganization then returns null.
		if (withOrganizations && !data.isNull("organizations")) {
			Gson gson = new Gson();
			JSONArray ja = data.getJSONArray("organizations");
			mOrganizations = new ArrayList<Organization>();
			for (int i = 0; i < ja.length(); i++) {
				// Each element is turned back into text and given to Gson, so Organization is read
				// by its Gson mapping rather than field by field here.
				mOrganizations.add(gson.fromJson(ja.getJSONObject(i).toString(), Organization.class));
			}
		}
	}

	/**
	 * isNull is true for both an absent key and a JSON null, so either case yields null instead of
	 * an exception.
	 */
	private static String getString(JSONObject data, String key) throws JSONException {
		return data.isNull(key) ? null : data.getString(key);
	}

	public String toJsonString() {
		// serializeNulls writes null fields as JSON null instead of dropping them, and the
		// JSONObject constructor reads those back as null. Gson skips the static CREATOR and the
		// transient password.
		return new GsonBuilder().serializeNulls().create().toJson(this);
	}

	public String getMd5Pwd() {
		// Hashes mPassword as held in memory. For a user read by Gson or by the JSONObject
		// constructor, that value is null unless setPassword ran first.
		return StringUtil.toMD5String(mPassword);
	}

	/**
	 * Makes the default organization id name one of the user's organizations: when it names none,
	 * the first organization becomes the default.
	 */
	public void setDefaultOrganization() {
		// Example: organizations with ids 5 and 8 and mDefaultOrgId 3 match nothing, so the id
		// becomes 5; with mDefaultOrgId 8 nothing changes. A null or empty list leaves the id
		// untouched.
		if (getDefaultOrganization() == null && mOrganizations != null && !mOrganizations.isEmpty()) {
			mDefaultOrgId = mOrganizations.get(0).getId();
		}
	}

	/**
	 * The organization whose id is the default organization id, or null.
	 */
	public Organization getDefaultOrganization() {
		if (mOrganizations != null) {
			// Scans the list and returns the first organization whose id equals mDefaultOrgId. An
			// unset id of 0 matches only an organization with id 0.
			for (Organization org : mOrganizations) {
				if (org.getId() == mDefaultOrgId) {
					return org;
				}
			}
		}
		return null;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getFace() {
		return mFace;
	}

	public void setFace(String face) {
		mFace = face;
	}

	public String getPinYin() {
		return mPinYin;
	}

	public void setPinYin(String pinYin) {
		mPinYin = pinYin;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		mSex = sex;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public int getProvince() {
		return mProvince;
	}

	public void setProvince(int province) {
		mProvince = province;
	}

	public int getCity() {
		return mCity;
	}

	public void setCity(int city) {
		mCity = city;
	}

	public String getLocation() {
		return mLocation;
	}

	public int getBirthday() {
		return mBirthday;
	}

	public void setBirthday(int birthday) {
		mBirthday = birthday;
	}

	public String getMood() {
		return mMood;
	}

	public void setMood(String mood) {
		mMood = mood;
	}

	public int getFollowerCount() {
		return mFollowerCount;
	}

	public int getFollowingCount() {
		return mFollowingCount;
	}

	public int getWeiboCount() {
		return mWeiboCount;
	}

	public int getFavCount() {
		return mFavCount;
	}

	public int getColabCount() {
		return mColabCount;
	}

	public String getIsFollowed() {
		return mIsFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		mIsFollowed = isFollowed;
	}

	public int getInited() {
		return mInited;
	}

	public int getDefaultOrgId() {
		return mDefaultOrgId;
	}

	public void setDefaultOrgId(int defaultOrgId) {
		mDefaultOrgId = defaultOrgId;
	}

	public List<Organization> getOrganizations() {
		return mOrganizations;
	}

	public void setOrganizations(List<Organization> organizations) {
		mOrganizations = organizations;
	}

	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads back with the same utility, so the two sides must stay paired.
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * Rebuilds a User through QuickSetParcelableUtil.read, the counterpart of writeToParcel.
	 * newArray only allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<User>	CREATOR	= new Parcelable.Creator<User>() {
																public User createFromParcel(Parcel source) {
																	return QuickSetParcelableUtil.read(source, User.class);
																}

																public User[] newArray(int size) {
																	return new User[size];
																}
															};
}
