/*
 * Builds each activity row for ActivityAct. Row views are recycled through a ViewHolder and filled
 * from the Activity at that position. One click listener per bind routes taps on the logo, comment
 * count, share, file count or row to the matching action. The comment action starts AppCommentAct
 * for a result and passes the row position, so ActivityAct can update the right row.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.Activity;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.List;

/**
 * Activity rows of ActivityAct.
 */
public class ActivityAdapter extends AppItemAdapter {

	/**
	 * Key of the row position that AppCommentAct sends back to ActivityAct.
	 */
	public static String ACTIVITY_POSITION = "position";

	/**
	 * AppItemAdapter keeps the list as baseModelList, and every element must be an Activity
	 * because getView casts it.
	 */
	public ActivityAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
		super(baseModels, baseAct);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A fresh row inflates the layout once and caches its child views in a ViewHolder stored
		// as the tag. Recycled rows reuse that tag, so the layout ids and the holder must stay in
		// step.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_list_item, null);
			vh = new ViewHolder();
			vh.ivOrgLogo = (ImageView) convertView.findViewById(R.id.iv_activity_org_logo);
			vh.tvOrgName = (TextView) convertView.findViewById(R.id.tv_activity_org_name);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_activity_list_item_title);
			vh.tvActivityTime = (TextView) convertView.findViewById(R.id.tv_activity_list_item_time);
			vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_activity_list_item_address);
			vh.tvMode = (TextView) convertView.findViewById(R.id.tv_activity_list_item_mMode);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_activity_list_item_content_Introduction);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_activity_list_item_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_activity_list_item_attach_file_count);
			vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_action_comment);
			vh.tvActionShare = (TextView) convertView.findViewById(R.id.tv_action_share);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The cast throws ClassCastException if any other BaseModel is in the list.
		final Activity act = (Activity) baseModelList.get(position);

		ImageHolder.setAvatar(vh.ivOrgLogo, act.getLogoUrl(), R.drawable.default_org_logo);
		vh.tvOrgName.setText(act.getOrgName());
		// ctime is the post time shown in the row header.
		vh.tvTime.setText(DatetimeUtil.convertDateTime(act.getCtime()));
		vh.tvTitle.setText(act.getTitle());
		// htime is when the activity is held
		vh.tvActivityTime.setText(DatetimeUtil.convertDateTime(act.getHtime()));
		vh.tvAddress.setText(act.getAddress());
		vh.tvMode.setText(act.getMode());
		vh.tvContent.setText(act.getContent());
		// Passes the picture strip, the file count view and the activity to the base class's
		// setAttachViews.
		setAttachViews(vh.hsAttachPicModule, vh.tvAttachFileCount, act);
		// The comment action's text is just the comment count.
		vh.tvActionComment.setText(String.valueOf(act.getCommentCount()));

		// A new listener is made on each bind so it captures this call's position and act. A
		// recycled view keeping an old listener would open the activity of its previous row.
		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_activity_org_logo:
					showOrganization(act);
					break;
				case R.id.tv_action_comment:
					Intent intent = new Intent(context, AppCommentAct.class);
					intent.putExtra("from", ExtraConfig.APP_ACTIVITY);
					intent.putExtra(AppCommentAct.WHERE, AppCommentAct.FROM_ACTIVITY_LIST);
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_ID, act.getId());
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_UID, act.getCreator());
					// Sent so the result can name the row, and ActivityAct reads it back under the
					// same key.
					intent.putExtra(ACTIVITY_POSITION, position);
					// android.app.Activity is spelled out because the simple name Activity here
					// means the model class. The context must be an Activity for this cast to
					// hold.
					ActivityUtil.startActivityForResult((android.app.Activity) context, intent,
							AppConfig.RequestCode.COMMENT_ACTIVITY);
					break;
				case R.id.tv_action_share:
					CommonOperation.AppProcessor.showShareDialog(context, act);
					break;
				case R.id.tv_activity_list_item_attach_file_count:
					showAttachFileDialog(act.getAttachFiles());
					break;
				default:
					// the row itself
					showDetail(ActivityDetailAct.class, ActivityAct.KEY_ACTIVITY_INSTANCE, act);
					break;
				}
			}
		};
		vh.ivOrgLogo.setOnClickListener(lis);
		vh.tvActionComment.setOnClickListener(lis);
		vh.tvActionShare.setOnClickListener(lis);
		vh.tvAttachFileCount.setOnClickListener(lis);
		// The row view gets the same listener, and its id falls through to the default branch.
		convertView.setOnClickListener(lis);
		return convertView;
	}

	private final class ViewHolder {
		ImageView ivOrgLogo;
		TextView tvOrgName, tvTime, tvTitle, tvActivityTime, tvAddress, tvMode, tvContent;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount, tvActionComment, tvActionShare;
	}
}
