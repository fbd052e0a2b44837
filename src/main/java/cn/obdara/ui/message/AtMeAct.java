/*
 * Shows posts that mention the user in an AtMeListView, with a back button that closes the screen
 * with an animation. The list starts empty, so setting the adapter makes the list view start its
 * first load.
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

public class AtMeAct extends BaseAct {
	private AtMeListView lvAtme;
	private List<BaseModel> atmeList;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atme_act);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		lvAtme = (AtMeListView) findViewById(R.id.lv_atme);
		// The adapter and the list view share this list, and the list view fills it in place after
		// each load.
		atmeList = new ArrayList<BaseModel>();
		adapter = new AtMeAdapter(atmeList, this);
		lvAtme.setAdapter(adapter);
	}
}
