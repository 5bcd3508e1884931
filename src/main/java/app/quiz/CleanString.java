/*
 * Stores a string normalized on construction; normalized() normalizes the current value again,
 * which covers values later stored with set().
 */
package app.quiz;

import java.util.concurrent.atomic.AtomicReference;

import app.util.StringUtils;

public final class CleanString extends AtomicReference<String> {
    public CleanString(String s) {
        super(StringUtils.normalize(s));
    }

    public String normalized() {
        return StringUtils.normalize(get());
    }

}
