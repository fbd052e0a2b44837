/*
 * Shows a read-only profile for a User passed as a parcelable under KEY_USER_INSTANCE. init fills
 * the name, sex icon, avatar, signature, location, email and birthday from that object. It also
 * wires the back button to finishWithAnim.
 */
package cn.obdara.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.java.utils.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class UserDetailInfoAct extends BaseReceiverAct {

	public static final String KEY_USER_INSTANCE = "key_user_instance";

	private User rawUser;
	private ImageView ivAvatar;
	private ImageView ivOtherSex;
	private TextView tvOtherName;
	private TextView tvSignature;
	private TextView tvLocation;
	private TextView tvBirthday;
	private TextView tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_info);
		// init reads this object's fields directly, so the extra must be present when the screen
		// starts.
		rawUser = (User) getIntent().getParcelableExtra(KEY_USER_INSTANCE);
		init();
	}

	private void init() {
		ivAvatar = (ImageView) findViewById(R.id.iv_colleague_photo);
		ivOtherSex = (ImageView) findViewById(R.id.iv_colleague_sex);
		tvOtherName = (TextView) findViewById(R.id.tv_colleague_name);
		tvSignature = (TextView) findViewById(R.id.tv_colleague_signature);
		tvLocation = (TextView) findViewById(R.id.tv_colleague_location);
		tvBirthday = (TextView) findViewById(R.id.tv_colleague_birthday);
		tvEmail = (TextView) findViewById(R.id.tv_colleague_email);

		tvOtherName.setText(rawUser.getUserName());
		int sex = rawUser.getSex();
		// A value of 0 picks the female icon, 1 picks the male icon, and any other value makes the
		// icon invisible while keeping its space.
		switch (sex) {
		case 0:
			ivOtherSex.setImageResource(R.drawable.female);
			break;
		case 1:
			ivOtherSex.setImageResource(R.drawable.male);
			break;
		default:
			ivOtherSex.setVisibility(View.INVISIBLE);
			break;
		}
		ivOtherSex.setImageResource(rawUser.getSex() == 1 ? R.drawable.male : R.drawable.female);
		// The avatar is loaded only when the face value is non-empty; otherwise ivAvatar is left
		// as inflated.
		if (!StringUtil.isEmpty(rawUser.getFace())) {
			ImageHolder.setAvatar(ivAvatar, rawUser.getFace());
		}
		tvSignature.setText(rawUser.getMood());
		tvLocation.setText(rawUser.getLocation());
		tvEmail.setText(rawUser.getEmail());
		// birthday is stored in seconds
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		int birthday = rawUser.getBirthday();
		// A zero birthday counts as unset and leaves the birthday field as inflated.
		if (birthday != 0) {
			// The long literal makes the product a long: 700000000 seconds times 1000 is
			// 700000000000 milliseconds, which an int (max 2147483647) could not hold.
			tvBirthday.setText(df.format(birthday * 1000L));
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}
}
