/*
 * Wraps an InputConnection so content committed by the input method goes to a CallbackHandler
 * first. The wrapped connection receives the content only when the handler reports that the view
 * did not take all of it.
 */
package app.content;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Input connection wrapper that first offers committed content to a {@link CallbackHandler}.
 */
public final class ContentInputConnection extends InputConnectionWrapper {
    public final CallbackHandler callback;

    public ContentInputConnection(InputConnection connection, CallbackHandler cb) {
        // false makes the wrapper's target fixed; it cannot be replaced later with setTarget.
        super(connection, false);
        callback = cb;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags,
                                 Bundle opts) {
        final InputContentInfoCompat compat;
        // The compat wrapper exists only on API 25+ with non-null info; otherwise null is passed
        // to the handler.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            compat = InputContentInfoCompat.wrap(inputContentInfo);
        } else {
            compat = null;
        }
        if (callback.commitImeContent(compat, flags, opts)) {
            return true;
        }
        // Runs only when the handler returned false, so the wrapped connection gets the same
        // arguments.
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
