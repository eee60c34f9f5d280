/*
 * Tests the popup that NaUNCSelector.PopupBuilder builds from a device's UNCs. When a template UNC
 * comes before a complete one, the result must not be the table popup. When both UNCs are
 * complete, picking a row in the table the selector creates must fire exactly one value change,
 * from the selector's none entry to the picked UNC.
 */
package com.sybero.unc.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sybero.unc.NaUNC;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class NaUNCSelectorTest
{
    @Test
    void templateBeforeCompleteUncKeepsItsFillInMenu()
    {
        // one device: a template, then a complete UNC; the template needs the hierarchy's editor
        List<NaUNC> uncs = List.of(new NaUNC("tcp/connect/<host>/<port>"), new NaUNC("tcp/listen/5000"));
        assertFalse(new NaUNCSelector.PopupBuilder(new NaUNCSelector(), uncs).build() instanceof NaUNCTablePopupMenu);
    }

    @Test
    void tablePickFiresOneValueChangeFromThePreviousUnc()
    {
        NaUNCTable[] table = new NaUNCTable[1];
        // createTable is overridden to keep the table that build makes, so the test can select a
        // row in it.
        NaUNCSelector selector = new NaUNCSelector() {
            @Override
            public NaUNCTable createTable(NaUNC.Device device) {
                return table[0] = super.createTable(device);
            }
        };
        List<PropertyChangeEvent> events = new ArrayList<>();
        selector.addPropertyChangeListener(NaUNCSelector.PROPERTY_VALUE, events::add);
        NaUNC pick = new NaUNC("tcp/listen/5001");
        new NaUNCSelector.PopupBuilder(selector, List.of(new NaUNC("tcp/listen/5000"), pick)).build();
        // The row is looked up rather than assumed, because the table may order the UNCs its own
        // way.
        int row = Arrays.asList(table[0].getUncs()).indexOf(pick);
        table[0].getSelectionModel().setSelectionInterval(row, row);
        assertEquals(1, events.size());
        assertEquals(selector.getNoneEntry(), events.get(0).getOldValue());
        assertEquals(pick, events.get(0).getNewValue());
    }
}
