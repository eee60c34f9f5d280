/*
 * Shows and edits a boolean property as a pair of radio buttons in one ButtonGroup, with captions
 * taken from property hints. A click writes the true button's state into the property. The editor
 * observes the property, so each change comes back through update to updateEditor, which refreshes
 * the captions, tooltip, enabled state and selection on the event thread. The loading flag is set
 * while the editor writes or refreshes, and actionPerformed writes only while it is clear. A
 * failed write or read sets an error state, which paint shows as an icon at the right edge and
 * which is passed on to the label.
 */
package com.sybero.config2.properties.editors;

import com.sybero.config2.properties.BooleanPropertyInfo;
import com.sybero.config2.properties.ComponentLoggerSupport;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class BooleanRadioPropertyEditor extends ComponentUtils.OpaquePanel implements ActionListener, PropertyEditor {

	public static final Border DEFAULT_BORDER = DEFAULT_PROPERTY_SHEET_BORDER;

	private final JRadioButton trueButton;
	private final JRadioButton falseButton;
	private final ButtonGroup group = new ButtonGroup();
	/**
	 * The property being edited, or null when there is none; setProperty keeps this editor
	 * registered as its observer.
	 */
	private BooleanPropertyInfo property;
	/**
	 * True while the editor is writing to or refreshing from the property; actionPerformed skips
	 * its write while it is set.
	 */
	private boolean loading = false;
	private final PropertyLabel label = new PropertyLabel();

	private boolean errorState = false;

	public BooleanRadioPropertyEditor() {
		super(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.WEST;
		add(trueButton =  new ComponentUtils.OpaqueRadioButton(), gbc);
		trueButton.setMargin(new Insets(0, 2, 0, 2));
		trueButton.addActionListener(this);
		group.add(trueButton);

		// the false button takes up the remaining width
		gbc.weightx = 1;
		add(falseButton =  new ComponentUtils.OpaqueRadioButton(), gbc);
		falseButton.addActionListener(this);
		group.add(falseButton);

		setEditorActive(false);
		setBorder(DEFAULT_BORDER);
		setBackground(Color.white);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Skips the write while the editor is already writing or refreshing.
		if (!isLoading()) {
			try {
				setLoading(true);

				BooleanPropertyInfo p = (BooleanPropertyInfo)getProperty();
				if (p != null) {
					// Stores true when the true button is selected and false otherwise.
					p.setBooleanValue(trueButton.isSelected());
				}
				setError(false);
			} catch (Property.PropertyIOException e) {
				// A failed write keeps the buttons as the user left them, shows the error icon and
				// logs the exception.
				setError(true);
				ComponentLoggerSupport.getLogger(this).log(Level.SEVERE, e.getLocalizedMessage(), e);
			} finally {
				setLoading(false);
			}
		}
	}

	@Override
	public void stopEditing() {
		// do nothing
	}

	@Override
	public void update(Observable obs, Object arg) {
		updateEditor();
	}

	@Override
	public void setProperty(PropertyInfo p) {
		// Keeps the caller's loading state so a nested call puts it back as it found it, instead
		// of always clearing it.
		boolean wasLoading = isLoading();
		setLoading(true);
		try {
			// Detaches from the old property so its later changes no longer refresh this editor.
			if (this.property != null) {
				this.property.deleteObserver(this);
			}

			// A null argument casts without error; any other type than BooleanPropertyInfo throws
			// ClassCastException, which is turned into IllegalArgumentException below.
			this.property = (BooleanPropertyInfo)p;
			label.setProperty(this.property);
			updateEditor();

			if (this.property != null) {
				this.property.addObserver(this);
			}
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(getClass()+ " cannot edit property type "+p.getClass());
		} finally {
			setLoading(wasLoading);
		}
	}

	@Override
	public PropertyInfo getProperty() {
		return property;
	}

	@Override
	public void setEnabled(boolean value) {
		PropertyInfo property = getProperty();
		// Without a property the panel stays enabled whatever value is passed; with one it is
		// enabled only if value is true and the property is writeable, so true on a read-only
		// property gives disabled.
		boolean isEnabled = (property == null) || (value && property.isWriteable());

		super.setEnabled(isEnabled);
		// The buttons are assigned in the constructor only after super(...) has run, so a call
		// that reaches this override earlier finds them null.
		if (trueButton != null) {
			trueButton.setEnabled(isEnabled);
			falseButton.setEnabled(isEnabled);
		}
	}

	@Override
	public JComponent getPropertyEditor() {
		return this;
	}

	@Override
	public final JComponent getPropertyLabel() {
		return label;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		if (errorState) {
			ImageIcon errIcon = PropertyLabel.ERROR_ICON;
			// The icon is drawn over the children, 1 pixel in from the right edge and centred
			// vertically: with height 24 and a 16-pixel icon, Y is 4.
			final int X = getWidth() - errIcon.getIconWidth() - 1;
			final int Y = (getHeight() - errIcon.getIconHeight()) / 2;
			g.drawImage(errIcon.getImage(), X, Y, this);
		}
	}

	protected void setEditorActive(boolean value) {
		setEnabled(value);
		if (value == false) {
			boolean wasLoading = isLoading();
			try {
				setLoading(true);
			} finally {
				setLoading(wasLoading);
			}
		}
	}

	protected void setError(boolean b) {
		errorState = b;
		label.setError(b);
		repaint();
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		if (trueButton != null) {
			trueButton.setToolTipText(text);
			falseButton.setToolTipText(text);
		}
	}

	protected void updateEditor() {
		// Property notifications can arrive on any thread; off the event thread the refresh is
		// posted to it, and this call returns without changing anything.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateEditor);
		} else {
			BooleanPropertyInfo p = (BooleanPropertyInfo) getProperty();
			boolean wasLoading = isLoading();
			setLoading(true);
			try {
				// With no property the buttons show the default captions, with no tooltip and no
				// error.
				if (p == null) {
					setToolTipText(null);
					setEditorActive(false);
					trueButton.setText("Enabled");
					falseButton.setText("Disabled");
					setError(false);
				} else {
					Logger log = ComponentLoggerSupport.getLogger(this);
					setEditorActive(p.isEnabled() && p.isWriteable());

					// The hintTrueLabel and hintFalseLabel values replace the default captions
					// when they are present.
					String trueLabel = Optional.ofNullable((String)p.getValue("hintTrueLabel")).orElse("Enabled");
					trueButton.setText(trueLabel);
					String falseLabel = Optional.ofNullable((String)p.getValue("hintFalseLabel")).orElse("Disabled");
					falseButton.setText(falseLabel);

					Object o = p.getValue("hintToolTip");
					setToolTipText((o == null) ? null : o.toString());

					try  {
						// Reading the value can throw; any failure marks the error state and is
						// logged instead of being passed to the caller.
						select(property);
						// Only a Property reports validity; other property types never show an
						// error here.
						setError((p instanceof Property) ? !((Property)p).isValid() : false);
					} catch (RuntimeException | Property.PropertyIOException e) {
						setError(true);
						log.log(Level.SEVERE, e.getLocalizedMessage(), e);
					}
				}
			} finally {
				setLoading(wasLoading);
			}
		}
	}

	public boolean isLoading() {
		return this.loading;
	}

	protected void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Selects the model that matches the stored value; selecting it in the group deselects the
	 * other button.
	 */
	protected void select(BooleanPropertyInfo property) throws Property.PropertyIOException{
		ButtonModel model = property.getBooleanValue() ? trueButton.getModel() : falseButton.getModel();
		group.setSelected(model, true);
	}
}
