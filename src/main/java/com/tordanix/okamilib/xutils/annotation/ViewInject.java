package com.tordanix.okamilib.xutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention is needed for getAnnotation to see it by reflection; it is allowed on fields
 * only.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    // View id to bind; BaseActivity/BaseFragment read it by reflection once the content view exists.
    int value();
}
