/*
 * Holds one job posting filled by Gson from the JSON keys named in the annotations, with identity
 * by id and transfer through a Parcel. The getters return stored values, except getLogoUrl, which
 * builds a full address from the stored relative path. writeToParcel hands the object's own fields
 * to QuickSetParcelableUtil together with the Creator and JsonElement classes. It then appends the
 * attachment lists and the organisation id and name held by AppBaseModel. CREATOR reads the same
 * items back in the same order, so the two methods must change together.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 招聘
 * 
 */
public class Recruitment extends AppBaseModel implements Parcelable {
    @SerializedName("id")
    private int mId;
    @SerializedName("orglogo")
    private String mLogoUrl;
    @SerializedName("job")
    private int mJobCategoryId;
    @SerializedName("jobtype")
    private String mJobCategoryName;
    @SerializedName("position")
    private String mPosition;
    @SerializedName("remark")
    private String mDescription;
    @SerializedName("makedate")
    private int mPublishTime;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("salary")
    private int mSalaryMax;
    @SerializedName("salary_min")
    private int mSalaryMin;
    /**
     * Boxed, so it stays null when the value is absent, unlike the int fields, which default to 0;
     * callers of getCreator must allow for null.
     */
    @SerializedName("maker")
    private Integer mCreator;
    @SerializedName("comment")
    private int mCommentCount;



    public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int mCommentCount) {
		this.mCommentCount = mCommentCount;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Prefixes the server upload address to the stored path, e.g. a stored "a.png" yields
	 * SERVER_STORAGE_UPLOAD_URL + "a.png"; setLogoUrl therefore expects the relative path, not a
	 * full address.
	 */
	public String getLogoUrl() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL+mLogoUrl;
	}

	public void setLogoUrl(String orgLogo) {
		this.mLogoUrl = orgLogo;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getJobCategoryId() {
		return mJobCategoryId;
	}

	public void setJobCategoryId(int jobCategoryId) {
		this.mJobCategoryId = jobCategoryId;
	}

	public String getJobCategoryName() {
		return mJobCategoryName;
	}

	public void setJobCategoryName(String jobCategoryName) {
		this.mJobCategoryName = jobCategoryName;
	}

	public String getPosition() {
		return mPosition;
	}

	public void setPosition(String position) {
		this.mPosition = position;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public int getPublishTime() {
		return mPublishTime;
	}

	public void setPublishTime(int publishTime) {
		this.mPublishTime = publishTime;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public int getSalaryMax() {
		return mSalaryMax;
	}

	public void setSalaryMax(int salaryMax) {
		this.mSalaryMax = salaryMax;
	}

	public int getSalaryMin() {
		return mSalaryMin;
	}

	public void setSalaryMin(int salaryMin) {
		this.mSalaryMin = salaryMin;
	}

	public Integer getCreator() {
		return mCreator;
	}

	public void setCreator(Integer creator) {
		this.mCreator = creator;
	}

	@Override
	public boolean equals(Object o) {
		// Only the ids are compared, so two postings with the same id are equal even when every
		// other field differs.
		boolean isSame = false;
		if(o instanceof Recruitment){
			Recruitment other = (Recruitment)o;
			if(other.getId() == mId){
				isSame = true;
			}
		}
		return isSame;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals, so postings with the same id
		// share a hash bucket in sets and maps.
		return mId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The helper writes the class's own fields first; the four appended items follow in a
        // fixed order that createFromParcel reads back one by one.
        QuickSetParcelableUtil.write(dest, this, Creator.class, JsonElement.class);
        dest.writeList(attachFiles);
        dest.writeList(attachPics);
        dest.writeInt(mOrgId);
        dest.writeString(mOrgName);
    }
	
	public static final Creator<Recruitment> CREATOR = new Creator<Recruitment>() {
        public Recruitment createFromParcel(Parcel source) {
            // Reads mirror writeToParcel exactly: helper fields, then files, pictures,
            // organisation id and organisation name. Reordering either side shifts every later
            // value.
            Recruitment recruitment = QuickSetParcelableUtil.read(source, Recruitment.class, Creator.class, JsonElement.class);
            recruitment.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
            recruitment.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
            recruitment.setOrgId(source.readInt());
            recruitment.setOrgName(source.readString());
            return recruitment;
        }

        public Recruitment[] newArray(int size) {
            return new Recruitment[size];
        }
    };

    @Override
    public String getSummary() {
    	return mDescription;
    }
    
}
