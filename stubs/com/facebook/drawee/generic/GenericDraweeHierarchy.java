// Stand-in for Fresco's GenericDraweeHierarchy: holds a SimpleDraweeView's placeholder, shown while it has no image.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchy {

    /** Told when the placeholder changes, so the view can show it. */
    public interface Owner {
        void onPlaceholderChanged();
    }

    private final android.content.res.Resources resources;
    private final Owner owner;
    private Drawable placeholder;

    public GenericDraweeHierarchy(android.content.res.Resources resources, Owner owner) {
        this.resources = resources;
        this.owner = owner;
    }

    public void setPlaceholderImage(Drawable drawable) {
        placeholder = drawable;
        owner.onPlaceholderChanged();
    }

    public void setPlaceholderImage(int resourceId) {
        setPlaceholderImage(resourceId == 0 ? null : resources.getDrawable(resourceId));
    }

    /** The placeholder, or null. */
    public Drawable getPlaceholderImage() {
        return placeholder;
    }
}
