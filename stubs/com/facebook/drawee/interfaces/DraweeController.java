// Stand-in for Fresco's DraweeController: what a SimpleDraweeView is told to show.
package com.facebook.drawee.interfaces;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * The image source, its decode size and the listener to tell. Made by
 * {@code Fresco.newDraweeControllerBuilder()}.
 */
public interface DraweeController {

    /** The image to show, or null for none. */
    Uri getUri();

    /** The decode size, or null for the image's own size. */
    ResizeOptions getResizeOptions();

    /** The listener told of the outcome, or null. */
    ControllerListener getControllerListener();
}
