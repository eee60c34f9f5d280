package com.sybero.config2.status;

/**
 * An item that may be periodically updated.
 */
public interface Updatable {

   /**
    * The unique name of the item.
    * 
    * @return the unique name of the item.
    */
   public String getName();

   /**
    * Perform an update of the item.
    */
   public void update();

}
