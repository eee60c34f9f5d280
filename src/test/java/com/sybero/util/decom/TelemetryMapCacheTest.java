package com.sybero.util.decom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService_Tie;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.standin.StandInRegistry;
import com.sybero.util.serial.FrameSyncUtils;

import java.lang.reflect.Proxy;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TelemetryMapCacheTest
{
    private static ConfigurationUtilities.Remotable remote(StandInRegistry server)
    {
        Registry registry = new CorbaRegistry.StubWrapperRegistry(new NA_RegistryService_Tie(server));
        return (ConfigurationUtilities.Remotable) Proxy.newProxyInstance(TelemetryMapCacheTest.class.getClassLoader(),
            new Class<?>[] {ConfigurationUtilities.Remotable.class},
            (proxy, method, args) -> "getRegistry".equals(method.getName()) ? registry : null);
    }

    private static final ConfigurationUtilities.Loggable LOG = new ConfigurationUtilities.Loggable() {
        @Override
        public Logger getLogger() {
            return Logger.getLogger(TelemetryMapCacheTest.class.getName());
        }

        @Override
        public Logger getLogger(String name) {
            return Logger.getLogger(name);
        }
    };

    @Test
    void savedMapIsReadBackFromTheRegistry() throws Exception
    {
        StandInRegistry server = new StandInRegistry();
        TelemetryMapCache cache = new TelemetryMapCache(remote(server), new JPanel(), LOG);
        TelemetryMap map = cache.create("Flight");
        map.setMinorFrames(4);
        map.setEnabled(TelemetryMap.Feature.EngineeringUnitsConversion, true);
        Measurand alt = new Measurand();
        alt.setName("alt");
        alt.setType(Measurand.MeasurandType.Unsigned);
        alt.setWordOffset(3);
        alt.setLength(16);
        alt.setOrder(FrameSyncUtils.BitOrder.MSBFirst);
        alt.setEngineeringUnitsMultiplier(0.5);
        Measurand id = new Measurand();
        id.setName("sfid");
        id.setType(Measurand.MeasurandType.Unsigned);
        id.setWordOffset(1);
        id.setLength(8);
        map.add(alt, id);
        map.setSubframeId("sfid");
        cache.save(map);

        String stored = server.get("/netacq/server/maps/flight");
        assertNotNull(stored);

        TelemetryMap read = new TelemetryMapCache(remote(server), new JPanel(), LOG).get("Flight");
        assertEquals(stored, new CSVSerializer().serialize(read).getMap());
        Measurand readAlt = read.getMeasurands()[0];
        assertEquals("alt", readAlt.getName());
        assertEquals(Measurand.MeasurandType.Unsigned, readAlt.getType());
        assertEquals(0.5, readAlt.getEngineeringUnitsMultiplier());
        assertEquals(4, read.getMinorFrames());
        assertEquals(map.getVersion(), read.getVersion());
    }
}
