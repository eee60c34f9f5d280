/*
 * Translates low-level CORBA and remoting exceptions into more specific application exceptions,
 * and builds naming NotFound exceptions. Callers pass a caught exception to a generateException
 * overload. The one-argument form maps by exact class and minor code. The ORB-aware form then
 * turns connection drops into SSHTunnelIOException when the ORB tunnels. The minor-code constants
 * are shared by that mapping, isDisconnect, isAuthFailure and the nested exception types, which
 * keep the original COMM_FAILURE and its stack trace. The factory holds no state, so the lazily
 * created singleton is only a shared handle.
 */
package com.sybero.CORBA.util;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.NAServer;
import com.sybero.RemotingException;
import com.sybero.util.RTIException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.CredentialExpiredException;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;

public class ExceptionFactory
{
	/**
	 * Compared against SystemException.minor: isDisconnect tests the first two, while
	 * isAuthFailure(SystemException) and the BAD_PARAM branch test the credential, token and
	 * session codes.
	 */
	public static final int OMGVMCID_CONNECTION_ABORT = 0x535500D0
		, OMGVMCID_CONNECT_FAILURE = 0x535500C9
		, OMGVMCID_CREDENTIAL_FAILURE = 0x4E410000
		, OMGVMCID_TOKEN_FAILURE = 0x4E410001
		, OMGVMCID_SESSION_FAILURE = 0x4E410002
		, OMGVMCID_SECURITY_FAILURE = 0x4E410009
		;
	
	private ExceptionFactory() { }
	private static ExceptionFactory singleton = null;
	
	/**
	 * LookupWorker passes the raw credentials message for HTTP 403 replies; the longer form
	 * appends a hint for the user.
	 */
	public static final String
		CREDENTIALS_UNAUTHORIZED_RAW = "Unauthorized: Credentials invalid."
		, CREDENTIALS_UNAUTHORIZED = CREDENTIALS_UNAUTHORIZED_RAW
			+ " Please check user name and password."
		, TOKEN_UNAUTHORIZED = "Unauthorized: Token invalid. Check for renewal or applicability."
		, SESSION_UNAUTHORIZED = "Unauthorized: Session expired. Log in again."
		;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ExceptionFactory getSingleton()
	{
		if (singleton==null)
			singleton = new ExceptionFactory();
		return singleton;
	}
	
	/**
	 * Returns the same COMM_FAILURE unless its cause is a NullPointerException, which gets it
	 * wrapped in DefaultSocketFactoryImplException; a null cause fails the instanceof test and
	 * keeps the original.
	 */
	public SystemException refineSunImplErrors(COMM_FAILURE original)
	{
		SystemException result = original;
		final Throwable cause = original.getCause();
		if ((cause instanceof NullPointerException) )
			result = new DefaultSocketFactoryImplException(original);
		return result;
	}
	
	/**
	 * Delegates with the server's ORB, or with null when the server has none, which selects the
	 * no-ORB branch below.
	 */
	public Exception generateException(Exception e, NAServer server)
	{
		return generateException(e, server.orb().orElse(null));
	}
	
	/**
	 * Applies the ORB-independent mapping first, then refines it. With an ORB, a connection abort
	 * or connect failure, mapped or still raw, becomes SSHTunnelIOException if the ORB tunnels.
	 * Without an ORB, any NA_Exception or RTIException input is wrapped in RemotingException,
	 * replacing the first mapping's result; for example, an RTIException numbered 401 ends as
	 * RemotingException rather than UnauthorizedCredentialException.
	 */
	public Exception generateException(Exception e, ORB orb)
	{
		Exception result = generateException(e);
		if ((orb != null ))
		{
			// For already mapped failures, the tunnel exception is built from the original
			// COMM_FAILURE, not from the wrapper.
			if ((result instanceof CommunicationsFailure))
			{
				final CommunicationsFailure vmcf = (CommunicationsFailure) result;
				if (( isDisconnect(vmcf.minor) ) && ( CORBAUtils.isTunnelling(orb) ))
					result = new SSHTunnelIOException(vmcf.getFailureSource());
			}
			else if ((result instanceof COMM_FAILURE))
			{
				final COMM_FAILURE sse = (COMM_FAILURE) result;
				if (( isDisconnect(sse.minor) ) && ( CORBAUtils.isTunnelling(orb) ))
					result = new SSHTunnelIOException(sse);
			}
		}
		else
		{
			if ((e instanceof NA_Exception))
			{
				final NA_Exception ex = (NA_Exception) e;
				result = new RemotingException( ex );
			}
			else if ((e instanceof RTIException))
			{
				final RTIException ex = (RTIException) e;
				result = new RemotingException( ex );
			}
		}
		return result;
	}
	
	/**
	 * True only for the two connection-drop codes; a DefaultSocketFactoryImplException, whose
	 * minor is ORACLE_BUG_REF, does not qualify.
	 */
	static boolean isDisconnect(final int oid)
	{
		return ((oid == OMGVMCID_CONNECTION_ABORT) || (oid == OMGVMCID_CONNECT_FAILURE));
	}
	
	/**
	 * A null exception counts as code -1 and so gives false; the absolute value makes a negative
	 * number such as -403 count like 403.
	 */
	public static boolean isAuthFailure(final RTIException exc)
	{
		int rCode = -1;
		if (exc != null)
			rCode = Math.abs(exc.getNumber());
		return rCode == HttpURLConnection.HTTP_UNAUTHORIZED || rCode == HttpURLConnection.HTTP_FORBIDDEN;
	}
	/**
	 * Null yields false; only the credential, token and session minors count, not
	 * OMGVMCID_SECURITY_FAILURE.
	 */
	public static boolean isAuthFailure(final SystemException exc)
	{
		boolean result = false;
		if ((exc != null))
		{
			result = exc.minor == OMGVMCID_CREDENTIAL_FAILURE
				|| exc.minor == OMGVMCID_TOKEN_FAILURE
				|| exc.minor == OMGVMCID_SESSION_FAILURE ;
		}
		return result;
	}

	/**
	 * Maps by exact runtime class, so subclasses of these CORBA types, including this file's
	 * CommunicationsFailure family, skip the class-equality branches and are returned unchanged
	 * unless an instanceof branch matches. Null comes back as null.
	 */
	public Exception generateException(Exception e)
	{
		Exception result = e;
		if (e != null)
		{
			if (COMM_FAILURE.class == e.getClass())
			{
				final COMM_FAILURE original = (COMM_FAILURE)e;
				final SystemException sse = refineSunImplErrors(original);
				// When refinement wrapped the exception because of a NullPointerException cause,
				// neither class test holds, so the original COMM_FAILURE is returned instead of
				// the refined one.
				if ((COMM_FAILURE.class==sse.getClass()) && (sse.minor==OMGVMCID_CONNECTION_ABORT))
				{
					result = new ConnectionAbortedException( original );
				}
				else if ((COMM_FAILURE.class==sse.getClass()) && (sse.minor==OMGVMCID_CONNECT_FAILURE))
				{
					result = new ConnectFailureException( original );
				}
			}
			else if (BAD_PARAM.class == e.getClass())
			{
				final BAD_PARAM original = (BAD_PARAM) e;
				switch(original.minor)
				{
					// Credential failures get a dedicated type. Session and token failures are
					// unwrapped only when their cause is a TokenExpiredException; otherwise the
					// BAD_PARAM is returned as is.
					case OMGVMCID_CREDENTIAL_FAILURE:
						result = new UnauthorizedCredentialException( (BAD_PARAM) e );
						break;
					case OMGVMCID_SESSION_FAILURE:
					case OMGVMCID_TOKEN_FAILURE:
						final Throwable t = original.getCause();
						if (t instanceof TokenExpiredException)
							result = (Exception) t;
						break;
				}
			}
			else if (BAD_INV_ORDER.class == e.getClass())
			{
				// Swaps in a message about the ORB's lifecycle while keeping the minor, completion
				// status and stack trace; this constructor does not attach the original as the
				// cause.
				final BAD_INV_ORDER sse = (BAD_INV_ORDER) e;
				final BAD_INV_ORDER newException =
						new BAD_INV_ORDER(
								"Bad invocation, ORB may not be initialized, shut down, or destroyed. All objects fetched with this ORB are orphaned."
							, sse.minor
							, sse.completed
						);
				newException.setStackTrace(sse.getStackTrace());
				result = newException ;
			}
			else if (e instanceof RTIException)
			{
				// Compared without Math.abs, unlike isAuthFailure, so only exactly 401 or 403 map.
				final int original = ((RTIException) e).getNumber();
			
				if ((HttpURLConnection.HTTP_FORBIDDEN == original) || (HttpURLConnection.HTTP_UNAUTHORIZED == original))
					result = new UnauthorizedCredentialException(e);
			}
			else if ((e instanceof RemotingException))
			{
				final int original = ((RemotingException) e).getErrorCode();
				if ((HttpURLConnection.HTTP_FORBIDDEN == original) || (HttpURLConnection.HTTP_UNAUTHORIZED == original))
					result = new UnauthorizedCredentialException(e);
			}
			else if ((e instanceof NA_Exception))
			{
				// An NA_Exception that is neither of the types above is wrapped whatever its code.
				final NA_Exception ex = (NA_Exception) e;
				result = new RemotingException( ex );
			}
		}
		return result;
	} 
	
	/**
	 * Builds a NotFound that reports a missing node, turning each argument into a name component
	 * of empty kind; for example, create("a","b") yields (a,"") and (b,""), and no arguments give
	 * an empty rest_of_name.
	 */
	public static NotFound create(String... nameElements)
	{
		final NotFound result = new NotFound();
		result.why = NotFoundReason.missing_node;
		final List<NameComponent> compoundName = new ArrayList<>(nameElements.length);
		for (final String s:nameElements)
		{
			compoundName.add( new NameComponent(s, "") );
		}
		result.rest_of_name = compoundName.toArray( new NameComponent[compoundName.size()] );
		return result;
	}
	
	/**
	 * Extends SystemException rather than COMM_FAILURE, so generateException's exact-class checks
	 * never map it again. It keeps the source failure and reuses its stack trace, so logs point at
	 * the original throw site; source must not be null.
	 */
	public static class CommunicationsFailure extends SystemException
	{
		private final COMM_FAILURE source;
	
		public CommunicationsFailure(final String explanation, int minor, CompletionStatus completed, COMM_FAILURE source)
		{
			super(explanation, minor, completed);
			this.source = source;
			setStackTrace(source.getStackTrace());
		}

		/**
		 * Copies the minor code and completion status from the original.
		 */
		public CommunicationsFailure(final String explanation, COMM_FAILURE original)
		{
			this(explanation, original.minor, original.completed, original);
		}

		public COMM_FAILURE getFailureSource()
		{
			return source;
		}

		@Override
		public String toString()
		{
			return getClass().getSimpleName() + " -> " + super.toString();
		}
	}

	public static class ConnectionAbortedException extends CommunicationsFailure
	{
		/**
		 * Same value as OMGVMCID_CONNECTION_ABORT.
		 */
		public static final int CODE_208 = 0x535500D0;

		public ConnectionAbortedException(COMM_FAILURE original)
		{
			super("Connection aborted (probable connection drop)", original);
		}
	}

	public static class ConnectFailureException extends CommunicationsFailure
	{
		/**
		 * Same value as OMGVMCID_CONNECT_FAILURE.
		 */
		public static final int CODE_201 = 0x535500C9;
	
		public ConnectFailureException(COMM_FAILURE original)
		{
			super("Connection aborted (probable connection drop)", original);
		}
	}

	/**
	 * Created by refineSunImplErrors. The constructor casts the original's cause, so that cause
	 * must be a NullPointerException. Its minor is ORACLE_BUG_REF and its status is COMPLETED_NO,
	 * whatever the original's values.
	 */
	public static class DefaultSocketFactoryImplException extends CommunicationsFailure
	{
		public static final int ORACLE_BUG_REF = 5838;
		private final NullPointerException cause;
		public DefaultSocketFactoryImplException(final COMM_FAILURE original)
		{
			super("COMM_FAILURE(NullPointerException)["+ORACLE_BUG_REF+"]", ORACLE_BUG_REF, CompletionStatus.COMPLETED_NO, original);
			this.cause = (NullPointerException) original.getCause();
			setStackTrace(original.getStackTrace());
		}
		public NullPointerException getNullPointerException()
		{
			return cause;
		}
	}

	/**
	 * Carries the expired token credentials; generateException returns it directly when it is the
	 * cause of a session or token BAD_PARAM.
	 */
	@SuppressWarnings("serial")
	public static class TokenExpiredException extends CredentialExpiredException
	{
		private final TokenCredentials tokenCredentials;
		public TokenExpiredException(String message, TokenCredentials tokenCredentials)
		{
			super(message);
			this.tokenCredentials = tokenCredentials;
		}
		public TokenCredentials getTokenCredentials()
		{
			return this.tokenCredentials;
		}
		@Override
		public String toString()
		{
			// Uses the fully qualified class name, unlike CommunicationsFailure, which uses the
			// simple name.
			return getClass().getName() + ": " + getLocalizedMessage();
		}
	}
}
