package com.sybero.util;

import java.applet.Applet;
import java.io.Serializable;
import java.net.URL;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Formerly used to verify the Java platform of the client running a
 * SybeRo (NA) Applet and to prompt for an upgrade when needed.<br/>
 *   <br/>
 * The verification methods are no longer supported and throw
 * {@link UnsupportedOperationException}. The {@link JavaVersion} helper
 * is still available to parse and compare Java version strings.<br/>
 *   <br/>
 *  This Class is intended to be final. Suppressing warning.
 */
@Deprecated
@SuppressWarnings("unused")
public final class JavaPlatformVerification
{
   /**
    *  Formerly checked that the Java version of the provided Applet
    *  was supported.
    *
    * @param applet target
    * @return never returns normally
    * @throws UnsupportedOperationException always
    */
   public static boolean verifyJavaVersion(final Applet applet)
         throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * @return never returns normally
    * @throws UnsupportedOperationException always
    */
   public static boolean requiresUpgrade()
         throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * @param applet target
    * @return never returns normally
    * @throws UnsupportedOperationException always
    */
   public static boolean requiresUpgrade(final Applet applet)
         throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException();
   }
   
   /**
    * @param informUser <code>true</code> if the user is to be informed that the upgrade is required
    * @return never returns normally
    * @throws UnsupportedOperationException always
    */
   public static boolean requiresUpgrade(final boolean informUser)
         throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * @param applet target
    * @param url the page to browse to
    * @throws UnsupportedOperationException always
    */
   public static void browseTo(final Applet applet, final URL url)
         throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException();
   }
   

   //Constants and Static Variables /////////////////////////////////////////////////////

   /** Serialization ID */
   private static final long serialVersionUID = 1L;

   /**
    * Link to the Java archive releases page.
    */
   public static final String JAVA_ARCHIVE_RELEASES;
   /**
    * Assigned in a static block rather than at the declaration, so the field is not a compile-time
    * constant. Other classes read its current value at run time instead of inlining it.
    */
   static
   {
       JAVA_ARCHIVE_RELEASES = "https://www.oracle.com/technetwork/java/archive-139210.html";
   }

   /**
    * Link to the download page for the Java 5
    * Java Runtime Environment Development Kits (JRE/JDK).<br/>
    *  <br/>
    *  @see JavaPlatformVerification#JAVA_ARCHIVE_RELEASES
    */
   public static final String JAVA_5_DOWNLOAD_PAGE;
   static
   {
       JAVA_5_DOWNLOAD_PAGE = "https://www.oracle.com/technetwork/java/archive-139210.html";
   }

   /**
    * Link to the download page for the Java 6
    * Java Standard/Enterprise Edition Runtime Environment(SE JRE)<br/>
    *  <br/>
    *  @see JavaPlatformVerification#JAVA_ARCHIVE_RELEASES
    */
   public static final String JAVA_6_U_7_DOWNLOAD_PAGE;
   static
   {
       JAVA_6_U_7_DOWNLOAD_PAGE = "https://www.oracle.com/technetwork/java/archive-139210.html";
   }

   /**
    * Information about Java 1.5 support.
    */
   public static final String JAVA_1_5_INFO = "deprecated";

   /**
    * Information about Java 1.6 support.
    */
   public static final String JAVA_1_6_INFO = "deprecated";

   /**
    * Property name used to retrieve the user's version of Java.
    */
   public static final String JAVA_VERSION_PROPERTY = "java.version";

   /**
    * An immutable implementation of the comparable Interface to compare java versions.<br/>
    * Defaults to parsing 'System Property(java.version)'.<br/>
    *  <br/>
    * Integer parts of a version string make up the version and are compared first.
    * All other parts are kept as milestones and are only compared when the versions
    * are otherwise equal; a version without milestones is greater than one with them.
    */
   @SuppressWarnings("javadoc")
   public static final class JavaVersion
   implements Comparable, Serializable
   {
      /** Serialization ID */
      private static final long serialVersionUID = 4L;

      /**
       * This regular expression splits a version string at runs of '-', '_' or '.',
       * discarding any white space that follows them.
       */
      final static String regex = "[-_.]+\\s*" ;

      /** Integer parts of the version and the remaining milestone parts, for example
       *  { 1, 7, 0, 13 } and { "EA" } for '1.7.0_13-EA'. */
      private final List<Comparable> version   = new LinkedList<Comparable>();
      private final List<String>     milestone = new LinkedList<String>();

      /**
       * The version string this instance was created from, or a message
       * when it was null or blank.
       */
      private final String versionString;

      @SuppressWarnings("cast")
      public JavaVersion()
      {
         // With no java.version property, the instance has no parts and toString gives the
         // fallback message.
         this((String)System.getProperty(JAVA_VERSION_PROPERTY));
      }

      @SuppressWarnings("cast")
      public JavaVersion(String javaVersion)
      {
         // Null or blank input keeps the message as text. Such input yields no parts, so it
         // compares below any version that has integer parts.
         this.versionString = (null!=javaVersion&&javaVersion.trim().length()>=1)?
               javaVersion:"Unable to read system property for java version";

         // Parts are sorted by type into two lists, so a milestone's position among the numbers is
         // lost. For example, '1.8.0-ea' and '1.8-ea.0' both give { 1, 8, 0 } and { "ea" }.
         for(Comparable comp:getJavaVersion(javaVersion))
         {
            if(comp instanceof Integer)
            {
               version.add(comp);
            }
            else
            {
               milestone.add(comp.toString());
            }
         }
      }

      @Override
      @SuppressWarnings({"cast"})
      public int compareTo(Object that) throws ClassCastException
      {
         // Null is not an instance, so a null argument also ends in the ClassCastException below.
         if( that instanceof JavaVersion)
         {
             JavaVersion j = (JavaVersion)that;
             Comparable[] b = j.getVersion();
             Comparable[] a = this.getVersion();
             int result;
             // Integer parts decide first, compared up to the shorter length. For example,
             // 1.8.0_252 against 1.7.0_80 gives 1 at the second part.
             if(0 != (result = compare(a,b))) {return result;}

             // Milestones only matter when the integer parts match in both values and count.
             if(a.length == b.length)
             {
                String[] m2 = j.getMilestones();
                String[] m1 = this.getMilestones();

                // A release without milestones ranks above any pre-release, so '1.7.0' is greater
                // than '1.7.0-ea'.
                if(m1.length == 0 && m2.length > 0) {return 1;}
                if(m1.length > 0 && m2.length == 0) {return -1;}
                // Milestones compare part by part as case-sensitive strings.
                if(0 != (result = compare(m1,m2))) {return result;}


                // When one milestone list is a prefix of the other, the version with fewer
                // milestones is greater, so '1.7.0-ea' is greater than '1.7.0-ea-b05'.
                return (m1.length == m2.length)?0:(m1.length < m2.length)?1:-1;

             }
             // The common parts are equal but the counts differ, so the longer version is greater:
             // '1.8.0' is greater than '1.8'.
             return (a.length > b.length)?1:-1;
         }

         throw new ClassCastException("Cannot compare JavaVersion.class to another object");
      }

      /**
       * Compares the parts both arrays have in common.
       * @param a the first parts
       * @param b the second parts
       * @return 1 or -1 at the first differing part, otherwise 0
       */
      @SuppressWarnings("unchecked")
      private static int compare(Comparable[] a, Comparable[] b)
      {
          int size = b.length<a.length?b.length:a.length;
          for(int i = 0; i < size; i++)
          {
               // Each array holds only Integers or only Strings, so a[i] and b[i] always share a
               // type.
               int c = a[i].compareTo(b[i]);
               if(c != 0)
               {
                  return c>0?1:-1;
               }
            }

            return 0;
      }

      /**
       * @return the integer parts of the version
       */
      @SuppressWarnings("cast")
      private Comparable[] getVersion()
      {
         // toArray fills a new array, so callers cannot change the internal list through it.
         return (Comparable[])this.version.toArray(new Comparable[version.size()]);
      }

      /**
       * @return the milestone parts of the version
       */
      private String[] getMilestones()
      {
         return this.milestone.toArray(new String[milestone.size()]);
      }

      /*
       * @see java.lang.Object#toString()
       */
      @Override
      public String toString()
      {
         return this.versionString;
      }

      /**
       * Splits a version string into Integer parts and non-empty String parts.
       * A null string gives no parts.
       *
       * @param versionString the version string to split
       * @return the parts in order, or null if an exception occurs
       */
      public static Comparable[] getJavaVersion(String versionString)
      {
         try
         {
            List<Comparable> version = new ArrayList<Comparable>();

            // A null string is handled as empty and yields an empty array, not null.
            if(null == versionString) {versionString = "";}

            if(versionString.length() > 0)
            {
               // Split at the separators; parts that are not numbers are kept as strings.
               String[] split = versionString.split(regex);
               for (int i = 0; i < split.length; i++)
               {
                  // Trimming removes white space before the first part, which the split pattern
                  // does not cover.
                  String m = split[i].trim();
                  try
                  {
                     // Integer.valueOf reads the part as decimal, so leading zeros are ignored:
                     // '010' becomes 10 and '08' becomes 8.
                     version.add(Integer.valueOf(m));
                  }
                  catch(NumberFormatException e)
                  {
                     // Empty parts, such as the one a leading separator produces in '.1.8', are
                     // dropped.
                     if(m.length() > 0)
                     {
                             version.add(m);
                     }
                  }
               }
            }

            return version.toArray(new Comparable[version.size()]);
         }
         catch(Exception e)
         {
             // Any exception gives null rather than an empty array.
             return null;
         }
      }


      /**
       * SUBCLASS
       * A Format for JavaVersion instances.
       */
      @SuppressWarnings("javadoc")
      public static class JavaFormat
      extends Format
      {
         private static final long serialVersionUID = 1L;

         /*
        * (non-Javadoc)
        *
        * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer,
        *       java.text.FieldPosition)
        */
         @Override
         public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
         {
            // Any object other than a JavaVersion throws ClassCastException here.
            JavaVersion j = (JavaVersion)obj;
            Comparable[] a = j.getVersion();
            // Index 1 is taken as the major number and index 3 as the update, so '1.8.0_252' gives
            // 'Version 8 Update 252 (1.8.0_252)'. Fewer than two integer parts append nothing.
            if(a.length > 1)
            {
               toAppendTo.append("Version ").append(a[1]);
               if(a.length > 3)
               {
                  toAppendTo.append(" Update ").append(a[3]);
               }

               toAppendTo.append(" (").append(j.toString()).append(")");
            }
            return toAppendTo;
         }

         /* (non-Javadoc)
        * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
        */
         @Override
         public Object parseObject(String text, ParsePosition pos)
         {
            // pos is not read; the whole text is taken as one version and pos is moved to its end.
            if(null != text) {pos.setIndex(text.length());}
            return new JavaVersion(text);
         }

         /**
          * Format a java version
          * @param obj the JavaVersion to format
          * @return A String containing the version
          */
         public String format(JavaVersion obj)
         {
            // Format.format(Object) supplies a new StringBuffer and FieldPosition, then calls the
            // three-argument method above.
            return format((Object)obj);
         }
      }
   }

   /**
    * SUBCLASS
    * Exception carrying a Java version that is not supported.
    */
   @Deprecated
   @SuppressWarnings({"nls", "javadoc"})
   public static class UnsupportedVersionException
   extends UnsupportedOperationException
   {
      private final JavaVersion v;

      public UnsupportedVersionException(JavaVersion version, String prettyMsg)
      {
         super(prettyMsg);
         this.v = version;
      }

      /**
       * @return the unsupported version
       */
      public JavaVersion getVersion()
      {
         return v;
      }

      /* (non-Javadoc)
       * @see java.lang.Throwable#toString()
       */
      @Override
      public String toString()
      {
         // Returns only the message, without the class name that Throwable.toString would put in
         // front. A null prettyMsg gives null.
         return this.getLocalizedMessage();
      }
   }

   /**
    * No instances; all members are static.
    */
   private JavaPlatformVerification()
   {
   }
}
