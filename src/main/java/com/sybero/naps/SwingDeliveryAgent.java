package com.sybero.naps;

/***********************************************************************
 * The Swing delivery agent calls back the data update methods in the
 * Swing (AWT) thread.
 *
 **********************************************************************/

public class SwingDeliveryAgent extends DeliveryAgent
{
   /**
    * Already on the event dispatch thread, the task runs at once. From any other thread it is
    * queued.
    */
   protected void schedule( DispatchTask dt )
   {
      if (javax.swing.SwingUtilities.isEventDispatchThread()) dt.run();
      else javax.swing.SwingUtilities.invokeLater(dt);
   }
}
