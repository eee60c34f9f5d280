/*
 * Tracks which holder objects are using each Closeable and delays closing one until no holder is
 * left. reserve adds a holder to the closeable's set. close marks the closeable as closing and
 * then drops the caller's own hold. release removes a holder and, once no holders remain and the
 * mark is set, closes the closeable through dispose, which then clears the mark. The reservations
 * map and the closing set are both guarded by one ReentrantLock, and getDefault hands out a shared
 * instance.
 */
package com.sybero.desktop.util.io;

import com.sybero.desktop.util.DesktopUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.locks.ReentrantLock;

public class CloseableReservationManager {
	private static CloseableReservationManager singleton = null;
	
	/**
	 * Creates the shared instance on first use; being synchronized, concurrent first calls all get
	 * the same object.
	 */
	public static final synchronized CloseableReservationManager getDefault() {
		if(singleton == null) {
			singleton = new CloseableReservationManager();
		}
		return singleton;
	}
	private final ReentrantLock reservationLock = new ReentrantLock();
	private final Map<Closeable, Set<Object>> reservations = new HashMap<Closeable, Set<Object>>();
	private final Set<Closeable> closingReservations = new HashSet<Closeable>();
	
	// convenient closeable to return when reservation/closing is not necessary
	private final Closeable Empty = () -> {
		// do nothing
	};
	protected CloseableReservationManager() {
		super();
	}
	
	public boolean tryReserve(Object holder, ClassLoader loader) {
		return DesktopUtils.forType(loader, Closeable.class, (closeable) -> {
			reserve(holder, closeable);
		});
	}
	
	/**
	 * The callback cannot throw IOException, so it is wrapped in CompletionException inside the
	 * lambda and unwrapped here for the caller.
	 */
	public boolean tryRelease(Object holder, ClassLoader loader) throws IOException {
		try {
			return DesktopUtils.forType(loader, Closeable.class, (closeable) -> {
				try {
					release(holder, closeable);
				} catch (IOException ex) {
					throw new CompletionException(ex);
				}
			});			
		}
		catch(CompletionException ex) {
			throw (IOException)ex.getCause();
		}
	}

	public void reserve(Object holder, Closeable closeable) {
		if(closeable != null) {
			reservationLock.lock();
			try {
				reservations.computeIfAbsent(closeable, (key) -> {
					return new HashSet<Object>();
				}).add(holder);
			}
			finally {
				reservationLock.unlock();
			}
		}
	}
	
	public void release(Object holder, Closeable closeable) throws IOException {
		if(closeable != null) {
			// The closer is chosen under the lock but run after this method unlocks; when release
			// is called from close, the lock taken there is still held while dispose runs.
			Closeable closer = Empty;
			reservationLock.lock();
			try {
				Set<Object> holders = reservations.get(closeable);
				if(holders != null) {
					holders.remove(holder);
				}
				// A closeable that was never reserved has no holder set and so counts as free.
				if((holders == null || holders.isEmpty()) && closingReservations.contains(closeable)) {
					closer = () -> dispose(closeable);
				}
			}
			finally {
				reservationLock.unlock();
			}
			closer.close();
		}
	}
	
	private void dispose(Closeable closeable) throws IOException {
		try {
			closeable.close();
		}
		finally {
			reservationLock.lock();
			try {
				closingReservations.remove(closeable);
			}
			finally {
				reservationLock.unlock();
			}
		}
	}

	public void close(Object holder, Closeable closeable) throws IOException {
		Closeable closer = Empty;
		reservationLock.lock();
		try {
			// Marking first lets the release below see the mark: with holders {A, B}, close(A, c)
			// leaves B, so c stays open until release(B, c).
			closingReservations.add(closeable);
			release(holder, closeable);
		}
		finally {
			reservationLock.unlock();
		}
		closer.close();
	}
}
