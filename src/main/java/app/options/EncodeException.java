/*
 * IOException for encoding failures, carrying a message and optionally a cause.
 */
package app.options;

import java.io.IOException;

public final class EncodeException extends IOException {
    public EncodeException(String s) {
        super(s);
    }

    public EncodeException(String s, Throwable cause) {
        super(s, cause);
    }
}
