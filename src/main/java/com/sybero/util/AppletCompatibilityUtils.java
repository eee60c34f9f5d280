package com.sybero.util;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.shim.ContentContainer;
import com.sybero.shim.JavaScriptBridge;
import com.sybero.shim.ParameterContext;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;

import java.applet.Applet;
import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Optional;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import netscape.javascript.JSException;

/**
 * Helpers kept for compatibility with applet-era code.
 */
public class AppletCompatibilityUtils {
  public static final String PARAMETER_TITLE = "-title";
  public static final String PARAMETER_STD_TITLE = "title";

  /**
   * A blank os.name is treated as "windows", so this returns false. Otherwise the name is
   * lowercased, so "Mac OS X" matches.
   */
  public static boolean isMac() {
    String sOS = System.getProperty("os.name");
    return (ComponentUtils.isBlank(sOS) ? "windows" : sOS.toLowerCase().trim()).matches(".*mac.*");
  }

  public static boolean isDebug() {
    return LoggingSupport.isDebug();
  }

  /**
   * Find a title: {@link Applet#getParameter(java.lang.String)}, then the manifest's Application-Name, then the
   * System Property, then a static title() method, then the simplified classname.
   *
   * @param control the applet to read parameters from
   * @param def the value returned when no title is found
   * @return the title, or def
   */
  public static String getTitle(Applet control, String def) {
    // Adapts the applet's getParameter as a ParameterContext so both overloads share one lookup
    // chain.
    return Optional.ofNullable(getTitle(control)).orElse(def);
  }

  public static String getTitle(ParameterContext control, String def) {
    String title = getTitle(control);
    return title == null? def: title;
  }

  /**
   * Find a title: {@link Applet#getParameter(java.lang.String)}, then the manifest's Application-Name, then the
   * System Property, then a static title() method, then the simplified classname.
   *
   * @param control the applet to read parameters from
   * @return the title
   */
  public static String getTitle(Applet control) {
    return getTitle(control::getParameter, control.getClass());
  }

  public static String getTitle(ParameterContext control) {
    return getTitle(control, control.getClass());
  }

  private static String getTitle(ParameterContext control, Class<? > clas) {
    // "-title" wins over "title". Optional.orElse is evaluated eagerly, so both parameters are
    // always read.
    String title = Optional.ofNullable(control.getParameter(PARAMETER_TITLE)).orElse(control.getParameter(PARAMETER_STD_TITLE));
    // Hints are consulted only when both parameters are null. An empty parameter value skips the
    // hints and goes on to the manifest.
    if(title == null && control instanceof ConfigurationUtilities.Hintable) {
      ConfigurationUtilities.Hintable hint = (ConfigurationUtilities.Hintable)control;
      Object value = Optional.ofNullable(hint.getValue(PARAMETER_TITLE)).orElse(hint.getValue(PARAMETER_STD_TITLE));
      title = value == null? null: value.toString();
    }
    if(title == null || title.isEmpty()) {
      // get instance of Manifest
      Manifest mf = null;
      try {
        Enumeration<URL> resources = clas.getClassLoader().getResources("META-INF/MANIFEST.MF");
        // only use a manifest that lists this class
        String sClassPath = clas.getName().replaceAll("\\.", "/") + ".class";
        // Stops at the first manifest on the class path that lists this class.
        while(resources.hasMoreElements() && mf == null) {
          URL url = resources.nextElement();
          Manifest of = new Manifest(url.openStream());
          if(of.getEntries().containsKey(sClassPath))
            mf = of;
        }
      } catch(IOException ex) {
        // no manifest available
      }
      // A matching manifest without Application-Name leaves title null, so the next step runs.
      if(mf != null)
        title = mf.getMainAttributes().getValue("Application-Name");
    }
    if(title == null || title.isEmpty()) {
      try {
        // Any RuntimeException from the property lookup is swallowed and the search continues.
        title = System.getProperty("Application-Name");
      } catch(RuntimeException t) {
      }
    }
    if(title == null || title.isEmpty()) {
      // The static title() method is tried only for ContentContainer types. If the class has no
      // public title(), the enclosing class is tried. Any failure, including a missing enclosing
      // class or a non-static method, is ignored.
      if(ContentContainer.class.isAssignableFrom(clas))
        try {
          Method m = null;
          try {
            m = clas.getMethod("title");
          } catch(NoSuchMethodException ex) {
            m = clas.getEnclosingClass().getMethod("title");
          }
          Object o = m.invoke(null);
          if(o != null)
            title = String.valueOf(o);
        } catch(Exception ex) {
          // ignore any exception
        }
      // Only null falls back to the class name. An empty title from an earlier step is returned as
      // is.
      if(title == null)
        title = deCamel(clas.getSimpleName());
    }
    return title;
  }

  /**
   * Splits a camel-case name into words and keeps acronyms whole, e.g. "MyHTTPServer" gives "My
   * HTTP Server". Null gives "".
   */
  public static String deCamel(String str) {
    if(str == null)
      str = "";
    String[] arr = str.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])");
    StringBuilder sb = new StringBuilder();
    for(String string: arr) {
      if(!string.isEmpty()) {
        // Empty pieces are skipped and each piece is trimmed, so words are joined by single
        // spaces.
        string = string.trim();
        sb.append(string).append(' ');
      }
    }
    return sb.toString().trim();
  }

  /**
   * Nested alias of {@link com.sybero.util.JavaVersion}.
   */
  public static class JavaVersion extends com.sybero.util.JavaVersion {
    public JavaVersion() {
    }

    public JavaVersion(String s) {
      super(s);
    }
  }

  /**
   * Implemented by classes that expose a LiveConnectMutationDelegate for their JavaScript access.
   */
  public interface LiveConnectDelegation {
    @Deprecated
    String PROPERTY_LIVE_CONNECT = "deprecated";

    /**
     * @return The LiveConnect delegate
     */
    LiveConnectMutationDelegate getLiveConnectDelegate();
  }

  public static final Level ABOUT = LoggingSupport.ABOUT;
  @Deprecated
  public static final boolean AntiAlias = true;
  public static final String Copyright = LoggingSupport.Copyright;

  @Deprecated
  public static void printVersioning(String s, Logger logger) {
  }

  /**
   * A class to handle wrapping of JSException for a LiveConnected class
   */
  public static class LiveConnectException extends Exception {

    /**
     * The cause is built by process(), which prefers the Java exception wrapped inside the
     * JSException.
     */
    public LiveConnectException(JSException je) {
      super(LiveConnectMutationDelegate.process(je));
    }

    public LiveConnectException(String s) {
      super(s);
    }

    public LiveConnectException(String s, Throwable throwable) {
      super(s, throwable);
    }

    public LiveConnectException(Throwable throwable) {
      super(throwable);
    }
  }

  /**
   * A class to handle wrapping of JSObject with mutation indication when LiveConnect is active
   * for a LiveConnected class
   */
  public static class LiveConnectMutationDelegate extends JavaScriptBridge {
    /**
     * Used to track whether or not this object has been mutated by method calls (such as set)
     */
    private boolean mutated = false;

    /**
     * @deprecated use {@link LiveConnectMutationDelegate#LiveConnectMutationDelegate(java.awt.Component)} instead
     */
    @Deprecated
    public LiveConnectMutationDelegate(Component component, Logger canary) {
      // The logger argument is ignored.
      super(component);
    }

    public LiveConnectMutationDelegate(Component component) {
      super(component);
    }

    /**
     * Every JavaScript operation below runs disposalCheck first and rethrows JSException as the
     * checked LiveConnectException.
     */
    public Object call(String s, Object[] objects) throws LiveConnectException {
      disposalCheck();
      try {
        return getJSObject().call(s, objects);
      } catch(JSException ex) {
        throw new LiveConnectException(ex);
      }
    }

    public Object eval(String s) throws LiveConnectException {
      disposalCheck();
      try {
        return getJSObject().eval(s);
      } catch(JSException ex) {
        throw new LiveConnectException(ex);
      }
    }

    public Object getMember(String s) throws LiveConnectException {
      disposalCheck();
      try {
        return getJSObject().getMember(s);
      } catch(JSException ex) {
        throw new LiveConnectException(ex);
      }
    }

    public void setMember(String s, Object o) throws LiveConnectException {
      disposalCheck();
      try {
        getJSObject().setMember(s, o);
      } catch(JSException ex) {
        throw new LiveConnectException(ex);
      }
    }

    public void removeMember(String s) throws LiveConnectException {
      disposalCheck();
      try {
        getJSObject().removeMember(s);
      } catch(JSException ex) {
        throw new LiveConnectException(ex);
      }
    }

    public Object getSlot(int i) throws LiveConnectException {
      disposalCheck();
      try {
        return getJSObject().getSlot(i);
      } catch(JSException ex) {
        throw new LiveConnectException(ex);
      }
    }

    public void setSlot(int i, Object o) throws LiveConnectException {
      disposalCheck();
      try {
        getJSObject().setSlot(i, o);
      } catch(JSException ex) {
        throw new LiveConnectException(ex);
      }
    }

    /**
     * JavaScript setModified is called only when the flag changes. The local flag is set before
     * the call, so if the call throws, a repeat with the same value sends nothing.
     */
    public void setModified(boolean mutation) throws LiveConnectException {
      disposalCheck();
      if(mutated != mutation) {
        mutated = mutation;
        call("setModified", new Object[]{mutation});
      }
    }

    /**
     * If the JSException wraps a Java Exception, that exception becomes the cause. Otherwise (null
     * or an Error) the JSException itself is wrapped with its localized message.
     */
    public static CookieManager.CookieException process(JSException je) {
      Object e = je.getWrappedException();
      if(e instanceof Exception) {
        return new CookieManager.CookieException((Exception) e);
      }
      return new CookieManager.CookieException(je.getLocalizedMessage(), je);
    }
  }

  private AppletCompatibilityUtils() {
  }
}
