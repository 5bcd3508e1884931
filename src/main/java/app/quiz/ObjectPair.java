package app.quiz;

public final class ObjectPair extends d0.b_2 {
    public ObjectPair(Object x, Object y) {
        super(x, y);
    }
}
