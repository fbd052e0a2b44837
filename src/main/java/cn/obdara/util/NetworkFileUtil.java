/*
 * Every public download overload ends in the private download. It picks the target file by cache
 * name and opens it at once if it exists. Otherwise it streams WeiboWeb.download into the file on
 * a FileTransferProgressTask and opens it afterwards. openFile takes the MIME type from the
 * extension and starts a viewer only when one is installed. installApk is separate: it hands an
 * APK to whatever app views the package-archive type.
 */
package cn.obdara.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.task.FileTransferProgressTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AttachFile;
import cn.obdara.model.Document;
import cn.obdara.web.WeiboWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads attachments and documents into startcity/docs (named by genCacheName) and opens them
 * with an app that views their type. A file already downloaded opens at once.
 */
public class NetworkFileUtil {

	/**
	 * Downloads through the current user's default organization.
	 */
	public static void download(Context context, AttachFile file) {
		download(true, context, file);
	}

	/**
	 * inCurrentOrg false downloads through the official organization (AppConfig.OFFICIAL_ORG_ID),
	 * for files outside the user's organizations: groups, services, the square.
	 */
	public static void download(boolean inCurrentOrg, Context context, AttachFile file) {
		int orgId = inCurrentOrg ? App.getCurrentUser().getDefaultOrgId() : AppConfig.OFFICIAL_ORG_ID;
		download(context, orgId, file.getId(), file.genCacheName(), file.getType());
	}

	public static void download(Context context, Document doc) {
		// Documents always go through the user's default organization, and their extension comes
		// from getExt instead of a type field.
		download(context, App.getCurrentUser().getDefaultOrgId(), doc.getId(), doc.genCacheName(), doc.getExt());
	}

	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void download(final Context context, final int orgId, final String fileId, String cacheName,
			final String ext) {
		// Whether a file is already downloaded is judged only by a file of that name existing in
		// the docs folder.
		final File file = new File(FileUtil.getDocCacheDir(), cacheName);
		if (file.exists()) {
			openFile(context, file, ext);
			return;
		}
		new FileTransferProgressTask<Void>(context, R.string.downloading, R.string.download) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				InputStream in = WeiboWeb.download(orgId, fileId);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						// Copies in 8 KB chunks until read returns -1 at the end of the stream.
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						// Closed in finally so the file handle is released on a write error too,
						// before the catch below deletes the file.
						out.close();
					}
				} catch (IOException e) {
					// A partial file would be taken for a downloaded one next time.
					file.delete();
					throw new ZYException(e);
				} finally {
					// A failure while closing the input is ignored, so it cannot replace the
					// result or the ZYException thrown above.
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				openFile(context, file, ext);
			}
		}.execute();
	}

	/**
	 * ACTION_VIEW with the MIME type of the extension (any type when it is unknown); a toast when no
	 * app can open it.
	 */
	private static void openFile(Context context, File file, String ext) {
		String mimeType = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Checked first because startActivity throws when no activity matches the intent.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			App.Logger.t(context, R.string.no_app_to_open_file);
			return;
		}
		context.startActivity(intent);
	}
}
