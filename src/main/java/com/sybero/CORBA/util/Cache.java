package com.sybero.CORBA.util;

import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.concurrent.Vault;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * A remoting object cache, used to facilitate lookups.
 * 
 */
public class Cache extends Vault<String>{
	/**
	 * Lookups may throw CORBA system exceptions as well as remoting ones, and both pass through to
	 * the caller unchanged.
	 */
	@FunctionalInterface
	public interface Retriever<ObjectType extends org.omg.CORBA.Object> {
		ObjectType get() throws org.omg.CORBA.SystemException, com.sybero.RemotingException;
	}

	/**
	 * Only successful retrievals are stored, so a failed lookup is retried on the next call for
	 * that key.
	 */
	private final Map<String, org.omg.CORBA.Object> cache = new HashMap<>();
	
	/**
	 * Fetches the finds the cached object by the given key; calling the retriever if necessary from on a thread provided by the desktop utilities executor.
	 * 
	 * This method is blocking, and will wait until and object is fetched.
	 * 
	 * @param key the key to used to store and fetch the object.
	 * @param retriever the remote lookup code.
	 * @return the fetched object.
	 * @throws org.omg.CORBA.SystemException
	 * @throws com.sybero.RemotingException
	 */
	@SuppressWarnings("unchecked")
	public <ObjectType extends org.omg.CORBA.Object> ObjectType findObject(final String key, final Retriever<ObjectType> retriever) throws org.omg.CORBA.SystemException, com.sybero.RemotingException {
		// The key stays open until the object is returned or the call fails.
		try (final DesktopUtils.SafeCloseable outer = open(key)) {
			final CompletableFuture<ObjectType> output = findObjectAsync(key, retriever);
			try {
				return output.get();
			}
			catch (final CompletionException | ExecutionException ce) {
				// get wraps failures in ExecutionException, so the cause is unwrapped.
				// SystemException, SSHTunnelException and RemotingException are rethrown as they
				// are, and anything else is wrapped.
				final Throwable cause = Optional.ofNullable(ce.getCause()).orElse(ce);
				if (cause instanceof org.omg.CORBA.SystemException || cause instanceof SSHTunnelException) {
					throw (RuntimeException)cause;
				}
				if (cause instanceof com.sybero.RemotingException) {
					throw (com.sybero.RemotingException)cause;
				}
				throw new com.sybero.RemotingException(cause);
			}
			catch (final InterruptedException ie) {
				// An interrupted wait is reported as a RemotingException.
				throw new com.sybero.RemotingException(ie);
			}
		}
	}
	
	/**
	 * Fetches the given object asynchronously by calling it on a thread provided by the desktop utilities executor.
	 * 
	 * @param key the key to used to store and fetch the object.
	 * @param retriever the remote lookup code.
	 * @return a future containing the fetched object.
	 * @throws org.omg.CORBA.SystemException
	 * @throws com.sybero.RemotingException
	 */
	@SuppressWarnings({ "unchecked" })
	private <ObjectType extends org.omg.CORBA.Object> CompletableFuture<ObjectType> findObjectAsync(final String key, final Retriever<ObjectType> retriever) throws org.omg.CORBA.SystemException, com.sybero.RemotingException {
		// A cache hit returns a completed future without using the executor.
		ObjectType object = (ObjectType)cache.get(key);
		
		if (object == null) {
			return CompletableFuture.supplyAsync(() -> {
				try {
					@SuppressWarnings({ "unchecked", "hiding" })
					final ObjectType fetched = retriever.get();
					cache.put(key, fetched);
					return fetched;
				}
				catch (final com.sybero.RemotingException re) {
					// The checked RemotingException cannot leave the lambda, so it is wrapped here
					// and unwrapped again in findObject.
					throw new CompletionException(re.getLocalizedMessage(), re);
				}
			}, ExecutorServices.getDefault().getService());
		}
		
		return CompletableFuture.completedFuture(object);
	}
	
	public void clear() {
		cache.clear();
	}
	

}
