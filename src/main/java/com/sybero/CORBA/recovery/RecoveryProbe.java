/*
 * Single hook that is given a CORBARecovery and may throw any Exception.
 */
package com.sybero.CORBA.recovery;

public interface RecoveryProbe{
	
	public void probe(final CORBARecovery recovery) throws Exception;

}
