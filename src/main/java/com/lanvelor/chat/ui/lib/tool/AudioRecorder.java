/*
 * Records microphone audio to a file as single-channel AMR narrowband through one shared
 * MediaRecorder and reports the outcome to one listener. record cancels any earlier recording and
 * stops audio playback before it starts. finish passes the file path and the length in whole
 * seconds to onSucc, and cancel deletes the file and reports onCancel. An optional maximum
 * duration ends the recording through onTimeOut. stop only halts and releases the recorder and
 * measures the duration; the other three build on it.
 */
package com.lanvelor.chat.ui.lib.tool;

import android.media.MediaRecorder;

import com.lanvelor.chat.ui.lib.util.FNLog;

import java.io.File;

public class AudioRecorder {

	public static interface AudioRecorderListener {
		public void onStart();

		public void onTimeOut(String filePath, long duration, int timeOutMs);

		public void onCancel();

		public void onFail();

		public void onSucc(String filePath, long duration);
	}

	private static AudioRecorder mAudioRecorder = new AudioRecorder();
	private String mSavePath = null;
	private MediaRecorder.OnInfoListener mInfoListener = new AudioRecorderInfoListener(this);

	private AudioRecorderListener mRecorderListener = null;

	/**
	 * Called by the info listener when the maximum duration is reached. If the file no longer
	 * exists, it reports an empty path and 0 seconds.
	 */
	final void onTimeOut() {
		stop();

		String filePath = "";
		int duration = 0;
		if (mSaveFile != null && mSaveFile.exists()) {
			filePath = mSaveFile.getAbsolutePath();
			duration = (int) mDuration;
		}

		if (mRecorderListener != null) {
			mRecorderListener.onTimeOut(filePath, duration, mTimeOutMs);
		}
	}

	public static AudioRecorder getInstance() {
		return mAudioRecorder;
	}

	/**
	 * -1, or any value up to 100, means no time limit; see record.
	 */
	private int mTimeOutMs = -1;

	/**
	 * Deletes the file even when no recording was running, but sends onCancel only if one was.
	 */
	public void cancel() {
		boolean isRecording = mIsRecording;
		stop();

		if (mSaveFile != null && mSaveFile.exists() && !mSaveFile.isDirectory()) {
			FNLog.i("****delete path:" + mSaveFile.getAbsolutePath());
			mSaveFile.delete();
		}
		mSaveFile = null;
		mDuration = 0;

		if (isRecording) {
			if (mRecorderListener != null) {
				mRecorderListener.onCancel();
			}
		}
	}

	public void finish() {
		// The flag is read before stop clears it, so onSucc is sent only when a recording was
		// running.
		boolean isRecording = mIsRecording;
		stop();

		String filePath = "";
		int duration = 0;
		if (mSaveFile != null && mSaveFile.exists()) {
			filePath = mSaveFile.getAbsolutePath();
			// Example: finishing 4.7 seconds after start gives 4, since stop truncates to whole
			// seconds.
			duration = (int) mDuration;
			mSaveFile = null;
		}

		if (isRecording) {
			if (mRecorderListener != null) {
				mRecorderListener.onSucc(filePath, duration);
			}
		}
	}

	/**
	 * Returns 0 when not recording, or when the recorder throws.
	 */
	public int getAmplitude() {
		if (mIsRecording && mRecorder != null) {
			try {
				return mRecorder.getMaxAmplitude();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}

	public AudioRecorderListener getListener() {
		return mRecorderListener;
	}

	public String getSavePath() {
		return mSavePath;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	public void record(String path) {
		record(path, -1);
	}

	public void record(String path, int timeOutMs) {
		// Cancelling first deletes the file of a recording that was never finished. Stopping the
		// player keeps playback and recording from running together.
		cancel();

		AudioPlayer.getInstance().stop();

		this.mTimeOutMs = timeOutMs;
		this.mSavePath = path;
		this.mSaveFile = new File(path);
		// The file and its parent directories are created ahead of time. A failure is only logged,
		// and recording is still attempted.
		if (!mSaveFile.exists()) {
			if (mSaveFile.getParentFile() != null && !mSaveFile.getParentFile().exists()) {
				mSaveFile.getParentFile().mkdirs();
			}
			try {
				mSaveFile.createNewFile();

				FNLog.i("****save path:" + mSaveFile.getAbsolutePath());
			} catch (Exception e) {
				FNLog.e("****create file error");
				e.printStackTrace();
			}
		}

		mRecorder = new MediaRecorder();

		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setAudioChannels(1);
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setAudioEncodingBitRate(64);
			mRecorder.setOutputFile(mSaveFile.getAbsolutePath());

			// A limit of 100 ms or less, including the default -1, sets no maximum duration and no
			// info listener.
			if (this.mTimeOutMs > 100) {
				mRecorder.setMaxDuration(this.mTimeOutMs);
				mRecorder.setOnInfoListener(mInfoListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			mRecorder.prepare();
			mRecorder.start();

			// The start time is taken after start returns, and stop measures the duration from it.
			mStartTime = System.currentTimeMillis();
			mIsRecording = true;

			if (mRecorderListener != null) {
				mRecorderListener.onStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The recorder is not released here; the next stop, cancel or record releases it.
			mIsRecording = false;
			if (mRecorderListener != null) {
				mRecorderListener.onFail();
			}
		}
	}

	public void setListener(AudioRecorderListener pAudioRecorderListener) {
		this.mRecorderListener = pAudioRecorderListener;
	}

	/**
	 * The flag is cleared first, so getAmplitude returns 0 at once. The finally block releases the
	 * recorder even when stop throws, and the duration is still computed from the start time.
	 */
	public void stop() {
		mIsRecording = false;
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mRecorder.release();
			}
			long millis = System.currentTimeMillis() - mStartTime;
			mDuration = (int) (millis / 1000);
		} else {
			mDuration = 0;
		}
		mRecorder = null;
	}

	private boolean mIsRecording = false;
	private MediaRecorder mRecorder = null;
	private File mSaveFile = null;
	private long mStartTime = 0;
	private long mDuration = 0;

	private AudioRecorder() {
	}

}
