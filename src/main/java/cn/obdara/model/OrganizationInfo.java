/*
 * Maps one response with Gson: the nested OrgData object becomes an Organization, the three count
 * keys become ints that stay 0 when Gson finds no value, and the Spokesman and LookPerson arrays
 * become typed lists.
 */
package cn.obdara.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 
 * 组织信息 （组织基本信息），发言人，供需数，招募信息
 * 
 */
public class OrganizationInfo extends BaseModel {
	@SerializedName("OrgData")
	private Organization		mOrganization;
	@SerializedName("lookperson_count")
	private int					mLookpersonCount;
	@SerializedName("supply_count")
	private int					mSupplyCount;
	@SerializedName("demand_count")
	private int					mDemandCount;
	@SerializedName("Spokesman")
	private List<User>			mSpokesmen;
	@SerializedName("LookPerson")
	private List<Recruitment>	mRecruitments;

	/**
	 * Has no SerializedName key and is set through setRecruitModels; nothing here fills it from
	 * mRecruitments, so the two lists are independent.
	 */
	private List<BaseModel>		mRecruitModels;

	public int getLookpersonCount() {
		return mLookpersonCount;
	}

	public void setLookpersonCount(int lookpersonCount) {
		this.mLookpersonCount = lookpersonCount;
	}

	public int getSupplyCount() {
		return mSupplyCount;
	}

	public void setSupplyCount(int supplyCount) {
		this.mSupplyCount = supplyCount;
	}

	public int getDemandCount() {
		return mDemandCount;
	}

	public void setDemandCount(int demandCount) {
		this.mDemandCount = demandCount;
	}

	public Organization getOrganization() {
		return mOrganization;
	}

	public void setOrganization(Organization organization) {
		this.mOrganization = organization;
	}

	public List<User> getSpokesmen() {
		return mSpokesmen;
	}

	public void setSpokesmen(List<User> spokesmen) {
		this.mSpokesmen = spokesmen;
	}

	public List<Recruitment> getRecruitments() {
		return mRecruitments;
	}

	public void setRecruitments(List<Recruitment> recruitments) {
		this.mRecruitments = recruitments;
	}

	public List<BaseModel> getRecruitModels() {
		return mRecruitModels;
	}

	public void setRecruitModels(List<BaseModel> recruitModels) {
		mRecruitModels = recruitModels;
	}
}
