/*
 * Pairs one activity with the comment data loaded for it; both parts are plain references, set
 * independently and null until set.
 */
package cn.obdara.model;

public class ActivityInfo extends BaseModel{
	
	private Activity mActivity;
	private AppCommentInfo mActivityComment;
	public Activity getActivity() {
		return mActivity;
	}
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	public AppCommentInfo getActivityComment() {
		return mActivityComment;
	}
	public void setActivityComment(AppCommentInfo activityComment) {
		mActivityComment = activityComment;
	}
	
}
