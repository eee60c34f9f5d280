/*
 * Tracks SSL sockets and their negotiated sessions per remote address without keeping them
 * reachable, and lets callers list, forget or tear them down. cache(SSLSocket) records a socket
 * and attaches a one-shot handshake listener that records the session once the handshake
 * completes. getSockets and getSessions return copies, flush forgets everything for an address,
 * and shutdown also invalidates the sessions and closes the sockets. Every operation on either map
 * runs under a reentrant lock kept per address.
 */
package com.sybero.net.ssl;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class SessionCache
{
	private static SessionCache singleton = null;

	/**
	 * Lazily creates one shared instance; the method is synchronized so concurrent first calls
	 * cannot create two.
	 */
	public static synchronized SessionCache getDefault()
	{
		if(singleton==null)
			singleton = new SessionCache();

		return singleton;
	}

	private SessionCache()
	{

	}

	private final Level CERTS = Level.CONFIG;

	/**
	 * One lock per address serializes access to both maps for that address. Socket.getInetAddress
	 * returns null for an unconnected socket, so such sockets share the null key, which HashMap
	 * allows.
	 */
	private final KeyedRenentrantLocks<InetAddress> addressVault = new KeyedRenentrantLocks<>();
	private final Map<InetAddress,WeakCollection<SSLSocket>> socketCache = Collections.synchronizedMap(new HashMap<>());
	private final Map<InetAddress,WeakCollection<SSLSession>> sessionCache = Collections.synchronizedMap(new HashMap<>());

	public Collection<SSLSocket> getSockets(final InetAddress address)
	{
		final List<SSLSocket> socketList = new LinkedList<>();
		// The copy is taken under the address lock, so the returned list does not change
		// afterwards; an unknown address yields an empty list.
		addressVault.lock(address, () -> Optional.ofNullable(socketCache.get(address)).ifPresent(sockets -> socketList.addAll(sockets.get())));
		return socketList;
	}

	public Collection<SSLSession> getSessions(final InetAddress address)
	{
		final List<SSLSession> sessionList = new LinkedList<>();
		addressVault.lock(address, () -> Optional.ofNullable(sessionCache.get(address)).ifPresent(sessions -> sessionList.addAll(sessions.get())));
		return sessionList;
	}

	public void flush(final InetAddress address)
	{
		Runnable task = () ->
		{
			// consume empties the collections but leaves their map entries, so later caching for
			// the address reuses them.
			Optional.ofNullable(socketCache.get(address)).ifPresent(WeakCollection::consume);
			Optional.ofNullable(sessionCache.get(address)).ifPresent(WeakCollection::consume);
		};

		addressVault.lock(address, task);
	}

	public void shutdown(final InetAddress address)
	{
		Runnable task = () ->
		{
			// Falling back to the shared empty collection lets an unknown address pass through
			// without creating map entries.
			final Collection<SSLSocket> sockets = socketCache.getOrDefault(address, empty()).consume();
			final Set<SSLSession> sessions = new HashSet<>(sessionCache.getOrDefault(address, empty()).consume());

			// Session creation is turned off before the sessions are invalidated, so the sockets
			// cannot start new sessions in between. A failure on one socket is ignored so the rest
			// are still handled.
			for(SSLSocket socket : sockets)
			{
				try
				{
					socket.setEnableSessionCreation(false);
				}
				catch(Exception ex)
				{

				}
			}

			for(SSLSession session : sessions)
			{
				session.invalidate();
			}

			for(SSLSocket socket : sockets)
			{
				// Only connected sockets are closed, and close errors are ignored so each
				// remaining socket is still tried.
				if(socket.isConnected())
				{
					try
					{
						socket.close();
					}
					catch(IOException ex)
					{

					}
				}
			}
		};

		addressVault.lock(address, task);
	}

	public void cache(final Socket socket)
	{
		if(socket instanceof SSLSocket)
			cache((SSLSocket)socket);
	}

	public void cache(final SSLSocket socket)
	{
		final InetAddress address = socket.getInetAddress();
		// add returns true only for a socket not already held, so one listener is attached per
		// entry; after a flush or shutdown the same socket can be added again and gets a new
		// listener.
		addressVault.lock(address, () -> {
			// Register the session listener only for newly cached sockets
			if(socketCache.computeIfAbsent(address, key -> new WeakCollection<>()).add(socket))
				socket.addHandshakeCompletedListener(new CachingListener());
		});
	}

	public void cache(final SSLSocket socket, final SSLSession session)
	{
		final InetAddress address = socket.getInetAddress();
		addressVault.lock(address, () ->
		{
			sessionCache.computeIfAbsent(address, key -> new WeakCollection<>()).add(session);
		});
	}

	/**
	 * Records the session of the first completed handshake, then unregisters itself, so later
	 * handshakes on that socket are not recorded.
	 */
	private class CachingListener implements HandshakeCompletedListener
	{
		@Override
		public void handshakeCompleted(final HandshakeCompletedEvent event)
		{
			SSLSocket socket = event.getSocket();
			SSLSession session = event.getSession();

			cache(socket, session);

			socket.removeHandshakeCompletedListener(this);
		}
	}

	/**
	 * Ignores adds and yields empty results; because it never holds an element, the unchecked cast
	 * in empty() works for any T.
	 */
	private final WeakCollection EMPTY = new EmptyWeakCollection<>();

	private <T> WeakCollection<T> empty()
	{
		return (WeakCollection<T>)EMPTY;
	}

	/**
	 * Holds values only weakly. The WeakHashMap gives equals-based duplicate checks, and its
	 * entries drop once a value is collected.
	 */
	static class WeakCollection<T>
	{
		private final Collection<WeakReference<T>> set = new LinkedList<>();
		private final WeakHashMap<T,Object> keys = new WeakHashMap<>();

		public synchronized boolean add(final T value)
		{
			if(!keys.containsKey(value))
			{
				keys.put(value, this);
				set.add(new WeakReference<>(value));
				return true;
			}

			return false;
		}

		/**
		 * Hands back the values still reachable and empties both structures, so a later add of the
		 * same value succeeds again.
		 */
		public synchronized Collection<T> consume()
		{
			final Collection<T> consumedSet = new HashSet<>();

			// Collect the members still reachable
			for(WeakReference<T> weakRef : set)
			{
				T value;
				if((value=weakRef.get())!=null)
					consumedSet.add(value);
			}

			// Clear anything left
			set.clear();
			keys.clear();

			return consumedSet;
		}

		/**
		 * Unlike consume, this keeps live members and only unlinks references whose values have
		 * been collected.
		 */
		public synchronized Collection<T> get()
		{
			// Create a new collection from this one's data.
			final Collection<T> filteredSet = new HashSet<>();

			// Prune and add members
			for(Iterator<WeakReference<T>> references = set.iterator(); references.hasNext();)
			{
				T entry = references.next().get();

				if(entry==null)
					references.remove();
				else
					filteredSet.add(entry);
			}

			return filteredSet;
		}
	}

	static class EmptyWeakCollection<T> extends WeakCollection<T>
	{
		@Override
		public boolean add(final T value)
		{
			return false;
		}

		@Override
		public Collection<T> consume()
		{
			return get();
		}

		@Override
		public Collection<T> get()
		{
			return Collections.emptyList();
		}
	}

	static ToString toString(final Supplier supplier)
	{
		return ToString.compose(supplier);
	}

	/**
	 * Calls the supplier each time toString runs, so the text is built only when rendered; a null
	 * result prints as "null".
	 */
	static class ToString
	{
		private final Supplier toString;

		public static ToString compose(final Supplier supplier)
		{
			return new ToString(supplier);
		}

		public ToString(final Supplier toString)
		{
			this.toString = toString;
		}

		@Override
		public String toString()
		{
			return String.valueOf(toString.get());
		}
	}

	private static class KeyedRenentrantLocks<T>
	{
		private final Map<T,ReentrantLock> locks = Collections.synchronizedMap(new HashMap<>());

		/**
		 * computeIfAbsent on the synchronized map is atomic, so each key gets one lock; locks are
		 * never removed, so the re-read below returns that same lock. Being reentrant, a task may
		 * call another locking method for the same key on the same thread.
		 */
		void lock(final T key, final Runnable task)
		{
			locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
			ReentrantLock lock = locks.get(key);
			try
			{
				task.run();
			}
			finally
			{
				lock.unlock();
			}
		}

		/**
		 * Locks like lock, but returns a SafeCloseable for try-with-resources; the lock stays held
		 * until close runs on the thread that opened it.
		 */
		SafeCloseable open(final T key)
		{
			locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
			ReentrantLock lock = locks.get(key);
			return () -> lock.unlock();
		}
	}

	private static interface SafeCloseable extends Closeable
	{
		@Override
		void close();
	}
}
