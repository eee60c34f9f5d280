package com.sybero.CORBA.NA_CONFIGURATION;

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
 * <tt>NA_DemodulatorConfigureCommand</tt>.
 *
 *
 *
 * @see NA_DemodulatorConfigureCommandOperations
 * @see _NA_DemodulatorConfigureCommandImplBase
 *
 *****************************************************************************/
public interface NA_DemodulatorConfigureCommand extends NA_DemodulatorConfigureCommandOperations,NA_ConfigureCommand,IDLEntity
{
} // interface NA_DemodulatorConfigureCommand
