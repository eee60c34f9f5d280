/*
 * Remote CORBA object type combining the factory operations with standard object and IDL-entity
 * behavior.
 */
package com.sybero.CORBA.NA_USER;

import org.omg.CORBA.portable.IDLEntity;

public interface NA_Factory extends NA_FactoryOperations, org.omg.CORBA.Object, IDLEntity {}
