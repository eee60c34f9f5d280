/*
 * Pairs a boolean derived property, whose value a subclass computes, with a checkbox editor bound
 * to it. The editor observes its property: setProperty swaps the observer and reloads, update
 * copies applicability and value onto the checkbox, and a user click writes the checkbox state
 * back and marks the editor context modified. A busy flag is set while the editor changes state
 * itself, and the click handler skips writing back while it is set.
 */
package com.sybero.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public abstract class DerivedBooleanProperty extends DerivedProperty<Boolean> {
	protected boolean value;

	public DerivedBooleanProperty(String name, Collection<Observable> objects) {
		super(name, objects);
	}

	public DerivedBooleanProperty(String name, Observable... objects) {
		super(name, objects);
	}

	@Override
	protected Boolean deriveValue() {
		return computeValue();
	}

	/**
	 * Subclasses compute the current value here; deriveValue boxes it for DerivedProperty.
	 */
	abstract public boolean computeValue();

	public static class BooleanEditor extends JCheckBox implements PropertyEditor<Boolean>, Observer {
		private final COEditor editor;
		private final COEditorContext ctx;
		private DerivedProperty<Boolean> property;
		private boolean busy = false;

		public BooleanEditor(final COEditor editor, final COEditorContext ctx) {
			super();
			this.editor = editor;
			this.ctx = ctx;
			this.setOpaque(false);
			this.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!busy) {
						// The prior busy state is restored in finally, even if setValue throws.
						boolean reentrant = busy;
						try {
							busy = true;
							getProperty().setValue(isSelected());
							// The property has changed, so the editor form has as well.
							BooleanEditor.this.ctx.setModified(BooleanEditor.this.editor);
						} finally {
							busy = reentrant;
						}
					}
				}
			});
		}

		@Override
		public void stopEditing() {
			// no-op
		}

		public void setProperty(final DerivedProperty<Boolean> property) {
			try {
				busy = true;
				if (this.property != null) {
					this.property.deleteObserver(this);
				}
				this.property = property;
				if (this.property != null) {
					this.property.addObserver(this);
				}
				// RELOAD matches neither VALUE nor DEFAULT, so the checkbox refreshes without
				// marking the context modified.
				update(this.property, COProperty.RELOAD);
			} finally {
				busy = false;
			}
		}

		@Override
		public DerivedProperty<Boolean> getProperty() {
			return property;
		}

		@Override
		public JComponent getPropertyEditor() {
			return this;
		}

		@Override
		public void update(Observable arg0, Object arg1) {
			// The local copy is restored afterwards, so a call from setProperty leaves busy true
			// until setProperty clears it.
			boolean busy = this.busy;

			try {
				this.busy = true;
				if (COProperty.VALUE.equals(arg1) || COProperty.DEFAULT.equals(arg1)) {
					ctx.setModified(editor);
				}

				DerivedProperty<Boolean> property = getProperty();
				setEnabled(property != null && property.isApplicable());
				// A null property leaves the box unchecked and disabled.
				setSelected(property != null && property.getValue());
			} finally {
				this.busy = busy;
			}
		}
	}
}
