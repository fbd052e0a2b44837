/*
 * onCreate wires the back button and gives MyFollowedListView an adapter over an empty list. The
 * nested adapter only binds rows, reading FollowedUser items from ZYAdapter's baseModelList and
 * using its context.
 */
package cn.obdara.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.BaseModel;
import cn.obdara.model.FollowedUser;
import cn.obdara.ui.BaseAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users the signed-in user follows. The fetches are in MyFollowedListView, which always
 * asks for the current user's followings, so the screen takes no extras.
 */
public class MyFollowedAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followed_users);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		MyFollowedListView lvFollowedUser = (MyFollowedListView) findViewById(R.id.lv_followed_user);
		// Starts with an empty list, so setAdapter triggers the first load.
		lvFollowedUser.setAdapter(new FollowedUserAdapter(new ArrayList<BaseModel>(), this));
	}

	/**
	 * One row per FollowedUser: avatar, name and sex icon. Tapping a row opens that user's profile.
	 */
	private static class FollowedUserAdapter extends ZYAdapter {

		FollowedUserAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// View holder pattern: a new row is inflated, its child views are looked up once and
			// stored in the tag, and a recycled row gets them back from the tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.followed_user_item, null);
				vh = new ViewHolder();
				vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Every item must be a FollowedUser, or this cast throws.
			final FollowedUser fu = (FollowedUser) baseModelList.get(position);
			// Avatar and name are set on every bind, because a recycled row still shows the
			// previous user's values.
			ImageHolder.setAvatar(vh.ivAvatar, fu.getUserFace());
			vh.tvName.setText(fu.getUserName());
			// 1 is male and 0 female; any other value hides the icon. Rows are recycled, so the
			// visibility is set on every bind.
			if (fu.getSex() == 1 || fu.getSex() == 0) {
				vh.ivSex.setImageResource(fu.getSex() == 1 ? R.drawable.male : R.drawable.female);
				vh.ivSex.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space, so names stay aligned across rows.
				vh.ivSex.setVisibility(View.INVISIBLE);
			}

			// A new listener on each bind replaces the old one, so a recycled row opens the user
			// it shows now, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperation.showUserInfo(fu.getUserId(), context);
				}
			});
			return convertView;
		}

		/**
		 * Static, so holders keep no reference to the adapter.
		 */
		private static class ViewHolder {
			ImageView ivAvatar;
			ImageView ivSex;
			TextView tvName;
		}
	}
}
