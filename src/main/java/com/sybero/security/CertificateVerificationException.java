/*
 * Signals a failed certificate verification as a CertificateException subtype, with a message and
 * an optional cause.
 */
package com.sybero.security;

import java.security.cert.CertificateException;

public class CertificateVerificationException extends CertificateException
{
	private static final long serialVersionUID = 1L;

	public CertificateVerificationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CertificateVerificationException(String msg)
	{
		super(msg);
	}
}
