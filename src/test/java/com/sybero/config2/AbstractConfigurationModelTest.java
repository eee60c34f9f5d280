/*
 * Tests AbstractConfigurationModel against an in-memory StandInRegistry reached through the
 * registry service tie and CorbaRegistry's stub wrapper. A small Model subclass declares a port
 * and a host property under /netacq/server/link/<id>. reload copies registry values into these
 * properties, and the setters change only the model. save writes the values back but refuses a
 * port outside its range. The last test gives NumericInstanceDiscovery two numbered links and
 * expects a Model array in key order.
 */
package com.sybero.config2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService_Tie;
import com.sybero.config2.properties.IntegerProperty;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.StringProperty;
import com.sybero.standin.StandInRegistry;

import java.lang.reflect.Proxy;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class AbstractConfigurationModelTest
{
    /**
     * Sends the model's logging to java.util.logging: the no-argument form uses this test class's
     * logger, the named form a logger of that name.
     */
    private static final ConfigurationUtilities.Loggable LOG = new ConfigurationUtilities.Loggable() {
        @Override
        public Logger getLogger() {
            return Logger.getLogger(AbstractConfigurationModelTest.class.getName());
        }

        @Override
        public Logger getLogger(String name) {
            return Logger.getLogger(name);
        }
    };

    /** A model as the configuration screens build them: properties under one registry base. */
    private static class Model extends AbstractConfigurationModel
    {
        final IntegerProperty port;
        final StringProperty host;

        Model(String id, ConfigurationUtilities.Remotable remote)
        {
            // The registry base is the link path plus the id, so for id "0" the port property
            // lives at /netacq/server/link/0/port.
            super(id, "/netacq/server/link/" + id, remote, LOG);
            // Port's range is 1 to 65535, and the out-of-range test's 70000 lies beyond it.
            port = createIntegerProperty("Port", "port", 1, 65535, "", 80);
            host = createStringProperty("Host", "host", "localhost");
        }

        @Override
        public ConfigurationModelFactory getFactory()
        {
            return null;
        }

        @Override
        public String getName()
        {
            return "Link 0";
        }
    }

    /**
     * Builds a Remotable whose getRegistry returns a registry over the given server; the proxy
     * answers null to every other method, so getRegistry is the only call it serves.
     */
    private static ConfigurationUtilities.Remotable remote(StandInRegistry server)
    {
        Registry registry = new CorbaRegistry.StubWrapperRegistry(new NA_RegistryService_Tie(server));
        return (ConfigurationUtilities.Remotable) Proxy.newProxyInstance(AbstractConfigurationModelTest.class.getClassLoader(),
            new Class<?>[] {ConfigurationUtilities.Remotable.class},
            (proxy, method, args) -> "getRegistry".equals(method.getName()) ? registry : null);
    }

    @Test
    void propertiesReadAndSaveTheRegistry() throws Exception
    {
        StandInRegistry server = new StandInRegistry();
        server.put("/netacq/server/link/0/port", "5000");
        server.put("/netacq/server/link/0/host", "relay");

        Model model = new Model("0", remote(server));
        model.reload();
        assertEquals(5000, model.port.getIntegerValue());
        assertEquals("relay", model.host.getValue());

        model.port.setIntegerValue(6000);
        model.host.setValue("relay2");
        // Before save the server still holds the old value, which shows that the setters stay
        // local to the model.
        assertEquals("5000", server.get("/netacq/server/link/0/port"));
        model.save();
        assertEquals("6000", server.get("/netacq/server/link/0/port"));
        assertEquals("relay2", server.get("/netacq/server/link/0/host"));
    }

    @Test
    void outOfRangeValueIsNotSaved() throws Exception
    {
        StandInRegistry server = new StandInRegistry();
        server.put("/netacq/server/link/0/port", "5000");
        server.put("/netacq/server/link/0/host", "relay");

        Model model = new Model("0", remote(server));
        model.reload();
        try {
            // Either the setter or save may throw; the test only needs the exception to come
            // before anything reaches the server, which the final assertion checks.
            model.port.setIntegerValue(70000);
            model.save();
            fail("saved an out of range port");
        } catch (Property.PropertyValidationException expected) {
        }
        assertEquals("5000", server.get("/netacq/server/link/0/port"));
    }

    @Test
    void discoveredInstancesFillAnArrayOfTheModelType() throws Exception
    {
        StandInRegistry server = new StandInRegistry();
        // Link 1 is stored before link 0, so the expected order 0 then 1 must come from discovery,
        // not from insertion.
        server.put("/netacq/server/link/1/inactive", "0");
        server.put("/netacq/server/link/0/inactive", "0");
        ConfigurationUtilities.Remotable remote = remote(server);
        ConfigurationModelFactory<Model> factory = new ConfigurationModelFactory<Model>() {
            @Override
            public Model createInstance(String key)
            {
                return new Model(key, remote);
            }

            @Override
            public Model loadInstance(String key)
            {
                return new Model(key, remote);
            }
        };

        // Passing Model.class lets discovery hand back an array that can be held as Model[].
        Model[] links = new NumericInstanceDiscovery<Model>(remote.getRegistry(), "/netacq/server/link", Model.class).discover(factory);
        assertEquals(2, links.length);
        assertEquals("0", links[0].getId());
        assertEquals("1", links[1].getId());
    }
}
