/*
 * Binds Policy items to list rows and turns taps on a row into navigation. getView reuses a holder
 * per row view and fills the logo, organization name, time, title, labelled description, contact
 * and attachment views. It then attaches one listener that switches on the tapped view's id. The
 * logo opens the organization, the comment label opens AppCommentAct for a result, the share label
 * shows the share dialog, and the attachment count opens the file list. A tap elsewhere in the row
 * opens PolicyDetailAct, whose result PolicyAct uses to replace the item.
 */
package cn.obdara.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Policy;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.List;

public class PolicyAdapter extends AppItemAdapter {

    /**
     * Intent extra key that carries the row position to the comment screen, which PolicyAct reads
     * back from the result.
     */
    public static String POLICY_POSITION = "position";
    public PolicyAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
        super(baseModels, baseAct);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PolicyViewHolder viewHolder;
        // Child views are looked up once when a row is inflated and cached in the holder stored as
        // the tag; recycled rows read it back.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.policy_list_item, null);
            viewHolder = new PolicyViewHolder();
            viewHolder.ivOrgLogo = (ImageView)convertView.findViewById(R.id.policy_logo_imageView);
            viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.tvOrgName = (TextView)convertView.findViewById(R.id.policy_name_tv);
            viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.policy_topic_value_tv);
            viewHolder.tvDescription = (TextView)convertView.findViewById(R.id.policy_description_value_tv);
            viewHolder.tvContact = (TextView)convertView.findViewById(R.id.policy_telephone_value_tv);
            viewHolder.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
            viewHolder.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_policy_list_item_attach_file_count);
            viewHolder.tvActionComment = (TextView) convertView.findViewById(R.id.tv_action_comment);
            viewHolder.tvActionShare = (TextView) convertView.findViewById(R.id.tv_action_share);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (PolicyViewHolder)convertView.getTag();
        }
        // The cast assumes every item in the list is a Policy.
        final Policy policy = (Policy) baseModelList.get(position);

        // The logo is only requested when a URL is present.
        if(!StringUtil.isEmpty(policy.getLogoUrl())){
            ImageHolder.setAvatar( viewHolder.ivOrgLogo, policy.getLogoUrl(), R.drawable.default_org_logo);
        }

        viewHolder.tvOrgName.setText(policy.getOrgName());
        viewHolder.tvTime.setText(DatetimeUtil.convertDateTime(policy.getCtime()));
        viewHolder.tvTitle.setText(policy.getTitle());
        // The description label is wrapped in a font tag so that Html.fromHtml renders it in its
        // own colour, followed by the trimmed policy content.
        viewHolder.tvDescription.setText(Html.fromHtml("<font color='#313131'>"+context.getString(R.string.policy_description)+"</font>"+StringUtil.trim(policy.getContent())));
        viewHolder.tvContact.setText(policy.getContact());
        // setAttachViews comes from AppItemAdapter and fills the picture strip and the attachment
        // count for this policy.
        setAttachViews(viewHolder.hsAttachPicModule, viewHolder.tvAttachFileCount, policy);
        
        if(policy.getCommentCount()>=100){
        	// The comment count is shown after leading full-width spaces in the label.
        	viewHolder.tvActionComment.setText("　　　"+policy.getCommentCount());
        }else{
        	viewHolder.tvActionComment.setText("　　　"+policy.getCommentCount());
        }
       
        //动作按钮的监听方法
        
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
	                // showOrganization, showAttachFileDialog and showDetail are helpers inherited
	                // from AppItemAdapter.
	                case R.id.policy_logo_imageView:
	                	//启动组织
	                	showOrganization(policy);
	        			break;
	                case R.id.tv_action_comment:
	                    Intent intent = new Intent(context, AppCommentAct.class);
	                    intent.putExtra("from", ExtraConfig.APP_POLICY);
	                    intent.putExtra(AppCommentAct.WHERE, AppCommentAct.FROM_POLICY_LIST);
	                    intent.putExtra(AppCommentAct.KEY_APP_ITEM_ID, policy.getId());
	                    intent.putExtra(AppCommentAct.KEY_APP_ITEM_UID, policy.getCreator());
	                    // The position is returned in the result so PolicyAct can bump this row's
	                    // count. The request code must match PolicyAct's handler.
	                    intent.putExtra(PolicyAdapter.POLICY_POSITION, position);
	                    ActivityUtil.startActivityForResult((Activity) context,
	                            intent, AppConfig.RequestCode.COMMENT_POLICY);
	                    break;
	                case R.id.tv_action_share:
	                    CommonOperation.AppProcessor.showShareDialog(context, policy);
	                    break;
                    case R.id.tv_policy_list_item_attach_file_count:
                        showAttachFileDialog(policy.getAttachFiles());
                        break;
                    default:
                        break;
                }
            }
        };

        viewHolder.ivOrgLogo.setOnClickListener(onClickListener);
        viewHolder.tvActionComment.setOnClickListener(onClickListener);
        viewHolder.tvActionShare.setOnClickListener(onClickListener);
        viewHolder.tvAttachFileCount.setOnClickListener(onClickListener);
        viewHolder.tvActionComment.setOnClickListener(onClickListener);

        // A row tap opens the detail screen with the policy as a Parcelable. PolicyAct replaces
        // the item when it comes back.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDetail(PolicyDetailAct.class, PolicyAct.KEY_POLICY_INSTANCE, policy);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so that getView avoids repeated findViewById calls on recycled
     * rows.
     */
    private final class PolicyViewHolder {
        public ImageView ivOrgLogo;
        public TextView tvTime;
        public TextView tvOrgName;
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvContact;
        public HorizontalScrollView hsAttachPicModule;
        public TextView tvAttachFileCount;
        public TextView tvActionShare;
        public TextView tvActionComment;
    }
}
