package cn.zytec.android.utils;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes everything under dir; dir itself is deleted too only when deleteRoot is true.
	 */
	public static void deleteDir(File dir, boolean deleteRoot) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child, true);
			}
		}
		if (deleteRoot) {
			dir.delete();
		}
	}
}
