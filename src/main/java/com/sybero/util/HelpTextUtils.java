/*
 * Wraps text at word boundaries into lines of at most a given length, each starting with an indent
 * of spaces, optionally under a title line that ends in a colon. The level-based overloads
 * multiply the indent by a nesting level and place the body one level deeper than its title.
 */
package com.sybero.util;

import java.util.StringTokenizer;

/**
 * This class provides utility methods to generate text with hanging margins.
 */
public class HelpTextUtils {

   public static final int INDENT = 5;
   public static final int LINE_LENGTH = 100;

   public static String createHangingMargin(String title, int level, int indent, int lineLength, String text) {
      // The title is itself wrapped at the given level; the body follows the colon and newline at
      // level + 1.
      String result = createHangingMargin(level, indent, lineLength, title);
      result += ":\n";
      result += createHangingMargin(level + 1, indent, lineLength, text);
      return result;
   }

   public static String createHangingMargin(int level, int indent, int lineLength, String text) {
      return createHangingMargin(null, indent * level, lineLength, text);
   }

   public static String createHangingMargin(String title, String text) {
      return createHangingMargin(title, INDENT, LINE_LENGTH, text);
   }

   /**
    * Every word gets a leading space, so a line reads pad, space, word. With indent 2, lineLength
    * 10 and text "aa bbb cc": "  aa" (4) plus " bbb" makes 8, and " cc" would make 11, so the
    * result is "  aa bbb\n   cc". Words are never split, and empty text yields just the pad.
    */
   public static String createHangingMargin(String title, int indent, int lineLength, String text) {
      String result = (title != null) ? title + ":\n" : "";
      String pad = repeatCharToString(' ', indent);
      String line = pad;
      StringTokenizer tok = new StringTokenizer(text);
      while (tok.hasMoreTokens()) {
         String str = tok.nextToken();
         str = " " + str;
         if (line.length() + str.length() > lineLength) {
            result += line + "\n";
            line = pad + str;
         } else {
            line += str;
         }
      }
      result += line;
      return result;
   }

   public static String repeatCharToString(char c, int ct) {
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < ct; i++) {
         result.append(c);
      }
      return new String(result);
   }
}
