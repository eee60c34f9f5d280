package com.sybero.CORBA.NA_AUTH;

/******************************************************************************
 *
 * Skeleton class for <tt>NA_ObjectFactory</tt> interface.
 *
 * The "tie" class is used to define the Java mapping for
 * user-defined CORBA IDL interfaces.
 *
 * @see NA_ObjectFactory
 *
 *****************************************************************************/
public class NA_ObjectFactory_Tie extends com.sybero.CORBA.NA_AUTH._NA_ObjectFactoryImplBase
{
    /**
     * Set only by the one-argument constructor. Every operation forwards to it unchanged, so a Tie
     * built with the no-argument constructor has nothing to forward to.
     */
    private NA_ObjectFactoryOperations _impl;

    public NA_ObjectFactory_Tie()
    {
    }

    /**
     * Wraps any NA_ObjectFactoryOperations implementation so it can be served through the skeleton
     * without extending it.
     */
    public NA_ObjectFactory_Tie(NA_ObjectFactoryOperations delegate)
    {
        this._impl = delegate;
    }

    // object management
    /**
     * @param name <tt>String</tt> full path name of CORBA object.
     * @param password <tt>String</tt> password of CORBA object.
     */
    public org.omg.CORBA.Object GetObject(String name,String password)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // Arguments, result and NA_Exception pass through untouched; the Tie adds no checks on
        // name or password.
        return this._impl.GetObject(name,password);
    }

    // object management
    /**
     * @param path <tt>String</tt> object path.
     * @return A list of available object names.
     */
    public String[] GetObjectNames(String path)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return this._impl.GetObjectNames(path);
    }

    // password management
    /**
     * @param password <tt>String</tt> The password to be verified.
     * @return <tt>bool</tt> password check status.
     */
    public boolean VerifyPassword(String password)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return this._impl.VerifyPassword(password);
    }

    // password management
    /**
     * @param userName <tt>String</tt> name of object for password change.
     * @param oldPassword <tt>String</tt> previous password for check.
     * @param newPassword <tt>String</tt> password to be set.
     */
    public void ChangePassword(String userName,String oldPassword,String newPassword)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        this._impl.ChangePassword(userName,oldPassword,newPassword);
    }
} // class NA_ObjectFactory_Tie
