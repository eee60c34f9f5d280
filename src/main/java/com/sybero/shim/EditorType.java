/*
 * Annotation kept at runtime on types, whose type() names a LifecycleEditor subclass linked to
 * that type.
 */
package com.sybero.shim;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EditorType {


    Class<? extends LifecycleEditor> type();
    
}
