/*
 * Runtime-visible annotation for types that carries a widget type name, which is "default" when
 * omitted.
 */
package com.sybero.desktop.glg.widgets;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WidgetType {

    String type() default "default";

}
