package app.options;

import java.io.File;

/**
 * Writes data to a file.
 */
public interface Encoder {
    /**
     * Writes the given data to the given file and returns true if the write succeeded.
     *
     * @param data    The data to write.
     * @param file    The File to write the data to.
     */
    boolean encode(Object data, File file, Options options);

}
