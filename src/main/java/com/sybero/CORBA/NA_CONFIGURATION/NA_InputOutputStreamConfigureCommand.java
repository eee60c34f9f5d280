package com.sybero.CORBA.NA_CONFIGURATION;

/**
* NA_CONFIGURATION/NA_InputOutputStreamConfigureCommand.java
*/

public interface NA_InputOutputStreamConfigureCommand extends NA_InputOutputStreamConfigureCommandOperations, NA_InputStreamConfigureCommand, NA_OutputStreamConfigureCommand
{
} // interface NA_InputOutputStreamConfigureCommand
