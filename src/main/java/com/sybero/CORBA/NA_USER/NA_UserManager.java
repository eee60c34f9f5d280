/*
 * Remote CORBA object type combining the user-manager operations with standard object and
 * IDL-entity behavior.
 */
package com.sybero.CORBA.NA_USER;

import org.omg.CORBA.portable.IDLEntity;

public interface NA_UserManager extends NA_UserManagerOperations, org.omg.CORBA.Object, IDLEntity {}
