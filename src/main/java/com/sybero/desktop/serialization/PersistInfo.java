package com.sybero.desktop.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used on subclasses of {@link com.sybero.desktop.serialization.WindowInfo} to describe how they are serialized.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistInfo {

    /**
     * value must be defined by all {@link PersistInfo} annotated classes and identifies the annotated class.
     * @return key identifying the annotated class.
     */
    String type();

    /**
     * Defaults to true. Both tabbed window info classes in JsonWindowInfo set it to false.
     */
    boolean requireExplicitEquality() default true;
}
