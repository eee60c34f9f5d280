/*
 * An uncaught-exception handler that silently drops any throwable that is an instance of a
 * registered exception class and forwards everything else. Forwarding goes to a delegate, then to
 * the JVM default handler, and finally to System.err. The ignore set is changed through add,
 * remove and clear, and it is copied to an array for each dispatch. The nested subclass registers
 * IllegalStateException and IllegalMonitorStateException up front.
 */
package com.sybero.util;

import java.util.HashSet;
import java.util.Set;

public class FilteredExceptionHandler
  implements Thread.UncaughtExceptionHandler
{
  private final Set<Class<? extends Exception>> ignores
    = new HashSet<Class<? extends Exception>>();
  /**
   * Captured when the instance is created, so a later change to the JVM default handler is seen
   * only if the delegate is null.
   */
  private Thread.UncaughtExceptionHandler delegate
    = Thread.getDefaultUncaughtExceptionHandler();
  
  public FilteredExceptionHandler()
  {
  }
  
  public FilteredExceptionHandler(Thread.UncaughtExceptionHandler delegate)
  {
    this.delegate = delegate;
  }
  
  public Thread.UncaughtExceptionHandler getDelegate()
  {
    return delegate;
  }
  
  public void setDelegate(Thread.UncaughtExceptionHandler delegate)
  {
    this.delegate = delegate;
  }
  
  public boolean contains(Class<? extends Exception> cls)
  {
    return ignores.contains(cls);
  }
  
  public Class[] toArray()
  {
    return ignores.toArray(new Class[ignores.size()]);
  }
  
  public boolean add(Class<? extends Exception> cls)
  {
    return ignores.add(cls);
  }
  
  public boolean remove(Class<? extends Exception> cls)
  {
    return ignores.remove(cls);
  }
  
  public void clear()
  {
    ignores.clear();
  }
  
  public void uncaughtException(Thread t, Throwable e)
  {
    // isInstance also matches subclasses; for example, registering RuntimeException would also
    // drop IllegalStateException.
    Class[] c = toArray();
    boolean ok = false;
    
    for (int a=0; !ok && a < c.length; a++)
    {
      if (c[a].isInstance(e))
        ok = true;
    }
    
    if (!ok)
    {
      Thread.UncaughtExceptionHandler handler
        = (delegate == null)
          ? Thread.getDefaultUncaughtExceptionHandler()
          : delegate;
      
      // Refusing to call itself prevents endless recursion when this handler is the JVM default
      // and has no delegate.
      if (handler != null && handler != this)
      {
        handler.uncaughtException(t, e);
      }
      else
      {
        System.err.println("Unhandled exception with no handler present:");
        e.printStackTrace(System.err);
        System.err.flush();
      }
    }
  }
  
  public static class IllegalStateFilterExceptionHandler
    extends FilteredExceptionHandler
  {
    public IllegalStateFilterExceptionHandler()
    {
      super.add(IllegalStateException.class);
      // IllegalMonitorStateException is not a subclass of IllegalStateException, so it has to be
      // registered on its own.
      super.add(IllegalMonitorStateException.class);
    }
    
    public IllegalStateFilterExceptionHandler(
      Thread.UncaughtExceptionHandler delegation)
    {
      super(delegation);
      
      super.add(IllegalStateException.class);
      super.add(IllegalMonitorStateException.class);
    }
  }
}
