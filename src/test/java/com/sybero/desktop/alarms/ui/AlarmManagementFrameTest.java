/*
 * Checks that an alarm management window, made and closed on the Swing event thread with nothing
 * changed, throws nothing.
 */
package com.sybero.desktop.alarms.ui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.sybero.desktop.HeadlessApplication;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AlarmManagementFrameTest
{
    @BeforeAll
    static void application() throws Exception
    {
        HeadlessApplication.prepare();
    }

    @Test
    void unchangedWindowCloses() throws Exception
    {
        // invokeAndWait rethrows a failed assertion wrapped in an InvocationTargetException, so
        // the failure still fails the test.
        SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> new AlarmManagementFrame().setClosed(true)));
    }
}
