/*
 * Annotates a field with the classes of the old and new values of its change event. CLASS
 * retention keeps it out of runtime reflection.
 */
package com.sybero.desktop.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface PropertyChangeType 
{
	Class<?> oldValue() default Object.class;
	Class<?> newValue() default Object.class;
}
