/*
 * Tests the demo server and its data generator. It checks the message of an unsupported call, and
 * that a current-value table keeps receiving values while its subscriptions are replaced under a
 * continuous stream of updates. It also checks that the generated satellite positions and speeds
 * agree with the generator's orbit.
 */
package com.sybero.desktop.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybero.desktop.HeadlessApplication;
import com.sybero.desktop.naps.ValueFormat;
import com.sybero.desktop.naps.table.ColumnProperties;
import com.sybero.desktop.naps.table.CurrentValueTableModel;
import com.sybero.naps.PublicationType;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DemoServerTest
{
    @BeforeAll
    static void application() throws Exception
    {
        HeadlessApplication.prepare();
    }

    @Test
    void unsupportedOperationNamesTheCallingMethod()
    {
        // The message starts with the name of the refused method, here getConnection.
        assertEquals("getConnection not supported in demo",
            assertThrows(UnsupportedOperationException.class, new DemoServer()::getConnection).getMessage());
    }

    @Test
    void unsubscribingDemoRowsWhileValuesArriveNeverFreezes() throws Exception
    {
        DemoServer demo = new DemoServer();
        String[] names = demo.getPublicationNames();
        CurrentValueTableModel model = new CurrentValueTableModel();
        SwingUtilities.invokeAndWait(() -> model.setServer(demo));
        // Values keep arriving, so the delivery thread is often waiting for the table's data lock.
        AtomicBoolean flooding = new AtomicBoolean(true);
        // Calls update nonstop until the finally block clears the flag.
        Thread flood = new Thread(() -> { while (flooding.get()) demo.update(); });
        flood.setDaemon(true);
        flood.start();
        try {
            // Subscribes all rows, then drops the last row three times in turn.
            for (int n = names.length; n > names.length - 4; n--) {
                // Each pass builds columns for the first n names; with ten names, n takes 10, 9, 8
                // and 7.
                ColumnProperties.Info[] infos = new ColumnProperties.Info[n];
                Arrays.setAll(infos, i -> new ColumnProperties.Info(i, names[i], "", ValueFormat.Decimal, PublicationType.REAL64));
                CompletableFuture<Void> done = new CompletableFuture<>();
                // invokeLater with a future, rather than invokeAndWait, lets the get below give up
                // after 10 seconds. A deadlock between the event thread and the delivery thread
                // then fails the test instead of hanging it.
                SwingUtilities.invokeLater(() -> {
                    model.setColumnProperties(new ColumnProperties(infos));
                    model.subscribe();
                    done.complete(null);
                });
                done.get(10, TimeUnit.SECONDS);
                // Waits up to about 10 seconds, in 100 ms steps, for column 2 of the last
                // subscribed row to receive a value.
                for (int i = 0; i < 100 && model.getValueAt(n - 1, 2) == null; i++)
                    Thread.sleep(100);
                assertNotNull(model.getValueAt(n - 1, 2));
            }
        } finally {
            flooding.set(false);
        }
    }

    @Test
    void satelliteSpeedFollowsItsOrbit() throws Exception
    {
        DemoDataGenerator demo = new DemoDataGenerator();
        // The first pass is at perigee, where the x speed is zero; the second moves off it.
        for (int pass = 0; pass < 3; pass++) {
            Thread.sleep(5);
            demo.update();
        }
        // r collects the squared distance in km, so the formula takes its square root; v2 collects
        // the squared speed in km^2/s^2.
        double r = 0, v2 = 0;
        for (String axis : new String[] {"X", "Y", "Z"}) {
            r += Math.pow(demo.getPublication("Satellite/" + axis).getCached().getNumeric().doubleValue() / 1000, 2);
            v2 += Math.pow(demo.getPublication("Satellite/" + axis + "dot").getCached().getNumeric().doubleValue() / 1000, 2);
        }
        // Vis-viva for the generator's orbit (a = 7000 km, mu = 398600.8 km^3/s^2).
        double expected = 398600.8 * (2 / Math.sqrt(r) - 1 / 7000.0);
        // The tolerance is a thousandth of the expected value: at 7000 km the formula gives
        // 398600.8 / 7000 ≈ 56.94 km^2/s^2, allowing about 0.057.
        assertTrue(Math.abs(v2 - expected) < expected / 1000, v2 + " km^2/s^2, expected " + expected);
    }
}
