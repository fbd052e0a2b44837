/*
 * Pairs one supply or demand posting with its comment information in one holder; both fields stay
 * null until their setters are called.
 */
package cn.obdara.model;

public class SupplyDemandInfo extends BaseModel {
	private SupplyDemand mSupplyDemand;
	private AppCommentInfo mAppCommentInfo;

	public SupplyDemand getSupplyDemand() {
		return mSupplyDemand;
	}

	public void setSupplyDemand(SupplyDemand supplyDemand) {
		this.mSupplyDemand = supplyDemand;
	}

	public AppCommentInfo getAppComment() {
		return mAppCommentInfo;
	}

	public void setAppComment(AppCommentInfo appCommentInfo) {
		this.mAppCommentInfo = appCommentInfo;
	}
	
}
