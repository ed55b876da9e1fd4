// Stand-in for zxing's Result under the short name com.google.a.o: hands on to zxing core.
package com.google.a;

import com.google.zxing.Result;

/**
 * A decoded code.
 */
public class o {

    private final Result result;

    public o(Result result) {
        this.result = result;
    }

    /** The decoded text. */
    public String a() {
        return result.getText();
    }
}
