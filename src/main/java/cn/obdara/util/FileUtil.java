/*
 * Every public getter goes through getCacheDir, which joins EXT_STORAGE_ROOT, CACHE_ROOT_NAME and
 * the given folder names and then calls mkdirs. Callers therefore receive a folder path they can
 * write into without creating it first.
 */
package cn.obdara.util;

import cn.obdara.AppConfig;

import java.io.File;

/**
 * Cache folders under EXT_STORAGE_ROOT/startcity. Each getter creates its folders.
 */
public class FileUtil {
	private static final String RECORD_TEMP_FILE_NAME = "record_temp.amr";

	/**
	 * startcity/pics/saved_pic: pictures the user saves from the image viewer.
	 */
	public static File getSavedPicCacheDir() {
		return getCacheDir(AppConfig.CACHE_PIC_ROOT_NAME, AppConfig.SAVED_PIC_FOLDER_NAME);
	}

	/**
	 * startcity/audios: downloaded voice clips.
	 */
	public static File getAudioCacheDir() {
		return getCacheDir(AppConfig.CACHE_AUDIO_ROOT_NAME);
	}

	/**
	 * startcity/pics/original_pic: full-size pictures downloaded by the image viewer.
	 */
	public static File getOriginalPicCacheDir() {
		return getCacheDir(AppConfig.CACHE_PIC_ROOT_NAME, AppConfig.ORIGINAL_PIC_FOLDER_NAME);
	}

	/**
	 * startcity/pics/avatar: avatars cropped before upload.
	 */
	public static File getAvatarCacheDir() {
		return getCacheDir(AppConfig.CACHE_PIC_ROOT_NAME, AppConfig.AVATAR_PIC_FOLDER_NAME);
	}

	/**
	 * startcity/docs: downloaded attachments and documents.
	 */
	public static File getDocCacheDir() {
		return getCacheDir(AppConfig.CACHE_DOC_ROOT_NAME);
	}

	/**
	 * The file the voice recorder writes to, in the audio folder. The file itself is not created.
	 */
	public static File getRecordTempFile() {
		return new File(getAudioCacheDir(), RECORD_TEMP_FILE_NAME);
	}

	/**
	 * Example: (CACHE_PIC_ROOT_NAME, SAVED_PIC_FOLDER_NAME) gives
	 * EXT_STORAGE_ROOT/CACHE_ROOT_NAME/CACHE_PIC_ROOT_NAME/SAVED_PIC_FOLDER_NAME; with no names it
	 * gives the cache root itself.
	 */
	private static File getCacheDir(String... folderNames) {
		File dir = new File(AppConfig.EXT_STORAGE_ROOT, AppConfig.CACHE_ROOT_NAME);
		for (String name : folderNames) {
			dir = new File(dir, name);
		}
		// mkdirs also creates missing parents and leaves existing folders alone, so repeated calls
		// to a getter are harmless.
		dir.mkdirs();
		return dir;
	}
}
