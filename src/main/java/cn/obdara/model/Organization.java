/*
 * Holds one organization record that Gson fills through the SerializedName keys. It also has two
 * annotated-less fields, an icon resource id and a selection flag, which the constructors and
 * setters set. Identity is by numeric id alone: equals and hashCode both use only mId, so two
 * records that share an id are treated as one in sets and maps even if every other field differs.
 * Parcelling goes through QuickSetParcelableUtil on both the write side and the CREATOR read side.
 * getLogUrl turns the stored relative logo path into a full URL.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

public class Organization extends BaseModel implements Parcelable {
	@SerializedName("id")
	private int				mId;
	@SerializedName("short_name")
	private String			mShortName;
	@SerializedName("name")
	private String			mName;
	@SerializedName("logo")
	private String			mLogUrl;
	@SerializedName("admin_level")
	private int				mAdminLevel;
	@SerializedName("spokesman_level")
	private int				mSpokesmanLevel;
	@SerializedName("headership")
	private String			mHeadership;
	@SerializedName("is_attestation")
	private int				mIsAttestation;

	/**
	 * Has no SerializedName; it is set by the three-argument constructor or setIconID and defaults
	 * to 0 otherwise.
	 */
	private int				mIconID;
	/**
	 * Selection state with no SerializedName, changed only through setSelected; it takes no part
	 * in equals.
	 */
	private boolean			isSelected;

	@SerializedName("type")
	private String			mType;
	@SerializedName("fax")
	private String			mFax;
	@SerializedName("contact_tel")
	private String			mContactTel;
	@SerializedName("email")
	private String			mEmail;
	@SerializedName("qq")
	private String			mQQ;
	@SerializedName("website")
	private String			mWebsite;
	@SerializedName("location")
	private String			mLocation;
	@SerializedName("state")
	private int				mState;

	public int getIsAttestation() {
		return mIsAttestation;
	}

	public Organization() {

	}

	/**
	 * Every field other than id and short name keeps its default (0 or null), so getLogUrl on such
	 * an instance returns null.
	 */
	public Organization(int orgID, String shortName) {
		mId = orgID;
		mShortName = shortName;
	}

	public Organization(int orgID, int iconID, String shortName) {
		mId = orgID;
		mShortName = shortName;
		mIconID = iconID;
	}

	public int getIconID() {
		return mIconID;
	}

	public void setIconID(int iconID) {
		this.mIconID = iconID;
	}

	public void setIsAttestation(int isAttestation) {
		mIsAttestation = isAttestation;
	}

	public String getHeadership() {
		return mHeadership;
	}

	public void setHeadership(String headership) {
		mHeadership = headership;
	}

	public int getSpokesmanLevel() {
		return mSpokesmanLevel;
	}

	public void setSpokesmanLevel(int spokesmanLevel) {
		mSpokesmanLevel = spokesmanLevel;
	}

	public int getAdminLevel() {
		return mAdminLevel;
	}

	public void setAdminLevel(int adminLevel) {
		mAdminLevel = adminLevel;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getShortName() {
		return mShortName;
	}

	public void setShortName(String shortName) {
		this.mShortName = shortName;
	}

	public String getLogUrl() {
		// A null stored path stays null rather than becoming the bare prefix; otherwise the prefix
		// and path are joined with no separator added, e.g. stored "a.png" gives the prefix
		// immediately followed by "a.png".
		return mLogUrl == null ? null : (AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogUrl);
	}

	public void setLogUrl(String logUrl) {
		mLogUrl = logUrl;
	}

	public String getFax() {
		return mFax;
	}

	public void setFax(String fax) {
		mFax = fax;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getQQ() {
		return mQQ;
	}

	public void setQQ(String qQ) {
		mQQ = qQ;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		mWebsite = website;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getContactTel() {
		return mContactTel;
	}

	public void setContactTel(String contactTel) {
		mContactTel = contactTel;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id is compared; a null argument fails instanceof and yields false.
		if (o instanceof Organization) {
			Organization org = (Organization) o;
			if (org.getId() == mId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals, which also looks only at mId.
		return mId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The whole object goes through the utility, so the CREATOR below must read it back with
		// the same utility and class.
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<Organization>	CREATOR	= new Parcelable.Creator<Organization>() {
																		@Override
																		public Organization createFromParcel(Parcel source) {
																			return QuickSetParcelableUtil.read(source, Organization.class);
																		}

																		@Override
																		public Organization[] newArray(int size) {
																			return new Organization[size];
																		}
																	};
}
