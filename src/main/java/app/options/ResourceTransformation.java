package app.options;

import app.engine.DecodedResource;

/**
 * Transforms loaded resources.
 */
public interface ResourceTransformation extends DigestKey {

    /**
     * Returns a resource containing the transformed data of the given resource.
     *
     * @param context The context.
     * @param resource The resource to transform.
     * @param outWidth The ideal width of the transformed resource.
     * @param outHeight The ideal height of the transformed resource.
     */
    DecodedResource transform(com.bumptech.glide.d_2 context, DecodedResource resource,
                                    int outWidth, int outHeight);
}
