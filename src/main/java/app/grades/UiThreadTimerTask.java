package app.grades;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Runs on the timer thread. It only hands off to the UI thread while q() is true and an activity
 * is present.
 */
public final class UiThreadTimerTask extends TimerTask {
    /**
     * One instance is reused on every tick.
     */
    public final androidx.activity.i_2 uiRunnable = new androidx.activity.i_2(18, this);

    public final CodeEntryFragment host;

    public UiThreadTimerTask(CodeEntryFragment host) {
        super();
        this.host = host;
    }

    @Override
    public final void run() {
        androidx.fragment.app.u_2 fragment = this.host;
        if (fragment.q()) {
            final Activity activity = fragment.h();
            if (activity != null) {
                activity.runOnUiThread(this.uiRunnable);
            }
        }
    }
}
