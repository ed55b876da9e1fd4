// Stand-in for Fresco's entry class: hands out controller builders and the (cacheless) pipeline; nothing to initialise.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public final class Fresco {

    private static final ImagePipeline PIPELINE = new ImagePipeline();

    private Fresco() {
    }

    /** Images are read straight from the device when shown, so there is nothing to set up. */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static ImagePipeline getImagePipeline() {
        return PIPELINE;
    }
}
