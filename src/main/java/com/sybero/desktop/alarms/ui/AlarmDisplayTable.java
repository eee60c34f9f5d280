/*
 * Shows one row per alarm from an AlarmDisplayModel, whose cells hold AlarmTriggerInfo objects.
 * Renderers are picked by column class: the level, value and name renderers draw the cells, and a
 * single LatchCell both draws and edits the latch column. A TableRowSorter orders columns 0 to 3
 * with the comparators at the end of the file. It also hides rows according to the AlarmManager's
 * hint filters, and re-sorts when those filters or the row values change. Row heights are
 * recomputed from column 0 and from every limit's label. The font follows the "Alarm.Font" global
 * setting.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.alarms.Alarm;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.alarms.AlarmTriggerInfo;
import com.sybero.desktop.alarms.Limit;
import com.sybero.util.table.ButtonTableCell;
import com.sybero.desktop.ui.UIUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Timestamp;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class AlarmDisplayTable extends UIUtils.DefaultTable<AlarmDisplayModel> implements PropertyChangeListener {
    /**
     * Minimum height of every row in pixels, also used as the header's preferred height.
     */
    private static final int DEF_TBL_HT = 30;
    /**
     * Never shown; getHeightOf reuses it only to measure the preferred height of each limit's text
     * in that limit's font.
     */
    private final ValueRenderer tester = new ValueRenderer();
    /**
     * JTable's constructor fires tableChanged while installing the model, before mgr and the
     * sorter exist. Until this is true, tableChanged only forwards to super.
     */
    private boolean inited = false;
    private final AlarmManager mgr;

    public AlarmDisplayTable() {
        super(new AlarmDisplayModel());
        mgr = AlarmManager.getDefault();

        setRowHeight(DEF_TBL_HT);
        setFillsViewportHeight(true);
        setDefaultRenderer(Level.class, new LevelRenderer());
        setDefaultRenderer(Comparable.class, new ValueRenderer());
        setDefaultRenderer(String.class, new NameRenderer());
        // The same instance is renderer and editor, so a click on the editor reaches its
        // actionPerformed with the row the editor recorded.
        LatchCell r = new LatchCell();
        setDefaultRenderer(Button.class, r);
        setDefaultEditor(Button.class, r);

        setBackground(ComponentUtils.VeryLightGray);
        // Selection colors equal the normal colors, so selecting a row does not change how it
        // looks.
        setSelectionBackground(getBackground());
        setSelectionForeground(getForeground());
        setFont(GlobalSettings.getFont("Alarm.Font"));
        // propertyChange below reapplies the font whenever this setting changes.
        GlobalSettings.addPropertyChangeListener("Alarm.Font", this);

        TableRowSorter<AlarmDisplayModel> s = new TableRowSorter<>(getModel());
        // Column 0 orders rows by display name using plain String.compareTo, so the order is
        // case-sensitive.
        s.setComparator(0, (Comparator<AlarmTriggerInfo>) (a, b) ->
                a.getAlarm().getDisplayName().compareTo(b.getAlarm().getDisplayName()));
        s.setComparator(1, new ValueComparator());
        s.setComparator(2, new StateComparator());
        s.setComparator(3, new LatchComparator());

        // Each filter switched on in the manager hides one category, and a row stays visible only
        // if no active filter rejects it. For example, with NoData on, an enabled alarm that is
        // not active is hidden, while a disabled one is still shown unless Disabled is also on.
        RowFilter<AlarmDisplayModel,Integer> f = new RowFilter<AlarmDisplayModel,Integer>() {
            public boolean include(Entry<? extends AlarmDisplayModel,? extends Integer> entry) {
                // The identifier is the model row index, so the alarm is read from the model and
                // not from the view.
                int idx = entry.getIdentifier();
                Alarm alarm = entry.getModel().getAlarm(idx);
                boolean enabled = alarm.isEnabled();
                boolean active = alarm.isActive();

                if (mgr.contains(AlarmManager.Filter.Nominal)) {
                    boolean live = alarm.isTriggered(Limit.TriggerType.Live);
                    boolean latched = alarm.isTriggered(Limit.TriggerType.Latched);
                    // Nominal means enabled, receiving data, and triggered neither live nor
                    // latched.
                    if (!live && !latched && enabled && active)
                        return false;
                }

                if (mgr.contains(AlarmManager.Filter.NoData)) {
                    if (!active && enabled)
                        return false;
                }

                if (mgr.contains(AlarmManager.Filter.Disabled)) {
                    if (!enabled)
                        return false;
                }

                return true;
            }
        };
        // Sorting re-runs the row filter, which is how a filter change becomes visible. The sort
        // is queued through DesktopUtils.scheduleSwing rather than run inside the listener.
        mgr.addPropertyChangeListener("hintFilters", evt ->
                DesktopUtils.scheduleSwing(() -> ((TableRowSorter) getRowSorter()).sort()));
        s.setRowFilter(f);
        setRowSorter(s);
        // Set last so that only events after full construction reach the height and sort logic.
        inited = true;
    }

    protected DefaultTableCellRenderer createHeaderRenderer() {
        UIUtils.DefaultTableCellHeaderRenderer labelRenderer =
                new UIUtils.DefaultTableCellHeaderRenderer();
        // The height matches the rows; the width given here is only a small placeholder preferred
        // width.
        labelRenderer.setPreferredSize(new Dimension(5, DEF_TBL_HT));
        return labelRenderer;
    }

    /**
     * A column of -1 (ALL_COLUMNS) means whole rows changed, so every row height is recomputed.
     * UPDATE events re-sort so the order follows changing values, except while the manager is
     * batching.
     */
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        int col = e.getColumn();
        if (inited) {
            if (col==-1)
                adjustHeight();
            if (e.getType() == TableModelEvent.UPDATE && !mgr.isBatching())
                ((TableRowSorter) getRowSorter()).sort();
        }
    }

    /**
     * Only the font is reapplied and the parent refreshed; row heights are recomputed only through
     * adjustHeight.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        setFont(GlobalSettings.getFont("Alarm.Font"));
        redo();
    }

    public void reload() {
        adjustHeight();
    }

    /**
     * The row is a view index, converted through the sorter before the model lookup, so callers
     * pass rows as the user sees them.
     */
    public Alarm getAlarm(int row) {
        return getModel().getAlarm(convertRowIndexToModel(row));
    }

    /**
     * Works over view rows, then revalidates the parent so the scroll pane picks up the new total
     * height.
     */
    private void adjustHeight() {
        for (int i = 0, len = getRowCount(); i < len; i++)
            setRowHeight(i, getHeightOf(i));
        redo();
    }

    /**
     * Takes the largest of the default, the column 0 renderer's preferred height, and each limit
     * label's preferred height. For example, 30, 22 and a large-font limit at 36 give 36.
     */
    private int getHeightOf(int row) {
        int ht = DEF_TBL_HT;
        TableCellRenderer r = getCellRenderer(row, 0);
        Component c = prepareRenderer(r, row, 0);
        ht = Math.max(ht, c.getPreferredSize().height);

        Alarm alarm = getAlarm(row);
        // Every limit is measured, not just the one currently shown, so a row keeps one height
        // whatever state the alarm is in.
        for (Limit limit : (Collection<Limit>) alarm.getLimits()) {
            LimitUI ui = limit.getUI();
            String text = ui.getText();
            Font f = ui.getFont();
            tester.setFont(f);
            tester.setText(text);
            ht = Math.max(ht, tester.getPreferredSize().height);
        }
        return ht;
    }

    private void redo() {
        // Null while the table is not yet in a container, in which case nothing is refreshed.
        Container c = getParent();
        if (c != null) {
            c.revalidate();
            c.repaint();
        }
    }

    /**
     * In the latch column, a latching alarm shows a borderless open-lock button with its latch
     * time. Any other alarm shows a blank label. Clicking the button resets the alarm on the
     * edited row.
     */
    class LatchCell extends ButtonTableCell implements ActionListener {
        private final TimeUtils format = TimeUtils.getDateTimeFormat(false, Locale.US, TimeZone.getDefault());
        /**
         * View row of the cell most recently handed to the editor, read by actionPerformed; it
         * stays -1 until the first edit.
         */
        private int row = -1;
        /**
         * Opaque so that the background set on it for non-latching rows is actually painted.
         */
        private final JLabel empty = new JLabel();

        LatchCell() {
            super();
            setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/lock_open.png")));
            setContentAreaFilled(false);
            setFocusPainted(false);
            setBorderPainted(false);
            addActionListener(this);
            empty.setOpaque(true);

            renderButton.setHorizontalAlignment(SwingConstants.LEADING);
            renderButton.setHorizontalTextPosition(SwingConstants.TRAILING);
            editButton.setHorizontalAlignment(SwingConstants.LEADING);
            editButton.setHorizontalTextPosition(SwingConstants.TRAILING);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            AlarmTriggerInfo info = (AlarmTriggerInfo) value;
            // Remembered because the action event carries no row. Non-latching alarms get the
            // blank label, so there is no button to press.
            this.row = row;
            Component c = info.getAlarm().isLatchingTriggers() ?
                          super.getTableCellEditorComponent(table, toString(info), isSelected, row, column) :
                          empty;
            c.setFont(table.getFont());
            return c;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            AlarmTriggerInfo info = (AlarmTriggerInfo) value;
            Component c;
            if (info.getAlarm().isLatchingTriggers())
                c = super.getTableCellRendererComponent(table, toString(info), isSelected, hasFocus, row, column);
            else
                c = decorate(empty, table, isSelected, hasFocus, row, column);
            c.setFont(table.getFont());
            return c;
        }

        public void actionPerformed(ActionEvent e) {
            // getAlarm converts the remembered view row to a model row before the lookup.
            Alarm a = getAlarm(row);
            if (a!=null)
                a.reset();
        }

        /**
         * Gives an empty string unless the alarm latches, is latched-triggered and has a timestamp
         * that is neither null nor the Limit.Empty marker, which is compared by identity.
         */
        private String toString(AlarmTriggerInfo info) {
            String s;
            Alarm a = info.getAlarm();
            boolean triggered = info.isTriggered(Limit.TriggerType.Latched);

            if (!a.isLatchingTriggers())
                s = "";
            else {
                Timestamp ts = info.getLatchedTimestamp();
                if (!triggered || ts == Limit.Empty || ts==null)
                    s = "";
                else
                    s = format.format(ts);
            }
            return s;
        }
    }

    /**
     * Base for cells that show one value from the trigger info. A null info draws an empty cell. A
     * disabled alarm is drawn black on light gray, and any other alarm in the table's own colors.
     */
    static abstract class AlarmRenderer extends DefaultTableCellRenderer {
        protected abstract Object getValue(AlarmTriggerInfo info);

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            AlarmTriggerInfo info = (AlarmTriggerInfo) value;
            Component c;
            if (info == null)
                c = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            else {
                c = super.getTableCellRendererComponent(table, getValue(info), isSelected, hasFocus, row, column);
                // Both colors are set on every call because the same component draws every cell
                // and would otherwise carry over colors from the previous one.
                if (info.getAlarm().isEnabled()) {
                    c.setForeground(table.getForeground());
                    c.setBackground(table.getBackground());
                } else {
                    c.setForeground(Color.black);
                    c.setBackground(ComponentUtils.LightGray);
                }
            }
            return c;

        }
    }

    /**
     * Shows the latched trigger's time, or empty text when nothing is latched or the timestamp is
     * the Limit.Empty marker.
     */
    static class TimeRenderer extends AlarmRenderer {
        private final TimeUtils nanoFormat = TimeUtils.getTimeFormat(true, Locale.US, TimeZone.getDefault());

        protected Object getValue(AlarmTriggerInfo info) {
            Timestamp ts = info.getTimestamp(Limit.TriggerType.Latched);
            return info.isTriggered(Limit.TriggerType.Latched) && ts!=Limit.Empty ?
                    nanoFormat.format(ts) :
                    "";
        }
    }

    static class ValueRenderer extends AlarmRenderer {
        /**
         * Groups thousands and shows one to three decimals: 1234.5 becomes "1,234.5", 7 becomes
         * "7.0" and 0.12345 becomes "0.123".
         */
        private final DecimalFormat format = new DecimalFormat("#,##0.0##");

        public ValueRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * Shows the alarm's previous value, not the live one. String and byte data are shown as
         * they are. Numbers are formatted and followed by the units after a space, so 12.5 with
         * units "V" gives "12.5 V".
         */
        protected Object getValue(AlarmTriggerInfo info) {
            Alarm alarm = info.getAlarm();
            Comparable value = alarm.getPreviousValue();
            Class type = alarm.getType();
            if (value == null)
                return "";
            if (String.class==type || Limit.ByteData.class==type) {
                return value.toString();
            } else {
                String units = alarm.getUnits();
                String n = "";
                // The alarm's declared type decides the NaN check, and a NaN is written as the
                // literal "NaN" instead of being passed to the formatter.
                if (type==Double.class && Double.isNaN((Double) value) ||
                    type==Float.class && Float.isNaN((Float) value))
                    n = "NaN";
                else
                    n = format.format(value);
                return n + (ComponentUtils.isBlank(units) ? "" : " "+units);
            }
        }
    }

    /**
     * Shows the display name, with the alarm's full name as the tooltip.
     */
    static class NameRenderer extends AlarmRenderer {
        protected Object getValue(AlarmTriggerInfo info) {
            return info.getAlarm().getDisplayName();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            AlarmTriggerInfo info = (AlarmTriggerInfo) value;
            String tip = info==null ? null : info.getAlarm().getName();
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Set after super so it applies to the component just prepared. A null info gives a
            // null tooltip, which clears any tooltip left over from the previous cell.
            setToolTipText(tip);
            return c;
        }
    }

    /**
     * Text, colors and font come from the alarm's nominal LimitUI, or from the lead latched
     * trigger's UI while latched. A disabled alarm reads "<Disabled>" on gray, and an inactive one
     * reads "<No Data>" with a disconnected icon. An active alarm with audio selected shows the
     * mute icon if it or the manager is muted, otherwise the audio icon.
     */
    static class LevelRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            AlarmTriggerInfo info = (AlarmTriggerInfo) value;
            Alarm alarm = info.getAlarm();
            LimitUI ui = alarm.getNominalUI();
            if (info.isTriggered(Limit.TriggerType.Latched)) {
                Limit trigger = info.getLeadTrigger(Limit.TriggerType.Latched);
                if (trigger != null)
                    ui = trigger.getUI();
            }
            // The icon is cleared first because this shared renderer would otherwise keep the icon
            // from the previous cell.
            setIcon(null);
            Component c;
            if (!alarm.isEnabled()) {
                c = super.getTableCellRendererComponent(table, "<html><i>&lt;Disabled&gt;</i>", isSelected, hasFocus, row, column);
                c.setForeground(Color.black);
                c.setBackground(ComponentUtils.LightGray);
                c.setFont(ui.getFont());
            } else {
                String s = !alarm.isActive() ? "<html><i>&lt;No Data&gt;</i>" : ui.getText();
                if (!alarm.isActive())
                    setIcon(DesktopUtils.dataSourceDisconnected);
                else if (alarm.isAudioSelected())
                    setIcon(alarm.isMuted()||AlarmManager.getDefault().isMuted() ?
                            DesktopUtils.audioMuteIcon :
                            DesktopUtils.audioIcon);
                c = super.getTableCellRendererComponent(table, s, isSelected, hasFocus, row, column);
                c.setBackground(ui.getBackground());
                c.setForeground(ui.getForeground());
                c.setFont(ui.getFont());
            }
            return c;
        }
    }

    /**
     * Compares live values, and null values sort after all others. Values of one class use their
     * own compareTo. Mixed classes become BigDecimal: a Long is taken exactly and anything else is
     * read as a Double. For example, Long 3 against Double 2.5 gives a positive result.
     */
    static class ValueComparator implements Comparator<AlarmTriggerInfo> {

        public int compare(AlarmTriggerInfo o1, AlarmTriggerInfo o2) {
            int cmp = 0;

            final Comparable v1 = o1.getValue(Limit.TriggerType.Live);
            final Comparable v2 = o2.getValue(Limit.TriggerType.Live);
            if (v1==null && v2==null)
                cmp = 0;
            else if (v1==null)
                cmp = 1;
            else if (v2==null)
                cmp = -1;
            else {
                Class class1 = v1.getClass();
                Class class2 = v2.getClass();
                if (class1==class2)
                    cmp = v1.compareTo(v2);
                else {
                    // BigDecimal.valueOf(double) goes through the double's shortest decimal
                    // string, so 0.1 compares as 0.1 and not as its binary expansion.
                    BigDecimal bd1 = class1 == Long.class ?
                            new BigDecimal((Long) v1) :
                            BigDecimal.valueOf((Double) v1);
                    BigDecimal bd2 = class2 == Long.class ?
                            new BigDecimal((Long) v2) :
                            BigDecimal.valueOf((Double) v2);
                    cmp = bd1.compareTo(bd2);
                }
            }

            return cmp;
        }
    }

    /**
     * Enabled alarms come before disabled ones, then active before inactive. Within those, alarms
     * with a lead trigger come before those without; the trigger is the latched one for latching
     * alarms and the live one otherwise. Two triggered alarms count as equal.
     */
    static class StateComparator implements Comparator<AlarmTriggerInfo> {

        public int compare(AlarmTriggerInfo o1, AlarmTriggerInfo o2) {
            int cmp = 0;

            Alarm a1 = o1.getAlarm();
            Alarm a2 = o2.getAlarm();
            boolean en1 = a1.isEnabled();
            boolean en2 = a2.isEnabled();
            if (en1 ^ en2) {
                cmp = en1 ? -1 : 1;
            } else {
                boolean alive1 = a1.isActive();
                boolean alive2 = a2.isActive();
                if (alive1 ^ alive2)
                    cmp = alive1 ? -1 : 1;
                else {
                    AlarmTriggerInfo i1 = a1.getTriggerInfo();
                    AlarmTriggerInfo i2 = a2.getTriggerInfo();
                    Limit trigger1 = a1.isLatchingTriggers() ? i1.getLeadTrigger(Limit.TriggerType.Latched) : i1.getLeadTrigger(Limit.TriggerType.Live);
                    Limit trigger2 = a2.isLatchingTriggers() ? i2.getLeadTrigger(Limit.TriggerType.Latched) : i2.getLeadTrigger(Limit.TriggerType.Live);
                    if (trigger1==null && trigger2==null)
                        cmp = 0;
                    else if (trigger1==null)
                        cmp = 1;
                    else if (trigger2==null)
                        cmp = -1;
                }
            }

            return cmp;
        }
    }

    /**
     * Two non-latching alarms are equal. Otherwise latched-triggered alarms come first. Two
     * latched ones are ordered by latch time, earliest first, with a null time last; untriggered
     * pairs count as equal.
     */
    static class LatchComparator implements Comparator<AlarmTriggerInfo> {

        public int compare(AlarmTriggerInfo o1, AlarmTriggerInfo o2) {
            int cmp = 0;

            Alarm a1 = o1.getAlarm();
            Alarm a2 = o2.getAlarm();
            boolean latching1 = a1.isLatchingTriggers();
            boolean latching2 = a2.isLatchingTriggers();
            if (!latching1 && !latching2)
                cmp = 0;
            else { 
                AlarmTriggerInfo i1 = a1.getTriggerInfo();
                AlarmTriggerInfo i2 = a2.getTriggerInfo();
                boolean triggered1 = i1.isTriggered(Limit.TriggerType.Latched);
                boolean triggered2 = i2.isTriggered(Limit.TriggerType.Latched);
                if (triggered1 && triggered2) {
                    Timestamp latch1 = i1.getLatchedTimestamp();
                    Timestamp latch2 = i2.getLatchedTimestamp();
                    if (latch1==null && latch2==null)
                        cmp = 0;
                    else if (latch1==null)
                        cmp = 1;
                    else if (latch2==null)
                        cmp = -1;
                    else
                        cmp = latch1.compareTo(latch2);
                }
                else if (triggered1 == triggered2)
                    cmp = 0;
                else
                    cmp = triggered1 ? -1 : 1; 
            }

            return cmp;
        }
    }
}
