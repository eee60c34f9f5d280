/*
 * Base for GLG bean panels that expose a viewport and register one listener with the bean once for
 * each requested listener type.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgJLWBean;
import com.genlogic.GlgObject;
import com.sybero.desktop.ServerContext;

import java.util.EventListener;

public abstract class GlgPanel extends GlgJLWBean implements GlgEventSource, ServerContext {

  private static final long serialVersionUID = 6908020562943145518L;

  public abstract GlgObject getViewport();

  @Override
  public void addGlgListener(EventListener listener, ListenerType... listenerTypes) {
    // With no types given, nothing is registered.
    for (ListenerType type : listenerTypes) {
      AddListener(type.getValue(), listener);
    }
  }

}
