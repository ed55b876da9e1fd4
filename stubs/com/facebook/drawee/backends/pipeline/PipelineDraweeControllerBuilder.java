// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds the DraweeController a SimpleDraweeView shows.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {

    private Uri uri;
    private ResizeOptions resizeOptions;
    private ControllerListener listener;

    PipelineDraweeControllerBuilder() {
    }

    /** Controllers hold no resources, so the old one is not reused. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        uri = request == null ? null : request.getSourceUri();
        resizeOptions = request == null ? null : request.getResizeOptions();
        return this;
    }

    /**
     * Unlike Fresco, whose setUri replaces the whole image request, this builder keeps any resize
     * options set by an earlier setImageRequest.
     */
    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }

    public DraweeController build() {
        final Uri builtUri = uri;
        final ResizeOptions builtResize = resizeOptions;
        final ControllerListener builtListener = listener;
        return new DraweeController() {
            @Override
            public Uri getUri() {
                return builtUri;
            }

            @Override
            public ResizeOptions getResizeOptions() {
                return builtResize;
            }

            @Override
            public ControllerListener getControllerListener() {
                return builtListener;
            }
        };
    }
}
