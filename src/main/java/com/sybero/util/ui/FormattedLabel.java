package com.sybero.util.ui;

import com.sybero.util.text.TextUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.JLabel;

/**
 * A JLabel that shows its {@link #getValue()} formatted using the given {@link #getFormat()} style {@link Format}.
 * This component allows to set label styling settings (font type and size, etc.) and in addition is allowed to format the input. This is convenient when there is a 
 * freestanding label that needs to be formatted with one of the natively created formats.
 * 
 * By default this field uses a {@link FormattedLabel.DefaultFormat} format which will take the {@link #getValue} and {@link Object#toString()} it and put 
 * it as the text.
 * 
 *
 */
public class FormattedLabel
extends JLabel {
	// ----------------------------------------------- FIELDS & DATA TYPES -------------------------------------------
	/** Property fired when the value has been changed. */
	public static final String PROPERTY_VALUE = "value";
	
	/** Property fired when the formatting style object has been changed. */
	public static final String PROPERTY_FORMAT = "format";
	
	/** Format used to render the value. Not {@code null} ever. */
	private Format format = new DefaultFormat();
	
	/**
	 * Default format display used by this label to format its content. This format takes the {@link Object#toString()} content of the value but permits use with
	 * numeric data and performs no formatting. For pluggable formatting use the {@link #getFormat()}/{@link #setFormat(Format)} methods.
	 * 
	 *
	 */
	public static class DefaultFormat
	extends TextUtils.FormatAdapter {
		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			// A null value formats as empty text.
			toAppendTo.append(obj == null ? "" : obj.toString());
			return fill(toAppendTo, pos);
		}
		
		@Override
		public Object parseObject(String source, ParsePosition pos) {
			// Returns the source unchanged and moves pos past it; a null source becomes the empty
			// string.
			if (source != null) {
				pos.setIndex(source.length());
			}
			return source == null ? "" : source;
		}
	}

	/**
	 * Fills out a {@link FieldPosition} based on the string passed in.
	 * @param b buffer to be filled
	 * @return input {@code b}
	 * @param pos position object to be filled in
	 */
	public static StringBuffer fill(StringBuffer b, FieldPosition pos) {
		pos.setBeginIndex(0);
		// Covers the whole buffer, including any text it held before. Example: "abc" gives begin 0
		// and end 2, and an empty buffer gives end -1.
		pos.setEndIndex(b.length() - 1);
		return b;
	}

	// -------------------------------------------- CONSTRUCTOR & LIFECYCLE ------------------------------------------
	/**
	 * Constructs this label using the given format. Same behavior as calling {@link #setFormat(Format)} after construction.
	 * @param format the style of format to use for formatting this single label
	 */
	public FormattedLabel(Format format) {
		// this() registers the listeners first, so the event fired by setFormat updates the text.
		this();
		setFormat(format);
	}
	
	/**
	 * Constructs with the default format.
	 */
	public FormattedLabel() {
		// Add listeners onto changes which cause this label to render updates - the 'text' required for rendering the label updates with these
		addPropertyChangeListener(PROPERTY_VALUE, updater);
		addPropertyChangeListener(PROPERTY_FORMAT, updater);
	}
	
	// ------------------------------------------- GETTERS & SETTERS -------------------------------------------
	/**@return the style of format (never {@code null}) used by this field. Returned will be the object passed into {@link #setFormat(Format)} or a default format. */
	public Format getFormat() {
		return format;
	}
	
	/**
	 * Sets the style of {@link Format} that is used to format this field. Set to {@code null} to revert back to the {@link DefaultFormat}.
	 * @param format the manner in which to format the content of this label or {@code null} for no-op formatting.
	 */
	public void setFormat(Format format) {
		Format prev = getFormat();
		// A null argument stores a new DefaultFormat, but the event carries the argument as given.
		// Setting a format equal to the current one fires no event and does not re-render.
		this.format = format == null ? new DefaultFormat() : format;
		firePropertyChange(PROPERTY_FORMAT, prev, format);
	}
	
	/** Current value of this label. Set with {@link #setValue(Object)}. */
	private Object value = null;
	
	/** @return the current value */
	public Object getValue()
	{ return value; }

	/** Sets the current contents of this label. This will cause the format object to be invoked. */
	public void setValue(Object value) {
		Object prev = getValue();
		this.value = value;
		// An event is only fired when the value changes, so setting a value equal to the current
		// one does not reformat the text.
		firePropertyChange(PROPERTY_VALUE, prev, value);
	}
	
	/** Clears the value set on this field to no value (null). This is analogous to {@link #setValue(Object)} with a null value argument. */
	public void clear() {
		setValue(null);
	}
	
	// ------------------------------------------------- INTERNALS -------------------------------------------------
	/** Private internal connection used to react to when the label needs to render. */
	private final PropertyChangeListener updater = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			update();
		}
	};
	
	/** Internal routine used to invoke the format routine to render out the text in the label. Called when the value or format changes. */
	protected void update() {
		// A format that rejects the value's type throws here, out of setValue or setFormat.
		setText(getFormat().format(getValue()));
	}

}
