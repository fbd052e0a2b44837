/*
 * Builds the picker at runtime, with one tappable row per string in the type array and 1dp lines
 * between the rows. All rows share one click listener. It reads the row's index back from the view
 * tag, returns it to the caller and closes the screen.
 */
package cn.obdara.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.ui.BaseAct;
import cn.zytec.android.utils.DensityUtil;

/**
 * Lists R.array.supply_demand_type; the chosen 0-based index goes back as "index" under result
 * code 36.
 */
public class ChooseSupplyDemandTypeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_supply_demand_type);
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
		String[] types = getResources().getStringArray(R.array.supply_demand_type);

		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The tag is the boxed loop index set below, so the cast always holds.
				i.putExtra("index", (Integer) v.getTag());
				setResult(AppConfig.ResultCode.CHOOSE_SUPPLY_DEMAND_TYPE_OK, i);
				finishWithAnim();
			}
		};

		// One dp converted to pixels for the current screen density; the same params object is
		// reused for every divider.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 1));
		for (int i = 0; i < types.length; i++) {
			TextView tvType = (TextView) View.inflate(this, R.layout.post_type_item, null);
			tvType.setText(types[i]);
			tvType.setTag(i);
			tvType.setOnClickListener(lis);
			// First row top shape, last row bottom shape, the rest middle.
			if (i == 0) {
				// A single-entry array also takes this branch, so its only row gets the top shape,
				// not the bottom one.
				tvType.setBackgroundResource(R.drawable.form_top_item_bg_selector);
			} else if (i == types.length - 1) {
				tvType.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
			} else {
				tvType.setBackgroundResource(R.drawable.form_common_item_bg_selector);
			}
			llContainer.addView(tvType);
			// Dividers go only between rows: with 3 types, lines follow rows 0 and 1 but not row
			// 2.
			if (i != types.length - 1) {
				llContainer.addView(View.inflate(this, R.layout.form_line, null), lineLp);
			}
		}
	}
}
