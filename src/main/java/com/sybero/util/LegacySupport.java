/*
 * Declares an annotation with no retention policy, so it stays in class files but cannot be read
 * by reflection at run time. Unmarked elements default to unsupported with no release.
 */
package com.sybero.util;

import java.lang.annotation.Documented;

/**
 * Marks a member kept for callers written against an earlier release. {@code supported} tells
 * whether the member still works (otherwise it only throws or does nothing), {@code since} the
 * release from which it is kept that way.
 */
@Documented
public @interface LegacySupport
{
	boolean supported() default false;

	String since() default "";
}
