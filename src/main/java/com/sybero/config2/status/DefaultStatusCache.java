package com.sybero.config2.status;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.RemotingException;
import com.sybero.util.AppletUtilities;
import com.sybero.util.logging.LoggingSupport;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import org.omg.CORBA.SystemException;

/**
 * A status cache which polls an {@link AbstractStatusProvider} for its values.
 * Note though that this class has built-in error decimation; all stati are
 * posted regardless, but log errors which repeat are posted at an interval
 * (see {@link #setDecimationCount})
 */
public class DefaultStatusCache extends AbstractStatusCache {

  /** The map of all of the current values */
  private final UpdateMap values = new UpdateMap();

  /** the last error raised while updating */
  private RemotingException lastError = null;
  /** number of times the last error has been repeated */
  private long duplicates = 0;
  /** interval to display repeated errors */
  private long decimationCount = 25;

  /** The stream id for querying. */
  private final int stream;
  /** The status provider for this cache. */
  private final AbstractStatusProvider statusProvider;

  /**
   * Creates a status cache polling the given provider.
   *
   * @param name      the name of this status cache.
   * @param provider  provider is used to collect status information individually
   * @param stream    stream is the status request identifier
   */
  public DefaultStatusCache(String name, AbstractStatusProvider provider, int stream) {
    super(name);
    this.statusProvider = provider;
    this.stream = stream;
  }

  public long getDecimationCount() {
    return decimationCount;
  }

  /**
   * Must be non-zero, because update() takes the duplicate count modulo this value.
   */
  public void setDecimationCount(long decimationCount) {
    this.decimationCount = decimationCount;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sybero.config2.status.StatusCache#getStatus(com.sybero.config2
   * .status.StatusItem)
   */
  @Override
  public StatusValue getStatus(StatusItem item) {
    // Returns null for an id not seen in the last successful poll.
    return values.get(item.getId());
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.status.StatusCache#update()
   */
  @Override
  public void update() {
    try {
      try {
        // Every known key is marked stale before the query; keys the provider no longer returns
        // are flushed below and reported missing.
        values.reset();
        // collect the status values from the provider
        List<StatusValue> value = statusProvider.getStatus(stream);
        // A null list adds and flushes nothing, fires no events and leaves lastError as it was.
        Optional.ofNullable(value).ifPresent(values -> {
          List<PropertyChangeEvent> changes = new LinkedList<PropertyChangeEvent>();
          for (StatusValue aValue : values) {
            // oldValue is null for an id seen for the first time. Unchanged values produce no
            // event, since equal old and new values are suppressed.
            StatusValue oldValue = this.values.add(aValue);
            final String id = value == null ? oldValue.getId() : aValue.getId();
            changes.add(new PropertyChangeEvent(this, id, oldValue, aValue));
          }
          // Flushed only after every returned value has been re-added.
          Collection<StatusValue> removedValues = this.values.flush();

          // Events are collected first and then fired in one batch, changes before removals.
          AppletUtilities.scheduleSwingWork(() -> {
            for (PropertyChangeEvent each : changes) {
              support.firePropertyChange(each);
            }

            for (StatusValue removedvalue : removedValues) {
              fireStatusMissing(removedvalue);
            }
          });
          // A successful poll restarts error decimation.
          duplicates = 0;
          lastError = null;
        });

      } catch (SystemException | NA_Exception ex) {
        // Both CORBA failure kinds are funnelled into the single RemotingException path below.
        throw new RemotingException(ex);
      }
    } catch (RemotingException ex) {
      // decimate and post the error if appropriate
      ExceptionBehavior behavior = (ExceptionBehavior) getValue(ExceptionBehavior.class.getName());
      if (behavior != null) {
        switch (behavior) {
        case Error:
          // Every known id is replaced by a NoStatus and a change is fired. The RuntimeException
          // then leaves update() without setting lastError.
          for (String key : values.getIds()) {
            NoStatus error = new NoStatus(values.get(key));
            fireStatusChanged(values.add(error), error);
          }

          throw new RuntimeException(ex);
        default:
          // The first error in a run is logged with its stack trace.
          if (lastError == null) {
            LoggingSupport.getDefault().netdev().log(Level.INFO, ex.getLocalizedMessage(), ex);
          } else {
            // if the error is the same as the last one, increment the repeat counter
            StringBuilder buffer = new StringBuilder();
            buffer.append(ex);
            if (lastError != null) {
              if (lastError.toString().equalsIgnoreCase(ex.toString())) {
                duplicates += 1;
                buffer.append(" (").append(duplicates).append(" duplicates)");
              } else {
                duplicates = 0;
              }
            }

            // Example: with decimationCount 25, a repeated error is logged when duplicates is 0,
            // 25, 50 and so on. A different error resets the count and is logged at once.
            if (duplicates % getDecimationCount() == 0) {
              LoggingSupport.getDefault().netdev().log(Level.INFO, buffer.toString());
            }

          }
          break;
        }
      }
      lastError = ex;
    } catch (Exception ex) {
      // Catch and log all other exceptions.
      LoggingSupport.getDefault().netdev().log(Level.INFO, ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Returns the size of the default status cache.
   *
   * @return the size.
   */
  public int size() {
    return this.values.size();
  }

  /**
   * This will clear the update map and notify all of the properties the status
   * items are now missing.
   */
  public void clear() {
    // Marks everything stale and flushes it, so the cache empties and a missing event fires for
    // every former value.
    this.values.reset();
    Collection<StatusValue> removedValues = this.values.flush();
    for (StatusValue removedvalue : removedValues) {
      fireStatusMissing(removedvalue);
    }
  }

}
