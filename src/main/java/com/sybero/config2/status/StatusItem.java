package com.sybero.config2.status;

/**
 * Represents information about a data value that the NE either may
 * receive or send. A display name, a name, and an id are all provided for each
 * item. Within a module, the display name should be unique. Within the NE, 
 * the id must be unique. The name is for the API or telnet,
 */
public interface StatusItem {

    /**
     * Graph labels prefix Input with "Rx-" and Output with "Tx-". The id returned by getId keys
     * units, cached values and custom formats, so items sharing an id share those entries.
     */
    public Direction getDirection();

    /**
     * Gets the name of this status item, which is the API or telnet user text
     * for this value.
     * @return the name, never null or empty
     */
    public String getName();

    /**
     * Gets the display name of this status item. This string can be used
     * in labels and should be unique for the status module.
     * @return the display name, never null or empty
     */
    public String getDisplayName();

    /**
     * Gets the id of this item. This should be unique for the NE.
     * @return the id, never null or empty
     */
    public String getId();

}
