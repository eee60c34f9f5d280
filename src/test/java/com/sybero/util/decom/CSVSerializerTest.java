package com.sybero.util.decom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CSVSerializerTest
{
    @Test
    void arinc429MapReadsBackWhatWasWritten() throws Exception
    {
        TelemetryMap map = new TelemetryMap("arinc");
        map.setMapType(TelemetryMap.MapType.ARINC429);
        Measurand alt = new Measurand();
        alt.setName("alt");
        alt.setSimType(Measurand.Simulation.UseValue);
        alt.setSimValue("5");
        alt.setComment("altitude");
        map.add(alt);

        Serializer.DeserlizationResult read = new CSVSerializer().deserialize("arinc",
            new CSVSerializer().serialize(map).getMap());

        assertTrue(read.getErrors().isEmpty(), read.getErrors().toString());
        Measurand[] measurands = read.getMap().getMeasurands();
        Measurand readAlt = measurands[measurands.length - 1];
        assertEquals(Measurand.Simulation.UseValue, readAlt.getSimType());
        assertEquals("5", readAlt.getSimValue());
        assertEquals("altitude", readAlt.getComment());
    }
}
