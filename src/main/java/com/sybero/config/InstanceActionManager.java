package com.sybero.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A control authority that can deny creating, deleting, or saving a CO instance.
 *
 */
public interface InstanceActionManager {

    /**
     * The standard triad of co-instance actions, create, delete and save.
     */
    public enum StandardAction implements InstanceAction {
        /**
         * Creating an instance.
         */
        CREATE,
        /**
         * Deleting an instance
         */
        DELETE,
        /**
         * Saving a Domain Object instance.
         */
        SAVE
    }

    /** Used as a flag for storing the creating or deleting or saving nature of the instance action */
    interface InstanceAction {}

    /**
     * Indicates that the instance action on the given CO is allowed
     * by not throwing an exception. 
     * 
     * @param target the <code>CO</code> instance which the client is requesting the action for
     * @param action the action being requested
     * @throws IllegalStateException if the InstanceActionManager does not allow the action
     */
    default void testAction(final CO target, final InstanceAction action) throws IllegalStateException {
        // in the default case, everything is allowed
    }

    /**
     * Exception thrown when an application attempts to perform an action on a CO
     * that is owned by another module.
     */
    class ModularityViolationException extends IllegalStateException {

        /**
         * Creates a new <code>InstanceActionManager.ModularityViolationException</code> instance with an
         * error message stating that <b>caption</b> is owned by another module, or by other modules if
         * <b>uncs</b> has more than one element.
         *
         * @param caption   the prefix of the error message
         * @param uncs      collection of the UNCs of the owning data domains
         */
        public ModularityViolationException(final String caption, final Collection<String> uncs){
            // Zero or one UNC gives "another module"; only more than one gives "other modules".
            // Caption "Port A" with two UNCs gives "Port A is owned by other modules". A null uncs
            // throws NullPointerException.
            super(new StringBuffer(caption).append(" is owned by ").append((uncs.size() > 1) ? "other modules" : "another module").toString());
            // Copied so later changes to the caller's collection do not change what getUncs
            // reports.
            this.uncs = new ArrayList<String>(uncs);
        }

        /**
         * Returns an <b>unmodifiableCollection</b> of the UNCs of the data domains that this exception indicates
         *
         * @return  an <b>unmodifiableCollection</b> of the UNCs of the data domains that this exception indicates
         */
        public Collection<String> getUncs(){
            // A read-only view of the copy, so callers cannot change the list this exception
            // holds.
            return Collections.unmodifiableCollection(uncs);
        }

        private final Collection<String> uncs;
    }


}
