/*
 * Recruitment list screen that owns the list RecruitmentAdapter draws in RecruitmentListView and
 * edits it in place from activity results. The filter button opens ChoosePostTypeAct, and the
 * chosen type narrows the list and reloads it. When a row's comment is posted, that row's count
 * goes up by one. A recruitment returned from the detail screen replaces the equal entry. Every
 * change ends with notifyDataSetChanged so the rows redraw.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.PostType;
import cn.obdara.model.Recruitment;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.home.ChoosePostTypeAct;
import cn.zytec.android.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘列表页面
 */
public class RecruitmentAct extends BaseAct implements View.OnClickListener {

	/**
	 * Sends a recruitment to the detail screen and reads the updated one back.
	 */
	public static String KEY_RECRUITMENT_INSTANCE = "recruitment_instance";

	private RecruitmentListView lvRecruitment;
	/**
	 * The same list object is handed to the adapter, so any edit here shows once
	 * notifyDataSetChanged runs.
	 */
	private List<BaseModel> recruitmentList;
	private RecruitmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruitment_list);
		lvRecruitment = (RecruitmentListView) findViewById(R.id.lv_recruitment_list);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_filter)).setOnClickListener(this);

		recruitmentList = new ArrayList<BaseModel>();
		adapter = new RecruitmentAdapter(recruitmentList, this);
		lvRecruitment.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_filter:
			// only the chosen job category is listed
			ActivityUtil.startActivityForResult(this, new Intent(this, ChoosePostTypeAct.class),
					AppConfig.RequestCode.CHOOSE_POST_TYPE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConfig.RequestCode.CHOOSE_POST_TYPE:
			if (resultCode == AppConfig.ResultCode.CHOOSE_POST_TYPE_OK) {
				// The chosen type's id must be set before refreshNew, or the new first page would
				// still be fetched for the old category.
				PostType type = data.getParcelableExtra("post_type");
				lvRecruitment.setJobCategoryId(type.getId());
				lvRecruitment.refreshNew();
			}
			break;
		case AppConfig.RequestCode.COMMENT_RECRUITMENT:
			if (resultCode == AppConfig.ResultCode.COMMENT_RECRUITMENT_OK) {
				// The row position goes out to AppCommentAct and comes back under the same key,
				// defaulting to 0 if it is missing; it indexes the list as it is now, and the
				// count is raised locally without a reload.
				int position = data.getIntExtra(RecruitmentAdapter.RECRUITMENT_POSITION, 0);
				Recruitment r = (Recruitment) recruitmentList.get(position);
				r.setCommentCount(r.getCommentCount() + 1);
				adapter.notifyDataSetChanged();
			}
			break;
		case AppConfig.RequestCode.BROWSE_CHANCE_DETAIL:
			// The detail screen may close without result data; then the list is left as it is.
			if (data == null)
				break;
			Recruitment r = data.getParcelableExtra(KEY_RECRUITMENT_INSTANCE);
			// indexOf finds the entry through Recruitment's equals; a returned recruitment that is
			// not in the list (index -1) is ignored.
			int index = recruitmentList.indexOf(r);
			if (index >= 0) {
				recruitmentList.set(index, r);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
