// Stand-in for xutils' OnClick annotation: names the view ids whose clicks ViewUtils.inject sends to the method.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /** The ids of the views whose clicks call the method. */
    int[] value();
}
