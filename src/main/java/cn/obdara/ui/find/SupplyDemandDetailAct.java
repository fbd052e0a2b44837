/*
 * Supply and demand detail screen on AppItemDetailAct; one class serves both kinds, and appType
 * tells them apart. The type comes from the loaded item when there is one, and otherwise from the
 * starting Intent. It then sets the title and is passed to SupplyDemandBiz with itemId. The other
 * overrides split the SupplyDemandInfo into the item and its comments and read or write its id,
 * creator and comment count. setItemView fills the organisation, time, category label and content.
 */
package cn.obdara.ui.find;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.SupplyDemandInfo;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.java.utils.DatetimeUtil;

/**
 * 供需详情: a supply or a demand with its pictures, files and comments.
 */
public class SupplyDemandDetailAct extends AppItemDetailAct<SupplyDemand, SupplyDemandInfo> {

	public SupplyDemandDetailAct() {
		// The key is SupplyDemandAct's, so an item the list sends under KEY_SUPPLY_DEMAND_INSTANCE
		// is what this screen works with; the codes are specific to commenting from this detail
		// screen.
		super(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE, AppCommentAct.FROM_SUPPLY_DEMAND_DETAIL,
				AppConfig.RequestCode.COMMENT_SUPPLY_DEMAND_DETAIL, AppConfig.ResultCode.COMMENT_SUPPLY_DEMAND_DETAIL_OK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids give the base class this layout's back button, comment container, load-more
		// spinner and prompt, comment count, load-more control, picture strip and file list.
		open(R.layout.supply_demand_detail, R.id.btn_supply_demand_detail_back,
				R.id.ll_supply_demand_detail_comment_container, R.id.pb_supply_demand_detail_loading_more,
				R.id.tv_supply_demand_detail_load_more_prompt, R.id.tv_supply_demand_detail_comment_count,
				R.id.ll_supply_demand_detail_load_more_comment_contorler,
				R.id.hs_supply_demand_detail_attach_pic_module, R.id.ll_supply_demand_detail_attach_file_module);
		((TextView) findViewById(R.id.tv_supply_demand_detail_title))
				.setText(appType == ExtraConfig.APP_SUPPLY ? R.string.supply_detail : R.string.demand_detail);
	}

	/** ExtraConfig.APP_SUPPLY or APP_DEMAND. */
	@Override
	protected int appType(SupplyDemand supplyDemand) {
		// With an item present, its own type decides; with null, the Intent decides: an extra
		// equal to SUPPLY's value gives APP_SUPPLY, and anything else, including the 0 read when
		// the extra is missing, gives APP_DEMAND.
		if (supplyDemand != null) {
			return supplyDemand.getType() == SupplyDemand.SupplyDemandType.SUPPLY ? ExtraConfig.APP_SUPPLY
					: ExtraConfig.APP_DEMAND;
		}
		// "from" is the SupplyDemandType value here: 1 supply, 2 demand
		return getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_FROM, 0) == SupplyDemand.SupplyDemandType.SUPPLY
				.getVal() ? ExtraConfig.APP_SUPPLY : ExtraConfig.APP_DEMAND;
	}

	@Override
	protected SupplyDemandInfo retrieveInfo() throws ZYException, BizFailure {
		// Unlike the other detail screens, this fetch takes appType as well as itemId.
		return SupplyDemandBiz.retrieveSupplyDemandInfo(itemId, appType);
	}

	@Override
	protected SupplyDemand itemOf(SupplyDemandInfo info) {
		return info.getSupplyDemand();
	}

	@Override
	protected AppCommentInfo commentsOf(SupplyDemandInfo info) {
		return info.getAppComment();
	}

	@Override
	protected void setItemView() {
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_supply_demand_detail_avatar), item.getLogoUrl(),
				R.drawable.default_org_logo);
		((TextView) findViewById(R.id.tv_supply_demand_detail_creater_name)).setText(item.getOrgName());
		((TextView) findViewById(R.id.tv_supply_demand_detail_time_and_from)).setText(DatetimeUtil
				.convertDateTime(item.getPublishTime()));
		// Same mapping as the list rows: product, service, and anything else, including null, is
		// labelled other.
		SupplyDemand.SupplyDemandCategory category = item.getCategory();
		((TextView) findViewById(R.id.tv_supply_demand_detail_category))
				.setText(category == SupplyDemand.SupplyDemandCategory.PRODUCT ? R.string.product
						: category == SupplyDemand.SupplyDemandCategory.SERVICE ? R.string.service : R.string.other);
		((TextView) findViewById(R.id.tv_supply_demand_detail_content)).setText(item.getContent());
	}

	@Override
	protected int idOf(SupplyDemand supplyDemand) {
		return supplyDemand.getId();
	}

	@Override
	protected Integer creatorOf(SupplyDemand supplyDemand) {
		return supplyDemand.getCreator();
	}

	@Override
	protected int commentCountOf(SupplyDemand supplyDemand) {
		return supplyDemand.getCommentCount();
	}

	@Override
	protected void setCommentCount(SupplyDemand supplyDemand, int count) {
		// Writes into the SupplyDemand object itself, so every holder of the same instance sees
		// the new count.
		supplyDemand.setCommentCount(count);
	}
}
