package app.options;

/**
 * An {@link Encoder} that also reports the encode strategy to use for given options.
 */
public interface StrategyEncoder extends Encoder {

    /**
     * Returns the encode strategy for the given options.
     */
    int getEncodeStrategy(Options options);
}
