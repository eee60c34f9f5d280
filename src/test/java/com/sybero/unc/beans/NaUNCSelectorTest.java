/*
 * Checks PopupBuilder's menu choice when one device lists a template before a complete UNC: the
 * result must not be an NaUNCTablePopupMenu.
 */
package com.sybero.unc.beans;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sybero.unc.NaUNC;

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
}
