/*
 * Follows the state of one named publication and passes each change on as a consumable change
 * event to listeners that are held only weakly. setPublication moves the property listener from
 * the old publication to the new one and fires a transition from the last known state; afterwards
 * "publicationState" property changes update the state and are relayed. close detaches by setting
 * no publication, which reports Configured.
 */
package com.sybero.desktop.glg;

import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.util.DesktopUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PublicationStateWatcher extends EventObject implements Closeable, PropertyChangeListener {

  public PublicationStateWatcher(String publication) {
    super(publication);
    publicationName = publication;
  }

  public Publication getPublication() {
    return publication;
  }

  public void setPublication(Publication publication) {
    if (this.publication != null) {
      this.publication.removePropertyChangeListener(this);
    }

    this.publication = publication;

    if (this.publication != null) {
      this.publication.addPropertyChangeListener(this);
    }

    // Fires even when the state is unchanged, e.g. Configured to Configured when null is set
    // first.
    PublicationState previous = this.current;
    this.current = (this.publication == null) ? PublicationState.Configured : this.publication.getState();
    final PublicationConnectionEvent event = new PublicationConnectionEvent(getPublicationName(), previous, this.current);
    fireChangeEvent(event);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Other property names are ignored; the new value must be a PublicationConnectionEvent.
    switch (evt.getPropertyName()) {
      case "publicationState":
        PublicationConnectionEvent event = (PublicationConnectionEvent) evt.getNewValue();
        current = event.getCurrent();
        fireChangeEvent(event);
        break;
    }
  }

  /**
   * Only a weak reference is kept, so a listener nobody else references may stop receiving events.
   */
  public synchronized void addChangeListener(DesktopUtils.ConsumableChangeEventListener listener) {
    listeners.add(new WeakReference<>(listener));
  }

  /**
   * Compares by identity and only clears matching references; the emptied entries are purged on
   * the next fire that meets them.
   */
  public synchronized void removeChangeListener(DesktopUtils.ConsumableChangeEventListener listener) {
    for (WeakReference<?> ref : listeners.toArray(new WeakReference<?>[listeners.size()])) {
      if (ref.get() == listener) {
        ref.clear();
      }
    }
  }

  public boolean isConnected() {
    return current().isConnected();
  }

  public boolean isLive() {
    return current() == PublicationState.Live;
  }

  public PublicationState current() {
    return current;
  }

  public String getPublicationName() {
    return publicationName;
  }

  @Override
  public void close() {
    setPublication(null);
  }

  @Override
  public String toString() {
      return "PublicationStateWatcher{" + "publicationName=" + publicationName + ", current=" + current + '}';
  }

  @SuppressWarnings("rawtypes")
  protected void fireChangeEvent(final PublicationConnectionEvent e) {
    DesktopUtils.ConsumableChangeEvent<?> event = new DesktopUtils.ConsumableChangeEvent<>(e);
    boolean purgeNeeded = false;
    final List<WeakReference<DesktopUtils.ConsumableChangeEventListener>> snapshot;
    synchronized (this) {
      snapshot = new LinkedList<>(listeners);
    }
    for (WeakReference<DesktopUtils.ConsumableChangeEventListener> elem : snapshot) {
      DesktopUtils.ConsumableChangeEventListener ref = elem.get();
      if (ref == null) {
        purgeNeeded = true;
      } else {
        ref.stateChanged(event);
      }
    }

    // Purge defunct references only if a cleared
    // reference was found in the listener list
    if (purgeNeeded) {
      synchronized (this) {
        Iterator<WeakReference<DesktopUtils.ConsumableChangeEventListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
          if (itr.next().get() == null) {
            itr.remove();
          }
        }
      }
    }
  }

  /**
   * Weak references in registration order; cleared ones stay until a fire finds one.
   */
  private final List<WeakReference<DesktopUtils.ConsumableChangeEventListener>> listeners = new LinkedList<>();
  private PublicationState current = PublicationState.Configured;
  private Publication publication = null;
  private final String publicationName;
}
