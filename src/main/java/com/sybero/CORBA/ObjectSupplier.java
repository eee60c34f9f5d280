package com.sybero.CORBA;

import com.sybero.RemotingException;

/**
 * Supplies a CORBA object, possibly failing with a remoting exception.
 * 
 */
@FunctionalInterface
public interface ObjectSupplier<T extends org.omg.CORBA.Object> {
	
	/**
	 * Fetches the supplied object.
	 * @return the wrapped object.
	 * @throws RemotingException
	 */
	T get() throws RemotingException;


}
