/*
 * Declares a continuation: it exposes its coroutine context and accepts a resume result.
 */
package app.coroutines;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
