/*
 * Marker annotation, kept at runtime, that can only be placed on other annotation types, such as
 * OnClick.
 */
package com.tordanix.okamilib.xutils.view.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface EventBase {
}
