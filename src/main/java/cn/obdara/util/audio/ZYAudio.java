/*
 * Holds one audio clip's remote URL, duration in seconds, cache file name and play status. It is
 * filled either by Gson through the annotated fields or from a JSONObject. The URL getter turns a
 * relative path into an absolute one. The cache helpers map the file name to a file inside the
 * audio cache directory, so callers can check whether the clip is already on disk before
 * downloading or playing it. Parcel transfer goes to a shared utility.
 */
package cn.obdara.util.audio;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obdara.model.BaseModel;
import cn.obdara.util.FileUtil;
import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYAudio extends BaseModel implements Parcelable {
	// ------------------------------------------------- fields --------------------------------------------
	public static enum AudioStatus {
		PLAYING, IDLE, LOADING;
	}

	/**
	 * 音频url
	 */
	@Expose
	@SerializedName("url")
	private String audioUrl;
	/**
	 * 音频时长  单位:s
	 */
	@Expose
	private int duration;
	/**
	 * 音频状态  播放,停止,下载缓存中
	 */
	private AudioStatus status = AudioStatus.IDLE;
	/**
	 * 文件名
	 */
	@Expose
	@SerializedName("file_name")
	private String fileName;

	// ------------------------------------------------- constructors --------------------------------------
	public ZYAudio() {
		super();
	}

	/**
	 * All three keys are required, and a missing key or wrong type throws JSONException; status
	 * keeps its IDLE default.
	 */
	public ZYAudio(JSONObject jo) throws JSONException {
		this.audioUrl = jo.getString("url");
		this.duration = jo.getInt("duration");
		this.fileName = jo.getString("file_name");
	}

	// ----------------------------- getters and setters -----------------------------
	public String getAudioUrl() {
		// A URL without an http or https scheme is treated as a path on a fixed media host and
		// prefixed with it, e.g. "a/b.amr" becomes that base followed by "a/b.amr"; absolute URLs
		// pass through unchanged.
		if (!audioUrl.startsWith("http://") && !audioUrl.startsWith("https://")) {
			return "http://media-files.example/" + audioUrl;
		} else {
			return audioUrl;
		}
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public AudioStatus getStatus() {
		return status;
	}

	public void setStatus(AudioStatus status) {
		this.status = status;
	}

	/**
	 * 获取音频本地路径,但是不一定缓存过来了,所以获取后需判断文件是否存在
	 */
	public String getAudioLocalPath() {
		return getAudioLocalFile().getAbsolutePath();
	}

	/**
	 * 音频在缓存目录中的文件,文件名指向缓存目录之外时只取其最后一段
	 */
	private File getAudioLocalFile() {
		// Resolves fileName against the cache directory and compares canonical paths, so a name
		// such as "../x.amr" cannot land outside it; in that case, or if canonicalisation throws,
		// only the last path segment is kept, giving cacheDir/x.amr.
		File cacheDir = FileUtil.getAudioCacheDir();
		File file = new File(cacheDir, fileName);
		try {
			// The trailing separator stops a sibling directory whose name merely begins with the
			// cache directory's name from passing the prefix test.
			String base = cacheDir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
		}
		return new File(cacheDir, new File(fileName).getName());
	}

	/**
	 * 判断音频是否已经存在本地缓存中
	 */
	public boolean hasSavedToLocalAudioCache() {
		File audioFile = getAudioLocalFile();
		// A directory with the same name counts as not cached.
		return audioFile.exists() && audioFile.isFile();
	}

	@Override
	public boolean equals(Object o) {
		// Two clips are equal when their raw audioUrl strings match, ignoring duration, file name
		// and status, which lets the player recognise a re-tapped clip even when it is a different
		// object.
		if (o instanceof ZYAudio) {
			ZYAudio audio = (ZYAudio) o;
			return audio.audioUrl.equals(this.audioUrl);
		}
		return false;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	// -------------------------------------------parcelable-----------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing and reading both go through the same utility, so the field layout matches
		// between writeToParcel and CREATOR.
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<ZYAudio> CREATOR = new Parcelable.Creator<ZYAudio>() {
		@Override
		public ZYAudio createFromParcel(Parcel source) {
			return QuickSetParcelableUtil.read(source, ZYAudio.class);
		}

		@Override
		public ZYAudio[] newArray(int size) {
			return new ZYAudio[size];
		}
	};
}
