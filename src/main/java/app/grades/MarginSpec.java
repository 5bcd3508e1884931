package app.grades;

/**
 * Icon margins for IconTextRowAdapter rows. Unit 1 keeps the numbers as pixels; any other unit
 * reads all four as dp.
 */
public final class MarginSpec {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int unit;
}
