/*
 * Lists the cities of the province passed in the "province" intent extra, loaded through
 * AreaSqlHelper, as a vertical column of rows with separators. Tapping a row broadcasts
 * ACTION_CHOOSE_AREA_OK carrying the chosen city and the province, then closes the screen. The
 * back button closes the screen without sending a broadcast.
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
import cn.obdara.ui.ExtraConfig;
import cn.zytec.android.utils.DensityUtil;

import java.util.List;

public class ChooseCityAct extends BaseAct {

    private Area                province;
    private List<Area>          areaList;

    private LinearLayout        llContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_city);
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

        // The province is required, because a missing extra leaves it null and the city query
        // below fails.
        province = getIntent().getParcelableExtra("province");

        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        areaList = AreaSqlHelper.getInstance(this).getCities(province.getId());
        // One listener serves every row and reads the tapped city back from the tag set on that
        // row.
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Area city = (Area) v.getTag();
                Intent i = new Intent(ExtraConfig.BaseReceiverAction.ACTION_CHOOSE_AREA_OK);
                i.putExtra("city", city);
                i.putExtra("province", province);
                // The broadcast goes out before the screen closes, so receivers get both areas
                // even after this activity is gone.
                sendBroadcast(i);
                finishWithAnim();
            }
        };

        // Separators span the full width and are 1 dp high, converted to pixels for this screen.
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1));
        for (int i = 0; i < areaList.size(); i++) {
            Area area = areaList.get(i);
            View areaItemView = View.inflate(this, R.layout.area_item, null);
            TextView tvName = (TextView) areaItemView.findViewById(R.id.tv_name);

            areaItemView.setTag(area);
            // The background depends on the row's position. For 3 cities, index 0 gets the top
            // style, index 1 the common style and index 2 the bottom style. A single city gets the
            // only-one style.
            if (areaList.size() == 1) {
                areaItemView.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
            } else {
                if (i == 0) {
                    areaItemView.setBackgroundResource(R.drawable.form_top_item_bg_selector);
                } else if (i == areaList.size() - 1) {
                    areaItemView.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
                } else {
                    areaItemView.setBackgroundResource(R.drawable.form_common_item_bg_selector);
                }
            }
            tvName.setText(area.getName());

            areaItemView.setOnClickListener(lis);
            llContainer.addView(areaItemView);
            // Separators go only between rows, so n cities produce n−1 lines.
            if (i != areaList.size() - 1) {
                llContainer.addView(View.inflate(this, R.layout.form_line, null), lineLp);
            }
        }
    }

}
