package com.sybero.config2;

import java.util.EventListener;

/**
 * Simple listener interface to be registered to the {@link ConfigurationListModel}, implementations
 * of this interface will receive notices when a selection is made.
 *
 */
public interface ConfigurationListListener extends EventListener {

  /**
   * The shown models call this synchronously on the thread that changed the selection.
   */
  void valueChanged( ConfigurationListEvent event );
}
