/*
 * Represents a signal direction in which BiDirectional counts as both input and output, and parses
 * a direction from an int ordinal or from text.
 */
package com.sybero.util.serial;

import com.sybero.util.ComponentUtils;

public enum IrigSignal {
   Input, Output, BiDirectional;

   /**
    * True when this direction can serve signal: Input accepts Input or BiDirectional, Output
    * accepts Output or BiDirectional, and BiDirectional accepts any value, even null.
    */
   public boolean isSupported(final IrigSignal signal) {
      switch (this) {
         case Input:
            return signal == IrigSignal.Input || signal == IrigSignal.BiDirectional;
         case Output:
            return signal == IrigSignal.Output || signal == IrigSignal.BiDirectional;
         case BiDirectional:
         default:
            return true;
      }
   }

   public boolean isInput() {
      return isInput(this);
   }

   public boolean isOutput() {
      return isOutput(this);
   }

   public static boolean isInput(final IrigSignal signal) {
      return signal == IrigSignal.Input || signal == IrigSignal.BiDirectional;
   }

   public static boolean isOutput(final IrigSignal signal) {
      return signal == IrigSignal.Output || signal == IrigSignal.BiDirectional;
   }

   public static IrigSignal convert(final String state) throws IllegalArgumentException {
      IrigSignal retval;
      // state must be non-null; lower-casing makes the text tests below case-insensitive.
      final String irigState = state.trim().toLowerCase();

      // numeric values map to the enum ordinal; otherwise fall back to text matching
      try {
         // Any exception from parsing or from convert(int) is swallowed, so if parsing yields 5,
         // convert(int) throws, and the string falls through to the text tests and then throws
         // there.
         return IrigSignal.convert(ComponentUtils.NumberUtils.parseInteger(irigState));
      } catch (Exception ignored) {
      }

      // Tests run in order, so "input/output" maps to Input.
      if (irigState.contains("input")) {
         retval = IrigSignal.Input;
      } else if (irigState.contains("output")) {
         retval = IrigSignal.Output;
      } else if (irigState.contains("bi")) {
         retval = IrigSignal.BiDirectional;
      } else {
         throw new IllegalArgumentException("Unable to determine IRIG signal direction from \"" + state + "\"");
      }
      return retval;
   }

   public static IrigSignal convert(final int state) throws IllegalArgumentException {
      IrigSignal retval;

      // 0, 1 and 2 follow the declaration order; any other value throws.
      switch (state) {
         case 0:
            retval = IrigSignal.Input;
            break;
         case 1:
            retval = IrigSignal.Output;
            break;
         case 2:
            retval = IrigSignal.BiDirectional;
            break;
         default:
            throw new IllegalArgumentException("Unable to determine IRIG signal direction from enum value \"" + state + "\"");
      }
      return retval;
   }

}
