/*
 * Walks a Swing component tree and applies one action to each leaf control it reaches. Here that
 * action records each control's enabled flag, disables the controls, or later puts the recorded
 * flags back. The two recovery classes tie this to recovery events: going offline captures the
 * state and then disables, and coming back online restores the captured state. Each online flag
 * acts only on a real change, so repeated events of the same kind do nothing.
 */
package com.sybero.config;

import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.util.AppletUtilities;
import com.sybero.util.ui.SwingRecoveryAdapter;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;

//-------------------------------------------------------------------------------------------------------------------
/**
 * Component helper methods.
 */
public class JComponentUtils {

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * AWT component visitor.
   */
  public abstract static class JComponentVisitor {

    /**
     * Process components recursively.
     */
    public void process(Component root) {
      // The walk opens a window's content pane, a scroll pane's view, and the children of panels
      // and tabbed panes. Labels are skipped, other AWT components are ignored, and a null root
      // matches no branch and is ignored.
      if (root instanceof RootPaneContainer) {
        process(((RootPaneContainer) root).getContentPane());
      } else if (root instanceof JScrollPane) {
        process(((JScrollPane) root).getViewport().getView());
      } else if ((root instanceof JPanel) || (root instanceof JTabbedPane)) {
        Component[] sub = ((Container) root).getComponents();
        for (int i = 0; ((sub != null) && (i < sub.length)); ++i) {
          process(sub[i]);
        }
      } else if ((root instanceof JLabel)) {
        // simple label... 
      } else if (root instanceof JComponent) {
        // Any other JComponent is visited whole and not opened, so the controls inside a split
        // pane or similar container are neither recorded nor disabled.
        visit((JComponent) root);
      }
    }

    /**
     * Called for each swing component visited.
     */
    protected abstract void visit(JComponent c);

  } // end JComponentUtils::JComponentVisitor class definition

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * An AWT control state.
   */
  public static class ControlState extends JComponentVisitor {
    /**
     * Component does not override equals, so each control has one entry, and a control reached
     * twice keeps its last recorded flag.
     */
    protected Map<JComponent, Boolean> controls = new HashMap<>();

    /**
     * Captures the controls state of root components children.
     */
    public ControlState(Component c) {
      // The tree is captured once, here, so controls added later are not in the map.
      process(c);
    }

    @Override
    protected void visit(JComponent c) {
      controls.put(c, c.isEnabled());
    }

    /**
     * Enable controls captured state.
     */
    public void resetState() {
      // Only the captured controls are touched, and in HashMap order, so no order between them is
      // defined.
      for (Map.Entry<JComponent, Boolean> c : controls.entrySet()) {
        c.getKey().setEnabled(c.getValue());
      }
    }

    /**
     * Clear controls state map.
     */
    public void clear() {
      controls.clear();
    }

  } // end JComponentUtils::ControlState class definition

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * Disables all swing components visited.
   */
  public static class DisableAllVisitor extends JComponentVisitor {
    /**
     * Constructor.
     */
    public DisableAllVisitor(Component c) {
      // Building the object does all the work; disableAll throws it away at once.
      process(c);
    }

    @Override
    protected void visit(JComponent c) {
      c.setEnabled(false);
    }

  } // end JComponentUtils::DisableAllVisitor class definition

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * Captures AWT control state.
   */
  public static ControlState captureControlState(Component c) {
    return new ControlState(c);
  }

  /**
   * Restore AWT control state.
   */
  public static void resetControlState(ControlState state) {
    // A null state is allowed, so a restore that has no earlier capture does nothing.
    if (state != null) {
      state.resetState();
    }
  }

  /**
   * Disables all swing components.
   */
  public static void disableAll(Component comp) {
    new DisableAllVisitor(comp);
  }

  /**
   * Component recovery handler.
   */
  public static class JComponentRecoveryHandler extends SwingRecoveryAdapter {
    private final JComponent component;
    private boolean online = true;
    private ControlState prevControlState;

    /**
     * Constructor.
     */
    public JComponentRecoveryHandler(JComponent component) {
      super(false);
      this.component = component;
    }

    /**
     * @return online status.
     */
    public boolean isOnline() {
      return this.online;
    }

    @Override
    protected void recoveryInitiatedImpl(RecoveryEvent event) {
      setOnline(false);
    }

    @Override
    protected void recoveryCompleteImpl(RecoveryEvent event) {
      setOnline(true);
    }

    /**
     * Synchronized and checked for a change, so handleOnlineChange runs once for each real change,
     * never twice for repeated events of the same kind.
     */
    protected final synchronized void setOnline(boolean state) {
      if (this.online != state) {
        this.online = state;
        handleOnlineChange(state);
      }
    }

    /**
     * Overridable online status change notification mechanism. Default implementation disables component(s).
     */
    protected void handleOnlineChange(boolean state) {
      if (state) {
        // online
        resetControlState(prevControlState);
      } else {
        // offline
        prevControlState = captureControlState(component);
        // Capturing must come before disabling, or every flag would be recorded as false and the
        // restore would leave everything disabled.
        disableAll(component);
      }
    }

  } // end JComponentUtils::JComponentRecoveryHandler class definition

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * A recovery handler used in controlling Swing components state during recovery.
   */
  public static class StatefulRecoveryListener implements RecoveryListener {
    private boolean online = true;
    private final java.awt.Component editor;
    private ControlState prevControlState;

    /**
     * Constructor.
     */
    public StatefulRecoveryListener(Component editor) {
      this.editor = editor;
    }

    @Override
    public void recoveryInitiated(RecoveryEvent event) {
      // The flag is set at once on the calling thread, while the capture and disable run later as
      // scheduled Swing work; further initiated events are ignored until recovery completes.
      if (online) {
        online = false;
        AppletUtilities.scheduleSwingWork(this::initiated);
      }
    }

    private void initiated() {
      // Each move offline replaces the earlier capture, so a restore always uses the latest state.
      prevControlState = captureControlState(editor);
      disableAll(editor);
    }

    @Override
    public void recoveryInProgress(RecoveryEvent event) {
      // nothing...
    }

    @Override
    public void recoveryComplete(RecoveryEvent event) {
      // A complete event while already online schedules nothing, so nothing is restored without an
      // earlier capture.
      if (!online) {
        online = true;
        AppletUtilities.scheduleSwingWork(this::completed);
      }
    }

    private void completed() {
      resetControlState(prevControlState);
    }

  } // end JComponentUtils::StatefulRecoveryListener class definition

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * no instances.
   */
  private JComponentUtils() {
  }

} // End JComponentUtils class definition
//-------------------------------------------------------------------------------------------------------------------
