/*
 * Builds one shared set of SSH session settings, once, in the private constructor, and hands it
 * out only through the static accessor. getConfiguration gives each caller a fresh Properties
 * copy, so changes made to a copy never reach the shared default.
 */
package com.sybero.security;

import java.util.Properties;

/**
 * The settings that SSH sessions of the program are opened with. Unknown or changed host keys are
 * asked about, so that the session's {@link HostKeyHandler} decides on them and accepted keys are
 * kept in its known-hosts file.
 */
public class ShellConfiguration
{
	private static final ShellConfiguration DEFAULT = new ShellConfiguration();

	public static ShellConfiguration getDefaultShellConfiguration()
	{
		return DEFAULT;
	}

	private final Properties configuration = new Properties();

	private ShellConfiguration()
	{
		configuration.setProperty("StrictHostKeyChecking", "ask");
	}

	/**
	 * @return a copy of the settings, as SSH session configuration
	 */
	public Properties getConfiguration()
	{
		Properties copy = new Properties();
		copy.putAll(configuration);
		return copy;
	}
}
