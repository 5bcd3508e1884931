package app.options;

import java.io.IOException;

import app.engine.DecodedResource;

/**
 * Decodes data into a resource.
 */
public interface ResourceDecoder {


    /**
     * Returns {@code true} if the given source is a type this decoder can decode, {@code false}
     * otherwise.
     */
    boolean handles(Object source, Options options) throws IOException;

    /**
     * Decodes the given source and options into a resource.
     *
     * @param source The data to be decoded.
     * @param width  The requested width of the desired resource in pixels.
     * @param height The requested height of the desired resource in pixels.
     * @param options   The options to apply when decoding.
     * @return The decoded resource.
     */
    DecodedResource decode(Object source, int width, int height, Options options) throws IOException;

}
