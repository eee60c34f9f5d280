package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Interface definition: NA_GenericEntity.
 */
public class NA_GenericEntity_Tie extends _NA_GenericEntityImplBase
{
    /**
     * Every operation forwards to this delegate unchanged; the tie adds no checks, so return
     * values and NA_Exception come straight from it.
     */
    private NA_GenericEntityOperations _impl;
    
    /**
     *  Construct a tie with a null implementation.
     */
    public NA_GenericEntity_Tie() 
    {
        super();
        // Operations dereference _impl without a check, so a tie built this way must not receive
        // calls.
        _impl = null;
    }

    /**
     *  Construct a tie with the given implementation.
     */
    public NA_GenericEntity_Tie(NA_GenericEntityOperations impl)
    {
        super();
        // The given reference is kept as is; impl is not checked for null here.
        _impl = impl;
    }
  
    /**
     *  This operation provides access to an entity's name.
     * 
     * @return The entity's name.
     * 
     */ 
    public String GetEntityName() 
            throws NA_Exception
    {
        return _impl.GetEntityName();
    }
  
    /**
     *  This operation returns an array of strings representing the location of the entity
     *  within the entity hierarchy.
     * 
     * @return array of strings representing the entity path.
     * 
     */ 
    public String[] GetEntityPath() 
            throws NA_Exception
    {
        return _impl.GetEntityPath();
    }
  
    /**
     *  This operation accesses the index of an entity object instance.
     * 
     * @return The entity's index.
     * 
     */ 
    public int GetEntityIndex() 
            throws NA_Exception
    {
        return _impl.GetEntityIndex();
    }
  
    /**
     *  This operation enables introspection of an entity's implemented interfaces.
     * 
     * @return array of strings of the names of the implemented interfaces.
     * 
     */ 
    public String[] GetSupportedInterfaces() 
            throws NA_Exception
    {
        return _impl.GetSupportedInterfaces();
    }
  
    /**
     *  This operation returns an object reference for the specified interface name.
     * 
     * @param interfaceName the name of the interface to return.
     * @return An object reference to the named interface.
     * 
     */ 
    public org.omg.CORBA.Object GetInterface(String interfaceName) 
            throws NA_Exception
    {
        // No narrowing happens here; the caller receives whatever plain object reference the
        // delegate returns.
        return _impl.GetInterface(interfaceName);
    }
  
    /**
     *  This operation determines if an entity is a dynamic container.
     * 
     * @return <b>true</b> if the entity is a dynamic container, else <b>false</b>.
     * @param containerName holder for the dynamic container.
     * 
     */ 
    public boolean IsContainer(NA_DynamicContainerHolder containerName) 
            throws NA_Exception
    {
        // The holder is an out parameter that the delegate fills; the tie reads nothing from it.
        return _impl.IsContainer(containerName);
    }
  
    /**
     *  This operation provides the records of all entities that are contained by the
     *  current container entity object instance.
     * 
     * @return array of {@link NA_EntityRecord} structures for each entity contained by the target container.
     * 
     */ 
    public NA_EntityRecord[] GetContainedEntities() 
            throws NA_Exception
    {
        return _impl.GetContainedEntities();
    }
  
    /**
     *  This operation returns the entity record for the specified contained entity, identified
     *  by its name.
     * 
     * @param Name string containing the name of the desired contained entity.
     * @return An {@link NA_EntityRecord} structure for the named entity.
     * 
     */ 
    public NA_EntityRecord GetEntityByName(String Name) 
            throws NA_Exception
    {
        return _impl.GetEntityByName(Name);
    }
  
    /**
     *  This operation returns the entity record for the entity identified by a string array
     *  describing the path through the hierarchy to the target entity.
     * 
     * @param EntityPath the path elements of the targeted entity.
     * @return An {@link NA_EntityRecord} structure for the targeted entity.
     * 
     */ 
    public NA_EntityRecord GetEntityByPath(String[] EntityPath) 
            throws NA_Exception
    {
        // The path array reaches the delegate unchanged, including an empty or null array.
        return _impl.GetEntityByPath(EntityPath);
    }
  
}
