/*
 * Pairs a table column with display settings that can be saved to a cookie and restored from one.
 * Visibility, description and order are held in fields, while width reads and writes the column's
 * preferred width directly. toCookie writes the settings under the column's header name. apply
 * parses a cookie back into a map and sets width, order and visibility from it, using defaults for
 * any keys that are absent.
 */
package com.sybero.util.table;

import com.sybero.util.cookies.Cookie;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableColumn;

public class ColumnDescriptor implements Comparable {
	private final TableColumn column;

	private String description = "";

	private boolean columnVisible = true;

	/**
	 * -1 means no order has been given; it is also the value used when a cookie has no "o" entry.
	 */
	private int order = -1;

	public ColumnDescriptor(TableColumn column) {
		super();
		this.column = column;
	}

	public ColumnDescriptor(TableColumn column, boolean visible, int order) {
		this(column);
		this.columnVisible = visible;
		this.order = order;
	}

	public boolean isColumnVisible() {
		return this.columnVisible;
	}

	public void setColumnVisible(boolean columnVisible) {
		this.columnVisible = columnVisible;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		// String.valueOf turns a null header value into the text "null".
		return String.valueOf(this.column.getHeaderValue());
	}

	public TableColumn getColumn() {
		return this.column;
	}

	public int getOrder() {
		return this.order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getWidth() {
		return getColumn().getPreferredWidth();
	}

	public void setWidth(int width) {
		getColumn().setPreferredWidth(width);
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Sorts ascending by order, and equal orders give 0; for example, orders 2 and 5 give a
	 * negative result. Any argument that is not a descriptor makes this one sort first.
	 */
	public int compareTo(Object arg0) {
		if (arg0 instanceof ColumnDescriptor) {
			ColumnDescriptor desc = (ColumnDescriptor) arg0;
			return new Integer(getOrder()).compareTo(new Integer(desc.getOrder()));
		}
		return -1;
	}

	public void apply(Cookie cookie) {
		final Map settings = ColumnDescriptor.parseCookie(cookie);
		setWidth(ColumnDescriptor.getWidth(settings));
		setOrder(ColumnDescriptor.getOrder(settings));
		setColumnVisible(ColumnDescriptor.isVisible(settings));
	}

	public Cookie toCookie() {
		return ColumnDescriptor.toCookie(this);
	}

	// Content format: "v.<visible>,w.<width>,o.<order>"
	static public Cookie toCookie(ColumnDescriptor desc) {
		// Example: a visible column 120 wide at order 3 gives the content "v.true,w.120,o.3" under
		// the header name.
		final StringBuilder content = new StringBuilder();
		content.append("v.").append(desc.isColumnVisible()).append(",");
		content.append("w.").append(desc.getColumn().getPreferredWidth()).append(
				",");
		content.append("o.").append(desc.getOrder());

		return new Cookie(desc.getName(), content.toString());
	}

	static public Map parseCookie(Cookie cookie) {
		final Map result = new HashMap();
		// Each comma-separated item splits at its first dot, so "w.120" maps w to "120". An item
		// with no dot, including the single empty item from empty content, makes substring throw
		// StringIndexOutOfBoundsException. A repeated key keeps its last value.
		final String[] items = cookie.getContent().split(",");
		for (int num = 0; num < items.length; num++) {
			final int absPos = items[num].indexOf('.');
			result.put(items[num].substring(0, absPos), items[num]
					.substring(absPos + 1));
		}
		return result;
	}

	static public boolean isVisible(Map settings) {
		final String obj = (String) settings.get("v");
		// An absent entry means visible; any text other than "true", ignoring case, means hidden.
		return (obj == null) ? true : Boolean.valueOf(obj).booleanValue();
	}

	static public int getWidth(Map settings) {
		final String obj = (String) settings.get("w");
		// An absent width defaults to 75; non-numeric text throws NumberFormatException.
		return (obj == null) ? 75 : Integer.parseInt(obj);
	}

	static public int getOrder(Map settings) {
		final String obj = (String) settings.get("o");
		return (obj == null) ? -1 : Integer.parseInt(obj);
	}

	/**
	 * Each cookie overload parses the whole content again to read its single key.
	 */
	static public boolean isVisible(Cookie cookie) {
		return ColumnDescriptor.isVisible(ColumnDescriptor.parseCookie(cookie));
	}

	static public int getWidth(Cookie cookie) {
		return ColumnDescriptor.getWidth(ColumnDescriptor.parseCookie(cookie));
	}

	static public int getOrder(Cookie cookie) {
		return ColumnDescriptor.getOrder(ColumnDescriptor.parseCookie(cookie));
	}
}
