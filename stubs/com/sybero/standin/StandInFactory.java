/*
 * Stand-in for the NA server's object factory (NA_USER.NA_Factory, bound as "ObjectFactory" in
 * its name service): hands out the services by name, e.g. "REGISTRY/RegistryService".
 */
package com.sybero.standin;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_USER.NA_FactoryOperations;

public class StandInFactory implements NA_FactoryOperations {

	private final Map<String, org.omg.CORBA.Object> objects = new LinkedHashMap<>();

	synchronized void put(String name, org.omg.CORBA.Object object) {
		objects.put(name, object);
	}

	@Override
	public synchronized org.omg.CORBA.Object GetObject(String sUserID) throws NA_Exception {
		org.omg.CORBA.Object object = objects.get(sUserID);
		if (object == null)
			throw new NA_Exception(StandInRegistry.NOT_FOUND, "No such object: " + sUserID);
		return object;
	}

	@Override
	public synchronized String[] GetObjectNames() {
		return objects.keySet().toArray(new String[0]);
	}
}
