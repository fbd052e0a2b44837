/*
 * Pairs one job posting with its comment information in one holder; both fields stay null until
 * their setters are called.
 */
package cn.obdara.model;

public class RecruitmentInfo extends BaseModel {
	private Recruitment mRecruitment;
	private AppCommentInfo mAppCommentInfo;

	public Recruitment getRecruitment() {
		return mRecruitment;
	}

	public void setRecruitment(Recruitment recruitment) {
		this.mRecruitment = recruitment;
	}

	public AppCommentInfo getAppComment() {
		return mAppCommentInfo;
	}

	public void setAppComment(AppCommentInfo appCommentInfo) {
		this.mAppCommentInfo = appCommentInfo;
	}
	
}
