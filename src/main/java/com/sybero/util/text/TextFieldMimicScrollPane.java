/*
 * Scroll pane that looks enabled or disabled to match the editability of the view it wraps. One
 * listener watches the wrapped view's enabled property and sets this pane's enabled state from it.
 * A second listener watches this pane's own enabled property and swaps its border between the one
 * present at construction and a fixed line border. The viewport overrides move the view listener
 * from each replaced view to the new one, so only the current view is watched.
 */
package com.sybero.util.text;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

@SuppressWarnings("unused")
public class TextFieldMimicScrollPane extends JScrollPane {
	public static final String	PROPERTY_ENABLED	= "enabled";
	
	private final PropertyChangeListener	selfEnabledHandler	= new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Reads the current state rather than the event value, so the border always matches
			// isEnabled.
			TextFieldMimicScrollPane.this.setBorder(TextFieldMimicScrollPane.this.isEnabled() ? TextFieldMimicScrollPane.this.original : TextFieldMimicScrollPane.this.disabled);
		}
	}, viewWriteableHandler = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			final Component view = TextFieldMimicScrollPane.this.getViewport().getView();
			
			// Enabled only if the view is enabled and, for a text component, also editable; an
			// enabled read-only text area therefore disables this pane and shows the line border.
			TextFieldMimicScrollPane.this.setEnabled(view.isEnabled());
			
			if (TextFieldMimicScrollPane.this.isEnabled() && view instanceof JTextComponent) {
				TextFieldMimicScrollPane.this.setEnabled(((JTextComponent) view).isEditable());
			}
		}
	};
	
	/**
	 * original is captured after the superclass has installed its default border; disabled is
	 * built once per instance.
	 */
	private final Border	original, disabled = BorderFactory.createLineBorder(new Color(184, 207, 229));
	
	public TextFieldMimicScrollPane(Component view) {
		super(view);
		
		// Registered here because the handler field is not yet set while super() installs the view.
		final Component installed = this.getViewport().getView();
		
		if (installed != null) {
			installed.addPropertyChangeListener(TextFieldMimicScrollPane.PROPERTY_ENABLED, this.viewWriteableHandler);
		}
		
		// Captured before the self listener is registered, so a border swap can never store null
		// as the original.
		this.original = this.getBorder();
		
		this.addPropertyChangeListener(TextFieldMimicScrollPane.PROPERTY_ENABLED, this.selfEnabledHandler);
	}
	
	public TextFieldMimicScrollPane() {
		super();
		
		this.original = this.getBorder();
		
		this.addPropertyChangeListener(TextFieldMimicScrollPane.PROPERTY_ENABLED, this.selfEnabledHandler);
	}
	
	@Override
	public void setViewport(JViewport value) {
		// Removes the listener from the outgoing view so a discarded view cannot keep changing
		// this pane's state.
		final JViewport oldPort = this.getViewport();
		
		if (oldPort != null) {
			final Component oldView = oldPort.getView();
			
			if (oldView != null) {
				oldView.removePropertyChangeListener(TextFieldMimicScrollPane.PROPERTY_ENABLED, this.viewWriteableHandler);
			}
		}
		
		super.setViewport(value);
		
		final JViewport newPort = this.getViewport();
		
		if (newPort != null) {
			final Component newView = newPort.getView();
			
			if (newView != null) {
				newView.addPropertyChangeListener(TextFieldMimicScrollPane.PROPERTY_ENABLED, this.viewWriteableHandler);
			}
		}
	}
	
	@Override
	public void setViewportView(Component view) {
		final JViewport viewport = this.getViewport();
		
		if (viewport != null) {
			final Component oldView = viewport.getView();
			
			if (oldView != null) {
				oldView.removePropertyChangeListener(TextFieldMimicScrollPane.PROPERTY_ENABLED, this.viewWriteableHandler);
			}
		}
		
		super.setViewportView(view);
		
		// Reads through the viewport captured before the superclass call, which is where the
		// superclass places the new view.
		final Component newView = viewport.getView();
		
		if (newView != null) {
			newView.addPropertyChangeListener(TextFieldMimicScrollPane.PROPERTY_ENABLED, this.viewWriteableHandler);
		}
	}
}
