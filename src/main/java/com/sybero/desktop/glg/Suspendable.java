package com.sybero.desktop.glg;

import com.genlogic.GlgObject;

import java.io.Closeable;

public interface Suspendable {

  /**
   * Returns the component to suspend in GLG's render loop.  If this method
   * returns null, suspend semantics are a no-op.
   */
  public abstract GlgObject getSuspendTarget();
  
  /**
   * Simple 'scoped' suspend object
   */
  public static class SuspendHandler implements Closeable {
    
    private final GlgObject suspendee;
    private GlgObject suspendToken;
    
    public SuspendHandler() {
      this((GlgObject)null);
    }

    public SuspendHandler(final Suspendable suspendable) {
      this(suspendable.getSuspendTarget());
    }
    
    public SuspendHandler(final GlgObject suspendee) {
      this.suspendee = suspendee;
      // Suspension starts here and lasts until close, so use it in try-with-resources; a null
      // target makes both steps no-ops.
      this.suspendToken = suspendee == null ? null : suspendee.SuspendObject();
    }

    @Override
    public void close() {
      // The token is kept after release, so the object is released again if close is called twice.
      if (suspendToken != null && suspendee != null) {
        suspendee.ReleaseObject(suspendToken);
      }
    }

  }

}
