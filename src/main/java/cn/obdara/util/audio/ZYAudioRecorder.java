/*
 * Records microphone audio as AMR narrowband into one file and drives the recording UI through a
 * listener. startRecord configures a MediaRecorder and starts a 200 ms Timer. The timer's task
 * counts elapsed time and posts messages to a Handler, so the volume, time-left and auto-stop
 * callbacks run on the thread that created the recorder. stopRecord ends the session and reports
 * the length only if it exceeds the minimum; cancelRecord ends it without reporting. A listener
 * must be set before starting, since the handler and stopRecord call it directly.
 */
package cn.obdara.util.audio;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类用于处理对音频的操作。比如：录音。
 */
public class ZYAudioRecorder {
	// ---------------------constants form--------------------------
	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORDING = 1;
	/**
	 * These codes are compared only against msg.what in the handler below.
	 */
	private static final int REMIND_LEFT_TIME = 226;
	private static final int OVERTIEM = 232;
	private static final int UPDATE_MIKE = 233;
	// ----------------------fields----------------------------

	public int recordState = STATE_IDLE;
	private MediaRecorder recorder;
	private File audio;
	private Timer timer;
	/**
	 * Elapsed seconds, advanced in 0.2 steps by the timer task rather than read from a clock.
	 */
	private float recordTime;
	private int maxTime;
	/**
	 * Elapsed second from which a time-left reminder is sent on every tick.
	 */
	private int remindLeftTimePointer;
	private float minTime;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMIND_LEFT_TIME:// 通知界面，剩余时间也效
				recorderListener.onRemindLeftTime(msg.arg1);
				break;
			case OVERTIEM:// 结束录音
				ZYAudioRecorder.this.stopRecord();
				break;
			case UPDATE_MIKE:// 更新话筒状态
				recorderListener.onUpdateMike(getVoiceAmplitude());
				break;
			}
		}
	};
	private ZYRecorderListener recorderListener;

	// -----------------------------------------------other public methods-------

	public ZYAudioRecorder(File audioFile) {
		audio = audioFile;
		// Limits come from app-wide configuration here, while the other constructor takes them as
		// arguments.
		maxTime = AppConfig.MAX_RECORD_TIME;
		remindLeftTimePointer = AppConfig.REMIND_TIME;
		minTime = AppConfig.MIN_RECORD_TIME;
	}

	public ZYAudioRecorder(File audioFile, int maxTime, int remindLeftTimePointer, float minTime) {
		audio = audioFile;
		this.maxTime = maxTime;
		this.remindLeftTimePointer = remindLeftTimePointer;
		this.minTime = minTime;
	}

	public ZYAudioRecorder() {
		this(FileUtil.getRecordTempFile());
	}

	/**
	 * 该方法用来开始录音
	 * 
	 */
	public void startRecord() {
		// Makes sure the output file exists; a failure to create it is ignored here.
		if (!audio.exists() || audio.isDirectory()) {
			try {
				audio.createNewFile();
			} catch (IOException e) {
			}
		}
		try {
			recorder = new MediaRecorder();
			// 设置音频录入源
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 麦克风
			// 设置音频的输出格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置音频的编码格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audio.getAbsolutePath());
			// maxTime is in seconds and the recorder takes milliseconds, e.g. 60 becomes 60000.
			// The info listener below only logs when this limit is reached; the timer's OVERTIEM
			// message is what calls stopRecord.
			recorder.setMaxDuration(maxTime * 1000);
			recorder.prepare();
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						App.Logger.e("录音到时", "录音到时");
					}
				}
			});

			// State, elapsed time and the timer are set only after start succeeds, so if setup
			// throws, the recorder is released and the state stays IDLE.
			recorder.start(); // 开始录制
			recordTime = 0;
			recordState = STATE_RECORDING;// 设置状态为正在录制
			timer = new Timer();
			// The first tick comes after 200 ms, then one every 200 ms.
			timer.schedule(new RecorderTask(), 200, 200);
			App.Logger.e("开始录音", "开始录音了");
		} catch (IllegalStateException e) {
			App.Logger.e("准备录音", "准备录音异常", e);
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			App.Logger.e("准备录音", "准备录音异常", e);
			recorder.release();
			recorder = null;
		}
	}

	/*　　
	 * 该方法用来停止录音
	 */
	public void stopRecord() {
		if (recorder != null) {
			try {
				// stop can throw when little or no audio has been captured, so the error is logged
				// and the release below still runs.
				recorder.stop();// 停止录音
			} catch (RuntimeException e) {
				App.Logger.e("结束录音", "结束录音异常", e);
			}
			timer.cancel();// 取消定时器
			recorder.release();
			recorder = null;
			recordState = STATE_IDLE;// 设置标记为空闲状态
			// Recordings no longer than minTime only show a toast and never reach the listener.
			// With minTime 1.5, stopping after seven ticks (about 1.4 s) counts as too short.
			// After eight ticks (about 1.6 s) the recording is reported as 1.
			if (recordTime <= minTime) {
				App.Logger.t(App.getAppContext(), R.string.record_duration_too_sort);
				App.Logger.e("结束录音", "结束录音_时间太短");
			} else {
				App.Logger.e("结束录音", "结束录音_录音完成");
				// This is reachable only when minTime is below 1, and it reports such a short
				// recording as 1 instead of truncating it to 0.
				if (recordTime < 1) {
					recordTime = 1;// 保证time不能为0
				}
				recorderListener.onRecordFinished((int) recordTime);
			}
		}

	}

	/**
	 * 该方法用来取消录音
	 */
	public void cancelRecord() {
		if (recorder != null) {
			try {
				recorder.stop();// 停止录音
			} catch (RuntimeException e) {
				App.Logger.e("结束录音", "结束录音异常", e);
			}
			// Same teardown as stopRecord, but with no duration check and no listener call.
			timer.cancel();// 取消定时器
			recorder.release();
			recorder = null;
			recordState = STATE_IDLE;// 设置标记为空闲状态
		}
	}

	/**
	 * 设置audio录制监听器
	 * 
	 */
	public void setRecorderListener(ZYRecorderListener lis) {
		recorderListener = lis;
	}

	// -------------------------------------------------------inner class-----------------------------
	/**
	 * Audio录制监听器
	 * 
	 */
	public interface ZYRecorderListener {
		public void onUpdateMike(int volume);

		public void onRemindLeftTime(int leftTime);

		public void onRecordFinished(int realTime);
	}

	// -------------------------------------------------------inner class-----------------------------
	/*
	 * 该类用于定时器的任务执行。 作用：消息机制用来通知，主要通知对话框UI更新
	 */
	private class RecorderTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			// Once recordTime is past maxTime the task stops counting, though the timer keeps
			// firing until cancelled.
			if (recordTime >= maxTime + 0.2f)
				return;
			else
				recordTime += 0.2f;// recordTime每隔200毫秒+0.2

			// The tick that pushes recordTime above maxTime posts OVERTIEM and skips the reminder
			// and volume updates.
			if (recordTime > maxTime) {// 录音结束
				handler.sendEmptyMessage(OVERTIEM);
				return;
			}
			if (recordTime >= remindLeftTimePointer) {// 超出提醒时间，开始提醒。
				msg.what = REMIND_LEFT_TIME;
				// Seconds left, truncated: with maxTime 60 and recordTime 55.2 the listener gets
				// 4.
				msg.arg1 = (int) (maxTime - recordTime);
				handler.sendMessage(msg);
			}
			// Volume is sent on every counted tick below the limit, including ticks that also
			// carry a reminder.
			handler.sendEmptyMessage(UPDATE_MIKE);// 否则就是更新界面
		}

	};

	// --------------------------------------------------other private methods---------------------------
	/*
	 * 该方法用来获取声音的最大振幅
	 */
	private int getVoiceAmplitude() {
		if (recorder != null) {
			// getMaxAmplitude returns the peak since its previous call, so each 200 ms tick
			// reports the peak of its own interval.
			int maxDV = recorder.getMaxAmplitude();// 获取录音的最大振幅
			return maxDV;
		} else {
			return 0;
		}
	}

	public boolean isRecording() {
		return recordState == STATE_RECORDING;
	}

}
