/*
 * Adapter for a member-choosing list that mixes category header rows and member rows in one
 * recycled layout. Each row shows either the category text or the member block, chosen by
 * isCategory. Because views are reused, every branch sets the visibility of the views it controls.
 */
package cn.obdara.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.ui.model.MemberItem;
import cn.obdara.util.ui.image.ImageHolder;

import java.util.List;

public class MemberItemForChooseAdapter extends BaseAdapter{
	
	private List<MemberItem> memberItemList;
	private Context context;

	public MemberItemForChooseAdapter(List<MemberItem> memberItemList, Context context) {
		this.memberItemList = memberItemList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return memberItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views are cached in a MemberItemViewHolder stored as the tag, so a recycled row skips
	 * findViewById.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberItemViewHolder vh;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.choose_member_item, null);
			vh = new MemberItemViewHolder();
			vh.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
			vh.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			vh.ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
			convertView.setTag(vh);
		}else{
			vh = (MemberItemViewHolder)convertView.getTag();
		}
		
		MemberItem memberItem = memberItemList.get(position);
		if (memberItem.isCategory()) {
			vh.tvCategoryModule.setVisibility(View.VISIBLE);
			vh.llMemberModule.setVisibility(View.GONE);
			vh.tvCategoryModule.setText(memberItem.getCategoryName());
			// Resource 0 clears the background, so header rows get no press selector, while member
			// rows get the topic selector below.
			convertView.setBackgroundResource(0);
		}else{
			vh.tvCategoryModule.setVisibility(View.GONE);
			vh.llMemberModule.setVisibility(View.VISIBLE);
			ImageHolder.setAvatar(vh.ivAvatar, memberItem.getEmployee().getUserface());
			vh.tvName.setText(memberItem.getEmployee().getName());
			// Sex 0 shows the female icon and 1 the male icon; any other value hides the icon with
			// INVISIBLE, which keeps its space so names stay aligned.
			int sex = memberItem.getEmployee().getSex();
			if(sex==0){
				vh.ivSex.setVisibility(View.VISIBLE);
				vh.ivSex.setImageResource(R.drawable.female);
			}else if (sex==1) {
				vh.ivSex.setVisibility(View.VISIBLE);
				vh.ivSex.setImageResource(R.drawable.male);
			}else {
				vh.ivSex.setVisibility(View.INVISIBLE);
			}
			// The selected mark is set in both cases so a recycled row never keeps a previous
			// row's mark.
			if (memberItem.isSelected()) {
				vh.ivSelectedMark.setVisibility(View.VISIBLE);
			}else {
				vh.ivSelectedMark.setVisibility(View.GONE);
			}
			convertView.setBackgroundResource(R.drawable.topic_item_selector);
		}
		return convertView;
	}

	private class MemberItemViewHolder {
		ImageView ivAvatar, ivSex, ivSelectedMark;
		TextView tvName, tvCategoryModule;
		LinearLayout llMemberModule;
	}
}
