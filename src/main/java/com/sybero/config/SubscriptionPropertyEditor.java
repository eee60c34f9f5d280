/*
 * Binds a combo box to a StringProperty in both directions. A user selection goes through the
 * action listener into the property and marks the parent editor modified, while property changes
 * reach the displayUpdater observer that setProperty registers. The loading flag keeps selections
 * the code itself makes from being written back. Call setProperty before a selection can fire the
 * listener, since property starts as null.
 */
package com.sybero.config;

import com.sybero.util.ui.SubscriptionComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * The Class SubscriptionPropertyEditor.
 */
public class SubscriptionPropertyEditor extends SubscriptionComboBox {

	protected final COEditorContext editorContext;
	protected final COEditor parent;
	protected final Observer displayUpdater;

	private boolean wasApplicable;
	private StringProperty property = null;

	/**
	 * Instantiates a new subscription property editor.
	 *
	 * @param aParent the a parent
	 * @param aEditorContext the a editor context
	 */
	public SubscriptionPropertyEditor(COEditor aParent, COEditorContext aEditorContext) {
		this.editorContext = aEditorContext;
		this.parent = aParent;

		setEditorActive(false);
		AutoCompleteDecorator.decorate(this);

		this.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent aEvent) {
				// Selections made by setProperty, the observer or setEditorActive run with loading
				// set and are not written back.
				if (!isLoading()) {
					try {
						setLoading(true);

						String newValue = (String) getSelectedItem();
						// A cleared selection is stored as an empty string.
						property.setValue((newValue == null) ? "" : newValue);
						editorContext.setModified(parent);
					} catch (RuntimeException ex) {
						editorContext.showStatus(ex.getMessage(), true);
						// When the validator rejects the value, setValue throws and the box
						// reverts to the stored value.
						setSelectedItem(property.getValue());
					} finally {
						setLoading(false);
					}
				}
			}
		});

		displayUpdater = new Observer() {
			@Override
			public void update(Observable aObservable, Object aArgument) {
				// XOR is true only when applicability has flipped since the last update.
				if (wasApplicable ^ property.isApplicable()) {
					wasApplicable = property.isApplicable();
					setEditorActive(wasApplicable);
				}

				// The previous flag is restored, not cleared, so an outer loading guard stays in
				// force.
				boolean wasLoading = isLoading();
				try {
					setLoading(true);

					if (wasApplicable) {
						try {
							setSelectedItem(property.getValue());

							// Other notifications, such as a structure change, refresh the display
							// without marking the editor modified.
							if (aArgument == COProperty.VALUE || aArgument == COProperty.DEFAULT) {
								editorContext.setModified(parent);
							}
						} catch (RuntimeException ex) {
							editorContext.showStatus(ex.getMessage(), true);
						}
					}
				} finally {
					setLoading(wasLoading);
				}
			}
		};
	}

	/**
	 * Sets the property.
	 *
	 * @param aProperty the new property
	 */
	public void setProperty(StringProperty aProperty) {
		boolean wasLoading = isLoading();

		try {
			setLoading(true);

			if (aProperty != property) {
				if (property != null) {
					property.deleteObserver(displayUpdater);
				}

				this.property = aProperty;
				if (property != null) {
					property.addObserver(displayUpdater);
				}
			}

			if (property != null) {
				wasApplicable = property.isApplicable();
				setEditorActive(wasApplicable);

				if (wasApplicable) {
					setSelectedItem(property.getValue());
				}
			} else {
				setEditorActive(false);
			}
		} finally {
			setLoading(wasLoading);
		}
	}

	/**
	 * Sets the editor active.
	 *
	 * @param aActive the new editor active
	 */
	protected void setEditorActive(boolean aActive) {
		boolean wasLoading = isLoading();
		try {
			setLoading(true);
			setEnabled(aActive);
			if (!aActive) {
				setSelectedItem(null);
			}
		} finally {
			setLoading(wasLoading);
		}
	}
}
