/*
 * Shows activities through ActivityAdapter, which shares this screen's activityList. Rows stay
 * current when screens opened from a row return: a comment result raises that row's count, and a
 * detail result swaps in the returned activity.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.Activity;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表页面
 */
public class ActivityAct extends BaseAct implements View.OnClickListener {

	/**
	 * Sends an activity to the detail screen and reads the updated one back.
	 */
	public static String KEY_ACTIVITY_INSTANCE = "activity_instance";

	private ActivityListView lvActivity;
	private List<BaseModel> activityList;
	private ActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		lvActivity = (ActivityListView) findViewById(R.id.lv_activity_list);
		((Button) findViewById(R.id.btn_activity_list_back)).setOnClickListener(this);

		// The adapter holds this same list object, so set calls here followed by
		// notifyDataSetChanged change what the rows show.
		activityList = new ArrayList<BaseModel>();
		adapter = new ActivityAdapter(activityList, this);
		lvActivity.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_list_back:
			finishWithAnim();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConfig.RequestCode.COMMENT_ACTIVITY:
			if (resultCode == AppConfig.ResultCode.COMMENT_ACTIVITY_OK) {
				// The row position goes out with the comment request and comes back in the result.
				// If it is missing, the default 0 picks the first row.
				int position = data.getIntExtra(ActivityAdapter.ACTIVITY_POSITION, 0);
				Activity a = (Activity) activityList.get(position);
				// Raises the count locally by one instead of reloading the list.
				a.setCommentCount(a.getCommentCount() + 1);
				adapter.notifyDataSetChanged();
			}
			break;
		case AppConfig.RequestCode.BROWSE_CHANCE_DETAIL:
			// A detail screen closed without data leaves the list unchanged.
			if (data == null)
				break;
			Activity a = data.getParcelableExtra(KEY_ACTIVITY_INSTANCE);
			// indexOf uses Activity's equals and returns -1 when no row matches, in which case the
			// returned copy is dropped.
			int index = activityList.indexOf(a);
			if (index >= 0) {
				activityList.set(index, a);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
