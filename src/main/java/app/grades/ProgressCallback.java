/*
 * Receives the outcome and progress of a refresh for a tabbed activity. onResult lets the host
 * handle errors, clears its refresh state and stamps the refresh time. It then rebuilds each tab's
 * adapter when subjects came back and updates the last-updated label. onProgress turns a fraction
 * into a percent for every tab, at most once every 500 ms.
 */
package app.grades;

import java.util.ArrayList;
import java.util.Iterator;

import app.net.RequestCallback;

public final class ProgressCallback implements RequestCallback {

    public long lastUpdate;
    public final TabbedFragmentsActivity host;

    public ProgressCallback(TabbedFragmentsActivity host) {
        this.host = host;
        lastUpdate = 0;
    }

    @Override
    public final void onResult(Result resultHandler) {

        Boolean.toString(!resultHandler.subjects.isEmpty());

        host.handleResultError(resultHandler);

        // Adapters are rebuilt only when subjects is non-empty; an empty result still ends the
        // refresh and updates the label.
        boolean hasSubjects = !resultHandler.subjects.isEmpty();
        host.setRefreshState(false, false);
        host.lastRefreshTime = UpdateRecorder.now();

        if (hasSubjects) {
            ArrayList fragments = host.getTabFragments();
            Iterator iterator = fragments.iterator();

            while (iterator.hasNext()) {
                ListFragmentBase fragment = (ListFragmentBase) iterator.next();
                fragment.initAdapter(host);
            }
        }

        host.updateLastUpdatedText();
    }

    @Override
    public final void onProgress(Float score) {

        Float.toString(score);

        long now = UpdateRecorder.now();
        // Updates that arrive within 500 ms of the last applied one are dropped. lastUpdate starts
        // at 0, so the first update applies once now is past 500.
        if (now > lastUpdate + 500L) {
            float progress = score;
            ArrayList fragments = host.getTabFragments();
            Iterator iterator = fragments.iterator();

            while (iterator.hasNext()) {
                ListFragmentBase fragment = (ListFragmentBase) iterator.next();
                // The cast truncates, so 0.426 gives 42. A tab's empty text is redrawn only when
                // its percent actually changes.
                int percent = (int) (progress * 100.0F);
                if (percent != fragment.progress) {
                    fragment.progress = percent;
                    fragment.updateEmptyText();
                }
            }

            lastUpdate = now;
        }
    }
}
