/*
 * Runnable for the practice page's JavaScript bridge. Its modes are the reverse of the assignment
 * version: mode 0 calls runFullScreen and any other mode calls runBackHome.
 */
package app.grades;

import org.dorralia.tqmobclient.PracticeActivity;

public final class PracticeJsRunnable implements Runnable {
    public final PracticeActivity.DorraLiaAndroidJavaScriptInterface bridge;
    public final int mode;

    public PracticeJsRunnable(PracticeActivity.DorraLiaAndroidJavaScriptInterface bridge, int mode) {
        this.mode = mode;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                bridge.runFullScreen();
                break;
            default:
                bridge.runBackHome();
                break;
        }

    }
}
