/*
 * Callback interface with three methods, one per recovery stage.
 */
package com.sybero.CORBA.recovery;

public interface RecoveryListener {

	public void recoveryInitiated(RecoveryEvent event);
	
	public void recoveryInProgress(RecoveryEvent event);
	
	public void recoveryComplete(RecoveryEvent event);
}
