/*
 * Loads images into Fresco SimpleDraweeView widgets from Android resource ids, network or file
 * URLs, and local paths. loadDrawableResource and setImageUrl turn their input into a Uri and pass
 * it to setImageUri. Once the view has been measured, setImageUri shrinks the decode to the view's
 * current pixel size. The two loadImageScaled methods instead attach a controller listener. When
 * the final image arrives, that listener rewrites the view's layout params so one side matches the
 * target and the other keeps the image's aspect ratio. Every method is static and no state is kept
 * between calls.
 */
package com.bellatro.client.android.analytics;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bellatro.android.util.StringUtils;

import java.io.File;

public final class FrescoUtils {

    public static final void loadDrawableResource(SimpleDraweeView draweeView, int md5Id) {
        if (draweeView != null) {
            if (md5Id == -1 || md5Id == 0) {
                setImageUri(draweeView, null);
            } else {
                final Uri uri = Uri.parse("res://" + draweeView.getContext().getPackageName() + "/" + md5Id);
                setImageUri(draweeView, uri);
            }
        }
    }

    /**
     * 设置图片
     *
     * @param draweeView
     * @param uri
     */
    public static final void setImageUri(SimpleDraweeView draweeView, final Uri uri) {
        if (draweeView != null) {

            final int width = draweeView.getWidth();
            final int height = draweeView.getHeight();

            // Before the first layout pass the view reports a size of 0, so no ResizeOptions can
            // be built; the URI is set plainly instead. The limit of 1 also sends 1-pixel views
            // down this path.
            if (width <= 1 || height <= 1) {
                draweeView.setImageURI(uri);
                return;
            }

            // A null URI clears the current image and is never wrapped in an ImageRequest.
            if (null == uri) {
                draweeView.setImageURI(uri);
                return;
            }
            // Asks the pipeline to decode at about the view's pixel size, e.g. 200x200 for a
            // 200x200 view, instead of the source's full size, and to rotate by the image's EXIF
            // orientation.
            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width, height)).setAutoRotateEnabled(true).build();
            // Passing the current controller lets Fresco reuse it instead of building a fresh one
            // for each new image.
            final DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(draweeView.getController()).setImageRequest(imageRequest).build();
            draweeView.setController(controller);
        }
    }

    /**
     * 设置图片
     *
     * @param draweeView
     * @param url
     */
    public static final void setImageUrl(SimpleDraweeView draweeView, final String url) {
        if (draweeView != null) {
            // An empty url clears the view.
            if(StringUtils.isEmpty(url)){
                setImageUri(draweeView, null);
                return;
            }else {
                // Network URLs are parsed as they are and return early.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    final Uri uri = Uri.parse(url);
                    setImageUri(draweeView, uri);
                    return;
                }
            }

            if (url.startsWith("file://")){//本地图片
                final Uri uri = Uri.parse(url);
                setImageUri(draweeView, uri);
            } else {
                final Uri uri = Uri.fromFile(new File(url));
                setImageUri(draweeView, uri);
            }
        }
    }

    public static void loadImageScaledToWidth(final SimpleDraweeView draweeView, String url, final int targetWidth) {
        // Only the final image changes the layout. Intermediate images are only logged, and a
        // failure only prints its stack trace, leaving the view's size as it was.
        ControllerListener listener = new BaseControllerListener() {
            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateImage(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                onFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }

            public void onIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            public void onFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // Without image info there is no size to scale from, so the layout stays
                // unchanged.
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                // Needs the view to already have layout params, that is, to be inflated or added
                // to a parent.
                ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
                layoutParams.width = targetWidth;
                // Keeps the aspect ratio: an 800x600 image with targetWidth 400 gets height
                // 600*400/800 = 300.
                layoutParams.height = (int) ((float) (height * targetWidth) / width);
                draweeView.setLayoutParams(layoutParams);
            }
        };
        // The url goes to Uri.parse unchanged, without the path handling of setImageUrl, and no
        // ResizeOptions are set.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener).setUri(Uri.parse(url)).build();
        draweeView.setController(controller);
    }

    public static void loadImageScaledToHeight(final SimpleDraweeView draweeView, String url, final int targetHeight) {
        // Same listener as in loadImageScaledToWidth, with the roles of width and height swapped.
        ControllerListener listener = new BaseControllerListener() {
            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateImage(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                onFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }

            public void onIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            public void onFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
                // An 800x600 image with targetHeight 300 gets width 800*300/600 = 400.
                layoutParams.width = (int) ((float) (width * targetHeight) / height);
                layoutParams.height = targetHeight;
                draweeView.setLayoutParams(layoutParams);
            }
        };
        // As in loadImageScaledToWidth, the url is parsed unchanged.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener).setUri(Uri.parse(url)).build();
        draweeView.setController(controller);
    }
}
