/*
 * Exposes the AndroidX Pair constructor through a concrete named subclass for two arbitrary
 * objects.
 */
package app.quiz;

public final class ObjectPair extends androidx.core.util.Pair {
    public ObjectPair(Object x, Object y) {
        super(x, y);
    }
}
