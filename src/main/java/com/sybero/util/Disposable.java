/*
 * Defines a dispose-once contract for objects holding native resources. DisposableAdapter keeps a
 * flag and notifies its Observers only on the first dispose. Subclasses guard their operations
 * with disposalCheck, which throws the unchecked ObjectDisposedException. close maps to dispose,
 * so try-with-resources releases the instance.
 */
package com.sybero.util;

import java.io.Closeable;
import java.util.Observable;

/**
* An interface for abstracting native resource release and collection.
*
* The implementation of this interface will most conveniently be hosted by a
* subclass of its inner class Disposable.DisposableAdapter.
*/
public interface Disposable 
{
  /**
  * Called by the owner of the instance to release open resources, such as
  * file descriptors or memory allocated natively.
  */
  public void dispose();
  
  /**
  * Returns TRUE when this instance has been disposed.
  * 
  */
  public boolean isDisposed();
  
  public static class ObjectDisposedException extends RuntimeException
  {
    public ObjectDisposedException(String message, Throwable cause)
    {
      super(message, cause);
    }
    
    public ObjectDisposedException(String message)
    {
      super(message);
    }
    
    public String toString()
    {
      // With no message, only the class name is printed; otherwise the message gets a fixed
      // prefix.
      String clsName = getClass().getName();
      String message = getLocalizedMessage();
      
      return (message != null) ? "Object already disposed: " + message 
                               : clsName;
    }
  }
  
  /**
  * A Disposable implementation intended to be used as an ancestor
  * for fully implementing classes.
  */
  public static class DisposableAdapter 
    extends Observable implements Disposable, Closeable
  {
    private boolean disposed = false;
    
    public DisposableAdapter()
    {
    }
    
    /**
    * Sets the disposed flag to TRUE, then notifies Observers.
    */
    public void dispose()
    {
      // This guard makes dispose idempotent: a second call, or close after dispose, notifies no
      // one again.
      if (!disposed)
      {
        disposed = true;
        // Observable ignores notifyObservers unless setChanged has been called first. The adapter
        // passes itself as the notification argument.
        setChanged();
        notifyObservers(this);
      }
    }
    
    public boolean isDisposed()
    {
      return disposed;
    }
    
    /**
    * Called by sub-classes when the requested operation cannot be allowed
    * because dispose() has been called.
    * 
    * @throws ObjectDisposedException If isDisposed() is TRUE
    */
    public void disposalCheck() throws ObjectDisposedException
    {
      if (isDisposed())
      {
        throw new ObjectDisposedException("object already disposed");
      }
    }
    
    public void close()
    {
      dispose();
    }
  }
}
