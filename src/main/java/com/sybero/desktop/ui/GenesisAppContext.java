/*
 * Gives UI code access to the application's root component, desktop pane, serialization path and
 * the ApplicationInfo it reads or replaces.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.serialization.ApplicationInfo;

import java.awt.Component;
import java.nio.file.Path;

public interface GenesisAppContext
{
	public Path getSerializationPath();

	public Component getRootContext();

	public NaDesktopPane getDesktop();

	public ApplicationInfo serialize() throws IllegalStateException;

	public void setApplicationInfo(ApplicationInfo applicationInfo);

	public ApplicationInfo getApplicationInfo();
}
