/*
 * Groups a list of comments with a total count; the count is stored on its own and not derived
 * from the list size, so the two can differ.
 */
package cn.obdara.model;

import java.util.List;

public class AppCommentInfo extends BaseModel{
	
	public List<AppComment> getComments() {
		return mComments;
	}
	public void setComments(List<AppComment> comment) {
		mComments = comment;
	}
	public int getCommentCount() {
		return mCommentCount;
	}
	public void setCommentCount(int commentCount) {
		mCommentCount = commentCount;
	}
	
	private List<AppComment> mComments;
	private int mCommentCount;
	
}
