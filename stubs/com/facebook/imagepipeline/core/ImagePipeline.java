// Stand-in for Fresco's ImagePipeline: nothing is cached, so eviction has nothing to drop.
package com.facebook.imagepipeline.core;

import android.net.Uri;

public class ImagePipeline {

    /** SimpleDraweeView reads the image afresh on every set, so there is no cached copy to evict. */
    public void evictFromCache(Uri uri) {
    }
}
