// Stand-in for zxing's NotFoundException under the short name com.google.a.n: no code was found in the image.
package com.google.a;

public class n extends Exception {

    private static final long serialVersionUID = 1L;

    public n(Throwable cause) {
        super(cause);
    }
}
