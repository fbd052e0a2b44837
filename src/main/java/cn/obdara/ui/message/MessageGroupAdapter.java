/*
 * Binds the message tab's mixed list to one row layout that holds both a regular-message block and
 * a private-letter block, showing one and hiding the other for each item. Regular rows show an
 * icon, a name and a new-count badge, and a click opens a screen chosen by the row's count type.
 * Private-letter rows show an avatar, a name, the last message, a time and a count. A click opens
 * the letter list for a result, and a long press offers a delete that calls the server before the
 * row is removed. Rows are recycled through a ViewHolder kept in the view tag, so every branch
 * resets the visibility and listeners it may have inherited.
 */
package cn.obdara.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.MessageGroup;
import cn.obdara.model.PLMessage;
import cn.obdara.model.RegularMessage;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.fragment.BaseFragment;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.List;

public class MessageGroupAdapter extends ZYAdapter{

	public MessageGroupAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public MessageGroupAdapter(List<BaseModel> baseModels,
			BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// The child views are looked up only when a new row is inflated; a recycled row reuses the
		// holder stored in its tag, so findViewById runs once per row view.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.message_group_list_item,null);
			
			// 常规消息
			vh.llRegularMsgModule   = (LinearLayout) convertView.findViewById(R.id.ll_regular_msg_module);
			vh.llTitleModule        = (LinearLayout) convertView.findViewById(R.id.ll_title_module);
			vh.ivRegularMsgIcon     = (ImageView)    convertView.findViewById(R.id.iv_regular_msg_icon);
			vh.tvRegularMsgName     = (TextView)     convertView.findViewById(R.id.tv_regular_msg_name);
			vh.tvRegularMsgCount     = (TextView)    convertView.findViewById(R.id.tv_regular_msg_count);
			// 私信消息
			vh.llPLModule 			= (LinearLayout) convertView.findViewById(R.id.ll_pl_msg_module);
			vh. ivPLMsgAvatar       = (ImageView)    convertView.findViewById(R.id.iv_pl_msg_avatar);
			vh.tvPLMsgName          = (TextView)     convertView.findViewById(R.id.tv_pl_msg_name);
			vh.tvPLMsgTime          = (TextView)     convertView.findViewById(R.id.tv_pl_msg_time);
			vh.tvPLMsgContent       = (TextView)     convertView.findViewById(R.id.tv_pl_msg_content);
			vh.tvPLMsgCount         = (TextView)     convertView.findViewById(R.id.tv_pl_msg_count);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		 }
		
		 // Every item is cast to MessageGroup, and anything that is not a RegularMessage is
		 // treated as a PLMessage, so the list must hold only these two kinds.
		 MessageGroup msg = (MessageGroup) baseModelList.get(position);
		 if(msg instanceof RegularMessage){
			 // Both blocks are set each time because a recycled view may last have shown the other
			 // kind.
			 vh.llRegularMsgModule.setVisibility(View.VISIBLE);
			 vh.llPLModule.setVisibility(View.GONE);
			 // The title block shows on the last regular entry only; with the five shared regular
			 // entries that is position 4, the row just before the first private letter.
			 if(position == MyMessageFragment.regularMessageList.size()-1){
				 vh.llTitleModule.setVisibility(View.VISIBLE);
			 }else{
				 vh.llTitleModule.setVisibility(View.GONE);
			 }
			 final RegularMessage regularMsg = (RegularMessage) msg;
			 vh.ivRegularMsgIcon.setImageResource(regularMsg.getIconID());
			 vh.tvRegularMsgName.setText(regularMsg.getNameID());
			 // A count of zero or below hides the badge rather than showing a number.
			 if(regularMsg.getNewMsgCount()>0){
				 vh.tvRegularMsgCount.setVisibility(View.VISIBLE);
				 vh.tvRegularMsgCount.setText(regularMsg.getNewMsgCountString());
			 }else{
				 vh.tvRegularMsgCount.setVisibility(View.GONE);
			 }
			 convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each count type opens its own screen; any other type makes the click do
					// nothing.
					switch (regularMsg.getCountType()) {
					case COMMENT:
						ActivityUtil.startActivity(context,new Intent(context,CommentAct.class));
						break;
					case LIKE:
						ActivityUtil.startActivity(context,new Intent(context,LikeAct.class));
						break;
					case ATME:
						ActivityUtil.startActivity(context,new Intent(context,AtMeAct.class));
						break;
						
					case SERVICE:
						// This branch casts the context to Activity, so it needs an Activity
						// context.
						ActivityUtil.startActivity((Activity)context,new Intent(context,ServingInMessageAct.class));
						break;
						
					case NOTIFICATION:
						ActivityUtil.startActivity(context,new Intent(context,NotificationAct.class));
						break;
					default:
						break;
					}
				}
			});
			// Clears any delete long-press left on this view by a private-letter row it showed
			// before.
			convertView.setOnLongClickListener(null);
		 }else{
			 vh.llRegularMsgModule.setVisibility(View.GONE);
			 vh.llPLModule.setVisibility(View.VISIBLE);
			 final PLMessage plMsg = (PLMessage) msg;
			 // Group letters use the group's face and the joined member names; two-person letters
			 // use the face and name of the first member in the member list.
			 if(plMsg.getType() == PLMessage.MESSAGE_TYPE_MULTIPLE){
				 ImageHolder.setAvatar(vh.ivPLMsgAvatar, plMsg.getFromFace());
				 vh.tvPLMsgName.setText(plMsg.getMembersNameString());
			 }else if(plMsg.getType() == PLMessage.MESSAGE_TYPE_DUAL){
				 ImageHolder.setAvatar(vh.ivPLMsgAvatar, plMsg.getMemberList().get(0).getFace());
				 vh.tvPLMsgName.setText(plMsg.getMemberList().get(0).getUserName());
			 }
			 // The cast requires the adapter's context to be a MainAct. When the current user sent
			 // the last message, the me string is prefixed; otherwise the sender's name and a
			 // colon are prefixed.
			 if(plMsg.getLastMessage().getFromUid() == ((MainAct)context).getAppSession().getCurrentUser().getId()){
				 vh.tvPLMsgContent.setText(context.getString(R.string.me)+plMsg.getLastMessage().getContent());
			 }else{
				 vh.tvPLMsgContent.setText(plMsg.getLastMessage().getFromUname()+": "+plMsg.getLastMessage().getContent());
			 }
			 vh.tvPLMsgTime.setText(DatetimeUtil.convertDateTime(plMsg.getModifyTime()));
			 if(plMsg.getNewMsgCount()>0){
				 vh.tvPLMsgCount.setVisibility(View.VISIBLE);
				 vh.tvPLMsgCount.setText(plMsg.getNewMsgCountString());
			 }else{
				 vh.tvPLMsgCount.setVisibility(View.GONE);
			 } 
			 convertView.setOnClickListener(new View.OnClickListener() {
				 @Override
				public void onClick(View v) {
					Intent i = new Intent(context, PersonalLetterListAct.class);
					// The whole PLMessage travels as the pl_msg extra, and the request code lets
					// the activity match the result that comes back.
					i.putExtra("pl_msg", plMsg);
					ActivityUtil.startActivityForResult((Activity)context, i, AppConfig.RequestCode.SHOW_PERSONAL_LETTER_LIST);
				}
			 });
			 
			 convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					// Picking any item from the delete_pl_msgs array starts the delete, whatever
					// the value of which.
					b.setItems(R.array.delete_pl_msgs, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitPlMsgGrout(plMsg);
						}
					});
					b.create().show();
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});
		 }

		return convertView;
	}
	
	/**
	 * Shows the wait view and calls deleteMember with the letter's group id on a background task.
	 * The row is removed only in onExecuteSucceeded, and onPostExecute hides the wait view once
	 * the task ends.
	 */
	private void exitPlMsgGrout(final PLMessage plMsg){
		baseFragment.getWaitView().show();
		new BizDataAsyncTask<Void>(baseFragment.getWaitView()){

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				PersonalLetterBiz.deleteMember(plMsg.getGroupId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Removes the entry equal to plMsg from the shared list, then redraws so the row
				// disappears.
				baseModelList.remove(plMsg);
				notifyDataSetChanged();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				baseFragment.getWaitView().hide();
			}
			
		}.execute();
	}

	/**
	 * Holds the child views of one row so getView avoids repeated lookups; fields for both blocks
	 * exist because one row view may serve either kind.
	 */
	private class ViewHolder {
		LinearLayout llRegularMsgModule;
		LinearLayout llTitleModule;
		LinearLayout llPLModule;
		ImageView ivRegularMsgIcon;
		TextView tvRegularMsgName;
		TextView tvRegularMsgCount;
		
		ImageView ivPLMsgAvatar;
		TextView tvPLMsgName;
		TextView tvPLMsgTime;
		TextView tvPLMsgContent;
		TextView tvPLMsgCount;	
	}
}
