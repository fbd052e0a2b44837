/*
 * Binds a list of groups to grid cells that show a round logo and a name. A tapped cell opens the
 * group's messages or its detail page, depending on the group's control state. The adapter keeps
 * the caller's list by reference, so changes the caller makes show up after notifyDataSetChanged.
 */
package cn.obdara.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.model.Group;
import cn.obdara.ui.find.GroupDetailAct;
import cn.obdara.ui.find.GroupMessageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.RoundImageView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.List;

public class MyGroupGridAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * This is the caller's list and not a copy, so the caller must call notifyDataSetChanged after
	 * editing it.
	 */
	private List<Group> mGroupList;

	public MyGroupGridAdapter(Context context, List<Group> groupList)
	{
		mContext = context;
		mGroupList = groupList;
	}

	@Override
	public int getCount()
	{
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids are not stable when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		// A new cell is inflated only when there is none to reuse. Its child views are cached in a
		// Holder tag so that reuse skips the findViewById lookups.
		if (convertView == null)
		{
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_grid_item, null);
			holder.image = (RoundImageView) convertView.findViewById(R.id.my_fragment_grid_item_img);
			// The logo is sized to 48dp converted to pixels.
			holder.image.setImageSize(DensityUtil.dip2px(mContext, 48));
			holder.mName = (TextView) convertView.findViewById(R.id.my_fragment_grid_item_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		final Group group = mGroupList.get(position);
		// An empty logo URL shows the default group logo directly. Otherwise setAvatar is also
		// given that default drawable.
		if (!StringUtil.isEmpty(group.getLogo()))
		{
			ImageHolder.setAvatar(holder.image, group.getLogo(), R.drawable.default_group_logo);
		}
		else
		{
			holder.image.setImageResource(R.drawable.default_group_logo);
		}

		String groupName = group.getName();
		holder.mName.setText(groupName);

		// A new listener is set on every bind and captures this position's group, so a reused cell
		// opens the group it shows now.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ctrl state 0: already a member, open the group messages
				if (group.getCtrlState() == 0)
				{
					// mContext is cast to Activity here, so this adapter must be built with an
					// Activity context.
					Intent intent = new Intent((Activity) mContext, GroupMessageAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("GROUP_BUNDLE_KEY", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity((Activity) mContext, intent);
				}
				else
				{
					Intent intent = new Intent((Activity) mContext, GroupDetailAct.class);
					Bundle bundle = new Bundle();
					// The detail screen reads the group under a different bundle key from the
					// message screen above.
					bundle.putParcelable("GROUP_BUNDLE_ITEM", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity((Activity) mContext, intent);
				}
			}
		});

		return convertView;
	}

	private class Holder
	{
		public RoundImageView image;
		public TextView mName;
	}
}
