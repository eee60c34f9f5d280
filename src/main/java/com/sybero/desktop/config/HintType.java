/*
 * Marks a hint-key constant with the class its hint value should have, readable at runtime by
 * reflection.
 */
package com.sybero.desktop.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface HintType 
{
	Class<?> type() default Object.class;
}
