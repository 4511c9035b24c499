package com.lanvelor.chat.ui.lib.tool;

import android.media.MediaRecorder;

class AudioRecorderInfoListener implements MediaRecorder.OnInfoListener {
    /**
     * <p>Called to communicate information about the media recording operation.</p>
     *
     * @param mediaRecorder the {@code MediaRecorder} that is talking to you
     * @param what          the type of info that has occurred
     * @param extra         an extra code, specific to the info type
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Other info codes are ignored; only reaching the maximum duration ends the recording.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            audioRecorder.onTimeOut();
        }
    }

    final AudioRecorder audioRecorder;

    AudioRecorderInfoListener(AudioRecorder audioRecorder) {
        this.audioRecorder = audioRecorder;
    }
}
