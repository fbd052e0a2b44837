/*
 * Builds each supply or demand row and routes its taps, in the same way as the recruitment rows.
 * getView reuses a recycled row through its ViewHolder, fills it from the item at that position
 * and lets the base class draw the attachments. One listener then tells the tapped view by id: the
 * logo opens the organisation, the comment count starts AppCommentAct for a result, share opens
 * the share dialog, the file count lists attached files, and any other tap opens
 * SupplyDemandDetailAct. getCategoryName maps the category to a label resource.
 */
package cn.obdara.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.SupplyDemand;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.List;

/**
 * Supply or demand rows of SupplyDemandAct.
 */
public class SupplyDemandAdapter extends AppItemAdapter {

	/**
	 * Key of the row position that AppCommentAct sends back to SupplyDemandAct.
	 */
	public static String SUPPLY_DEMAND_POSITION = "position";

	public SupplyDemandAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
		super(baseModels, baseAct);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A row is inflated only when none is recycled; its views are looked up once and kept in
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.supply_demand_list_item, null);
			vh = new ViewHolder();
			vh.ivOrgLogo = (ImageView) convertView.findViewById(R.id.iv_supply_demand_org_logo);
			vh.tvOrgName = (TextView) convertView.findViewById(R.id.org_name_tv);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvCategory = (TextView) convertView.findViewById(R.id.tv_supply_demand_list_item_category);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_supply_demand_list_item_content_Introduction);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_supply_demand_list_item_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_supply_demand_list_item_attach_file_count);
			vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_action_comment);
			vh.tvActionShare = (TextView) convertView.findViewById(R.id.tv_action_share);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Read fresh on every call, because a recycled row may have last shown another item.
		final SupplyDemand sd = (SupplyDemand) baseModelList.get(position);

		ImageHolder.setAvatar(vh.ivOrgLogo, sd.getLogoUrl(), R.drawable.default_org_logo);
		vh.tvOrgName.setText(sd.getOrgName());
		vh.tvTime.setText(DatetimeUtil.convertDateTime(sd.getPublishTime()));
		// getCategoryName returns a string resource id, and setText resolves it to the label.
		vh.tvCategory.setText(getCategoryName(sd.getCategory()));
		vh.tvContent.setText(sd.getContent());
		setAttachViews(vh.hsAttachPicModule, vh.tvAttachFileCount, sd);
		vh.tvActionComment.setText(String.valueOf(sd.getCommentCount()));

		// A new listener per call captures this row's item and position and replaces the one a
		// recycled row had.
		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_supply_demand_org_logo:
					showOrganization(sd);
					break;
				case R.id.tv_action_comment:
					Intent intent = new Intent(context, AppCommentAct.class);
					// A SUPPLY item is sent as APP_SUPPLY, and any other type as APP_DEMAND.
					intent.putExtra("from", sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY ? ExtraConfig.APP_SUPPLY
							: ExtraConfig.APP_DEMAND);
					intent.putExtra(AppCommentAct.WHERE, AppCommentAct.FROM_SUPPLY_DEMAND_LIST);
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_ID, sd.getId());
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_UID, sd.getCreator());
					// SupplyDemandAct reads this position back under the same key to find the
					// commented row.
					intent.putExtra(SUPPLY_DEMAND_POSITION, position);
					// The adapter's context must be an Activity for this cast to succeed.
					ActivityUtil.startActivityForResult((Activity) context, intent,
							AppConfig.RequestCode.COMMENT_SUPPLY_DEMAND);
					break;
				case R.id.tv_action_share:
					CommonOperation.AppProcessor.showShareDialog(context, sd);
					break;
				case R.id.tv_supply_demand_list_item_attach_file_count:
					showAttachFileDialog(sd.getAttachFiles());
					break;
				default:
					// the row itself
					showDetail(SupplyDemandDetailAct.class, SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE, sd);
					break;
				}
			}
		};
		vh.ivOrgLogo.setOnClickListener(lis);
		vh.tvActionComment.setOnClickListener(lis);
		vh.tvActionShare.setOnClickListener(lis);
		vh.tvAttachFileCount.setOnClickListener(lis);
		// Taps anywhere else on the row fall to the default branch and open the detail screen.
		convertView.setOnClickListener(lis);
		return convertView;
	}

	/**
	 * Label of a category as OrganizationAct shows it: anything but product or service is other.
	 */
	private int getCategoryName(SupplyDemand.SupplyDemandCategory category) {
		// A null category matches neither check, so it is also labelled other.
		if (category == SupplyDemand.SupplyDemandCategory.PRODUCT) {
			return R.string.product;
		} else if (category == SupplyDemand.SupplyDemandCategory.SERVICE) {
			return R.string.service;
		}
		return R.string.other;
	}

	/**
	 * One row's views, created once per inflated row and kept as its tag.
	 */
	private final class ViewHolder {
		ImageView ivOrgLogo;
		TextView tvOrgName, tvTime, tvCategory, tvContent;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount, tvActionComment, tvActionShare;
	}
}
