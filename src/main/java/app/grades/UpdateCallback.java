/*
 * Wraps a RequestCallback. On a result without error, the optional recorder logs an update, and
 * then the result and any progress reports go to the wrapped callback, when there is one.
 */
package app.grades;

import app.net.RequestCallback;

/** Hands a request's result on and, when it came without error, records the time of the update. */
public final class UpdateCallback implements RequestCallback {
    public final ApiRequests requests;
    public final RequestCallback callback;
    public final UpdateRecorder recorder;

    public UpdateCallback(ApiRequests requests, RequestCallback callback, UpdateRecorder recorder) {
        this.requests = requests;
        this.callback = callback;
        this.recorder = recorder;
    }

    @Override
    public final void onResult(Result result) {
        // Results with an error are passed on but not recorded, and a null recorder skips
        // recording entirely.
        if (recorder != null && !result.hasError()) {
            // Recording comes before the hand-off, so the recorder has run by the time the wrapped
            // callback sees the result.
            recorder.recordUpdate();
        }
        // With a null callback, the result is dropped after any recording.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public final void onProgress(Float value) {
        if (callback != null) {
            callback.onProgress(value);
        }
    }
}
