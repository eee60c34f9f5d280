package com.sybero.config2;

import java.util.EventListener;

/**
 * Event describing a selection change in a {@link ConfigurationListModel}
 *
 */
public interface ConfigurationListEvent extends EventListener {

  /**
   * May be null, for example in events that report a selection still adjusting.
   */
  ConfigurationModel getLeadSelection();

  boolean getValueIsAdjusting();
}
