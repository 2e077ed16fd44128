/*
 * Gives scan feedback: one call plays a short beep and a short vibration, and each can be switched
 * off on its own. Every beep builds a fresh ToneGenerator and releases it on the main thread
 * shortly after the tone ends. If the generator cannot be created, the failure is only logged, so
 * the vibration still runs. Only the application context is kept, so the manager holds no
 * reference to the activity.
 */
package com.briteria.shop.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.evleren.common.log.Logu;

/**
 * 扫码成功的提示音和震动
 */
public class BeepManager {

    /**
     * Tone length in milliseconds; the release below waits 50 ms longer than this.
     */
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Context context;
    private boolean beepEnabled = true;
    private boolean vibrateEnabled = true;

    public BeepManager(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    /**
     * Beep first, then vibrate; both flags start as true. Vibration is skipped when the service is
     * missing or the device reports no vibrator.
     */
    public void playBeepSoundAndVibrate() {
        if (beepEnabled) {
            playBeep();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VIBRATE_DURATION_MS);
            }
        }
    }

    private void playBeep() {
        try {
            // Tone plays on the notification stream at the loudest level the generator allows on
            // that stream.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
            // Free the generator once the tone has played.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after the start (150 + 50), so the tone has finished before the
                    // generator's resources are freed.
                    tone.release();
                }
            }, BEEP_DURATION_MS + 50);
        } catch (RuntimeException e) {
            // ToneGenerator throws when the audio system refuses a new track.
            Logu.e("BeepManager", "beep failed", e);
        }
    }
}
