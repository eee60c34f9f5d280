package com.sybero.config;

import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.properties.editors.DeviceUsersPropertyEditor;
import com.sybero.util.ComponentUtils;
import com.sybero.util.ui.DynamicListCellRenderer;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A ListCellRenderer which extends DynamicListCellRenderer to consider the NA
 * ownership feature.
 */
public class COListCellRenderer extends DynamicListCellRenderer<CO> {
	/**
	 * Simple style for cleaner text formatting.
	 */
	private static final String PLAIN_STYLE = "font-weight: normal;";

	/**
	 * @param containerView
	 *            Where the list will be contained for renderering
	 * @param cfg
	 *            The current configuration
	 * @see DynamicListCellRenderer#DynamicListCellRenderer(JScrollPane)
	 */
	public COListCellRenderer(JScrollPane containerView, Optional<ConfigurationModel> cfg) {
		// The padding value is passed to the base renderer as is.
		super(containerView);
		setPadding(20);
	}

	@Override
	public Component getListCellRendererComponent(JList list, CO o, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, o, index, isSelected, cellHasFocus);

		// A null item renders as a single space on the first line, with no second line and a
		// collapsed display.
		String line1 = " ";
		String line2 = "";
		Boolean collapse = true;
		if (o != null) {
			line1 = o.getInstanceName();
			line2 = o.getName();

			AbstractLifecycleEditor aed = ComponentUtils.find(list, AbstractLifecycleEditor.class);
			// With no enclosing editor the hint counts as false. With an editor that has no
			// hintDisplayInstance, it counts as true when name and instance name match. When it
			// holds and the name is non-empty, the name moves to the first line and the second
			// line is cleared.
			if (Optional.ofNullable(aed == null ? Boolean.FALSE : (Boolean)aed.getValue("hintDisplayInstance")).orElseGet(()->Objects.equals(o.getName(), o.getInstanceName())) && !line2.isEmpty() ) {
				line1 = line2;
				line2 = "";
			}
			// Collapse is false when no editor is found, but true when an editor exists without
			// the hint.
			collapse = Optional.ofNullable(aed == null ? Boolean.FALSE : (Boolean)aed.getValue("hintCollapseDisplay")).orElse(Boolean.TRUE);
		}

		// Lock indicator icon
		if (o != null && o.isOwned()) {
			// A missing hintOwnerOverride counts as not overridable, so an owned item shows the
			// locked icon.
			boolean isOverridable = Optional.ofNullable((Boolean)o.getValue("hintOwnerOverride")).orElse(Boolean.FALSE);
			setIcon(isOverridable ? DeviceUsersPropertyEditor.UNLOCKED_ICON : DeviceUsersPropertyEditor.LOCKED_ICON);
		} else {
			// The renderer component is reused for every cell, so the icon left by an owned row
			// must be cleared.
			setIcon(null);
		}

		return populate(list, index, isSelected, cellHasFocus, line1, line2, collapse);
	}

	@Override
	protected LineRenderer getLines(final String line1, final String line2) {
		LineRenderer lineRenderer = new LineRenderer() {
			public String singleLine() {
				// For "Dev A" and "x" this gives <html><b>Dev&nbsp;A</b><span style='font-weight:
				// normal;'>:&nbsp;x</span>.
				return open("html") //
								+ wrap("b", noWrap(line1)) //
								+ wrap("span", PLAIN_STYLE, noWrap(": " + line2));
			}

			public String first() {
				return open("html") + wrap("b", noWrap(line1));
			}

			public String second() {
				// An empty second line stays a plain empty string rather than an HTML fragment.
				return line2.isEmpty() //
								? line2 //
								: open("html") + space(3) //
												+ wrap("span", PLAIN_STYLE, noWrap(line2));
			}
		};
		return lineRenderer;
	}

	/**
	 * <p>Replace all spaces with non-breaking space HTML replacements.</p>
	 *
	 * @param line
	 *            The line of text that cannot tolerate wrapping
	 * @return <code>line</code> with all spaces replaced with
	 *         <code>&amp;nbsp;</code>.
	 */
	protected static String noWrap(String line) {
		// Null becomes an empty string. Only spaces are replaced; other characters pass through
		// into the markup unchanged.
		return line == null ? "" : line.replace(" ", "&nbsp;");
	}

	/**
	 * <p>Create a string of non-breaking spaces.</p>
	 *
	 * @param count
	 *            How many spaces to include
	 * @return A string with <code>count</code> spaces
	 */
	protected String space(int count) {
		String space = "";

		// A count of zero or less gives an empty string; space(3) gives three &nbsp; entities.
		for (int i = 0; i < count; i++) {
			space += "&nbsp;";
		}

		return space;
	}

	/**
	 * @param tagName
	 *            The HTML tag name to open
	 * @return &lt;<code>tagName</code>&gt;
	 */
	protected static String open(String tagName) {
		return "<" + tagName + ">";
	}

	/**
	 * @param tagName
	 *            The HTML tag name to be closed
	 * @return &lt;/<code>tagName</code>&gt;
	 */
	protected static String close(String tagName) {
		return "</" + tagName + ">";
	}

	/**
	 * <p>Create a HTML element with given tag name and content.</p>
	 *
	 * @param tagName
	 *            The HTML tag name for the element
	 * @param value
	 *            The content of the element
	 * @return <code>value</code> wrapped inside a HTML <code>tagName</code>
	 *         element.
	 */
	protected static String wrap(String tagName, String value) {
		return open(tagName) + value + close(tagName);
	}

	/**
	 * <p>Create a HTML element with given tag name and content and style.</p>
	 *
	 * @param tagName
	 *            The HTML tag name for the element
	 * @param style
	 *            CSS style the element should use, if any
	 * @param value
	 *            The content of the element
	 * @return <code>value</code> wrapped inside a HTML <code>tagName</code>
	 *         element.
	 */
	protected static String wrap(String tagName, String style, String value) {
		// The style is inserted inside single quotes as given, so a null style renders as
		// style='null'.
		return "<" + tagName + " style='" + style + "'>" + value + close(tagName);
	}
}
