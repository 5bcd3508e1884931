/*
 * A request callback with a hook for the finished result and a hook for progress reported as a
 * boxed Float.
 */
package app.net;

import app.grades.Result;

public interface RequestCallback
{
    void onResult(Result result);
    void onProgress(Float value);
}
