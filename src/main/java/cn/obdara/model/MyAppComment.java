/*
 * Pairs the comment with the item it was made on, as WeiboBiz.retrieveMyAppComments builds it.
 */
package cn.obdara.model;

/**
 * A comment on one of my app items (recruitment, supply/demand, activity or policy), paired with
 * that item. An item whose org name is null has been deleted.
 */
public class MyAppComment extends BaseModel {
	private AppComment		mAppComment;
	/**
	 * Its runtime class is picked from the comment's type.
	 */
	private AppBaseModel	mAppEntity;

	public MyAppComment(AppComment appComment, AppBaseModel appEntity) {
		mAppComment = appComment;
		mAppEntity = appEntity;
	}

	public AppComment getAppComment() {
		return mAppComment;
	}

	public AppBaseModel getAppEntity() {
		return mAppEntity;
	}
}
