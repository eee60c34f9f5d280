/*
 * Serves NA_SFPGASubInstance requests by forwarding each operation to a separate
 * NA_SFPGASubInstanceOperations object, so that object itself need not extend
 * _NA_SFPGASubInstanceImplBase. Every method passes its arguments straight to _impl and returns
 * its result, and any NA_Exception thrown by _impl reaches the caller unchanged.
 */
package com.sybero.CORBA.NA_CONTROL;

public class NA_SFPGASubInstance_Tie
    extends _NA_SFPGASubInstanceImplBase
{
    // Constructors
    public NA_SFPGASubInstance_Tie()
    {
    }

    /**
     * The no-argument constructor leaves _impl null, in which case any forwarded call throws
     * NullPointerException; this constructor supplies the object that every call reaches.
     */
    public NA_SFPGASubInstance_Tie(NA_SFPGASubInstanceOperations impl)
    {
        _impl = impl;
    }

    // Method to satisfy the NA_SFPGASubInstanceOperations interface by invoking
    // the same method on the contained implementation object
    public String XMLQuery(String path)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // XMLQuery is the one operation declared directly by NA_SFPGASubInstanceOperations; path
        // goes to _impl untouched.
        return _impl.XMLQuery(path);
    }

    // Inherited methods, each invoking the same method on the contained
    // implementation object

    public String[] GetSupportedCommands()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetSupportedCommands();
    }
    
    public void CommandEntity(String name)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.CommandEntity(name);
    }
    
    public String[] GetSupportedQueries()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetSupportedQueries();
    }
    
    public String QueryEntity(String name)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.QueryEntity(name);
    }

    public String GetEntityState()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetEntityState();
    }

    public String GetEntityReport()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetEntityReport();
    }

    public void CommandContainedEntities(String name, int[] parameters)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The same parameters array object is handed to _impl, not a copy.
        _impl.CommandContainedEntities(name,parameters);
    }
    
    public String[] QueryContainedEntities(String name, int[] parameters)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.QueryContainedEntities(name,parameters);
    }
    
    public String[] GetContainedEntityState(int[] parameters)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetContainedEntityState(parameters);
    }

    public String GetEntityName()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetEntityName();
    }
    
    public String[] GetEntityPath()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetEntityPath();
    }
    
    public int GetEntityIndex()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The index comes straight from _impl; nothing here checks its range.
        return _impl.GetEntityIndex();
    }
    
    public String[] GetSupportedInterfaces()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetSupportedInterfaces();
    }
    
    public org.omg.CORBA.Object GetInterface(String id)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // Returns whatever reference _impl gives for id, without narrowing it to a specific
        // interface.
        return _impl.GetInterface(id);
    }

    public boolean IsContainer(com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder container)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The holder is passed through as is, so a container reference that _impl stores in it
        // becomes the caller's out value.
        return _impl.IsContainer(container);
    }
    
    public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] GetContainedEntities()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetContainedEntities();
    }
    
    public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByName(String name)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetEntityByName(name);
    }
    
    public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByPath(String[] path)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The path array goes through unchanged; resolving it is left to _impl.
        return _impl.GetEntityByPath(path);
    }
    
    // Data members (implementation object)
    private NA_SFPGASubInstanceOperations _impl;
} // class NA_SFPGASubInstance_Tie
