/*
 * Gathers the request codes, result code and extra key that tie each picture source to the
 * caller's onActivityResult, so callers compare against these constants. Each select method only
 * starts an activity, and the result arrives later. For the camera, the caller must keep the File
 * returned here to find the photo. For the system gallery, the caller passes the returned Intent
 * to getPicRealPathFromURI.
 */
package cn.obdara.util.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.obdara.ui.model.ImageInFolder;
import cn.zytec.android.utils.ActivityUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the picture sources. Results come back to the activity's onActivityResult: camera
 * 4765 with RESULT_OK, system gallery 4766 with RESULT_OK and the picture's URI, the app's own
 * picker 4767 with result 83921 and "selected_image_list".
 */
public class SelectPictureUtil {
	public static final int REQUEST_CAMERA = 4765;
	public static final int REQUEST_SYSTEM_GALLERY = 4766;
	public static final int REQUEST_IMAGE_SELECT = 4767;
	/**
	 * A custom result code that the caller checks instead of RESULT_OK for the app's own picker.
	 */
	public static final int RESULT_IMAGE_SELECT_OK = 83921;
	public static final String KEY_SELECTED_IMAGE_LIST = "selected_image_list";
	/**
	 * Also the denominator of ImageSelectAct's counter and the limit its toggle enforces.
	 */
	public static final int MAX_SELECTED_COUNT = 9;

	/**
	 * Asks the camera app to write a new photo into DCIM/Camera; returns that file, which exists
	 * only once the camera reports RESULT_OK.
	 */
	public static File selectPicFromCamera(Activity activity) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// Creates the directory and any missing parents, and does nothing when they already exist.
		dir.mkdirs();
		// Named by the current time in milliseconds, so two calls in different milliseconds never
		// share a file.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return file;
	}

	/**
	 * One picture from the system gallery; read its path with getPicRealPathFromURI.
	 */
	public static void selectPicFromSdCard(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_SYSTEM_GALLERY);
	}

	/**
	 * Up to 9 pictures from the app's own picker, which starts with selectedList (may be null)
	 * already chosen and returns the whole new selection.
	 */
	public static void selectPicFromSdCard(Activity activity, ArrayList<ImageInFolder> selectedList) {
		Intent intent = new Intent(activity, ImageSelectAct.class);
		if (selectedList != null) {
			intent.putParcelableArrayListExtra(KEY_SELECTED_IMAGE_LIST, selectedList);
		}
		ActivityUtil.startActivityForResult(activity, intent, REQUEST_IMAGE_SELECT);
	}

	/**
	 * Tells the media scanner about a new picture so that galleries list it.
	 */
	public static void notifySystemScanOneFile(Context context, File file) {
		// The scanner adds the file to MediaStore, which is also where ImageSelectAct looks, so a
		// new photo can appear in that picker only after this.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * The file path of the picture a gallery returned: looked up in MediaStore for a content URI,
	 * the URI's own path for a file URI.
	 */
	public static String getPicRealPathFromURI(Activity activity, Intent data) {
		Uri uri = data.getData();
		String[] projection = { MediaStore.Images.Media.DATA };
		// A URI that no provider answers, such as a file URI, makes query return null, and the
		// URI's own path is used instead.
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			// An empty cursor gives null rather than a path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
