package app.grades;

/**
 * Icon size for IconTextRowAdapter rows. Unit 1 keeps the numbers as pixels; any other unit reads
 * them as dp.
 */
public final class IconSize {
    public final int width;
    public final int height;
    public int unit;

    public IconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
