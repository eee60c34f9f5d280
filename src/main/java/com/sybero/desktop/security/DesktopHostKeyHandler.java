/*
 * Answers SSH host-key checks for the desktop: the user accepts or rejects a key's fingerprint in
 * a Yes/No dialog. The known-hosts file lives at .ssh/known_hosts under the application's config
 * path. It is created on request when missing and its location is writable.
 */
package com.sybero.desktop.security;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;
import com.sybero.security.HostKeyHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class DesktopHostKeyHandler implements HostKeyHandler
{
    private final Path knownHosts;

    public DesktopHostKeyHandler()
    {
        knownHosts = FileManager.getDefault().getConfigPath().resolve(".ssh/known_hosts");
    }

    @Override public boolean isHostKeyAccepted(String fingerprint)
    {
		AtomicReference<Boolean> result = new AtomicReference<>();
	    DesktopUtils.executeSwing(() ->
	    {
		    Object[] options = {"Yes", "No"};
		    // Option index 0 is Yes; closing the dialog gives -1, which counts as No.
		    int s = JOptionPane.showOptionDialog
		    (
				GenesisFrame.getContext().getDesktop(),
			    fingerprint, "Warning", JOptionPane.DEFAULT_OPTION,
			    JOptionPane.WARNING_MESSAGE,
			    null, options, options[0]
		    );
		    result.set(s == 0 ? Boolean.TRUE : Boolean.FALSE);
	    });
	    return result.get();
    }

    @Override public String getKnownHostsFileName()
    {
        File known = knownHosts.toFile();
		// Creates the file only when missing and writable; mkdirs returns false when the parents
		// already exist, so a create entry is logged only if something was made.
		if(!known.exists() && FileManager.isWritable(known))
		{
			LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE);
			try(LogMessageBuilder.ResultHelper result = builder.open())
			{
				boolean parentsCreated = known.getParentFile().mkdirs();
				boolean created = known.createNewFile();
				if(parentsCreated || created)
					builder.operation("create").add(known);
				result.succeeded();
			}
			catch(IOException ex)
			{
				builder.error(ex);
				LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
				// Creation failure is logged and reported to the caller as null instead of a path.
				return null;
			}
			finally
			{
				builder.log();
			}
		}
        // Returns the path even when the file could not be created because its location was not
        // writable.
        return knownHosts.toString();
    }
}
