package com.sybero.config2.properties.editors;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Base class for basic label viewers; updates as status updates come in from the 'parent' class - refer to the 
 * subclasses for more details. 
 */
public abstract class SafeReadonlyEditor extends JComponent implements PropertyEditor {
	private Logger logger = null;
	
	private static final long serialVersionUID = 1L;
	/**
	 * Used only for its look-and-feel default font, so read-only values render in the same font as
	 * editable text fields.
	 */
	private static final JTextField forFont = new JTextField();

	private final PropertyLabel label = new PropertyLabel();
	protected final JLabel renderer = new JLabel();
	private PropertyInfo property = null;

	/**
	 * The wrapper holds the renderer in its BorderLayout center, and the appearance setters below
	 * forward to it so both stay in step.
	 */
	public SafeReadonlyEditor() {
		setLayout(new BorderLayout());
		add(renderer);
		// A JLabel paints its background only when opaque; without this the colour set in
		// setBackground would not show.
		renderer.setOpaque(true);
		setFont(forFont.getFont());
		setBorder(getDefaultBorder());
		setBackground(ComponentUtils.DisabledBackground);
		setDoubleBuffered(true);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		renderer.setToolTipText(text);
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		renderer.setBackground(bg);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		renderer.setForeground(fg);
	}

	@Override
	public void setBorder(Border border) {
		// The border is applied to the renderer only; the wrapper itself keeps no border.
		renderer.setBorder(border);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		renderer.setFont(font);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		renderer.setEnabled(enabled);
	}
	
	@Override
	public void stopEditing() {
		//do nothing
	}

	@Override
	public void setProperty(PropertyInfo p) {
		// TODO : Collect additional info for tooltip
		if(p != property) {
			// The observer moves from the old property to the new one, so only the current
			// property triggers updates.
			if(property != null) {  property.deleteObserver(this);  }
			property = p;
			label.setProperty(p);     
			if(property != null) {
				property.addObserver(this);
				String toolTip = (String)property.getValue("hintToolTip");
				// The "hintToolTip" hint wins; otherwise the property name is the tooltip.
				setToolTipText(toolTip != null ? toolTip : property.getName());
			} else {
				setToolTipText(null);
			}
			// Also runs when p is null, so getPropertyValue must accept a null property.
			update();  repaint();
		}
	}

	@Override
  public PropertyInfo getProperty() {  return property;  }
	@Override
  public JComponent getPropertyEditor() {  return this;  }
	@Override
  public JComponent getPropertyLabel() {  return label;  }
	@Override	
	public void update(Observable o, Object arg) {  update();  repaint();  }

	@Override
	public void addNotify() {
		super.addNotify();
		// The logger is resolved from the nearest Loggable ancestor once the component is
		// attached, else the default netdev logger.
		final ConfigurationUtilities.Loggable loggable = ConfigurationUtilities.findLoggable(this);
		if (loggable != null) {
  		logger = loggable.getLogger();
		} else {
			logger = LoggingSupport.getDefault().netdev();
		}
	}
	
	@Override
	public void removeNotify() {
		super.removeNotify();
		// forcely ties this to whatever viewcast is actively connected to it; allowing the gc to 
		// clean out the old loggers when it can
		logger = null;
	}

	/**
	 * Before attach or after removal, the lookup is repeated on every call and its result is not
	 * cached.
	 */
	public synchronized Logger getLogger() {
		if (logger != null) {
			return logger;
		}
		// not attached yet; fall back to the default logger when no loggable parent exists
		final ConfigurationUtilities.Loggable loggable = ConfigurationUtilities.findLoggable(this);
		return loggable != null ? loggable.getLogger() : LoggingSupport.getDefault().netdev();
	}
	
	/**
	 * Obtain the 'safe' value from the property/status object
	 * 
	 * @param property - the property to derive the value from
	 * @return - the 'ideal' value from the status object  
	 * @throws Property.PropertyIOException
	 */
	public abstract Object getPropertyValue(PropertyInfo property) throws Property.PropertyIOException;
	
	/**
	 * Shows an empty string when the value or the property is null. A "hintFormat" Format is
	 * applied when present, otherwise toString(). A read failure clears the text and is logged at
	 * SEVERE.
	 */
	protected void update() {
		try {
			String display = "";
			final Object value = getPropertyValue(property);
			if(value != null && property != null) {
				Format format = (Format)property.getValue("hintFormat");
				display = format == null ? value.toString() : format.format(value);
			}
			renderer.setText(display);
		} catch(Property.PropertyIOException e) {
			renderer.setText("");
			getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
	}
	
	public static Border getDefaultBorder() {
	  return BorderFactory.createLineBorder(new Color(0xB8CCE0));
	}

	/**
	 * Default viewcast which simply posts the toString representation of the property 
	 */
	public static class PlainSafeReadonlyEditor extends SafeReadonlyEditor {

		@Override
		public Object getPropertyValue(PropertyInfo property) throws Property.PropertyIOException {  return property == null ? "" : property.toString();  }

	}

}
