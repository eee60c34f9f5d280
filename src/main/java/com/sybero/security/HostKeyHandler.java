package com.sybero.security;

/**
 * Decides on the host keys that SSH sessions meet, and names the known-hosts file in which
 * accepted keys are kept.
 */
public interface HostKeyHandler
{
	/**
	 * Asked when a host key is unknown or has changed.
	 *
	 * @param message the question of the SSH library, naming the host and its key fingerprint
	 * @return true to accept the key
	 */
	boolean isHostKeyAccepted(String message);

	/**
	 * @return the known-hosts file to use, or null when keys are not kept
	 */
	String getKnownHostsFileName();
}
