/*
 * Edits a color property as a clickable swatch whose left click opens a color chooser and writes
 * the picked color back to the property. The editor observes its bound property, so any change,
 * from this editor or elsewhere, repaints the swatch and the error mark through updateEditor. A
 * loading flag, saved and restored around refreshes, keeps a click from starting a second pick
 * while one is already in progress. setProperty and update run under the same lock so a refresh
 * cannot interleave with swapping the observed property.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.ComponentLoggerSupport;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ColorPropertyEditor extends JComponent implements com.sybero.config2.properties.PropertyEditor<AbstractGlgRecordProperty.GlgColorProperty> {

	private static final long serialVersionUID = -2895609212300455171L;
	/**
	 * Shared by setProperty and update so observer notifications cannot overlap a property swap.
	 */
	private final Object EditorLock = new Object();

	private AbstractGlgRecordProperty.GlgColorProperty property;
	/**
	 * True while a pick or refresh is running; handleClick does nothing while it is set.
	 */
	private boolean loading = false;
	private final PropertyLabel label = new PropertyLabel();
	/**
	 * Drives the error icon drawn by paint and mirrors the error shown on the label.
	 */
	private boolean errorState = false;
	private final JLabel swatch;

	
	public ColorPropertyEditor() {
		// the swatch label is the main swatch for color editor
		swatch = new JLabel();

		
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setBorder(PropertyEditor.DEFAULT_PROPERTY_SHEET_BORDER);
		
		setLayout(new BorderLayout());
		swatch.setOpaque(true);
		add(swatch, BorderLayout.CENTER);
		setEditorActive(false);
		
		// a left click opens the color chooser
		this.addMouseListener(
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						if (isEnabled()) {
							if (SwingUtilities.isLeftMouseButton(evt)) {
								handleClick();
							}
						}
					}
				});
	}

	public void stopEditing() {
	}
	
	/*
	 * Lets the user pick a new color for the property.
	 */
	private void handleClick() {
		// Skipped while loading, so a click during a refresh or an open dialog cannot start
		// another pick.
		if (!isLoading()) {
			try {
				setLoading(true);
				AbstractGlgRecordProperty.GlgColorProperty property = getProperty();
				if (property != null) {
					Color initialValue = property.get();
					Color selectedValue = JColorChooser.showDialog(this, "Select a Color",	initialValue);
					// A cancelled dialog returns null and writing an unchanged color is skipped,
					// so neither notifies observers.
					if ((selectedValue != null) && !initialValue.equals(selectedValue)) {
						property.set(selectedValue);
					}
				}
				// A successful pick or a cancel refreshes the editor, which sets the error mark from
				// the property's validity.
				updateEditor();
			} catch(final Property.PropertyIOException e) {
				setError(true);
				ComponentLoggerSupport.getLogger(this).log(Level.SEVERE, e.getLocalizedMessage(), e);
			} finally {
				setLoading(false);
			}
		}
	}

	@Override
	public void update(Observable observable, Object object) {
		synchronized (EditorLock) {
			updateEditor();
		}
	}

	@Override
	public void setProperty(AbstractGlgRecordProperty.GlgColorProperty property) {
		synchronized (EditorLock) {
			// Saved so a call made during another refresh restores the outer loading state instead
			// of clearing it.
			final boolean loading = isLoading();

			setLoading(true);

			try {
				// Detaching first stops the previous property's changes from refreshing this
				// editor after the swap.
				if (this.property != null) {
					this.property.deleteObserver(this);
				}

				this.property = property;
				label.setProperty(this.property);

				// The swatch is filled before observing starts, so the first notification finds
				// the editor already in step.
				updateEditor();

				if (this.property != null) {
					this.property.addObserver(this);
				}
			} catch(final ClassCastException e) {
				throw new IllegalArgumentException(getClass() + " cannot edit property type " + property.getClass());
			} finally {
				setLoading(loading);
			}
		}
	}

	@Override
	public AbstractGlgRecordProperty.GlgColorProperty getProperty() {
		return property;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		final PropertyInfo property = getProperty();
		// Enabled only when asked and the bound property is writeable; with no property bound the
		// component is enabled whatever is passed.
		super.setEnabled(property == null || (enabled && property.isWriteable()));
	}

	@Override
	public JComponent getPropertyEditor() {
		return this;
	}

	public final JComponent getPropertyLabel() {
		return label;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (errorState) {
			final ImageIcon error = com.sybero.config2.properties.PropertyLabel.ERROR_ICON;
			// The icon sits against the right edge, centred vertically; for width 100, height 20
			// and a 16 by 16 icon it is drawn at x 83, y 2.
			final int x = getWidth() - error.getIconWidth() - 1;
			final int y = (getHeight() - error.getIconHeight()) / 2;
			g.drawImage(error.getImage(), x, y, this);
		}
	}

	protected void setEditorActive(boolean active) {
		setEnabled(active);
		// The hand cursor signals clickability only when the editor is active.
		setCursor(active ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
	}

	protected void setError(boolean error) {
		errorState = error;
		label.setError(error);
		repaint();
	}

	protected void updateEditor() {
		AbstractGlgRecordProperty.GlgColorProperty property = getProperty();
		final boolean loading = isLoading();

		setLoading(true);
		
		try {
			if (property == null) {

				setToolTipText(null);
				setEditorActive(false);

				// With no property the swatch shows light gray and no error.
				swatch.setBackground(Color.lightGray);
				setError(false);
			} else {

				final Logger logger = ComponentLoggerSupport.getLogger(this);
				// Clicks are accepted only when the property is both enabled and writeable.
				setEditorActive(property.isEnabled() && property.isWriteable());
				final Object hintToolTip = property.getValue("hintToolTip");
				setToolTipText(hintToolTip == null ? null : hintToolTip.toString());

				try {
					// special case, the value can only be fetched if the property exists
					swatch.setBackground(property.get());
					// A readable but invalid value still fills the swatch and also shows the error
					// mark.
					setError(!property.isValid());
				} catch(RuntimeException e) {
					setError(true);
					logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
				}
			}
		} finally {
			setLoading(loading);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	protected void setLoading(final boolean value) {
		loading = value;
	}
	
}
