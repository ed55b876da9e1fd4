// Stand-in for zxing's PlanarYUVLuminanceSource under the short name com.google.a.l: hands on to zxing core.
package com.google.a;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The luminance of a camera preview frame (YUV, luminance plane first), cropped to a rectangle.
 */
public class l extends LuminanceSource {

    private final PlanarYUVLuminanceSource source;

    public l(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height,
             boolean reverseHorizontal) {
        super(width, height);
        source = new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height,
                reverseHorizontal);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
