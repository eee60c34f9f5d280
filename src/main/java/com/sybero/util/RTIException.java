package com.sybero.util;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The RTIException converts from a CORBA based exception into a regular
 * exception that a Java environment understands.
 * 
 * 
 */
public class RTIException extends Exception {
	/**
	 * The "undefined/unknown" error code. Default when none is given.
	 */
	public final static int UNKNOWN_EXCEPTION = -2000;

	/**
	 * The "general exception" code.
	 */
	public final static int GENERAL_EXCEPTION = -2001;

	// Last exception as an integer
	private final int iErrNum;    

	/**
	 * Creates a RTIException, with an unknown CORBA error.
	 */    
	public RTIException() {
		super( "Unknown Exception" );
		// Every constructor sets a code, and getMessage() always appends it.
		this.iErrNum = UNKNOWN_EXCEPTION;
	}

	/**
	 * Wraps a CORBA exception in a standard exception. The error code and
	 * message are retained.
	 * 
	 * @param exception
	 */    
	public RTIException( NA_Exception exception ) {
		// Keeps both the CORBA message and its error code, with the CORBA exception as the cause.
		super( exception.sMsg, exception );
		this.iErrNum = exception.lErrorCode;
	}

	/**
	 * Creates a RTIException from the specific string.
	 * @param s
	 */
	public RTIException( String s ) {
		super( s );
		this.iErrNum = GENERAL_EXCEPTION;
	}

	/**
	 * Creates a RTIException from the specific string and error number.
	 * @param s
	 * @param number
	 */
	public RTIException( String s, int number ) {
		super( s );
		this.iErrNum = number;
	}
	
	/**
	 * Wraps a generic exception. The internal error is
	 * <code>UNKNOWN_EXCEPTION</code>.
	 * @param throwable
	 */
	public RTIException ( Throwable throwable ) {
		// The message becomes the cause's toString(), or null when the cause is null.
		super( throwable );
		this.iErrNum = UNKNOWN_EXCEPTION;
	}
	
	/**
	 * Wraps a generic exception with a message. The
	 * internal error is <code>GENERAL_EXCEPTION</code>.
	 * @param message
	 * @param throwable
	 */
	public RTIException ( String message, Throwable throwable ) {
		super( message, throwable );
		this.iErrNum = GENERAL_EXCEPTION;
	}
	
	/**
	 * Wraps a generic exception with a message and error number.
	 * @param message
	 * @param number
	 * @param throwable
	 */
	public RTIException (String message, int number, Throwable throwable ) {
		super( message, throwable );
		this.iErrNum = number;
	}
	
	@Override
	public String getMessage () {
		// The code is appended to every message. For example, new RTIException("x") gives "x
		// (-2001)", and a null message gives "null (-2000)".
		return super.getMessage () + " (" + iErrNum + ")";
	}

	/**
	 * @return the number associated to the exception according to standard RTI
	 * conversion
	 */
	public int getNumber () {
		return iErrNum;	
	}
	
	@Override
	public String toString() {
		String name = getClass().getSimpleName();
		
		// Anonymous subclasses have an empty simple name, so fall back to the full class name.
		if ( name.isEmpty () ) {
			name = getClass ().getName ();
		}
		
		final String msg = getLocalizedMessage();
		
		// Text matching on this string, as the server monitor does, also sees the appended code.
		return ( msg != null ) ? (name + ": " + msg) : name;
	}

	public static class WebException extends RTIException {
		private HttpURLConnection connection = null;

		/**
		 * Creates a web server exception from the response code and message
		 * of the connection.
		 * 
		 * @param connection the connection that has been processed
		 * @throws IOException failed to obtain error code
		 */
		public WebException(HttpURLConnection connection) throws IOException {
			// Reading the response code may contact the server and throw IOException. A 404 reply
			// gives the message "404 Not Found (404)".
			super(connection.getResponseCode() + " " + connection.getResponseMessage(), connection.getResponseCode());
			
			this.connection = connection;
		}
		
		/**
		 * Creates a web exception with the specified HTTP error code.
		 * @param code
		 * @param message
		 * @param connection
		 */
		public WebException(int code, String message, HttpURLConnection connection) {
			super(message, code);
			
			this.connection = connection;
		}
		
		/**
		 * Access the connection that provided this exception.
		 * @return the connection passed on creation
		 */
		public HttpURLConnection getConnection() {
			return connection;
		}
	}
}
