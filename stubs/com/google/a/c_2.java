// Stand-in for zxing's BinaryBitmap under the short name com.google.a.c_2: hands on to zxing core.
package com.google.a;

import com.google.a.b.j;
import com.google.zxing.BinaryBitmap;

/**
 * A black and white image for the reader.
 */
public class c_2 {

    private final BinaryBitmap bitmap;

    public c_2(j binarizer) {
        bitmap = new BinaryBitmap(binarizer.getBinarizer());
    }

    /** The zxing bitmap this stands for. */
    public BinaryBitmap getBinaryBitmap() {
        return bitmap;
    }
}
