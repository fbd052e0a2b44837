/*
 * Binds a list of servings to grid cells that show a round logo and a name. A tap opens the
 * serving's messages if it is subscribed and its detail page otherwise. The adapter reads the
 * caller's list by reference, so MyFragment's in-place edits show after notifyDataSetChanged.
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
import cn.obdara.model.Serving;
import cn.obdara.ui.find.ServingDetailAct;
import cn.obdara.ui.message.ServingMessageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.RoundImageView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;

import java.util.List;

public class MyServiceGridAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Serving> mServingList;

	public MyServiceGridAdapter(Context context, List<Serving> servingList)
	{
		mContext = context;
		// This is the caller's list and not a copy, so adds and removes made elsewhere change
		// getCount on the next layout.
		mServingList = servingList;
	}

	@Override
	public int getCount()
	{
		return mServingList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mServingList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			// A new cell is inflated only when there is none to reuse, and its views are cached in
			// the Holder tag.
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_grid_item,
					null);
			holder.image = (RoundImageView) convertView
					.findViewById(R.id.my_fragment_grid_item_img);
			holder.image.setImageSize(DensityUtil.dip2px(mContext, 48));
			holder.mName = (TextView) convertView
					.findViewById(R.id.my_fragment_grid_item_name);
			convertView.setTag(holder);
		} else
		{
			holder = (Holder) convertView.getTag();
		}

		final Serving serving = mServingList.get(position);
		// "".endsWith(x) is true only when x is empty, so the logo loads only when it is non-null
		// and non-empty.
		if (serving.getLogo() != null && !"".endsWith(serving.getLogo()))
		{
			ImageHolder.setAvatar(holder.image, serving.getLogo(), R.drawable.default_serving_logo);
		}

		String servingName = serving.getName();
		holder.mName.setText(servingName);

		// A new listener is set on each bind and captures this position's serving, so a reused
		// cell opens the right one.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A subscribed serving is passed straight as an extra to the message screen.
				// Otherwise it goes to the detail screen inside a bundle under "SERVING_ITEM".
				if(serving.isSubscribed())
				{
					Intent intent = new Intent((Activity) mContext, ServingMessageAct.class);
					intent.putExtra("serving", serving);
					ActivityUtil.startActivity((Activity) mContext, intent);
				}
				else
				{
					Intent intent = new Intent((Activity) mContext, ServingDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("SERVING_ITEM", serving);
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
