/*
 * Builds a square avatar from a picture on disk. onCreate decodes the picture through Compress,
 * cuts out the centre square with ImageZoomUtil, shows it and keeps the bitmap in croppedBitmap.
 * Save writes that same bitmap under one fixed file name, so each save overwrites the previous
 * avatar file, and hands the file back to the caller.
 */
package cn.obdara.util.ui.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.ui.BaseAct;
import cn.obdara.util.FileUtil;
import cn.zytec.android.utils.Compress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the centre square of the picture at "key_source_image_path". Save writes it to
 * startcity/pics/avatar and returns result 46 with the File under "key_croped_image_path";
 * cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseAct implements View.OnClickListener {

	private static final String AVATAR_FILE_NAME = "avatar.jpg";

	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);

		String path = getIntent().getStringExtra("key_source_image_path");
		// The path extra must name a readable picture; the crop happens once here, not again on
		// save.
		croppedBitmap = ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(path)));
		((ImageView) findViewById(R.id.gl_modify_avatar_image)).setImageBitmap(croppedBitmap);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_save:
			File file = new File(FileUtil.getAvatarCacheDir(), AVATAR_FILE_NAME);
			// The inner finally closes the stream even if compress throws. A failed open or close
			// shows a toast and leaves the activity open without a result.
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				App.Logger.t(this, R.string.pic_save_failure);
				return;
			}
			setResult(AppConfig.ResultCode.CROP_IMAGE_OK, new Intent().putExtra("key_croped_image_path", file));
			finishWithAnim();
			break;
		case R.id.gl_modify_avatar_cancel:
			finishWithAnim();
			break;
		default:
			break;
		}
	}
}
