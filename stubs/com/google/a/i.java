// Stand-in for zxing's MultiFormatReader under the short name com.google.a.i: hands on to zxing core.
package com.google.a;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;

import java.util.Map;

/**
 * Reads QR and the other formats zxing knows.
 */
public class i {

    private final MultiFormatReader reader = new MultiFormatReader();

    /** Sets the decode hints (e.g. {@link e_2#CHARACTER_SET}) used by later reads. */
    public void a(Map<DecodeHintType, ?> hints) {
        reader.setHints(hints);
    }

    /** Decodes the bitmap with the hints set before; throws n when no code is found. */
    public o a(c_2 bitmap) throws n {
        try {
            return new o(reader.decodeWithState(bitmap.getBinaryBitmap()));
        } catch (NotFoundException e) {
            throw new n(e);
        }
    }

    /** Resets the reader's state between reads. */
    public void a() {
        reader.reset();
    }
}
