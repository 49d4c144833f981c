package mobi.garlavel;

import android.os.Handler;

/**
 * Moves the activity's circle progress on by one percent each step and posts itself again on the
 * same Handler until the circle is full.
 */
public class ProgressTask implements Runnable {
    private static final long STEP_DELAY_MS = 20;

    private final ProgressActivity activity;
    private final Handler handler;

    public ProgressTask(ProgressActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        int percent = activity.progress.getPercent() + 1;
        activity.progress.setPercent(percent);
        if (percent < 100) {
            handler.postDelayed(this, STEP_DELAY_MS);
        }
    }
}
