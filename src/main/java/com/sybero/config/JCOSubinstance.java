package com.sybero.config;

/**
 * A subinstance implementation for JCOManagerSupport.  Allows an item in a collection to include
 * its own collection of items.
 */
abstract public class JCOSubinstance<T extends JCOSubinstanced>  extends JCOSupport
{
    /**
     * The parent instance.
     */
    private final T parent;

    /**
     * Marks whether this subinstance is on the way to be created.
     */
    private boolean pendingCreate;

    /**
     * The namespace is appended directly to the parent's registry base with no separator added, so
     * it must carry its own. Host and base come from the parent, so a null parent throws
     * NullPointerException.
     */
    public JCOSubinstance(T parent, String szNamespace, int deviceNumber) {
        super(parent.getHostname(), parent.getRegistryBase() + szNamespace, deviceNumber);
        pendingCreate = false;
        this.parent = parent;
    }

    /**
     * Shares the parent's registry base unchanged.
     */
    public JCOSubinstance(T parent, int deviceNumber) {
        super(parent.getHostname(), parent.getRegistryBase(), deviceNumber);
        pendingCreate = false;
        this.parent = parent;
    }

    /**
     * Retrieve the parent instance.
     */
    public T getParent() {
        return parent;
    }

    /**
     * Prepares for instance creation.
     */
    @Override
    public void create() {
        // Nothing is written here: defaults are loaded in memory and the registry tree is only
        // created by the next save.
        loadDefaults();
        pendingCreate = true;
    }

    /**
     * Saves the config tree.
     */
    @Override
    public void save() {
        // Creating mode is used only for the first save after create(). It is always cleared, but
        // pendingCreate stays set if super.save throws, so the next save retries in creating mode.
        if (pendingCreate)
            setCreating(true);
        try {
            super.save();
        }
        finally {
            setCreating(false);
        }
        pendingCreate = false;
    }

    /**
     * Provide the registry path handle to this item, relative to the supplied base.
     * Should be the same as whatever <code>.name</code> tree should exist in the instance.
     * @return the registry path to the instance
     */
    @Override
    abstract public String getName();

    /**
     * Subinstances never use an inactive key.
     */
    @Override
    protected boolean usesInactiveKey() {
        return false;
    }

} // abstract class JCOSubinstance
