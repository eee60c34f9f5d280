package com.sybero.util;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;
import java.util.Observable;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * Determines if a host is responding by reading the requested page from it,
 * using the {@link Credentials} passed in.
 */
public class Ping implements Callable<String>, Disposable, Closeable {
	/**
	 * Guards the task field, which is written both by callers and by the completion callback on
	 * the executor thread.
	 */
	private final ReentrantLock
					lock		= new ReentrantLock ();
	private final String
					host, page;
	private Credentials
					cred		= NullCredentials.Singleton;
	private final ExecutorService
					executor;
	private CompletableFuture<String>
					task		= null;
	private boolean	disposed	= false;
	/**
	 * True only when this object created the executor, and only then is it shut down.
	 */
	private final boolean
					owned;
	
	public Ping ( final String host, final String page ) {
		super ();
		this.host = Objects.requireNonNull ( host, "host cannot be null" );
		this.page = Objects.requireNonNull ( page, "page cannot be null" );
		this.executor = Executors.newSingleThreadExecutor ();
		this.owned = true;
	}
	
	public Ping ( final String host, final String page,
					final Credentials credentials ) {
		this ( host, page );
		this.cred = Objects.requireNonNull ( credentials, "credentials cannot be null" );
	}
	
	public Ping ( final String host, final String page,
					final ExecutorService executor ) {
		super ();
		this.host = Objects.requireNonNull ( host, "host cannot be null" );
		this.page = Objects.requireNonNull ( page, "page cannot be null" );
		// A null executor makes this Ping create and own a single-thread executor.
		this.executor = executor == null ? Executors.newSingleThreadExecutor () : executor;
		this.owned = executor == null;
	}
	
	public Ping ( final String host, final String page,
					final Credentials credentials,
					final ExecutorService executor ) {
		this ( host, page, executor );
		this.cred = Objects.requireNonNull ( credentials, "credentials cannot be null" );
	}
	
	@Override
	public void close () {
		dispose ();
	}
	
	@Override
	public void dispose () {
		if ( !disposed ) {
			disposed = true;
			
			// Only shut down an executor this object created
			if ( owned ) executor.shutdown ();
		}
	}
	
	@Override
	public boolean isDisposed () {
		return disposed;
	}
	
	public String getHost () {
		return host;
	}
	
	public String getPage () {
		return page;
	}
	
	public Credentials getCredentials () {
		return cred;
	}
	
	public void setCredentials ( final Credentials cred ) {
		this.cred = cred;
	}
	
	public ExecutorService getExecutor () {
		return executor;
	}
	
	@Override
	public String call () throws IOException, RTIException {
		// Runs on the executor thread; failures are unwrapped again in waitFor.
		return SybeRo.read ( host, page, getCredentials () );
	}
	
	public static class AsyncPing extends Observable implements Closeable {
		public static final String UPDATE = "update"; 
		private ScheduledFuture<?> task = null;
		private ScheduledExecutorService executor = null;
		private String result = null;
		private final Ping ping;
		private final long interval, delay;
		private boolean running = false;
		private final TimeUnit units;
		
		public AsyncPing ( final Ping ping,
				final long delay, final long interval, final TimeUnit units ) {
			super ();
			this.ping = ping;
			this.delay = delay;
			this.interval = interval;
			this.units = units;
		}
		
		public synchronized String getResponse () {
			return getResponse ( 0L );
		}
		
		public synchronized String getResponse ( final long timeout ) {
			if ( !running ) {
				running = true;
				result = null;
				
				if ( executor == null
						|| executor.isShutdown () )
					executor = Executors.newScheduledThreadPool ( 1 );
				
				// This repeats every interval until a non-null result arrives. Observers are
				// notified after every attempt, including failed ones.
				final Runnable runner = () -> {
					try {
						try {
							// Each attempt is given the polling interval as its timeout.
							result = ping.getResponse ( interval, units );
						} finally {
							setChanged ();
							notifyObservers ( UPDATE );
						}
						
						// The first non-null result stops polling, and close() wakes any thread
						// waiting in getResponse.
						if ( result != null ) close ();
					}
					catch ( final IOException | RTIException | TimeoutException e ) {
						
					}
					catch ( final RejectedExecutionException e ) {
						// The executor was shut down underneath the task, so stop cleanly.
						close ();
					}
				};
				
				task = executor.scheduleWithFixedDelay ( runner, delay, interval, units );
			}
			
			if ( result == null )
				try {
					// A timeout of 0 waits until close() notifies. Only close() calls notifyAll,
					// so a waiter wakes on success or close, not after each failed attempt.
					wait ( timeout );
				}
				catch ( final InterruptedException e ) {
					return null;
				}
			
			return result;
		}

		@Override
		public synchronized void close () {
			if ( task != null ) task.cancel ( true );
			if ( executor != null ) executor.shutdownNow ();
			deleteObservers ();
			
			running = false;
			notifyAll ();
		}
	}

	public String getResponse ( final long timeout,
			final TimeUnit units ) throws IOException, RTIException,
			TimeoutException {
		disposalCheck ();
		
		String response;
		final CompletableFuture<String> task = getTask ();
		
		// Callers arriving while a request is in flight share it instead of starting another.
		if ( task == null // no pending task, or
				|| task.isDone () ) { // previous task is complete
			// Create longer live handle than lock-scoped one used in lambda below
			final ExecutorService executor = getExecutor ();
			
			final CompletableFuture<String> started = locked ( () -> {
				this.task = CompletableFuture.supplyAsync ( () -> {
					try {
						return call ();
					}
					catch ( final IOException | RTIException e ) {
						throw new CompletionException ( e );
					}
				}, executor );
				final CompletableFuture<String> current = this.task;
				
				// exceptionally maps failures to null so the field is cleared after success,
				// failure or cancellation alike.
				this.task.exceptionally ( e -> null )
						.thenRun ( () -> locked ( () -> this.task = null ) );
				return current;
			} );
			
			// Wait on the newly started task
			response = waitFor ( Optional.of ( started ), timeout, units );
		}
		else {
			// Task in progress, just wait for that, even if it's an old and lapsed call
			response = waitFor ( Optional.of ( task ), timeout, units );
		}
		
		return response;
	}

	/**
	 * Synchronous call to obtain a response value to the ping request.
	 * @param timeout in milliseconds
	 * @return null, if no response was returned, otherwise the response
	 * content
	 * @throws IOException
	 * @throws RTIException
	 * @throws TimeoutException
	 */
	public String getResponse ( long timeout )
			throws IOException, RTIException, TimeoutException {
		return getResponse ( timeout, TimeUnit.MILLISECONDS );
	}

	private String waitFor ( Optional<CompletableFuture<String>> wait, long timeout, TimeUnit units )
			throws IOException, RTIException, TimeoutException {
		String response = null;
		// Use our own future here if one isn't generated so we can cancel it
		final CompletableFuture<String> result = wait
				.orElseGet ( () -> CompletableFuture.completedFuture ( null ) );
		
		try {
			// The timeout is in the given units. With 0 the call times out unless the task has
			// already finished.
			response = result.get ( timeout, units );
		}
		// In the case where the wait is interrupted or cancelled report this as a timeout, since from
		// the point of view of the calling method, something has effectively prevented a result
		// or an error from being reported
		catch ( InterruptedException | CancellationException e ) {
			throw new TimeoutException ();
		}
		// Cancel the pending task on timeout
		catch ( TimeoutException e ) {
			// Cancelling completes the future and so clears the shared task, letting the next call
			// start a new request. CompletableFuture.cancel does not interrupt the read that is
			// already running.
			result.cancel ( true );
			throw e;
		}
		catch ( ExecutionException | CompletionException  e ) {
			final Throwable t = e.getCause ();

			// IOException and RTIException are rethrown as themselves, and any other cause is
			// wrapped in an IOException.
			if ( t != null ) {
				if ( t instanceof IOException )
					throw (IOException) t;
				else if ( t instanceof RTIException )
					throw (RTIException) t;
				else
					throw new IOException ( t );
			}
			
			result.cancel ( true );
			
			throw new IOException ( e );
		}
		
		return response;
	}
	
	private void disposalCheck () throws ObjectDisposedException {
		if ( isDisposed () ) {
			throw new ObjectDisposedException ( "object already disposed" );
		}
	}
	
	/**
	 * Unlock is in finally so an exception from the runner never leaves the lock held.
	 */
	private void locked ( Runnable runner ) {
		try {
			lock.lock ();
			
			runner.run ();
		}
		finally {
			lock.unlock ();
		}
	}
	
	private <T> T locked ( Supplier<T> supplier ) {
		try {
			lock.lock ();
			
			return supplier.get ();
		}
		finally {
			lock.unlock ();
		}
	}
	
	private CompletableFuture<String> getTask () {
		return locked ( () -> task );
	}
}
