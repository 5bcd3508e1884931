/*
 * Runnable that calls one method on the assignment page's JavaScript bridge: mode 0 calls
 * runBkhome and any other mode calls runFullScreen, on whichever thread the runnable is posted to.
 */
package app.grades;

import org.dorralia.tqmobclient.AssignmentActivity;

public final class JsInterfaceRunnable implements Runnable {
    public final int mode;
    public final AssignmentActivity.DorraLiaAndroidJavaScriptInterface bridge;

    public JsInterfaceRunnable(AssignmentActivity.DorraLiaAndroidJavaScriptInterface bridge, int mode) {
        this.mode = mode;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                bridge.runBkhome();
                break;
            default:
                bridge.runFullScreen();
                break;
        }
    }
}
