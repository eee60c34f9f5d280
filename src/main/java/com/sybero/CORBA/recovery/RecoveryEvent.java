/*
 * Event describing a recovery for one host: the host name, an elapsed value and a completion flag.
 * The constructor sets all three fields, and the getters and toString only read them.
 */
package com.sybero.CORBA.recovery;

import java.util.EventObject;

public class RecoveryEvent extends EventObject {
	
	protected String hostname;
	protected int recoveryElapsed;
	protected boolean isComplete;
	
	/**
	 * The constructor is protected, so only this package or subclasses create events.
	 */
	protected RecoveryEvent(Object source, String hostname, int recoveryElapsed, boolean isComplete) {

		super(source);
		this.hostname = hostname;
		this.recoveryElapsed = recoveryElapsed;
		this.isComplete = isComplete;
	}
	
	/**
	 * @return The name of the host whose repository is recovering (if complete, recovered).
	 */
	public String getHostName(){
		return this.hostname;
	}
	
	public int getRecoveryElapsed() {

		return this.recoveryElapsed;
	}
	
	public boolean isComplete() {

		return this.isComplete;
	}
	
	public String toString(){
		// For example, the output is "host[hostA], elapsed[5], complete[false]".
		return "host[" + getHostName() + "], elapsed[" + getRecoveryElapsed() + "], complete[" + isComplete() + "]";
	}
}
