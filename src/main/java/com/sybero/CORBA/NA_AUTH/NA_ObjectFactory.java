package com.sybero.CORBA.NA_AUTH;

import org.omg.CORBA.portable.IDLEntity;

/******************************************************************************
 *
 * The "traditional" binding class is used to define the Java mapping for
 * user-defined CORBA IDL interfaces.
 *
 * If you are using the Java Stubs (impl_base model), then your
 * server objects should extend the <tt>impl_base</tt> class associated with this
 * interface. If you are using TIE delegation, then your server objects should
 * implement this interface.
 * <p>
 * This is the Java mapping of the IDL interface
 * <tt>NA_ObjectFactory</tt>.
 *
 *
 *
 * @see NA_ObjectFactoryOperations
 * @see _NA_ObjectFactoryImplBase
 *
 *****************************************************************************/
public interface NA_ObjectFactory extends NA_ObjectFactoryOperations,org.omg.CORBA.Object,IDLEntity
{
} // interface NA_ObjectFactory
