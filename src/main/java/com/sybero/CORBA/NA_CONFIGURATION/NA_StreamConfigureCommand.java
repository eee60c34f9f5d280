package com.sybero.CORBA.NA_CONFIGURATION;

// The Stream configure command object interface.
public interface NA_StreamConfigureCommand extends NA_StreamConfigureCommandOperations, com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_StreamConfigureCommand
