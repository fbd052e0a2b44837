/*
 * Binds a user's organizations to grid cells. Each cell shows the logo, short name, role text, a
 * spokesman badge and an attestation tag. It reads from the list it is given and has no click
 * handling of its own.
 */
package cn.obdara.ui.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.model.Organization;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.RoundImageView;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.List;

public class MyJobIntroduceAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Organization> mOrgList;

	public MyJobIntroduceAdapter(Context context, List<Organization> orgList)
	{
		mContext = context;
		mOrgList = orgList;
	}

	@Override
	public int getCount()
	{
		// The list is held by reference, and MyFragment builds a new adapter on each load.
		return mOrgList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mOrgList.get(position);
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
		// Child views are cached in the Holder tag, so a reused cell skips the lookups.
		if (convertView == null)
		{
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_job_item,
					null);
			holder.ivLogo = (RoundImageView) convertView
					.findViewById(R.id.my_fragment_job_org_logo);
			holder.ivLogo.setImageSize(DensityUtil.dip2px(mContext, 48));
			holder.tvOrgName=(TextView)convertView.findViewById(R.id.my_fragment_job_org_name);
			holder.tvHeaderShip = (TextView) convertView
					.findViewById(R.id.my_fragment_job_item_name);
			holder.ivSpokesman = (ImageView) convertView
					.findViewById(R.id.my_fragment_job_item_spokesman);
			holder.ivAttestationTag = (ImageView) convertView
					.findViewById(R.id.iv_attestation_tag);
			convertView.setTag(holder);
		} else
		{
			holder = (Holder) convertView.getTag();
		}

		Organization org = mOrgList.get(position);
		holder.tvOrgName.setText(org.getShortName());
		
		
		// An empty logo URL sets the default organization logo directly, which replaces any logo
		// left on a reused cell.
		if (!StringUtil.isEmpty(org.getLogUrl()))
		{
			ImageHolder.setAvatar(holder.ivLogo,
					org.getLogUrl(), R.drawable.default_org_logo);
		} else
		{
			holder.ivLogo.setImageResource(R.drawable.default_org_logo);
		}

		// An empty headership falls back to the generic member string resource.
		if (StringUtil.isEmpty(org.getHeadership()))
		{
			holder.tvHeaderShip.setText(R.string.org_member);
		} else
		{
			holder.tvHeaderShip.setText(org.getHeadership());
		}

		// The badge shows only for spokesman level 1. Any other level hides it with GONE.
		if (org.getSpokesmanLevel() == 1)
		{
			holder.ivSpokesman.setVisibility(View.VISIBLE);
		} else
		{
			holder.ivSpokesman.setVisibility(View.GONE);
		}
		
		// attestation state 2: attested organization
		if(org.getIsAttestation()!=2)
		{
			// Both visibility branches are set on every bind, so a reused cell never keeps the
			// previous organization's tag.
			holder.ivAttestationTag.setVisibility(View.GONE);
		}
		else
		{
			holder.ivAttestationTag.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class Holder
	{
		TextView tvOrgName;
		RoundImageView ivLogo;
		TextView tvHeaderShip;
		ImageView ivSpokesman;
		ImageView ivAttestationTag;
	}

}
