/*
 * Feeds the recruitment list from RecruitmentBiz and passes the current job category with every
 * request, so a filter set by RecruitmentAct applies to the first page and every later page alike.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Recruitment;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * Recruitments of every organisation, newest first, paged by the last one's id. A job category id
 * of 0 lists all categories.
 */
public class RecruitmentListView extends BaseListView {

	/**
	 * Stays 0 until RecruitmentAct sets a chosen type, and holds across pages until it is changed
	 * again.
	 */
	private int jobCategoryId = 0;

	public RecruitmentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// The first argument is 0 in both calls; a cursor of 0 asks for the first page.
		return RecruitmentBiz.retrieveRecruitments(0, jobCategoryId, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// listData must not be empty and must end with a Recruitment; for example, a list ending
		// at id 88 sends 88 with the same category.
		return RecruitmentBiz.retrieveRecruitments(0, jobCategoryId,
				((Recruitment) listData.get(listData.size() - 1)).getId());
	}

	/**
	 * Takes effect only on the next load, so the caller must refresh afterwards.
	 */
	public void setJobCategoryId(int jobCategoryId) {
		this.jobCategoryId = jobCategoryId;
	}
}
