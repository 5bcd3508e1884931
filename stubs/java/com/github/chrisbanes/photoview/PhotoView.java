package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library's image view, which no package registry here serves: an
 * ImageView that fits the whole image into the view, all the image viewer asks of it.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only fits; the real PhotoView also zooms and pans.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
