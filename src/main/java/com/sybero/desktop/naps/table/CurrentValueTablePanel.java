/*
 * A panel that shows a CurrentValueTable built on a new model. It passes the hexadecimal and
 * binary flags through to the table, uses the shared table timer, and saves its settings and
 * publications as JSON.
 */
package com.sybero.desktop.naps.table;

import com.sybero.desktop.ui.TimerManager;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonObject;

import java.util.function.Supplier;

import javax.swing.JPopupMenu;

public class CurrentValueTablePanel extends AbstractNapsTablePanel<CurrentValueTable> {
    public CurrentValueTablePanel(final JPopupMenu menu) {
        super(new CurrentValueTable(new CurrentValueTableModel()), menu);
    }

    @Override
    public JsonObject getJsonValue() {
        // The JSON keys are server, timestamps, hexadecimal, binary and publications. A reader
        // restoring the panel must use the same names.
        return JsonUtils.createObjectBuilder().add("server", getServer()).add("timestamps", isShowTimestamp())
                .add("hexadecimal", isHexadecimal()).add("binary", isBinary())
                .add("publications", publications()).build();
    }

    public boolean isHexadecimal() {
        return getTable().isHexadecimal();
    }

    public void setHexadecimal(final boolean flag) {
        getTable().setHexadecimal(flag);
    }

    public boolean isBinary() {
        return getTable().isBinary();
    }

    @Override
    protected Supplier<TimerManager> timer() {
        return () -> TimerManager.getTableTimer();

    }

    public void setBinary(final boolean flag) {
        getTable().setBinary(flag);
    }
}
