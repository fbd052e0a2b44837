/*
 * Shows a styled dialog with a comment box and an OK button. Pressing OK passes the trimmed text
 * to the subclass's onOK and then closes the dialog.
 */
package cn.obdara.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.obdara.App;
import cn.obdara.R;

public abstract class ShareCommentDialog {


	public void show(Activity ownerActivity) {

		final Dialog dialog = new Dialog(ownerActivity, R.style.share_comment_dialog);
		dialog.setContentView(R.layout.share_comment);

		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		final EditText edtComment = (EditText) dialog.findViewById(R.id.edt_share_comment);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input that is only spaces arrives as "". onOK runs
				// before the dialog is cancelled.
				onOK(edtComment.getText().toString().trim());
				dialog.cancel();
			}
		});
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is 95% of App.screenWidth, truncated to int, so a 1080 px screen gives 1026.
		// The height follows the content.
		lp.width = (int) (App.screenWidth * 0.95);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	public abstract void onOK(String comment);

}
