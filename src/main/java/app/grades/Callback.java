/*
 * Generic, so one interface serves any result type, one value per call.
 */
package app.grades;

/** A result sink: takes one value when it is ready. */
public interface Callback<T> {
    void onResult(T value);
}
