/*
 * Resets the shared AudioPlayer state when a file plays to its end. It marks playback as stopped,
 * releases and clears the player and the file name, then calls the listener's onCompletion. An
 * exception from release or from the listener is only logged.
 */
package com.lanvelor.chat.ui.lib.tool;

import android.media.MediaPlayer;

class AudioPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer pMediaPlayer) {
        AudioPlayer.mIsPlaying = false;
        if (AudioPlayer.mPlayer != null) {
            try {
                AudioPlayer.mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AudioPlayer.mPlayer = null;
        AudioPlayer.mAudioFile = null;
        if (audioPlayer.mPlayerListener != null) {
            try {
                audioPlayer.mPlayerListener.onCompletion();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    final AudioPlayer audioPlayer;

    AudioPlayerCompletionListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }
}
