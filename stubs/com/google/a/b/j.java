// Stand-in for zxing's HybridBinarizer under the short name com.google.a.b.j: hands on to zxing core.
package com.google.a.b;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Turns a luminance source into black and white pixels. Takes any zxing LuminanceSource
 * (com.google.a.l is one).
 */
public class j {

    private final HybridBinarizer binarizer;

    public j(LuminanceSource source) {
        binarizer = new HybridBinarizer(source);
    }

    /** The zxing binarizer this stands for. */
    public Binarizer getBinarizer() {
        return binarizer;
    }
}
