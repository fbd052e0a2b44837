/*
 * Edits an email address. The field starts with the value passed under KEY_USER_EMAIL, and the
 * clear icon empties it. When the screen finishes, the trimmed text is returned with RESULT_OK,
 * and MyDetailInfoAct reads it under the same key and compares it with the stored email.
 */
package cn.obdara.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.obdara.R;
import cn.obdara.ui.BaseAct;

public class MyEmailSettingAct extends BaseAct {

    private EditText edtEmail;
    private ImageView ivClear;
    /**
     * One key carries the email both into this screen and back out.
     */
    public static final String KEY_USER_EMAIL ="key_user_email";
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_email_set);
        email = getIntent().getStringExtra(KEY_USER_EMAIL);
        edtEmail = (EditText) findViewById(R.id.edt_my_email);
        ivClear = (ImageView) findViewById(R.id.iv_clear_email_words);
        edtEmail.setText(email);
        Button btnBack = (Button) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtEmail.setText("");
            }
        });
    }


    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        Intent intent = new Intent();
        intent.putExtra(KEY_USER_EMAIL,edtEmail.getText().toString().trim());
        setResult(RESULT_OK,intent);
    }
}
