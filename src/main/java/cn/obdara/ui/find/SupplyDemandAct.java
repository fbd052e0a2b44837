/*
 * Lists supply or demand entries, chosen by the "from" intent extra, with a back button and a
 * category filter dialog. onCreate sets the title and the list's type, then attaches a
 * SupplyDemandAdapter over an empty list. Choosing a filter sets the category and reloads the list
 * from its first page. When the comment or detail screens return, onActivityResult updates a
 * single entry in that shared list and redraws the adapter.
 */
package cn.obdara.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.SupplyDemand;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandAct extends BaseAct implements View.OnClickListener {

	
	/**
	 * Key of the updated SupplyDemand returned with BROWSE_CHANCE_DETAIL.
	 */
	public static String KEY_SUPPLY_DEMAND_INSTANCE = "supply_demand_instance";
	
	// 2代表供应，3代表需求
	private int from = 0;
	
	// 返回按钮
	private Button btnBack;
	// 标题
	private TextView tvTitle;
	// 筛选按钮
	private Button btnFilter;
	// 供应需求列表
	private SupplyDemandListView lvSupplyDemand;
	// 供应需求带入适配器的集合
	private List<BaseModel> supplyDemandList;
	// 供应需求适配器
	private SupplyDemandAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_demand_list);
		
		// Views are looked up first because the title and type setup below use tvTitle and
		// lvSupplyDemand.
		findViewById();
		setOnClickListener();
		// 获取传入的from值
		from = getIntent().getIntExtra("from", 0);
		// Any other value, including 0 when the extra is missing, leaves both the title and the
		// list type unset.
		if(from==ExtraConfig.APP_SUPPLY){
			tvTitle.setText(getResources().getString(R.string.supply));
			lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.SUPPLY);
		}else if(from==ExtraConfig.APP_DEMAND){
			tvTitle.setText(getResources().getString(R.string.demand));
			lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.DEMAND);
		}
		// 供需列表单初始化，集合初始化，adapter初始化
		supplyDemandList = new ArrayList<BaseModel>();
		// The adapter and onActivityResult share this same list object, so changes made by
		// position or by index show after notifyDataSetChanged.
		adapter = new SupplyDemandAdapter(supplyDemandList, this);
		lvSupplyDemand.setAdapter(adapter);
	}

	/**
	 * This is a no-argument overload, separate from Activity's findViewById(int), which it calls
	 * for each view.
	 */
	public void findViewById() {
		btnBack = (Button) findViewById(R.id.btn_supply_demand_list_back);
		tvTitle = (TextView) findViewById(R.id.tv_supply_demand_list_title);
		btnFilter = (Button) findViewById(R.id.btn_supply_demand_list_filter);
		lvSupplyDemand = (SupplyDemandListView) findViewById(R.id.lv_supply_demand_list);
	}

	public void setOnClickListener() {
		btnBack.setOnClickListener(this);
		btnFilter.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_supply_demand_list_back:
			finishWithAnim();
			break;
		case R.id.btn_supply_demand_list_filter:
			showFilterDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 过滤项目的提示框
	 */
	private void showFilterDialog() {
		AlertDialog.Builder b =new AlertDialog.Builder(this);
		b.setItems(R.array.supply_demand_filter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DEFAULT is set beforehand, so an index outside 0 to 3 still filters by DEFAULT.
				// Cases 0 to 3 follow the order of the items in R.array.supply_demand_filter.
				SupplyDemand.SupplyDemandCategory category = SupplyDemand.SupplyDemandCategory.DEFAULT;
				switch (which) {
				case 0:
					category = SupplyDemand.SupplyDemandCategory.DEFAULT;
					break;
				case 1:
					category = SupplyDemand.SupplyDemandCategory.PRODUCT;
					break;
				case 2:
					category = SupplyDemand.SupplyDemandCategory.SERVICE;
					break;
				case 3:
					category = SupplyDemand.SupplyDemandCategory.OTHER;
					break;
				default:
					break;
				}
				lvSupplyDemand.setCategory(category);
				// Reloads from the first page so the new category applies to the whole list, not
				// just to later pages.
				lvSupplyDemand.refreshNew();
			}
			
		});
		b.create().show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A comment sent from a row means one comment was added. The count at the returned position
		// goes up by 1, and position defaults to 0 if the extra is absent.
		case AppConfig.RequestCode.COMMENT_SUPPLY_DEMAND:
			if(resultCode == AppConfig.ResultCode.COMMENT_SUPPLY_DEMAND_OK){
				int position = data.getIntExtra(SupplyDemandAdapter.SUPPLY_DEMAND_POSITION,
						0);
				SupplyDemand changedSupplyDemand = (SupplyDemand) supplyDemandList
						.get(position);
				changedSupplyDemand.setCommentCount(changedSupplyDemand
						.getCommentCount() + 1);
				supplyDemandList.set(position, changedSupplyDemand);
				adapter.notifyDataSetChanged();
			}
			break;
		// The detail screen returns the edited entry under KEY_SUPPLY_DEMAND_INSTANCE.
		case AppConfig.RequestCode.BROWSE_CHANCE_DETAIL:
			// 取消返回时没有数据
			if (data == null)
				break;
			SupplyDemand sd = data.getParcelableExtra(KEY_SUPPLY_DEMAND_INSTANCE);
			// indexOf uses SupplyDemand.equals. The unparcelled entry is a new object, so it
			// matches only if equals compares content rather than identity, and a miss (-1) leaves
			// the list unchanged.
			int index = supplyDemandList.indexOf(sd);
			if (index >= 0) {
				supplyDemandList.set(index, sd);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
}
