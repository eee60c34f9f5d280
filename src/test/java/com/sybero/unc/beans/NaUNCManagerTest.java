/*
 * Drives NaUNCManager.refresh against a fake NA_System, a dynamic proxy whose GetUNCList returns
 * whatever array the test last put in an AtomicReference, and checks UncArgumentList's filling of
 * a template UNC. The proxy returns null for every other call.
 */
package com.sybero.unc.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCDirection;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCStreamType;
import com.sybero.unc.NaUNC;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class NaUNCManagerTest
{
    private static NA_UNC unc(String path, String device, NA_UNCDirection direction)
    {
        return new NA_UNC(path, "", device, -1, direction, NA_UNCStreamType.ByteRecordStreamType, false);
    }

    private static NA_System system(AtomicReference<NA_UNC[]> list)
    {
        return (NA_System) Proxy.newProxyInstance(NA_System.class.getClassLoader(), new Class<?>[] {NA_System.class},
            (proxy, method, args) -> switch (method.getName())
            {
                case "GetUNCList" -> list.get();
                // Identity-based equals and hashCode let the manager compare or hash its stub like
                // any plain object.
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> null;
            });
    }

    @Test
    void refreshReportsOnlyChangedListsAndGroupsByDevice() throws Exception
    {
        AtomicReference<NA_UNC[]> list = new AtomicReference<>(new NA_UNC[] {
            unc("sio/0/in0", "SIO", NA_UNCDirection.InputDirection),
            unc("sio/0/out0", "sio", NA_UNCDirection.OutputDirection),
            unc("tcp/connect/<host>/<port>", "tcp", NA_UNCDirection.InputOutputDirection)});
        NaUNCManager manager = new NaUNCManager();
        AtomicInteger refreshes = new AtomicInteger();
        manager.addPropertyChangeListener("refresh", e -> refreshes.incrementAndGet());
        manager.setStub(system(list));

        manager.refresh();
        manager.refresh();
        // The second refresh sees the same list and raises no event.
        assertEquals(1, refreshes.get());
        // Both sio UNCs land under Device.Serial even though one device is written SIO, so device
        // names are grouped without regard to case.
        assertEquals(2, manager.getUNCMap().get(NaUNC.Device.Serial).size());

        // same paths, one direction changed
        list.set(new NA_UNC[] {list.get()[0], unc("sio/0/out0", "sio", NA_UNCDirection.InputDirection), list.get()[2]});
        manager.refresh();
        // Same paths with one direction changed still counts as a change.
        assertEquals(2, refreshes.get());

        assertArrayEquals(new NaUNC[] {new NaUNC("sio/0/in0"), new NaUNC("sio/0/out0")},
            manager.filter(new NaUNCManager.SerialUNCFilter.SerialInputUNCFilter()));
        // lookup finds the path despite different case and returns the listed UNC's own spelling.
        assertEquals(list.get()[2].name, NaUNCManager.lookup("TCP/Connect/<host>/<port>", manager.getUNCList()).getPath());
    }

    @Test
    void filledTemplateKeepsTemplateAttributes()
    {
        NaUNC template = new NaUNC("tcp/connect/<host>/<#port>?<connid>", NaUNC.Direction.InputOutput, NaUNC.Stream.ByteRecord,
            new NaUNC.Channel("", -1), new NaUNC.Device("tcp"), false);
        NaUNCSelector.UncArgumentList fields = new NaUNCSelector.UncArgumentList(template);
        assertEquals("tcp/connect", fields.getConstantPrefix());

        fields.asList().get(2).setValue("host1");
        // Index 2 takes a string and index 3 an int; the expected path below shows the empty
        // ?<connid> part dropped.
        fields.asList().get(3).setValue(3000);
        NaUNC filled = fields.toUnc();

        assertEquals("tcp/connect/host1/3000", filled.getPath());
        assertEquals(new NaUNC.Device("tcp"), filled.getDevice());
        assertEquals(NaUNC.Direction.InputOutput, filled.getDirection());
    }
}
