/*
 * Edits the user's signature and returns it to the caller. The text from the KEY_USER_SIGNATURE
 * extra fills the field. A TextWatcher keeps a remaining-characters counter equal to
 * MAX_SIGNATURE_LENGTH minus the current length. onPreFinish returns the trimmed text under the
 * same key with RESULT_OK.
 */
package cn.obdara.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.ui.BaseAct;

public class MySignSettingAct extends BaseAct {
	public static final int MAX_SIGNATURE_LENGTH = 20;
	public static final String KEY_USER_SIGNATURE = "key_user_signature";

	private EditText edtSignature;
	private TextView tvWordsNum;
	private String signature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_signature_set);
		signature = getIntent().getStringExtra(KEY_USER_SIGNATURE);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		edtSignature = (EditText) findViewById(R.id.edt_my_signature);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);

		edtSignature.setText(signature);
		// Puts the cursor after the existing text, so typing appends to it.
		edtSignature.setSelection(edtSignature.length());
		// Example: a 5-character signature starts the counter at 15.
		tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - edtSignature.length()));
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finishWithAnim();
			}
		});
		edtSignature.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole current text on every change, so pasting or deleting several
				// characters at once still gives the right count.
				int len = s.length();
				tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - len));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onPreFinish() {
		Intent intent = new Intent();
		// Trimmed, so "  hi " comes back as "hi"; the result is set before the superclass hook
		// runs.
		intent.putExtra(KEY_USER_SIGNATURE, edtSignature.getText().toString().trim());
		setResult(Activity.RESULT_OK, intent);
		super.onPreFinish();
	}

}
