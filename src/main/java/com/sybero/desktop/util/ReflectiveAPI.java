package com.sybero.desktop.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source retention means the marker is absent from class files and cannot be read by reflection at
 * run time.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface ReflectiveAPI {
  /**
   * Describes any solution specific constraints
   */
  String description() default "required reflective API";

  /**
   * The earliest version where this API came into play
   */
  int[] introduced() default {1,0,0};
}
