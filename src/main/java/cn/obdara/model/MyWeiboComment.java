/*
 * Wraps one Comment for the "comments on my weibo" list.
 */
package cn.obdara.model;

/**
 * A comment on one of my weibo; the commented weibo is the comment's nested weibo.
 */
public class MyWeiboComment extends BaseModel {
	private Comment	mComment;

	public MyWeiboComment(Comment comment) {
		mComment = comment;
	}

	public Comment getComment() {
		return mComment;
	}
}
