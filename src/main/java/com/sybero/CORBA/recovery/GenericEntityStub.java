package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder;
import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.RuntimeCredentialException;

import java.util.Arrays;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
 * Transparent fault tolerance wrapper to{@link NA_GenericEntity}.
 */
public class GenericEntityStub
                        extends Stub.DefaultStub
                        implements NA_GenericEntity {
    /**
     * Hierarchical names of object of interest.
     */
    protected final String[] name;
    /**
     * Interface description.
     */
    private final String descr;
    /**
     * Auxiliary array used in constructor.
     */
    private static final String[] EMPTY = new String[0];
    /**
     * Creates an instance of this class.
     * @param recovery CORBA recovery object
     * @param executor command executor
     * @param hierarchicalName hierarchical name of object
     */
    public
    GenericEntityStub(
                    CORBARecovery recovery,
                    CommandExecutor executor,
                    String hierarchicalName)
    {
        // This uses the raw Stub.DefaultStub, so values from get() are cast to the needed
        // interface here and in subclasses.
        super(recovery, executor);
        // A call that passes a single String lands in this constructor, not the varargs one, so
        // the string is parsed as a hierarchical name.
        String[] path = JController.convertHierarchicalStringToNames(hierarchicalName);
        // A null parse result becomes the shared empty array, so name is never null. Sharing is
        // harmless because a zero-length array cannot be changed.
        this.name = (path == null) ? EMPTY : path;
        // Uses the runtime class, so each subclass gets its own description.
        this.descr = getSimpleInterfaceName(getClass());
    }
    /**
     * Creates an instance of this class.
     * @param recovery CORBA recovery object
     * @param name hierarchical name of object
     * @param executor command executor
     */
    public
    GenericEntityStub(
                    CORBARecovery recovery,
                    CommandExecutor executor,
                    String... name)
    {
        super(recovery, executor);
        // The array is cloned so later changes to the caller's array do not move this stub. An
        // explicit null array throws NullPointerException here.
        this.name = name.clone();
        this.descr = getSimpleInterfaceName(getClass());
    }
    /**
     * Returns string describing this object.
     * @return string describing this object
     */
    public String
    toString() {
        // For example, descr followed by " ,name=[a, b]".
        return descr + " ,name=" + Arrays.toString(name);
    }
    /**
     * Retrieves an object of interest from SybeRo.
     * @return an object of interest from SybeRo
     * @throws RuntimeCredentialException if hierarchical name of the object is
     *                                    incomplete
     * @throws SystemException if connection to the host was lost
     * @throws NA_Exception if any other kind of exception was generated
     */
    protected org.omg.CORBA.Object
    retrieve() throws RuntimeCredentialException, SystemException, NA_Exception {
        // A new JController is built from name on every retrieval, so the lookup is always
        // repeated from the stored path.
        return new JController(recovery, name).getServer();
    }
    /**
     * Returns an{@link NA_GenericEntity} object of interest.
     * @return an{@link NA_GenericEntity} object of interest
     * @throws RuntimeCredentialException if hierarchical name of the object is
     *         incomplete or credentials are wrong
     * @throws SystemException if connection to the host was lost
     * @throws UserException if any other kind of exception was generated
     */
    protected NA_GenericEntity
    getEntity() throws RuntimeCredentialException, SystemException, UserException {
        // The cast relies on retrieve() returning an NA_GenericEntity for this class.
        return (NA_GenericEntity)get();
    }
    /*************************************************************
     * Wrappers to{@link NA_GenericEntity} methods.
     *************************************************************/
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetEntityNameCommand extends Command {
        /** Result of command execution.	 */
        protected String result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            // The entity is fetched inside invoke(), so each attempt uses the current reference.
            this.result = GenericEntityStub.this.getEntity().GetEntityName();
        }
    }
    /**
     * Returns the fully qualified name of this entity.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetEntityName()}.
     * @return the fully qualified name of this entity
     * @throws NA_Exception if operation generates exception
     */
    public String
    GetEntityName() throws NA_Exception {
        GetEntityNameCommand command = new GetEntityNameCommand();
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetEntityPathCommand extends Command {
        /** Result of command execution.	 */
        protected String[] result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().GetEntityPath();
        }
    }
    /**
     * Returns an array of the line of single level names which are pieces of
     * the longest name accepted by the directory controller, from root node to
     * current entity location; the name components
     * are the non-instantiated path names of the objects on each level.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetEntityPath()}.
     * @return array of names forming current entity location
     * @throws NA_Exception if operation generates exception
     */
    public String[]
    GetEntityPath() throws NA_Exception {
        GetEntityPathCommand command = new GetEntityPathCommand();
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetEntityIndexCommand extends Command {
        /** Result of command execution.	 */
        protected int result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().GetEntityIndex();
        }
    }
    /**
     * Returns index of this entity in parent dynamic container or NoIndex if
     * this entity is not contained in a dynamic container.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetEntityIndex()}.
     * @return index of this entity in parent dynamic container
     * @throws NA_Exception if operation generates exception
     */
    public int
    GetEntityIndex() throws NA_Exception {
        GetEntityIndexCommand command = new GetEntityIndexCommand();
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetSupportedInterfacesCommand extends Command {
        /** Result of command execution.	 */
        protected String[] result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().GetSupportedInterfaces();
        }
    }
    /**
     * Returns array with string names of all Interfaces that this entity supports.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetSupportedInterfaces()}.
     * @return array with string names of supported Interfaces
     * @throws NA_Exception if operation generates exception
     */
    public String[]
    GetSupportedInterfaces() throws NA_Exception {
        GetSupportedInterfacesCommand command = new GetSupportedInterfacesCommand();
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetInterfaceCommand extends Command {
        /** Argument of command execution.	 */
        protected String name;
        /** Result of command execution.	 */
        protected org.omg.CORBA.Object result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().GetInterface(this.name);
        }
    }
    /**
     * Returns pointer to interface that this entity is supporting.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetInterface(String name)}.
     * @param name interface of interest
     * @return pointer to interface that this entity is supporting
     * @throws NA_Exception if operation generates exception
     */
    public org.omg.CORBA.Object
    GetInterface(String name) throws NA_Exception {
        GetInterfaceCommand command = new GetInterfaceCommand();
        // The argument is set through the field, so it must be assigned before execute() runs the
        // command.
        command.name = name;
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class IsContainerCommand extends Command {
        /** Argument of command execution.	 */
        protected NA_DynamicContainerHolder dynamic_container;
        /** Result of command execution.	 */
        protected boolean result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().IsContainer(dynamic_container);
        }
    }
    /** Returns true if this entity is a container and returns the container's
     * interface through the 'dynamic_container' parameter; otherwise it returns false.
     * For detailed description refer to
     * {@link NA_GenericEntity#IsContainer(NA_DynamicContainerHolder container)}.
     * @param dynamic_container receives container's interface if the entity
     *  is a container
     * @return true if this entity is a container, false otherwise
     * @throws NA_Exception if operation generates exception
     */
    public boolean
    IsContainer(NA_DynamicContainerHolder dynamic_container) throws NA_Exception {
        IsContainerCommand command = new IsContainerCommand();
        // The caller's holder is passed through, and the remote call fills it when the entity is a
        // container.
        command.dynamic_container = dynamic_container;
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetContainedEntitiesCommand extends Command {
        /** Result of command execution.	 */
        protected NA_EntityRecord[] result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().GetContainedEntities();
            // A null sequence is returned as null; no stubs are built.
            if(this.result != null) {
                for(int i = 0; i < this.result.length; ++i) {
                    // Each record's entity is replaced by a stub whose path is this stub's name
                    // plus the record name, so children are also reached through the executor.
                    this.result[i].entity = GenericEntityStub.this.createStubForContainedEntity(this.result[i].name);
                }
            }
        }
    }
    /**
     * Returns a sequence by calling the Equipment Controller over CORBA that
     * describes all contained entities with the entity names and interface
     * reference, including unnamed entities.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetContainedEntities()}.
     * @return an array with one element per contained entity
     * @throws NA_Exception if operation generates exception
     */
    public NA_EntityRecord[]
    GetContainedEntities() throws NA_Exception {
        GetContainedEntitiesCommand command = new GetContainedEntitiesCommand();
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetEntityByNameCommand extends Command {
        /** Argument of command execution.	 */
        protected String name;
        /** Result of command execution.	 */
        protected NA_EntityRecord result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().GetEntityByName(this.name);
            if(this.result != null) {
                // The record's entity is replaced by a stub for this stub's path plus the record
                // name.
                this.result.entity = GenericEntityStub.this.createStubForContainedEntity(this.result.name);
            }
        }
    }
    /**
     * Returns a struct containing the name of contained entity, and an
     * interface pointer which points to the application interface of this
     * entity(note that the member entity.IID_str is generally not
     * correct!). Please note that for dynamic entities that have not yet
     * been instantiated or unnamed entities it is not possible to get an
     * entity at that index - the index is not involved as critical part of
     * the entity identifier until this entity is instantiated under a name
     * pointed to by the respective index, such an entity can be accessed
     * like a regular named entity with a name pointing to that index on the
     * client side over CORBA.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetEntityByName(String entity_name)}.
     * @param name identifies entity of interest
     * @return structure containing information about named entity and an
     *         interface pointer to access this entity
     * @throws NA_Exception if operation generates exception
     */
    public NA_EntityRecord
    GetEntityByName(String name) throws NA_Exception {
        GetEntityByNameCommand command = new GetEntityByNameCommand();
        command.name = name;
        execute(this, command);
        return command.result;
    }
    /**
     * Command that performs the wrapped remote call.
     */
    protected class GetEntityByPathCommand extends Command {
        /** Argument of command execution.	 */
        protected String[] path;
        /** Result of command execution.	 */
        protected NA_EntityRecord result;
        /**
         * Executes this command.
         * @throws UserException if any CORBA exception happened while executing command
         */
        public void
        invoke() throws Exception {
            this.result = GenericEntityStub.this.getEntity().GetEntityByPath(this.path);
            if(this.result != null) {
                // The child stub's path is this stub's name plus the intermediate path levels plus
                // result.name.
                if(this.path.length > 1) {
                    String[] fullName = new String[GenericEntityStub.this.name.length + this.path.length];
                    System.arraycopy(GenericEntityStub.this.name, 0, fullName, 0, GenericEntityStub.this.name.length);
                    System.arraycopy(this.path, 0, fullName, GenericEntityStub.this.name.length, this.path.length - 1);
                    fullName[fullName.length - 1] = this.result.name;
                    this.result.entity = new GenericEntityStub(recovery, executor, fullName);
                } else {
                    this.result.entity = GenericEntityStub.this.createStubForContainedEntity(this.result.name);
                }
            }
        }
    }
    /**
     * Returns a struct containing the name of contained entity, and an
     * interface pointer which points to the application interface of this
     * entity. Please note that for dynamic entities that have not yet been
     * instantiated or unnamed entities it is not possible to get an entity
     * at that index - the index is not involved as critical part of the
     * entity identifier until this entity is instantiated under a name
     * pointed to by the respective index, such an entity can be accessed
     * like a regular named entity with a name pointing to that index on the
     * client side over CORBA.
     * For detailed description refer to
     * {@link NA_GenericEntity#GetEntityByPath(String[] path)}.
     * @param path hierarchical path for entity of interest
     * @return structure containing information about named entity and an
     *         interface pointer to access this entity
     * @throws NA_Exception if operation generates exception
     */
    public NA_EntityRecord
    GetEntityByPath(String[] path) throws NA_Exception {
        GetEntityByPathCommand command = new GetEntityByPathCommand();
        command.path = path;
        execute(this, command);
        return command.result;
    }
    /**
     * Creates and returns {@link GenericEntityStub} for entity that is
     * directly contained within by structure(direct children).
     * @param entityName name of entity directly contained within by
     *        current structure
     * @return {@link GenericEntityStub} for entity that is directly contained within
     *         by structure
     */
    protected GenericEntityStub
    createStubForContainedEntity(String entityName) {
        // For example, name {"a","b"} and entityName "c" give {"a","b","c"}.
        String[] containedEntityName = new String[name.length + 1];
        System.arraycopy(name, 0, containedEntityName, 0, name.length);
        containedEntityName[name.length] = entityName;
        // A String[] argument selects the varargs constructor, so the path is taken as-is and not
        // parsed.
        return new GenericEntityStub(recovery, executor, containedEntityName);
    }
}
