package com.sybero.CORBA.NA_AUTH;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/******************************************************************************
 *
 * The "operations" interface is a flat version of the interface so all ops
 * operate on the same level regardless of inheritance
 *.
 *
 * This is the Java OperationsInterface of the IDL interface
 * NA_AUTH/NA_ObjectFactory.
 * @see NA_ObjectFactory
 * @see _NA_ObjectFactoryImplBase
 *
 *****************************************************************************/
public interface NA_ObjectFactoryOperations
{
    // object management
    /**
     * @param name <tt>String</tt> full path name of CORBA object.
     * @param password <tt>String</tt> password of CORBA object.
     */
    org.omg.CORBA.Object GetObject (String name, String password)
    throws NA_Exception;

    // object management
    /**
     * @param path <tt>String</tt> object path.
     * @return A list of available object names.
     */
    String[] GetObjectNames (String path)
    throws NA_Exception;

    // password management
    /**
     * @param password <tt>String</tt> The password to be verified.
     * @return <tt>bool</tt> password check status.
     */
    boolean VerifyPassword (String password)
    throws NA_Exception;

    // password management
    /**
     * @param userName <tt>String</tt> name of object for password change.
     * @param oldPassword <tt>String</tt> previous password for check.
     * @param newPassword <tt>String</tt> password to be set.
     */
    void ChangePassword (String userName, String oldPassword, String newPassword)
    throws NA_Exception;
} // interface NA_ObjectFactoryOperations
