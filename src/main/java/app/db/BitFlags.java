/*
 * Wraps a 64-bit mask so it can be tested for any overlapping bit, and compared or hashed by its
 * raw value.
 */
package app.db;

public final class BitFlags {

    public long flags;

    public BitFlags(final long bits) {
        this.flags = bits;
    }

    public final boolean hasFlags(final long bits) {
        return (flags & bits) != 0;
    }

    @Override
    public final boolean equals(final Object other) {
        return (other != null) && (other instanceof BitFlags) &&
                ((BitFlags) other).flags == this.flags;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(flags);
    }

}
