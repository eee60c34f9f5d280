/*
 * Drives a Commandable target through two Swing Actions, Start and Stop, and keeps their enabled
 * flags in step with the target's state and with the enabled and readonly flags. Each action marks
 * the controller as commanding, fires the vetoable pre-command event, runs the command on the
 * target and then fires post-command, or fires error with the exception as the new value; a veto
 * skips the command silently. update runs after every action and setter but does nothing while a
 * command is in progress. dispose removes vetoable listeners before the base disposal.
 */
package com.sybero.util;

import com.sybero.RemotingException;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Controls command Actions
 */
public class CommandController extends Disposable.DisposableAdapter {

  /**
   * The possible states of a {@link Commandable}.
   */
  public static enum State {
    Running,
    Stopped,
    /**
     * Reported by update when no target is set, which disables both actions.
     */
    None
  }

  /**
   * A class that is controlled by a {@link CommandController}
   */
  public static interface Commandable {
    /**
     * Called by a {@link CommandController} to execute a command
     *
     * @param command One of {@link CommandController#COMMAND_STOP} or
     * {@link CommandController#COMMAND_START}.
     * @throws RemotingException If unable to start/stop the remote component
     */
    public void executeCommand(String command) throws RemotingException;

    /**
     * Get the current state of the work
     *
     * @return {@link State}
     */
    public State getCurrentState();
  }
  public static final String COMMAND_STOP = "Stop";
  public static final String COMMAND_START = "Start";
  public static final String VETOABLE_EVENT_COMMAND_REQUEST = "pre-command";
  public static final String EVENT_COMMAND_COMPLETED = "post-command";
  public static final String EVENT_ERROR = "error";
  private final VetoableChangeSupport vetoes;
  private final PropertyChangeSupport normal;
  private final Action start;
  private final Action stop;
  /**
   * Read by update to skip recalculation while an action runs; accessed only through the
   * synchronized methods.
   */
  private boolean commanding = false;
  private Commandable target;
  private boolean enabled = true;
  private boolean readonly = false;

  public CommandController() {
    vetoes = new VetoableChangeSupport(this);
    normal = new PropertyChangeSupport(this);

    //Start Action
    start = new AbstractAction(COMMAND_START) {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          // Set inside the outer try so that the finally block always clears it, whatever the
          // inner block throws.
          setCommanding(true);
          try {
            disposalCheck();
            // Old value null, new value the command name; a listener vetoes by throwing
            // PropertyVetoException, which skips the command and the completion event.
            vetoes.fireVetoableChange(VETOABLE_EVENT_COMMAND_REQUEST, null, COMMAND_START);
            // With no target this throws NullPointerException, which is reported as an error event
            // like any failure from the target or from the disposal check.
            getTarget().executeCommand(COMMAND_START);
            normal.firePropertyChange(EVENT_COMMAND_COMPLETED, null, COMMAND_START);
          } catch(PropertyVetoException cve) {
            // ignore anything  that has been vetoed
          } catch(Exception ex) {
            // Old value is the command and new value is the exception; because they differ, the
            // event always fires.
            normal.firePropertyChange(EVENT_ERROR, COMMAND_START, ex);
          }
        } finally {
          // Must be cleared before update, otherwise update would return without recomputing the
          // action states.
          setCommanding(false);
          update();
        }
      }
    };
    // Both actions start disabled until update sees a target in a suitable state.
    start.setEnabled(false);

    //Stop Action
    stop = new AbstractAction(COMMAND_STOP) {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          setCommanding(true);
          try {
            disposalCheck();
            vetoes.fireVetoableChange(VETOABLE_EVENT_COMMAND_REQUEST, null, COMMAND_STOP);
            getTarget().executeCommand(COMMAND_STOP);
            normal.firePropertyChange(EVENT_COMMAND_COMPLETED, null, COMMAND_STOP);
          } catch(PropertyVetoException cve) {
            // ignore anything  that has been vetoed
          } catch(Exception ex) {
            normal.firePropertyChange(EVENT_ERROR, COMMAND_STOP, ex);
          }
        } finally {
          setCommanding(false);
          update();
        }
      }
    };
    stop.setEnabled(false);
  }

  public boolean isReadonly() {
    return readonly;
  }

  public void setReadonly(boolean readonly) {
    this.readonly = readonly;
    update();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    update();
  }

  public void update() {
    if(!isCommanding()) {
      Commandable cmdr = getTarget();
      // Example: target Stopped, enabled true, readonly false gives Start enabled and Stop
      // disabled; a null target gives None and both disabled.
      State state = cmdr == null? State.None: cmdr.getCurrentState();
      boolean ro = isReadonly();
      start.setEnabled(isEnabled() && state.equals(State.Stopped) && !ro);
      // Stop does not consult the enabled flag; only a Running state and readonly decide it.
      stop.setEnabled(state.equals(State.Running) && !ro);
    }
  }

  public Action getStartAction() {
    return start;
  }

  public Action getStopAction() {
    return stop;
  }

  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    this.normal.addPropertyChangeListener(listener);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    this.normal.removePropertyChangeListener(listener);
  }

  public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    this.normal.addPropertyChangeListener(propertyName, listener);
  }

  public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    this.normal.removePropertyChangeListener(propertyName, listener);
  }

  public synchronized void addVetoableChangeListener(VetoableChangeListener listener) {
    this.vetoes.addVetoableChangeListener(listener);
  }

  public synchronized void removeVetoableChangeListener(VetoableChangeListener listener) {
    this.vetoes.removeVetoableChangeListener(listener);
  }

  public synchronized void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
    this.vetoes.addVetoableChangeListener(propertyName, listener);
  }

  public synchronized void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
    this.vetoes.removeVetoableChangeListener(propertyName, listener);
  }

  @Override
  public void dispose() {
    // Vetoable listeners are removed only on the first dispose; property change listeners stay
    // registered.
    if(!isDisposed())
      for(VetoableChangeListener vcl: vetoes.getVetoableChangeListeners())
        vetoes.removeVetoableChangeListener(vcl);
    super.dispose();
  }

  public Commandable getTarget() {
    return target;
  }

  public void setTarget(Commandable target) {
    this.target = target;
    update();
  }

  /**
   * Synchronized so that a flag set by an action on one thread is seen by update on another.
   */
  protected synchronized boolean isCommanding() {
    return commanding;
  }

  protected synchronized void setCommanding(boolean commanding) {
    this.commanding = commanding;
  }
}
