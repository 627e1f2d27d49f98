/*
 * Plays 16-bit stereo PCM at 48 kHz through an AudioTrack in streaming mode. stop and writeSamples
 * fall back to native methods when no track exists. start creates the track and begins playback,
 * pause drops queued audio, resumePlayback restarts it and stop releases the track.
 */
package com.garretix.osdk.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class OpenSLAgent {
    private AudioTrack audioTrack = null;

    /**
     * Returns 0 once playback starts and 1 if play() throws; an exception while building the track
     * is not caught here.
     */
    public int start() {
        String model = Build.MODEL;
        int bufferSize = AudioTrack.getMinBufferSize(48000,
                AudioFormat.CHANNEL_OUT_FRONT_RIGHT | AudioFormat.CHANNEL_OUT_FRONT_LEFT,
                AudioFormat.ENCODING_PCM_16BIT);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                48000,
                AudioFormat.CHANNEL_OUT_FRONT_RIGHT | AudioFormat.CHANNEL_OUT_FRONT_LEFT,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
        try {
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    public int stop() {
        if(audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that later calls see no track: pause then returns 1, and writeSamples and
            // stop use the native methods.
            audioTrack = null;
            return 0;
        } else {
            return uninit();
        }
    }

    public int pause() {
        if (audioTrack != null) {
            try {
                audioTrack.pause();
                // Flushing after the pause drops samples that were written but not yet played, so
                // playback resumes with fresh data.
                audioTrack.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        } else {
            return 1;
        }
    }

    public void resumePlayback() {
        try {
            if(this.audioTrack != null) {
                this.audioTrack.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int writeSamples(byte[] pcmData) {
        if (audioTrack != null) {
            try {
                // In streaming mode write blocks until the data is queued; the method returns 0
                // even if the write throws.
                audioTrack.write(pcmData, 0, pcmData.length);
                audioTrack.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        } else {
            return this.write(pcmData);
        }
    }

    private native int init();

    private native int uninit();

    private native int write(byte[] pcmData);
}
