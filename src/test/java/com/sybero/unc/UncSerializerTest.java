/*
 * Checks that NaUNC lists and single UNCs survive conversion to JSON and back, and that the CORBA
 * NA_UNC made from a UNC's JSON gives back an equal NaUNC. Equality is judged by
 * DefaultSemanticEqualityComparator, not equals. The samples cover a serial input record UNC with
 * a named channel and a DataFlow byte-record UNC with an empty channel and the last flag set.
 */
package com.sybero.unc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import jakarta.json.JsonArray;

import org.junit.jupiter.api.Test;

class UncSerializerTest
{
    private static final NaUNC.SemanticEqualityComparator SAME = new NaUNC.DefaultSemanticEqualityComparator();

    private final List<NaUNC> uncs = Arrays.asList(
        new NaUNC("sio/0/in3", NaUNC.Direction.Input, NaUNC.Stream.Record, new NaUNC.Channel("Tlm A", 3), new NaUNC.Device("sio"), false),
        new NaUNC("dataflow/Frame", NaUNC.Direction.InputOutput, NaUNC.Stream.ByteRecord, new NaUNC.Channel("", -1), NaUNC.Device.DataFlow, true));

    @Test
    void uncListSurvivesJsonRoundTrip()
    {
        JsonArray json = UncSerializer.serialize(uncs);
        List<NaUNC> back = (List<NaUNC>) UncSerializer.toNaUNCCollection(json);

        assertEquals(uncs.size(), back.size());
        for (int i = 0; i < uncs.size(); i++)
            assertTrue(SAME.equals(uncs.get(i), back.get(i)), uncs.get(i) + " -> " + back.get(i));
    }

    @Test
    void corbaFormOfSerializedUncGivesSameUnc()
    {
        for (NaUNC unc : uncs)
            assertTrue(SAME.equals(unc, new NaUNC(UncSerializer.toNA_UNC(UncSerializer.serialize(unc)))), unc.getPath());
    }
}
