package com.sybero.CORBA.NA_CONFIGURATION;

import org.omg.CORBA.portable.IDLEntity;

/**
         * The client stores a NA_InputStreamConfigureCommand CORBA
         * reference for each instrument installed on the NA_Server.
         * 
         */
public interface NA_InputStreamConfigureCommand extends NA_InputStreamConfigureCommandOperations, NA_StreamConfigureCommand, IDLEntity
{
} // interface NA_InputStreamConfigureCommand
