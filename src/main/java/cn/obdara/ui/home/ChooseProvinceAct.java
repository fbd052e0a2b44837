/*
 * Lists provinces from the local area database as a stacked form. Tapping one opens ChooseCityAct
 * with that Area under "province" and finishes this screen, so it leaves the back stack.
 */
package cn.obdara.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.local.data.AreaSqlHelper;
import cn.obdara.model.Area;
import cn.obdara.ui.BaseAct;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;

import java.util.List;

public class ChooseProvinceAct extends BaseAct {

	private LinearLayout llContainer;
	private List<Area> areaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_province);
		init();
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		llContainer = (LinearLayout) findViewById(R.id.ll_container);

		// Read once on the main thread when the screen opens; an empty list leaves the container
		// with no rows.
		areaList = AreaSqlHelper.getInstance(this).getProvinces();

		// One listener serves every row; the province is read back from the row's tag.
		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Area province = (Area) v.getTag();
				Intent i = new Intent(ChooseProvinceAct.this, ChooseCityAct.class);
				i.putExtra("province", province);
				ActivityUtil.startActivity(ChooseProvinceAct.this, i);
				finish();
			}
		};

		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 1));

		for (int i = 0; i < areaList.size(); i++) {
			Area area = areaList.get(i);
			TextView tvName = (TextView) View.inflate(this, R.layout.area_item, null);
			tvName.setTag(area);
			// A lone row gets the single-item style; otherwise rows get top, bottom or common
			// styles by position. For example, 2 provinces give top then bottom.
			if (areaList.size() == 1) {
				tvName.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
			} else {
				if (i == 0) {
					tvName.setBackgroundResource(R.drawable.form_top_item_bg_selector);
				} else if (i == areaList.size() - 1) {
					tvName.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
				} else {
					tvName.setBackgroundResource(R.drawable.form_common_item_bg_selector);
				}
			}

			tvName.setText(area.getName());
			tvName.setOnClickListener(lis);
			llContainer.addView(tvName);

			// Dividers go only between rows, so n provinces give n - 1 lines.
			if (i != areaList.size() - 1) {
				llContainer.addView(View.inflate(this, R.layout.form_line, null), lineLp);
			}
		}
	}
}
