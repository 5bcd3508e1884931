/*
 * An untyped Pair that holds any two objects as first and second.
 */
package app.grades;

public final class ObjectPair extends androidx.core.util.Pair {
    public ObjectPair(Object first, Object second) {
        super(first, second);
    }
}
