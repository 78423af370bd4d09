/*
 * Method annotation kept at runtime and tagged with EventBase, whose value element holds an int
 * array and has no default, so it must always be given.
 */
package com.tordanix.okamilib.xutils.view.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@com.tordanix.okamilib.xutils.view.event.EventBase
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
