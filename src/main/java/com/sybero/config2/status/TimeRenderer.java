/*
 * Renders table cells that hold a Long time value as text produced by a DateFormat, leaving null
 * cells blank. The text is then passed to the inherited label renderer, which handles colours and
 * selection. The format's time zone can be changed after construction and applies to every cell
 * drawn afterwards.
 */
package com.sybero.config2.status;

import com.sybero.util.Timestamp;
import com.sybero.util.text.TextUtils;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A TableCellRenderer for Time/Timestamp objects, using the {@link TextUtils.SybeRoDateFormat}.
 * 
 */
public class TimeRenderer extends DefaultTableCellRenderer {

    private final DateFormat dateFormat;

    public TimeRenderer(String pattern) {
        this(new TextUtils.SybeRoDateFormat(TimeZone.getDefault(), pattern));
    }
    public TimeRenderer() {
        this(new TextUtils.SybeRoDateFormat());
    }
    public TimeRenderer(TextUtils.SybeRoDateFormat format) {
        this.dateFormat = format;
    }

    public void setTimeZone(TimeZone timeZone) {
        final TimeZone oldTZ = this.getTimeZone();
        // only change the time zone when it differs
        if (oldTZ == null || !oldTZ.equals(timeZone)) {
            this.dateFormat.setTimeZone(timeZone);
        }
    }
    public TimeZone getTimeZone() {
        return this.dateFormat.getTimeZone();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String text;

        if (value == null) {
            text = "";
        } else {

        	// The cell value must be a Long; it is converted by Timestamp.toDateFromFileTime, and
        	// the result is used as the millisecond time of a Date.
        	final long time = Timestamp.toDateFromFileTime((Long) value);

            final Date date = new Date(time);

            text = this.dateFormat.format(date);

        }

        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }

}
