// Stand-in for zxing's DecodeHintType under the short name com.google.a.e_2: its constants are zxing's own.
package com.google.a;

import com.google.zxing.DecodeHintType;

public final class e_2 {

    private e_2() {
    }

    /** The character set of the encoded text. */
    public static final DecodeHintType CHARACTER_SET = DecodeHintType.CHARACTER_SET;
}
