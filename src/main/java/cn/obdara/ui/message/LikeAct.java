/*
 * onCreate wires the back button and gives LikeListView an adapter over an empty list; the list
 * view does the fetching and paging, and AtMeAdapter draws each liked weibo as a row.
 */
package cn.obdara.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the user's weibo that others liked.
 */
public class LikeAct extends BaseAct {
	private LikeListView lvLike;
	private List<BaseModel> likeList;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_act);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		lvLike = (LikeListView) findViewById(R.id.lv_like);
		// Starts with an empty list, so setAdapter triggers the first load. The rows are weibo
		// rows like the mention list's.
		likeList = new ArrayList<BaseModel>();
		adapter = new AtMeAdapter(likeList, this);
		lvLike.setAdapter(adapter);
	}
}
