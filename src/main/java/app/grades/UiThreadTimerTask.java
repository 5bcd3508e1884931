package app.grades;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Runs on the timer thread. It only hands off to the UI thread while isAdded() is true and an activity
 * is present.
 */
public final class UiThreadTimerTask extends TimerTask {
    /**
     * One instance is reused on every tick.
     */
    public final Runnable uiRunnable;

    public final CodeEntryFragment host;

    public UiThreadTimerTask(CodeEntryFragment host) {
        super();
        this.host = host;
        this.uiRunnable = () -> host.updateHint(host.normalizedCode());
    }

    @Override
    public final void run() {
        androidx.fragment.app.Fragment fragment = this.host;
        if (fragment.isAdded()) {
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(this.uiRunnable);
            }
        }
    }
}
