/*
 * Holds one supply or demand posting filled by Gson, with its kind and category as enums, identity
 * by id, and Parcel transfer. The logo getter builds a full address from the stored relative path.
 * writeToParcel hands the own fields to QuickSetParcelableUtil with the Creator and JsonElement
 * classes. It then appends the attachment lists and organisation id and name from AppBaseModel,
 * and CREATOR reads them back in the same order. The enums carry numeric codes, and only the
 * category offers a lookup from code to constant.
 */
package cn.obdara.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.AppConfig;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 供求
 * 
 */
public class SupplyDemand extends AppBaseModel implements Parcelable {
	@SerializedName("id")
	private int mId;
	@SerializedName("title")
	private String mTitle;
	@SerializedName("orglogo")
	private String mLogoUrl;
	@SerializedName("creator")
	private int mCreator;
	@SerializedName("type")
	private SupplyDemandType mType;
	@SerializedName("category")
	private SupplyDemandCategory mCategory;
	@SerializedName("content")
	private String mContent;
	@SerializedName("ctime")
	private int mPublishTime;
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
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	/**
	 * Prefixes the server upload address to the stored path, so setLogoUrl expects the relative
	 * path.
	 */
	public String getLogoUrl() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL+mLogoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.mLogoUrl = logoUrl;
	}
	public void setId(int id) {
		this.mId = id;
	}
	
	public int getCreator() {
		return mCreator;
	}
	public void setCreator(int creator) {
		this.mCreator = creator;
	}
	public SupplyDemandType getType() {
		return mType;
	}
	public void setType(SupplyDemandType type) {
		this.mType = type;
	}
	public SupplyDemandCategory getCategory() {
		return mCategory;
	}
	public void setCategory(SupplyDemandCategory category) {
		this.mCategory = category;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public int getPublishTime() {
		return mPublishTime;
	}
	public void setPublishTime(int publishTime) {
		this.mPublishTime = publishTime;
	}
	/**
	 * Only ids are compared, matching hashCode, which returns the id.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isSame = false;
		if(o instanceof SupplyDemand){
			SupplyDemand other = (SupplyDemand)o;
			if(other.getId() == mId){
				isSame = true;
			}
		}
		return isSame;
	}

	@Override
	public int hashCode() {
		return mId;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The own fields come first, then files, pictures, organisation id and name;
		// createFromParcel must read in exactly this order.
		QuickSetParcelableUtil.write(dest, this, Creator.class, JsonElement.class);
		dest.writeList(attachFiles);
		dest.writeList(attachPics);
		dest.writeInt(mOrgId);
		dest.writeString(mOrgName);
	}
	public static final Creator<SupplyDemand> CREATOR = new Creator<SupplyDemand>() {
		public SupplyDemand createFromParcel(Parcel source) {
			// Mirrors writeToParcel step by step; changing the order on one side shifts every
			// later value.
			SupplyDemand supplyDemand = QuickSetParcelableUtil.read(source, SupplyDemand.class, Creator.class, JsonElement.class);
			supplyDemand.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
			supplyDemand.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
			supplyDemand.setOrgId(source.readInt());
			supplyDemand.setOrgName(source.readString());
			return supplyDemand;
		}

		public SupplyDemand[] newArray(int size) {
			return new SupplyDemand[size];
		}
	};
 
    @Override
    public String getSummary() {
    	// The content text serves as the summary required by AppBaseModel.
    	return mContent;
    }
    
	/**
	 * Codes are SUPPLY 1 and DEMAND 2, read through getVal; this enum has no code-to-constant
	 * lookup.
	 */
	public enum SupplyDemandType{
		SUPPLY(1), DEMAND(2);
		private int mVal;

		private SupplyDemandType(int val) {
			mVal = val;
		}
		public int getVal() {
			return mVal;
		}
	}
	
	public enum SupplyDemandCategory{
		DEFAULT(0), PRODUCT(1), SERVICE(2), OTHER(3);
		private int mVal;

		private SupplyDemandCategory(int val) {
			mVal = val;
		}
		public int getVal() {
			return mVal;
		}
		/**
		 * Maps 1, 2 and 3 to PRODUCT, SERVICE and OTHER. Every other value falls to DEFAULT, so 0,
		 * -1 and 7 all give DEFAULT, the same as the DEFAULT code 0.
		 */
		public static SupplyDemandCategory getTypeByVal(int val){
			SupplyDemandCategory category;
			switch (val) {
			case 1:
				category = PRODUCT;
				break;
			case 2:
				category = SERVICE;
				break;
			case 3:
				category = OTHER;
				break;
			default:
				category = DEFAULT;
				break;
			}
			return category;
		}
	}
}
