// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows local images (file, content, android.resource, res://, asset) and otherwise its placeholder.
package com.facebook.drawee.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image of the URI it is given when that image is on the device; network images are
 * not fetched. While there is no image (none set, or it could not be read) the placeholder
 * shows. A layout may name the placeholder with a {@code placeholderImage} attribute.
 */
public class SimpleDraweeView extends ImageView implements GenericDraweeHierarchy.Owner {

    private GenericDraweeHierarchy hierarchy;
    private DraweeController controller;
    /** True while the drawable shown is the placeholder (or nothing). */
    private boolean showingPlaceholder = true;

    public SimpleDraweeView(Context context) {
        super(context);
        init(null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        showingPlaceholder = getDrawable() == null;
        hierarchy = new GenericDraweeHierarchy(getResources(), this);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("placeholderImage".equals(attrs.getAttributeName(i))) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    if (resId != 0) {
                        hierarchy.setPlaceholderImage(resId);
                    }
                }
            }
        }
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    /** Shows the controller's image now and tells its listener how that went. */
    public void setController(DraweeController controller) {
        this.controller = controller;
        if (controller == null) {
            showPlaceholder();
        } else {
            // Unlike Fresco, which fetches and decodes off the main thread and tells the listener
            // later, this reads and decodes here on the calling thread, so the listener is told
            // before setController returns.
            load(controller.getUri(), controller.getResizeOptions(), controller.getControllerListener());
        }
    }

    /** Shows the image of the URI, read afresh each time; null shows the placeholder. */
    @Override
    public void setImageURI(Uri uri) {
        if (hierarchy == null) {
            // Called by ImageView while it is being built.
            super.setImageURI(uri);
            return;
        }
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).build());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        showingPlaceholder = drawable == null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        showingPlaceholder = resId == 0;
        super.setImageResource(resId);
    }

    @Override
    public void onPlaceholderChanged() {
        if (showingPlaceholder) {
            showPlaceholder();
        }
    }

    private void showPlaceholder() {
        super.setImageDrawable(hierarchy.getPlaceholderImage());
        showingPlaceholder = true;
    }

    @SuppressWarnings("unchecked")
    private void load(Uri uri, ResizeOptions resize, ControllerListener listener) {
        // Fresco gives each controller its own id; here every load in one view reports the same
        // id, taken from the view's identity.
        String id = "drawee_" + System.identityHashCode(this);
        if (uri == null) {
            showPlaceholder();
            return;
        }
        Drawable drawable;
        try {
            drawable = read(uri, resize);
        } catch (Exception e) {
            showPlaceholder();
            if (listener != null) {
                listener.onFailure(id, e);
            }
            return;
        }
        super.setImageDrawable(drawable);
        showingPlaceholder = false;
        if (listener != null) {
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            // Only onFinalImageSet with a null Animatable, or onFailure, is ever called here;
            // Fresco may also call onIntermediateImageSet, and may pass an Animatable for animated
            // images.
            listener.onFinalImageSet(id, new ImageInfo() {
                @Override
                public int getWidth() {
                    return width;
                }

                @Override
                public int getHeight() {
                    return height;
                }
            }, null);
        }
    }

    /** Reads the image; throws when it is not on the device or cannot be decoded. */
    private Drawable read(Uri uri, ResizeOptions resize) throws IOException {
        String scheme = uri.getScheme();
        if ("res".equals(scheme)) {
            // res://package/resourceId
            String idText = uri.getLastPathSegment();
            if (idText == null) {
                throw new FileNotFoundException(uri.toString());
            }
            Drawable drawable = getResources().getDrawable(Integer.parseInt(idText));
            if (drawable == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return drawable;
        }
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            if ("file".equals(scheme) && path != null && path.startsWith("/android_asset/")) {
                String name = path.substring("/android_asset/".length());
                return decode(uri, getContext().getAssets().open(name), getContext().getAssets().open(name), resize);
            }
            if (path == null || !new File(path).isFile()) {
                throw new FileNotFoundException(uri.toString());
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, resize);
            return toDrawable(uri, BitmapFactory.decodeFile(path, options));
        }
        if ("asset".equals(scheme)) {
            String path = uri.getPath();
            String name = path != null && path.startsWith("/") ? path.substring(1) : path;
            return decode(uri, getContext().getAssets().open(name), getContext().getAssets().open(name), resize);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            ContentResolver resolver = getContext().getContentResolver();
            return decode(uri, resolver.openInputStream(uri), resolver.openInputStream(uri), resize);
        }
        // http, https and anything else: not on the device.
        throw new FileNotFoundException("not a local image: " + uri);
    }

    private Drawable decode(Uri uri, InputStream boundsStream, InputStream imageStream, ResizeOptions resize)
            throws IOException {
        if (boundsStream == null || imageStream == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, resize);
            return toDrawable(uri, BitmapFactory.decodeStream(imageStream, null, options));
        } finally {
            boundsStream.close();
            imageStream.close();
        }
    }

    private Drawable toDrawable(Uri uri, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return new BitmapDrawable(getResources(), bitmap);
    }

    /** The largest power of two that keeps the image at least the resize size. */
    private static int sampleSize(BitmapFactory.Options bounds, ResizeOptions resize) {
        int sample = 1;
        if (resize != null && resize.width > 0 && resize.height > 0) {
            while (bounds.outWidth / (sample * 2) >= resize.width && bounds.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
        }
        return sample;
    }
}
