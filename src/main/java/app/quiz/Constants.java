package app.quiz;

public abstract class Constants {
    public static final int[] EMPTY_INTS = {};
}
