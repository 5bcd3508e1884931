/*
 * Pairs a byte array with a public cursor, either a fresh zeroed array at 0 or given bytes at a
 * given position.
 */
package app.codec;

public final class BinaryBuffer {
    public final byte[] data;
    public       int    position;

    public BinaryBuffer(int length) {
        this.data     = new byte[length];
        this.position = 0;
    }

    public BinaryBuffer(int position, byte[] data) {
        this.position = position;
        this.data     = data;
    }
}
