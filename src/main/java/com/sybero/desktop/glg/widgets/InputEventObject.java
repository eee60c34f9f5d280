/*
 * Event holding the GLG viewport and message objects of an input callback, plus the Swing
 * component it came from; the viewport is also the event source.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;

import java.awt.Component;
import java.util.EventObject;

public class InputEventObject extends EventObject {

	/**
	 * Constructs an InputEventObject object.
	 */
	public InputEventObject(Component context, GlgObject viewportMsgVP, GlgObject messageMsgArr) {
		super(viewportMsgVP);
		this.context = context;
		this.viewport = viewportMsgVP;
		this.message = messageMsgArr;
	}

	public Component getContext() {
		return this.context;
	}

	public GlgObject getViewport() {
		return this.viewport;
	}

	public GlgObject getMessage() {
		return this.message;
	}

	/**
	 * Transient, so serializing the event leaves these fields out.
	 */
	private final transient Component context;
	private final transient GlgObject viewport;
	private final transient GlgObject message;

}
