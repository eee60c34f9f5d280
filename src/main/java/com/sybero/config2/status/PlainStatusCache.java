package com.sybero.config2.status;

import com.sybero.util.AppletUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;

/**
 * This is a delegate status cache yielding only an empty cache that has to be explicitly populated.
 * 
 */
public class PlainStatusCache extends AbstractStatusCache {
  /**
   * @param applicability
   */
  public PlainStatusCache( String applicability ) {
      super( applicability );
  }

  /**
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  public void stateChanged( ChangeEvent evt ) {
      // Failures are only logged, so a failed update does not reach whoever fired the change.
      try {
          update();
      } catch ( Exception e ) {
          System.err.println( getClass() + ".stateChanged: " + e.getLocalizedMessage() );
      }
  }

  /**
   * This method returns status known to this cache.
   * @param item
   * @return a {@link StatusValue} or null if the status is unknown to the cache.
   */
  public StatusValue getStatus( StatusItem item ) {
      // Looks the value up by item id; null when it was never set.
      return values.get( item.getId() );
  }

  /**
   * Set the cache to present the given values.
   * @param values
   */
  public void setStatus( StatusValue... values ) {
      // Null entries are skipped, and a value whose id is already cached replaces the older one.
      for ( StatusValue v : values ) {
          if ( v != null ) {
              this.values.put( v.getId(), v );
          }
      }
  }

  /**
   * An updated is scheduled on Swing's EDT thread
   * @see com.sybero.config2.status.StatusCache#update()
   */
  public void update() {
      // The firing runs on the Swing event thread, so status listeners may update components.
      AppletUtilities.scheduleSwingWork( new Runnable() {
          public void run() {
              updateImpl();
          }
      } );
  }

  /**
   * Internal class implementation for {@link #update()}.
   */
  protected void updateImpl() {
      // Every cached value is fired with a null old value, so listeners receive the full set again
      // on each update.
      for ( String k : values.keySet() ) {
          fireStatusChanged( null, values.get( k ) );
      }
  }

  /**
   * @see java.util.Map#size()
   */
  public int size() {
    return values.size();
}

  /**
   * Keyed by status id.
   */
  private final Map<String, StatusValue> values = Collections.synchronizedMap( new HashMap<String, StatusValue>() );
  private static final long serialVersionUID = 1L;
}
