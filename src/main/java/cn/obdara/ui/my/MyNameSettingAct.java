/*
 * Lets the user edit their name. It starts from the name passed in under KEY_USER_NAME and shows a
 * countdown of characters left. When the screen finishes, the trimmed text is returned as the
 * activity result.
 */
package cn.obdara.ui.my;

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

public class MyNameSettingAct extends BaseAct
{
	public static final String KEY_USER_NAME = "key_user_name";
	/**
	 * The name length limit for the counter. Nothing in this class truncates input to it.
	 */
	public static final int MAX_NAME_LENGTH = 20;

	private EditText edtName;
	private TextView tvWordsNum;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_name_set);
		
		// The name extra is required, because its length is read just below.
		name = getIntent().getStringExtra(KEY_USER_NAME);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		edtName = (EditText) findViewById(R.id.edt_my_name);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
		
		edtName.setText(name);
		// The cursor is placed after the last character of the passed-in name.
		edtName.setSelection(name.length());
		// The counter shows the limit minus the current length. For example, "Tom" shows 17.
		tvWordsNum.setText(String.valueOf(MAX_NAME_LENGTH - name.length()));

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishWithAnim();
			}
		});

		Button btnVerifyName = (Button) findViewById(R.id.btn_verify_name);
		btnVerifyName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				verifyName();
			}
		});

		// Only onTextChanged does work. It recomputes the counter on every edit from the full
		// current text.
		edtName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				int len = s.length();
				tvWordsNum.setText(String.valueOf(MAX_NAME_LENGTH - len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	private void verifyName()
	{
	}

	@Override
	protected void onPreFinish()
	{
		super.onPreFinish();
		Intent intent = new Intent();
		// The name is trimmed before it is returned, so "  Tom " comes back as "Tom" with
		// RESULT_OK.
		intent.putExtra(KEY_USER_NAME, edtName.getText().toString().trim());
		setResult(RESULT_OK, intent);
	}
}
