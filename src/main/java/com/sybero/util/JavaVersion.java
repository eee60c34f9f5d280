/*
 * Parses a version string into numeric parts and non-numeric milestone parts and orders versions
 * by them. Parts are split on runs of '-', '_' or '.', so "1.8.0_151" gives numbers [1, 8, 0,
 * 151], and "1.7.0-ea" gives [1, 7, 0] with milestone "ea". The input text is kept for toString,
 * and the nested Format prints a short "Version ... Update ..." form.
 */
package com.sybero.util;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JavaVersion implements Comparable, Serializable {

   private static final long serialVersionUID = 4L;
   private final List<Comparable> version = new LinkedList<Comparable>();
   private final List<String> milestone = new LinkedList<String>();
   private final String versionString;
   final static String regex = "[-_.]+\\s*";

   public JavaVersion() {
      this(System.getProperty("java.version"));
   }

   public JavaVersion(String inVersion) {
      // Only the displayed text falls back to a message; parsing still uses inVersion, so a null
      // or blank input yields no parts.
      versionString = (inVersion != null && inVersion.trim().length() >= 1) ? inVersion : "Unable to read system property for java version";
      for (Comparable item : getJavaVersion(inVersion)) {
         if(item instanceof Integer) {
            version.add(item);
         } else {
            milestone.add(item.toString());
         }
      }
   }

   /**
    * Numbers are compared first, part by part over the shorter length. If they tie, the longer
    * list is greater, so "1.8" < "1.8.0". With equal numbers, a version without milestones ranks
    * above one with them ("1.7.0" > "1.7.0-ea"). Otherwise milestones are compared as strings, and
    * on a tied prefix fewer milestones rank higher.
    */
   public int compareTo(Object objJavaVersion) {
      if (objJavaVersion instanceof JavaVersion) {
         JavaVersion j2 = (JavaVersion) objJavaVersion;
         Comparable[] j1_a = this.getVersion();
         Comparable[] j2_a = j2.getVersion();
         int compare = compare(j1_a, j2_a);
         if (compare != 0) {
            return compare;
         }
         if(j1_a.length == j2_a.length) {
            String[] j1_m = this.getMilestones();
            String[] j2_m = j2.getMilestones();
            if(j1_m.length == 0 && j2_m.length > 0) {
               return 1;
            } else if(j1_m.length > 0 && j2_m.length == 0) {
               return -1;
            }
            compare = compare(j1_m, j2_m);
            if(compare != 0) {
               return compare;
            }
            return (j1_m.length == j2_m.length)?0:((j1_m.length < j2_m.length)?1:-1);
         } else {
            return (j1_a.length > j2_a.length)?1:-1;
         }
      } else {
         // null also lands here, since null is not an instance of JavaVersion.
         throw new ClassCastException("Cannot compare JavaVersion.class to another object");
      }
   }

   private int compare(Comparable[] j1_a, Comparable[] j2_a) {
      int sz = (j2_a.length < j1_a.length) ? j2_a.length : j1_a.length;
      for (int x = 0; x < sz; x++) {
         int compare = j1_a[x].compareTo(j2_a[x]);
         if (compare != 0) {
            // Normalizes the result to -1 or 1, and compareTo passes that value on unchanged.
            return (compare > 0) ? 1 : -1;
         }
      }
      return 0;
   }

   private Comparable[] getVersion() {
      return version.toArray(new Comparable[version.size()]);
   }
   
   private String[] getMilestones() {
      return milestone.toArray(new String[milestone.size()]);
   }
   
   @Override
   public String toString() {
      return versionString;
   }

   public static Comparable[] getJavaVersion(String ver) {
      try {
         List<Comparable> list = new ArrayList<Comparable>(); 
         ver = (ver != null) ? ver : "";
         if (ver.length() > 0) {
            // Empty parts are dropped: "-1" splits into "" and "1", and only 1 is kept.
            for (String item : ver.split(regex)) {
               item = item.trim();
               try {
                  // Integer.valueOf reads the part as decimal, so leading zeros are ignored:
                  // "010" becomes 10 and "08" becomes 8.
                  list.add(Integer.valueOf(item));
               } catch (NumberFormatException e) {
                  if(item.length() > 0) {
                     list.add(item);
                  }
               }
            }
         }
         return list.toArray(new Comparable[list.size()]);
      } catch (Exception e) {
         // An exception other than a part's NumberFormatException makes the method return null.
         return null;
      }
   }
   
   public static class JavaFormat extends Format {
      private static final long serialVersionUID = 1L;
      
      @Override
      public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
         JavaVersion jv = (JavaVersion)obj;
         Comparable[] ver = jv.getVersion();
         // Prints the second numeric part as the version and the fourth as the update, so
         // "1.8.0_151" formats as "Version 8 Update 151 (1.8.0_151)". With fewer than two parts
         // nothing is appended.
         if(ver.length > 1) {
            toAppendTo.append("Version ").append(ver[1]);
            if(ver.length > 3) {
               toAppendTo.append(" Update ").append(ver[3]);
            }
            toAppendTo.append(" (").append(jv.toString()).append(")");
         }
         return toAppendTo;
      }

      @Override
      public Object parseObject(String source, ParsePosition pos) {
         if (source != null) {
            // Marks the whole source as consumed, since any text, even unparsable, produces a
            // JavaVersion.
            pos.setIndex(source.length());
         }
         return new JavaVersion(source);
      }

      public String format(JavaVersion jv) {
         return super.format(jv);
      }
   }
}
