/*
 * Two I/O directions, each shown by toString as its display word, Input or Output.
 */
package com.sybero.util.serial;

@SuppressWarnings("officialName")
public enum IODirection {
   In("Input"),
   Out("Output");
   private final String name;

   IODirection(final String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }
}
