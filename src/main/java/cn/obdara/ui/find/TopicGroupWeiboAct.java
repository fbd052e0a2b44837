/*
 * Shows one group topic's weibos. The topic and group id arrive as intent extras and are handed to
 * a TopicGroupWeiboListView, which loads into weiboList, and the GroupMsgAdapter draws that list.
 * When a detail or create screen returns a weibo, onActivityResult finds the same weibo in the
 * list and either removes it or copies the changes into it.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Weibos of one group topic (a #topic# link in a group weibo, see WeiboContentUtil).
 */
public class TopicGroupWeiboAct extends BaseAct {
	public final static String KEY_TOPIC = "topic";
	public final static String KEY_GROUP_ID = "group_id";

	private List<BaseModel> weiboList;
	private GroupMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_group_weibo_act);

		String topic = getIntent().getStringExtra(KEY_TOPIC);
		// -1 when the extra is missing; that value is passed on unchanged to the list view and the
		// Group.
		int groupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);

		TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		tvHeaderCenterText.setText(topic);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		TopicGroupWeiboListView lvWeibos = (TopicGroupWeiboListView) findViewById(R.id.lv_topic_group_weibo);
		// Both must be set before setAdapter, which starts the first load.
		lvWeibos.setTopic(topic);
		lvWeibos.setGroupId(groupId);

		weiboList = new ArrayList<BaseModel>();
		adapter = new GroupMsgAdapter(weiboList, this);
		// The rows' forward, comment, detail and more actions read the group's id.
		adapter.setGroup(new Group(groupId));
		lvWeibos.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the detail, or forwarded or commented in GroupCreateWeiboAct.
		if (data == null || !data.hasExtra("weibo")) {
			return;
		}
		Weibo weibo = data.getParcelableExtra("weibo");
		// indexOf matches through Weibo.equals; a returned weibo that is no longer in the list is
		// ignored.
		int index = weiboList.indexOf(weibo);
		if (index == -1) {
			return;
		}
		// Only a detail result can delete a row; any other request, or a detail result for a weibo
		// that still exists, updates the row in place.
		if (requestCode == AppConfig.RequestCode.SHOW_WEIBO_DETAIL && weibo.isDel()) {
			weiboList.remove(index);
		} else {
			((Weibo) weiboList.get(index)).update(weibo);
		}
		adapter.notifyDataSetChanged();
	}
}
