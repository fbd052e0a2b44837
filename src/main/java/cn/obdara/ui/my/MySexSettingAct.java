/*
 * Lets the user pick a sex and returns it to the caller. The starting value comes from the
 * KEY_USER_SEX extra, defaulting to -1, and decides which check mark is visible. Any click,
 * including back, finishes the screen. onPreFinish sends the current value back under the same key
 * with RESULT_OK, so pressing back returns the unchanged starting value.
 */
package cn.obdara.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obdara.R;
import cn.obdara.ui.BaseAct;

public class MySexSettingAct extends BaseAct implements View.OnClickListener {
	public static final String KEY_USER_SEX = "key_user_sex";

	private ImageView ivMale, ivFemale;
	private LinearLayout llMale, llFemale;
	// 1 = male, 0 = female, -1 = unset
	private int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sex_set);
		sex = getIntent().getIntExtra(KEY_USER_SEX, -1);

		llMale = (LinearLayout) findViewById(R.id.ll_male);
		llFemale = (LinearLayout) findViewById(R.id.ll_female);
		ivMale = (ImageView) findViewById(R.id.iv_male);
		ivFemale = (ImageView) findViewById(R.id.iv_female);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		llMale.setOnClickListener(this);
		llFemale.setOnClickListener(this);
		// The unset value -1, or any other value outside 0 and 1, hides both marks.
		if (sex == 1) {
			ivMale.setVisibility(View.VISIBLE);
			ivFemale.setVisibility(View.GONE);
		} else if (sex == 0) {
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);
		} else {
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_male: {
			// The other mark is hidden first, so only one option ever shows as chosen.
			ivFemale.setVisibility(View.GONE);
			ivMale.setVisibility(View.VISIBLE);
			sex = 1;
			break;
		}
		case R.id.ll_female: {
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);
			sex = 0;
			break;
		}
		default:
			break;
		}
		// Runs for every click, so picking an option closes the screen at once with that choice.
		finishWithAnim();
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		intent.putExtra(KEY_USER_SEX, sex);
		setResult(Activity.RESULT_OK, intent);
	}
}
