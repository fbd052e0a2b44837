/*
 * Lists the posts of one user, who arrives as the "user" parcelable from the profile screen. The
 * header says "my posts" when that user is the signed-in one and "<name>'s posts" otherwise. The
 * list view receives the user's id and an adapter that starts out with an empty list.
 */
package cn.obdara.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.BaseModel;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class UserWeiboAct extends BaseReceiverAct {

	private UserWeiboListView lvUserWeibo;
	private List<BaseModel> weiboList;
	private ZYAdapter adapter;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_weibo_act);
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		user = getIntent().getParcelableExtra("user");
		TextView centerText = (TextView) findViewById(R.id.tv_header_center_text);
		// Only the ids are compared, so the own-user title is chosen even if the two User objects
		// differ in any other field.
		if (user.getId() == App.getCurrentUser().getId()) {
			centerText.setText(getString(R.string.my_publish_weibo));
		} else {
			centerText.setText(user.getUserName() + getString(R.string.user_publish_weibo));
		}

		lvUserWeibo = (UserWeiboListView) findViewById(R.id.lv_user_weibo);
		// The id is set before the adapter, so the list view knows whose posts to show as soon as
		// it has an adapter.
		lvUserWeibo.setUid(user.getId());
		weiboList = new ArrayList<BaseModel>();
		adapter = new UserWeiboAdapter(weiboList, this);
		lvUserWeibo.setAdapter(adapter);
	}

}
