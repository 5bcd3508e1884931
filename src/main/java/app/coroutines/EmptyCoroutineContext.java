/*
 * Provides a singleton coroutine context with no elements, shared through INSTANCE; every instance
 * hashes to 0 and prints the fixed class name.
 */
package app.coroutines;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
