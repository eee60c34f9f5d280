/*
 * Annotation on a type, kept at runtime so reflection can read the isSupported flag, which
 * defaults to true.
 */
package com.sybero.desktop.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface WindowSerialization {
    boolean isSupported() default true;
}
