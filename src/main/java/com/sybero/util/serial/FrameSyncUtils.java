package com.sybero.util.serial;

import com.sybero.config2.properties.PropertyValidator.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public final class FrameSyncUtils {
   public static final char DONT_CARE = 'X';
   /**
    * Each is one 00 byte with its separator, in front for MSB and behind for LSB, matching how
    * trimOrPad appends for msb and prepends otherwise.
    */
   public static final String PAD_MSB = " 00";
   public static final String PAD_LSB = "00 ";

   /**
    * Enumeration of supported bit order schemes.
    */
   @SuppressWarnings("EnumeratedConstantNamingConvention")
   public static enum BitOrder {
      MSBFirst(false, "MSB First"),
      LSBFirst(true, "LSB First");

      private final String name;
      private final boolean value;

      private BitOrder(final boolean value, final String uiString) {
         this.value = value;
         this.name = uiString;
      }

      /**
       * @return true for {@link BitOrder#LSBFirst}, false for {@link BitOrder#MSBFirst}
       */
      public boolean getValue() {
         return value;
      }

      @Override
      public String toString() {
         return name;
      }

      /**
       * true gives LSBFirst and false gives MSBFirst, the inverse of getValue.
       */
      public static BitOrder get(final boolean value) {
         return value == LSBFirst.getValue() ? LSBFirst : MSBFirst;
      }
   }

   /**
    * Kinds of ambiguity in the recognition of a sync pattern.
    */
   @SuppressWarnings("EnumeratedConstantNamingConvention")
   public static enum Ambiguity {
      None,

      Polarity,

      QPSK
   }

   /**
    * Indicates which frames should be passed through.
    */
   @SuppressWarnings("EnumeratedConstantNamingConvention")
   public static enum PassData {
      Locked,
      Framed,
      All;

      public static String to_xml(final PassData passData) {
         switch (passData) {
            case Locked:
               return "locked";
            case Framed:
               return "framed";
            default:
               return "all";
         }
      }

      /**
       * Only "locked" is case-sensitive; "framed" matches in any case, and any other text maps to
       * All.
       */
      public static PassData from_xml(final String passData) {
         if (passData.equals("locked")) {
            return Locked;
         } else if (passData.equalsIgnoreCase("framed")) {
            return Framed;
         } else {
            return All;
         }
      }
   }

   /**
    * Position of the sync pattern.
    */
   @SuppressWarnings("EnumeratedConstantNamingConvention")
   public static enum SyncPosition {
      Start,
      End
   }

   private FrameSyncUtils() {
      // prevent instantiation
   }

   /**
    * Converts a hex pattern to a binary string, marking don't care bits based on the mask pattern.
    *
    * @param pattern       hex string of bit pattern to display
    * @param mask          hex string of don't care pattern
    * @param displayBits   number of bits to be interpreted as valid
    * @param invertSymbols true if the bits are LSB first
    * @return formatted bits where concrete bits remain concrete and don't care bits are changed to X
    */
   public static String formatBinary(final String pattern, final String mask, final int displayBits, final boolean invertSymbols) {
      // Example, MSB first: pattern "A5", mask "F0" and 8 display bits give "1010XXXX". A
      // one-digit token is the high nibble MSB first ("A" is A0) and the low nibble LSB first ("A"
      // is 0A). A missing mask token means all bits are concrete.
      StringTokenizer patternST = new StringTokenizer(pattern, " ");
      StringTokenizer maskST = new StringTokenizer(mask, " ");
      StringBuilder procBits = new StringBuilder();

      if (invertSymbols) {
         patternST = reverseTokenizer(patternST);
         maskST = reverseTokenizer(maskST);
      }

      while (patternST.hasMoreTokens()) {
         String pt = patternST.nextToken();

         if (pt.length() == 1) {
            if (invertSymbols) {
               pt = '0' + pt;
            } else {
               pt += '0';
            }
         }

         String msk;
         if (maskST.hasMoreTokens()) {
            msk = maskST.nextToken();
         } else {
            msk = "FF";
         }

         if (msk.length() == 1) {
            if (invertSymbols) {
               msk = 'F' + msk;
            } else {
               msk += 'F';
            }
         }

         // get an int value so we can work with each bit
         int bits = Integer.parseInt(pt, 16);
         int featureMask = Integer.parseInt(msk, 16);

         // LSB first takes the tokens in reverse order and emits bit 0 of each byte first.
         if (invertSymbols) {
            // Each finished byte adds eight bits and one space, so length minus length/9 counts
            // bits only: after two bytes and three bits, 21 - 2 = 19.
            for (int i = 0; i < 8; i++) {
               final int power_of_two = (int) Math.pow(2, i);

               // don't go past the set number of display bits
               if (procBits.length() - procBits.length() / 9 >= displayBits) {
                  break;
               }

               if ((featureMask & power_of_two) == 0) {
                  procBits.append(DONT_CARE);
               } else {
                  procBits.append((bits & power_of_two) == 0 ? '0' : '1');
               }
            }
         } else {
            for (int i = 7; i >= 0; i--) {
               final int power_of_two = (int) Math.pow(2, i);

               // don't go past the set number of display bits
               if (procBits.length() - procBits.length() / 9 >= displayBits) {
                  break;
               }

               if ((featureMask & power_of_two) == 0) {
                  procBits.append(DONT_CARE);
               } else {
                  procBits.append((bits & power_of_two) == 0 ? '0' : '1');
               }
            }
         }

         procBits.append(" ");
      }
      // Bytes after the limit add only separators, which trim removes.
      return procBits.toString().trim();
   }

   /**
    * Converts 0s and 1s to rational hex string based on an assumed order of left to right.
    *
    * @param bits          string of 0, 1, and X to represent bits
    * @param invertSymbols true if the bits are LSB first
    * @return rational hex string
    */
   public static String binaryToHex(final String bits, final boolean invertSymbols) {
      // Example: "1010" gives A0 MSB first, padded on the right, and 05 LSB first, read reversed
      // with the high bits zero. X reads as 0.
      StringTokenizer patternST = new StringTokenizer(bits, " ");
      StringBuilder procBits = new StringBuilder();

      if (invertSymbols) {
         patternST = reverseTokenizer(patternST);
      }

      while (patternST.hasMoreTokens()) {
         String pt = patternST.nextToken();

         // reverse LSB-first bytes; pad MSB-first bytes to a full byte
         if (invertSymbols) {
            final StringBuilder lsbFirst = new StringBuilder(pt);

            lsbFirst.reverse();
            pt = lsbFirst.toString();
         } else {
            while (pt.length() < 8) {
               pt += '0';
            }
         }

         // convert Xs to 0s
         String hexEquiv = Integer.toHexString(Integer.parseInt(pt.replace('X','0'), 2));

         if (hexEquiv.length() == 1) {
            procBits.append('0');
         }

         procBits.append(hexEquiv).append(' ');
      }
      return procBits.toString().trim().toUpperCase();
   }

   /**
    * Finds the hex mask string based on the provided bit pattern.
    *
    * @param pattern       bit sequence
    * @param invertSymbols true if the bits are LSB first
    * @return a hex string where set bits represent concrete bits and cleared bits represent don't cares
    */
   public static String extractSyncMask(final String pattern, final boolean invertSymbols) {
      // Example: "10X1" gives F0 MSB first. LSB first, the padded "10X1XXXX" is reversed to
      // "XXXX1X01", giving 0B.
      StringTokenizer patternST = new StringTokenizer(pattern, " ");
      StringBuilder procBits = new StringBuilder();

      if (invertSymbols) {
         patternST = reverseTokenizer(patternST);
      }

      while (patternST.hasMoreTokens()) {
         String pt = patternST.nextToken();

         // pad to a full byte with don't cares
         while (pt.length() < 8) {
            pt += 'X';
         }
         if (invertSymbols) {
            final StringBuilder lsbFirst = new StringBuilder(pt);
            lsbFirst.reverse();
            pt = lsbFirst.toString();
         }

         // 0 must become 1 before X becomes 0, or the new zeros would turn into ones too.
         String hexEquiv = Integer.toHexString(Integer.parseInt(pt.replace('0', '1').replace('X', '0'), 2));

         if (hexEquiv.length() == 1) {
            procBits.append('0');
         }

         procBits.append(hexEquiv).append(' ');
      }
      return procBits.toString().trim().toUpperCase();
   }

   @Deprecated
   public static String correctHexPattern(final String hexPattern, final boolean keepNibble) {
      // ensure that we don't just add bits forever.
      return correctHexPattern(hexPattern, keepNibble, 32);
   }

   /**
    * Keeps only hex digits, grouped in pairs, and stops once the digits reach patternSize bits,
    * rounded up to a whole digit: size 12 keeps "AB C".
    */
   public static String correctHexPattern(final String hexPattern, final boolean keepNibble, final int patternSize) {
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < hexPattern.length(); i++) {
         final char c = Character.toUpperCase(hexPattern.charAt(i));

         // After upper-casing, the only letters or digits at or below 'F' are 0-9 and A-F.
         if (Character.isLetterOrDigit(c) && c <= 'F') {
            sb.append(c);
            if (sb.length() % 3 == 2) {
               sb.append(' ');
            }
            if (getBits(sb.toString()) >= patternSize) {
               break;
            }
         }
      }

      // With an odd digit count the pairs are realigned to the right end: "AB CD E" becomes "A BC
      // DE".
      if (keepNibble && sb.length() > 0 && sb.length() % 3 != 0) {
         // need to split the characters for each token
         final StringTokenizer toks = new StringTokenizer(sb.toString());

         sb.setLength(0);

         while (toks.hasMoreTokens()) {
            final String nextToken = toks.nextToken();

            if (nextToken.length() == 2) {
               sb.append(nextToken.charAt(0));
               sb.append(' ');
               sb.append(nextToken.charAt(1));
            } else {
               sb.append(nextToken);
            }
         }
      }
      return sb.toString().trim();
   }

   /**
    * Keeps 0, 1 and X (x is upper-cased), adds a space after every eight, and stops at patternSize
    * bits: "1010 1" with size 3 gives "101".
    */
   public static String correctBinaryPattern(final String binaryPattern, final int patternSize) {
      StringBuilder sb = new StringBuilder();

      for (int i = 0; i < binaryPattern.length(); i++) {
         final char c = Character.toUpperCase(binaryPattern.charAt(i));

         if (c == '0' || c == '1' || c == DONT_CARE) {
            sb.append(c);
            if (sb.length() % 9 == 8) {
               sb.append(' ');
            }
            if (FrameSyncUtils.strip(sb.toString()).length() >= patternSize) {
               break;
            }
         }
      }
      return sb.toString().trim();
   }

   /**
    * Example: 12 bits give FF F0 MSB first and 0F FF LSB first, where the partial byte leads. Zero
    * or negative gives "".
    */
   public static String generateSyncMask(int syncBits, final boolean invertSymbols) {
      StringBuilder syncPattern = new StringBuilder();

      // pack full bytes first, each separated by a space.
      while (syncBits >= 8) {
         syncBits -= 8;
         syncPattern.append(repeat('1', 8));  // full byte of ones
         if (syncBits > 0) {
            syncPattern.append(' ');     // separator if there's more
         }
      }

      // append remaining bits
      if (syncBits > 0) {
         syncPattern.append(repeat('1', syncBits));      // concrete bits first
         syncPattern.append(repeat('0', 8 - syncBits));  // zero all remaining;
      }
      return binaryToHex(syncPattern.toString(), invertSymbols);
   }

   public static List<String> parseMultiLine(final String multiString) {
      List<String> tokens = new ArrayList<>();
      // \r and \n are both delimiters and runs of them collapse, so blank lines are dropped.
      StringTokenizer st = new StringTokenizer(multiString, "\r\n");

      while (st.hasMoreTokens()) {
         tokens.add(st.nextToken());
      }
      return tokens;
   }

   public static String flattenMultiLine(final String...multiStringTokens) {
      StringBuilder sb = new StringBuilder();

      for (String token : multiStringTokens) {
         sb.append(token).append('\n');
      }
      // trim removes the last newline, but also leading or trailing whitespace of the first and
      // last tokens.
      return sb.toString().trim();
   }

   public static String flattenMultiLine(final Collection<String> tokens) {
      // convert the collection to string array
      String[] values = tokens.toArray(new String[tokens.size()]);

      return flattenMultiLine(values);
   }

   /**
    * Consumes st. Tokens come back in reverse order, split on default whitespace: "A B C" gives C,
    * B, A.
    */
   public static StringTokenizer reverseTokenizer(final StringTokenizer st) {
      final StringBuilder sb = new StringBuilder();

      while (st.hasMoreTokens()) {
         sb.insert(0, ' ');
         sb.insert(0, st.nextToken());
      }
      return new StringTokenizer(sb.toString());
   }

   /**
    * Returns the number of non-whitespace characters in a string.
    *
    * @param st input string
    * @return number of non-whitespace characters
    */
   public static int nonWhitespaceCount(final String st) {
      int count = 0;
      StringTokenizer stt = new StringTokenizer(st);

      while (stt.hasMoreTokens()) {
         count += stt.nextToken().length();
      }
      return count;
   }

   /**
    * Returns the index of the character whose position appears after numCount non-whitespace characters.
    *
    * @param input    input string
    * @param numCount index to find
    * @return index of the character whose position appears after numCount non-whitespace characters
    */
   public static int nonWhitespaceIndex(final String input, int numCount) {
      boolean isWS;

      int currIndex = 0;
      int len = input.length();

      // Only Character.isSpaceChar characters are skipped, so tabs and line breaks count, unlike
      // in nonWhitespaceCount. Example: "AB CD" with 3 gives 4. Input that is too short gives its
      // length; numCount of 0 or less gives 0.
      while (numCount > 0 && currIndex < len) {
         // numCount drops for anything but a whitespace character
         isWS = Character.isSpaceChar(input.charAt(currIndex));
         numCount += (isWS ? 0 : -1);
         currIndex++;
      }
      return currIndex;
   }

   public static String trimOrPad(String input, final int finalLength, final String padChar, final boolean msb) {
      if (finalLength == 0) {
         return "";
      }
      // Pads or trims one whole padChar at a time, so the length can overshoot finalLength, and
      // the final trim can leave it shorter. Example: "AA" to 8 with " 00" and msb gives "AA 00
      // 00".
      if (input.length() < finalLength) {
         while (input.length() < finalLength) {
            if (msb) {
               input += padChar;
            } else {
               // insert lsb to get the old one adjacent to padded char.
               input = padChar + input;
            }
         }
      } else if (input.length() > finalLength) {
         final int padSize = padChar.length();

         while (input.length() > finalLength) {
            if (msb) {
               input = input.substring(0, input.length() - padSize);
            } else {
               input = input.substring(padSize);
            }
         }
      }
      return input.trim();
   }

   public static String repeat(final char character, final int numReps) {
      StringBuilder build_a_bit = new StringBuilder();

      int numRepsLeft = numReps;
      while (numRepsLeft-- > 0) {
         build_a_bit.append(character);
      }
      return build_a_bit.toString();
   }

   public static ValidationResult validateSyncWord(final String word) {
      ValidationResult retval = ValidationResult.Success;
      String hexPattern = word.toUpperCase();
      // Exactly two hex digits, in either case.
      boolean success = hexPattern.length() == 2;

      for (int k = 0; success && k < hexPattern.length(); k++) {
         success = Character.isLetterOrDigit(hexPattern.charAt(k)) && hexPattern.charAt(k) <= 'F';
      }

      if (!success) {
         retval = new ValidationResult("Invalid byte specification for (" + word + ")");
      }
      return retval;
   }

   /**
    * Validates the user entered sync pattern.
    */
   public static ValidationResult validateSyncPattern(final String pattern) {
      ValidationResult retval = ValidationResult.Success;
      // validate the pattern
      try {
         StringTokenizer st = new StringTokenizer(pattern);

         // A blank pattern has no tokens and passes; the first bad token ends the check.
         while (st.hasMoreTokens() && retval == ValidationResult.Success) {
            String hexPattern = st.nextToken().toUpperCase();
            boolean success = hexPattern.length() == 2;

            for (int k = 0; success && k < hexPattern.length(); k++) {
               success = Character.isLetterOrDigit(hexPattern.charAt(k)) && hexPattern.charAt(k) <= 'F';
            }

            if (!success) {
               retval = new ValidationResult("Invalid frame sync pattern specification for (" + pattern + ")");
            }
         }
      } catch (RuntimeException re) {
         retval = new ValidationResult("Invalid frame sync pattern specification for (" + pattern + ")");
      }
      return retval;
   }

   public static int getBits(final String pattern) {
      // Example: "A5 F" counts 12 bits.
      return strip(pattern).length() * 4;   // hex char = 4 bits
   }

   public static int getBytes(final String pattern) {
      final int numBits = getBits(pattern);
      final int bytes = numBits / 8;

      // Rounds up: 12 bits is 2 bytes.
      return (numBits % 8 != 0) ? (bytes + 1) : bytes;
   }

   public static String strip(final String word) {
      // Spaces, CR and LF are removed anywhere; other whitespace only at the ends.
      return word.trim().replaceAll(" ", "").replaceAll("\r", "").replaceAll("\n", "");
   }
}
