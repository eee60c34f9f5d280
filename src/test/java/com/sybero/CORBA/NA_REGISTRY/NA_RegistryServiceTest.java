package com.sybero.CORBA.NA_REGISTRY;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;

/**
 * Serves a registry through NA_RegistryService_Tie on one ORB and calls it from a second ORB
 * through NA_RegistryServiceHelper and its stub, over IIOP on 127.0.0.1.
 */
class NA_RegistryServiceTest
{
  private ORB server;
  private ORB client;

  private static ORB newORB()
  {
    final Properties props = new Properties();
    props.setProperty("com.sun.CORBA.ORBServerHost", "127.0.0.1");
    props.setProperty("com.sun.CORBA.ORBServerPort", "0");
    return ORB.init(new String[0], props);
  }

  @AfterEach
  void shutdown()
  {
    if (client != null)
      client.destroy();
    if (server != null)
      server.destroy();
  }

  @Test
  void writtenKeysAreReadBackThroughStubAndTie() throws Exception
  {
    // The servant keeps the pairs it is sent and answers ReadKeys from them.
    final Map<String, String> store = new HashMap<>();
    final NA_RegistryServiceOperations registry = (NA_RegistryServiceOperations) Proxy.newProxyInstance(
      NA_RegistryServiceOperations.class.getClassLoader(),
      new Class<?>[] { NA_RegistryServiceOperations.class },
      (proxy, method, args) -> switch (method.getName())
      {
        case "WriteKeys" -> {
          for (final KeyValuePair pair : (KeyValuePair[]) args[0])
            store.put(pair.key, pair.value);
          yield null;
        }
        case "ReadKeys" -> Arrays.stream((String[]) args[0])
          .map(key -> new KeyValuePair(key, store.get(key)))
          .toArray(KeyValuePair[]::new);
        default -> throw new UnsupportedOperationException(method.getName());
      });

    server = newORB();
    final NA_RegistryService_Tie tie = new NA_RegistryService_Tie(registry);
    server.connect(tie);
    final String ior = server.object_to_string(tie);

    client = newORB();
    final NA_RegistryService service = NA_RegistryServiceHelper.narrow(client.string_to_object(ior));
    assertInstanceOf(_NA_RegistryServiceStub.class, service);

    service.WriteKeys(new KeyValuePair[] {
      new KeyValuePair("/netacq/server/network/0/IP", "127.0.0.1"),
      new KeyValuePair("/netacq/server/address/IP", "")
    }, false, false, true);
    assertEquals(Map.of("/netacq/server/network/0/IP", "127.0.0.1", "/netacq/server/address/IP", ""), store);

    final KeyValuePair[] read = service.ReadKeys(
      new String[] { "/netacq/server/address/IP", "/netacq/server/network/0/IP" }, false, false, false);
    assertArrayEquals(new String[] { "/netacq/server/address/IP", "/netacq/server/network/0/IP" },
      Arrays.stream(read).map(pair -> pair.key).toArray(String[]::new));
    assertArrayEquals(new String[] { "", "127.0.0.1" },
      Arrays.stream(read).map(pair -> pair.value).toArray(String[]::new));
  }
}
