/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports start, stop,
 * failure and completion to one listener. Playback state sits in static fields so the completion
 * listener can reset it when a file ends. play stops any current file, then prepares the new one
 * synchronously and starts it.
 */
package com.lanvelor.chat.ui.lib.tool;

import android.media.MediaPlayer;

import com.lanvelor.chat.ui.lib.util.FNLog;

import java.io.File;

public class AudioPlayer {

	public static interface AudioPlayerListener {
		public void onStart();

		public void onStop();

		public void onFail();

		public void onCompletion();
	}

	private static AudioPlayer mAudioPlayer = new AudioPlayer();

	public static AudioPlayer getInstance() {
		return mAudioPlayer;
	}

	AudioPlayerListener mPlayerListener = null;

	static MediaPlayer mPlayer = null;
    static String mAudioFile = null;
	static boolean mIsPlaying = false;

	private AudioPlayer() {
		mPlayer = null;
        mAudioFile = null;
	}

	/**
	 * With ignoreStopEvent true, onStop is sent only if something was playing; with false it is
	 * always sent. The player is released only when it reports that it is playing, while the file
	 * name is cleared in every case.
	 */
	private void stop(boolean ignoreStopEvent) {
		boolean isPlaying = mIsPlaying;
		mIsPlaying = false;
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mPlayerListener != null) {
			if (!ignoreStopEvent) {
				mPlayerListener.onStop();
			} else {
				if (isPlaying) {
					mPlayerListener.onStop();
				}
			}
		}
        mAudioFile = null;
	}

    public String getAudioFile() {
        return mAudioFile;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Returns false when no file is loaded, even if the argument is null.
     */
    public boolean isSameAudioFile(String audioFile) {
        if (mAudioFile == null) {
            return false;
        }
        return mAudioFile.equals(audioFile);
    }

	public void play(final String audioFile) {
		if (audioFile == null || audioFile.trim().length() == 0) {
			FNLog.i("play cancel: file is empty");
			if (mPlayerListener != null) {
				mPlayerListener.onFail();
			}
			return;
		}
		
		// Stopping quietly means the listener hears onStop for the previous file only if it was
		// still playing.
		stop(true);

		try {
			mIsPlaying = true;
			File file = new File(audioFile);
			boolean fileIsExists = file.exists();
			FNLog.i("file is exists: "+fileIsExists);
            mAudioFile = audioFile;
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(audioFile);
			// prepare blocks until the file is ready. A missing or unreadable file throws here,
			// the player is released and the listener gets onFail.
			mPlayer.prepare();

			mPlayer.setOnCompletionListener(new AudioPlayerCompletionListener(this));
			mPlayer.start();

			if (mPlayerListener != null) {
				mPlayerListener.onStart();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}

			mIsPlaying = false;
			if (mPlayerListener != null) {
				mPlayerListener.onFail();
			}
		}
	}

	public void setListener(AudioPlayerListener pListener) {
		// Replacing the listener sends onStop to the old one, but playback goes on and its later
		// events reach the new listener.
		if (mPlayerListener != null && mPlayerListener != pListener) {
			try {
				mPlayerListener.onStop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		this.mPlayerListener = pListener;
	}

	public void stop() {
		stop(false);
	}

}
