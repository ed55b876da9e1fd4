package com.quadavik;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host fix: Robolectric's ShadowActivity answers getParent() from its own field only, so a screen that a
 * LocalActivityManager embeds (the tab groups) saw no parent. The app's screens all extend ActivityGroup; this
 * falls back to the parent that Activity.attach recorded.
 */
@Implements(ActivityGroup.class)
public class ShadowEmbeddedActivity extends ShadowActivityGroup {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : reflector(ActivityReflector.class, realActivity).getParent();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Accessor("mParent")
        Activity getParent();
    }
}
