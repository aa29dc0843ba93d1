/*
 * Drives a countdown button from a start time stored in SharedPreferences rather than from
 * in-memory state. Each one-second tick on the main looper recomputes the time left from the
 * stored start and SystemClock.elapsedRealtime(). bind() must come before start() or isCounting(),
 * since they all read the key and the tick writes to the button.
 */
package com.mimevan.androidbase.base.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import com.mimevan.androidbase.base.util.PreferenceUtil;

/**
 * The captcha countdown: shows the seconds left on its button, and keeps its start time under a
 * preference key (on the clock since boot) so that a screen opened again mid-count goes on counting.
 */
public class CaptchaTimer {
    static final long COUNT_MILLIS = 60000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String key;
    private Button button;
    private CharSequence buttonText;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = remainingMillis();
            if (left > 0) {
                button.setEnabled(false);
                // Rounds up, so the label reads 60s right after start and 1s in the last partial
                // second; for example, 59001 ms left gives 60s.
                button.setText((left + 999) / 1000 + "s");
                handler.postDelayed(this, 1000);
            } else {
                button.setEnabled(true);
                button.setText(buttonText);
            }
        }
    };

    public void bind(String key, Button button) {
        this.key = key;
        this.button = button;
        this.buttonText = button.getText();
        // Resumes the label only while a stored start is still inside the window; otherwise the
        // button keeps its own text.
        if (isCounting()) {
            tick.run();
        }
    }

    /**
     * Starts counting from now; with restart false, a count already running goes on.
     */
    public void start(boolean restart) {
        if (restart || !isCounting()) {
            PreferenceUtil.putString(key, String.valueOf(SystemClock.elapsedRealtime()));
        }
        // Drops any pending tick, so a second start() does not run two chains of ticks.
        handler.removeCallbacks(tick);
        tick.run();
    }

    public boolean isCounting() {
        return remainingMillis() > 0;
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }

    private long remainingMillis() {
        String started = PreferenceUtil.getString(key, "");
        // No stored start means no count.
        if (started.isEmpty()) {
            return 0;
        }
        long elapsed = SystemClock.elapsedRealtime() - Long.parseLong(started);
        // A stored start later than now, as when a reboot resets the clock, counts as finished;
        // otherwise, for example, 15000 ms elapsed leaves 45000.
        return elapsed < 0 ? 0 : COUNT_MILLIS - elapsed;
    }
}
