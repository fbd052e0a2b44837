/*
 * Shows the system notification screen: the back button closes it with the activity's animation,
 * and a notification list view is bound to an adapter over a list that starts empty.
 */
package cn.obdara.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知
 */
public class NotificationAct extends BaseAct{
	private List<BaseModel> noticeList;
	private NotificationListView lvNotify;
	private NotificationAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_act);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		lvNotify = (NotificationListView) findViewById(R.id.lv_notification);
		// The adapter and this field share the same list object.
		noticeList = new ArrayList<BaseModel>();
		adapter = new NotificationAdapter(noticeList, this);
		lvNotify.setAdapter(adapter);
	}
	
	

}
