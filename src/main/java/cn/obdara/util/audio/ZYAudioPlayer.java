/*
 * Plays one clip at a time through a single shared MediaPlayer, downloading it into the local
 * cache first when needed. All state is static, so every caller of getInstance shares it: the
 * current clip, its listener, the player and the output stream type. manageAudio is the entry
 * point. Tapping the current clip toggles it between playing and idle, and tapping another stops
 * or abandons the current one and starts the new one. Each status change is written to the clip
 * and reported through the listener given with it, and a finished download starts playback only if
 * its clip is still current.
 */
package cn.obdara.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.obdara.App;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.util.audio.ZYAudio.AudioStatus;
import cn.zytec.android.utils.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 该类主要用于播放音频
 */
public class ZYAudioPlayer {
	private static ZYAudioPlayer instance;
	private static MediaPlayer mediaPlayer;
	private static int streamType = AudioManager.STREAM_MUSIC;
	private static ZYAudio curAudio;
	private static OnAudioStatusChangeListener curAudioStatusChangeLis;

	private ZYAudioPlayer() {
	}

	/**
	 * Created lazily on first call, with no locking.
	 */
	public static ZYAudioPlayer getInstance() {
		if (instance == null) {
			instance = new ZYAudioPlayer();
		}
		return instance;
	}

	/**
	 * 开始播放一个音频,如果该音频不在本地则下载
	 * 
	 * @param audio
	 *            下载的音频
	 */
	public void manageAudio(final ZYAudio audio, final OnAudioStatusChangeListener onAudioStatusChangeLis) {
		// On the first call the clip becomes current and is either downloaded with status LOADING
		// or played at once from the cache.
		if (curAudio == null) {// 还未播放过一个音频.
			curAudio = audio;
			curAudioStatusChangeLis = onAudioStatusChangeLis;
			if (!curAudio.hasSavedToLocalAudioCache()) {// 没有缓存到本地
				curAudio.setStatus(AudioStatus.LOADING);
				curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				downloadAudio(audio,onAudioStatusChangeLis);
			} else {
				startPlay();// 缓存到本地,开始播放
			}
		} else {
			// A LOADING clip matches neither branch below, so repeated taps while it downloads do
			// nothing.
			if (curAudio.equals(audio)) {// 和当前播放的一样,那么暂停或播放
				if (curAudio.getStatus() == AudioStatus.PLAYING) {
					stopPlay();
				} else if (curAudio.getStatus() == AudioStatus.IDLE) {
					startPlay();
				}
				// 当前播放器处于正在加载状态,则不处理
			} else {// 和当前播放的不同
				// The previous clip is stopped or, if still loading, set to IDLE so that its
				// pending download will not start playback when it finishes; an IDLE previous clip
				// needs no action.
				if (curAudio.getStatus() == AudioStatus.PLAYING) {
					stopPlay();
				}else if (curAudio.getStatus() == AudioStatus.LOADING) {
					// 切换音频使当前加载音频无效,更改播放显示图标
					curAudio.setStatus(AudioStatus.IDLE);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				}
				curAudio = audio;
				curAudioStatusChangeLis = onAudioStatusChangeLis;
				if (!curAudio.hasSavedToLocalAudioCache()) {// 没有缓存到本地
					curAudio.setStatus(AudioStatus.LOADING);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
					downloadAudio(audio,onAudioStatusChangeLis);
				} else {
					startPlay();// 缓存到本地,开始播放
				}
			}
		}
	}

	/**
	 * 根据音频url获取音频的名字
	 * 
	 * @param audioUrl
	 *            音频url
	 */
	public static String genAudioName(String audioUrl) {
		String[] strs = audioUrl.split("/");
		return strs[strs.length - 1];
	}

	public void startPlay() {
		// A fresh MediaPlayer is created on every start, and stopPlay and the completion handler
		// release and clear it.
		mediaPlayer = new MediaPlayer();
		try {
			FileInputStream input = new FileInputStream(curAudio.getAudioLocalPath());
			// The player keeps its own use of the descriptor, so the stream can be closed right
			// after setDataSource returns.
			mediaPlayer.setDataSource(input.getFD());
			input.close();
			mediaPlayer.setAudioStreamType(streamType);
			// Prepares synchronously on the calling thread; the status turns PLAYING only after
			// start succeeds, and on a caught exception the clip keeps its previous status and the
			// listener is not called.
			mediaPlayer.prepare();
			mediaPlayer.start();
			curAudio.setStatus(AudioStatus.PLAYING);
			curAudioStatusChangeLis.onAudioStatusChange(curAudio);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases the player and reports IDLE, so the next tap on the same clip plays
					// it again from the beginning.
					App.Logger.e("音频", curAudio.getAudioUrl() + "播放完毕");
					mediaPlayer.release();
					mediaPlayer = null;
					curAudio.setStatus(AudioStatus.IDLE);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				}
			});
		} catch (IllegalArgumentException e) {
			App.Logger.e("音频", "播放音频失败", e);
		} catch (IllegalStateException e) {
			App.Logger.e("音频", "播放音频失败", e);
		} catch (IOException e) {
			App.Logger.e("音频", "播放音频失败", e);
		}

	}

	/**
	 * 该方法用于在音频播放过程中，用户想手动停止播放。
	 */
	public void stopPlay() {
		// Does nothing unless the player is actually playing, so an IDLE or LOADING clip is left
		// untouched.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			curAudio.setStatus(AudioStatus.IDLE);
			curAudioStatusChangeLis.onAudioStatusChange(curAudio);
			mediaPlayer = null;
		}
	}
	/**
	 * 重设播放器回复初始状态
	 */
	public void resetPlayer(){
		// Clearing the current clip sends the next manageAudio call down the first-call path. A
		// LOADING clip is dropped without a status change; its download then finds no matching
		// current clip and reports IDLE itself.
		if(curAudio!=null){
			if(curAudio.getStatus()==AudioStatus.PLAYING){
				stopPlay();
			}
		}
		curAudio = null;
	}
	
	public static boolean isPlaying(){
	    return mediaPlayer == null? false:mediaPlayer.isPlaying();
	}

	private void downloadAudio(final ZYAudio audio,final OnAudioStatusChangeListener lis){
		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
			    // Runs on the background task; an IOException becomes a ZYException so the failure
			    // callback below resets the clip.
			    try { 
                    HttpUtil.downloadFile(audio.getAudioUrl(),new File(audio.getAudioLocalPath()));
                } catch (IOException e) {
                    throw new ZYException();
                }
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				if(audio.equals(curAudio)){// 还是原来加载的音频(如果点击别的音频,这个音频的状态就变成了IDLE,不再是LOADING)
					startPlay();
				}else{
					// The file has still been saved to the cache, so a later tap on this clip
					// plays it without downloading.
					audio.setStatus(AudioStatus.IDLE);
		            lis.onAudioStatusChange(audio);
				}
			}
			
			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// Failure returns the clip to IDLE through the listener it was downloaded with,
				// whether or not it is still current.
				audio.setStatus(AudioStatus.IDLE);
	            lis.onAudioStatusChange(audio);
			}
		}.execute();
	}

	
	public static int getStreamType() {
		return streamType;
	}

	/**
	 * 设置音频播放模式。AudioManager.STREAM_MUSIC为扬声器(默认).
	 * AudioManager.STREAM_VOICE_CALL为听筒
	 */
	public static void setStreamType(int streamType) {
		// Read only when startPlay sets up a player, so a clip that is already playing keeps its
		// current stream.
		ZYAudioPlayer.streamType = streamType;
	}

	public interface OnAudioStatusChangeListener {
		public void onAudioStatusChange(ZYAudio audio);
	}
}
