/*
 * Runs one CORBA lookup with a bounded retry. Subclasses implement executeImpl to fetch the naming
 * context, the ObjectFactory or a host's AUTH object, and execute wraps that call. On a
 * CommunicationsFailure it closes this host's tunnel on the ORB, flushes the cache entry for the
 * worker's key and retries while attempts remain; NotFound gets the same cleanup but is rethrown
 * at once. The attempt counter is shared by execute and by the subclasses' own retries on
 * IllegalThreadStateException, so both draw on one budget.
 */
package com.sybero.CORBA.util;

import com.sybero.CORBA.NA_AUTH.NA_ObjectFactory;
import com.sybero.CORBA.NA_AUTH.NA_ObjectFactoryHelper;
import com.sybero.CORBA.NA_USER.NA_Factory;
import com.sybero.CORBA.NA_USER.NA_FactoryHelper;
import com.sybero.SybeRo.Credentials;
import com.sybero.RemotingException;
import com.sybero.util.RTIException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public abstract class LookupWorker<T extends org.omg.CORBA.Object>
{
	/**
	 * In name components, OBJECT_FACTORY and AUTH are ids and BLANK is the kind.
	 */
	public static final String OBJECT_FACTORY = "ObjectFactory"
		, AUTH = "AUTH"
		, BLANK = ""
		;
	
	private final String host;
	private final ORB orb;
	/**
	 * Incremented by execute and by subclass retries, and compared with attemptsPermitted in
	 * isValid.
	 */
	private int attempt = 0;
	private final int attemptsPermitted;
	private final Credentials credentials;
	
	protected LookupWorker(final String host, final ORB orb, final Credentials credentials, final int attempts)
	{
		this.orb = orb;
		this.host = host;
		this.attemptsPermitted = attempts;
		this.credentials = credentials;
	}
	
	/**
	 * Example with attempts set to 3: calls 1 and 2 fail with CommunicationsFailure, cleanup runs,
	 * and 1<3 and 2<3 allow retries; when call 3 fails, 3<3 is false and the exception is thrown.
	 * Retries recurse, adding a stack frame each. Other exceptions propagate without cleanup.
	 */
	public T execute() throws IOException, RemotingException, NotFound, UserException, GeneralSecurityException
	{
		attempt++;
		final T result;
		try
		{
			result = executeImpl();
		}
		catch(ExceptionFactory.CommunicationsFailure ex)
		{
			doCleanup();
			if (isValid())
				return execute();
			else
				throw ex;
		}
		catch(NotFound nf)
		{
			doCleanup();
			throw nf;
		}
		return result;
	}

	public Credentials getCredentials()
	{
		return credentials;
	}

	protected abstract T executeImpl() throws IOException, RemotingException, NotFound, UserException, GeneralSecurityException;
	
	abstract CORBAUtils.CacheKey getKey();
	public abstract String getTargetDescription();
	
	public ORB getOrb()
	{
		return orb;
	}

	public String getHost()
	{
		return host;
	}

	/**
	 * With attemptsPermitted of 1 or less, no retry is allowed after the first attempt.
	 */
	protected boolean isValid()
	{
		return attempt < attemptsPermitted; 
	}
	
	/**
	 * Removes and closes this host's tunnel so a retry builds a fresh one, ignoring any exception
	 * from close, including when no tunnel was registered for the host. Then flushes the cache
	 * entry so the next executeImpl fetches the object again.
	 */
	private void doCleanup()
	{
		final Map<String, EncryptedTunnel> tunnels = CORBAUtils.orbTunnels.get(orb);
		if (tunnels != null)
		{
			final EncryptedTunnel old = tunnels.remove(host);
			try{ old.close(); } catch(Exception ignore){}
		}
		CORBAUtils.flush(getKey());
	}
	
	static class NamingContextWorker extends LookupWorker<NamingContext>
	{
		private final CORBAUtils.CacheKey key ;
		
		NamingContextWorker(final String host, final Credentials credentials, final ORB initialOrb, final int attempts) throws UnknownHostException
		{
			super(host, initialOrb, credentials,attempts);
			this.key = CORBAUtils.key(getHost(), getOrb());
		}

		/**
		 * Returns the cached name service reference for this host and ORB unless CORBAUtils
		 * reports it expired. In that case it fetches /nsior.txt again and maps HTTP 403 and 401
		 * to UnauthorizedCredentialException (403 with the raw credentials message) and other
		 * numbers to RemotingException. It then tests the reference and caches it.
		 */
		@Override
		protected NamingContext executeImpl() throws IOException, RemotingException, NotFound, UserException, GeneralSecurityException
		{
			org.omg.CORBA.Object iniRef = CORBAUtils.nameServices.get(key);
			if (CORBAUtils.isExpired(key, iniRef, "/nsior.txt"))
			{
				// Removed first, so a failed refresh leaves no stale entry behind.
				CORBAUtils.nameServices.remove(key);
				final Credentials credentials = getCredentials();
				try
				{
					iniRef = CORBAUtils.locateInitialReference(getHost(), "/nsior.txt", credentials, getOrb());
				}
				catch (final RTIException exc)
				{
					switch(exc.getNumber())
					{
						case HttpURLConnection.HTTP_FORBIDDEN:
							throw new UnauthorizedCredentialException(ExceptionFactory.CREDENTIALS_UNAUTHORIZED_RAW, credentials, exc);
						case HttpURLConnection.HTTP_UNAUTHORIZED:
							throw new UnauthorizedCredentialException(credentials, exc);
						default:
							throw new RemotingException(exc);
					}
				}
				try
				{
					CORBAUtils.testExists(key, iniRef, getTargetDescription());
				}
				catch(BAD_PARAM bp)
				{
					if (ExceptionFactory.isAuthFailure(bp))
						throw new UnauthorizedCredentialException(credentials, bp);
					else
						throw bp;
				}
				// Reached only after testExists succeeds, so a failing reference is never cached.
				CORBAUtils.nameServices.put(key, iniRef);
			}
			// A null reference, cached or fetched, gives null rather than being narrowed.
			return iniRef == null ? null : NamingContextHelper.narrow( iniRef );
		}

		@Override
		public String getTargetDescription()
		{
			return "NameService{/nsior.txt}";
		}

		@Override
		CORBAUtils.CacheKey getKey()
		{
			return key;
		}
	}

	/**
	 * Resolves ObjectFactory in the given root context; the key supplies the ORB and the cache
	 * entry that is flushed on failure.
	 */
	static class NA_FactoryWorker extends LookupWorker<NA_Factory>
	{
		private final NamingContext root;
		private final NameComponent[] na_user_name ;
		private final String target;
		private final CORBAUtils.CacheKey key;
		
		public NA_FactoryWorker(final NamingContext root, final String host, final Credentials credentials, final CORBAUtils.CacheKey key, final int attempts)
		{
			super(host, key.getORB(), credentials, attempts);
			this.root = root;
			this.na_user_name = new NameComponent[] { new NameComponent(OBJECT_FACTORY, BLANK) };
			this.target = Arrays.toString(new String[] { host, AUTH });
			this.key = key;
		}

		@Override
		public NA_Factory executeImpl() throws  NotFound, CannotProceed, InvalidName, UnauthorizedCredentialException
		{
			org.omg.CORBA.Object targetReference = null;
			NA_Factory factory = null;
			try
			{
				targetReference = root.resolve(na_user_name);
				final NA_Factory result = targetReference == null ? null : NA_FactoryHelper.narrow(targetReference);
				factory = result;
			}
			catch(IllegalThreadStateException e)
			{
				if (isValid())
				{
					CORBAUtils.logger.log(Level.CONFIG, "{2}, failed to get {0}: {1}", new Object[] {target, e, getHost()});
					super.attempt++;
					return executeImpl();
				}
				else
					throw e;
			}
			
			// Hands the root context's credentials to the factory before the existence test.
			if (factory != null)
				CORBAUtils.conferCredentials(root, factory);
			/**
			 * Test for existence of the object factory and credentials 
			 */
			try
			{
				CORBAUtils.testExists(key, factory, getTargetDescription());
			}
			catch(BAD_PARAM bp)
			{
				// Only credential, token or session minors become UnauthorizedCredentialException;
				// other BAD_PARAMs propagate.
				if (ExceptionFactory.isAuthFailure(bp))
					throw new UnauthorizedCredentialException(getCredentials(), bp);
				else
					throw bp;
			}

			return factory;
		}

		@Override
		public String getTargetDescription()
		{
			return OBJECT_FACTORY;
		}

		@Override
		CORBAUtils.CacheKey getKey()
		{
			return key;
		}
	}

	/**
	 * Resolves the host's AUTH object under the two-part name [host, AUTH].
	 */
	static class NA_ObjectFactoryWorker extends LookupWorker<NA_ObjectFactory>
	{
		private final NamingContext root;
		private final NameComponent[] na_auth_name ;
		private final String target;
		private final CORBAUtils.CacheKey key;
		
		public NA_ObjectFactoryWorker(final NamingContext root, final String host, final Credentials credentials, final CORBAUtils.CacheKey key, final int attempts)
		{
			super(host, key.getORB(), credentials, attempts);
			this.root = root;
			// Through a tunnel the server is reached on the loopback address
			String targetHost = CORBAUtils.isTunnelling(key) ? "127.0.0.1" : host;
			this.na_auth_name = new NameComponent[] { new NameComponent(targetHost, BLANK), new NameComponent(AUTH, BLANK) };
			this.target = Arrays.toString(new String[] { targetHost, AUTH });
			this.key = key;
		}

		@Override
		public NA_ObjectFactory executeImpl() throws NotFound, CannotProceed, InvalidName, UnauthorizedCredentialException 
		{
			org.omg.CORBA.Object targetReference = null;
			NA_ObjectFactory factory = null;
			try
			{
				targetReference = root.resolve(na_auth_name);
				final NA_ObjectFactory result = targetReference == null ? null : NA_ObjectFactoryHelper.narrow(targetReference);
				factory = result;
			}
			catch(NotFound nf)
			{
				// In the log pattern, {2} is the host, {0} the target name and {1} the exception.
				CORBAUtils.logger.log(Level.CONFIG, "{2}, failed to get {0}: {1}", new Object[] {target, nf, getHost()});
				return null;
			}
			catch(IllegalThreadStateException e)
			{
				if (isValid())
				{
					CORBAUtils.logger.log(Level.CONFIG, "{2}, failed to get {0}: {1}", new Object[] {target, e, getHost()});
					super.attempt++;
					return executeImpl();
				}
				else
					throw e;
			}
			
			if (factory != null)
				CORBAUtils.conferCredentials(root, factory);
			/**
			 * Test for existence of AUTH and credentials 
			 */
			try
			{
				CORBAUtils.testExists(key, factory, getTargetDescription());
			}
			catch(BAD_PARAM bp)
			{
				if (ExceptionFactory.isAuthFailure(bp))
					throw new UnauthorizedCredentialException(getCredentials(), bp);
				else
					throw bp;
			}
	
			return factory;
		}

		@Override
		public String getTargetDescription()
		{
			return AUTH;
		}

		@Override
		CORBAUtils.CacheKey getKey()
		{
			return key;
		}
	}
}
