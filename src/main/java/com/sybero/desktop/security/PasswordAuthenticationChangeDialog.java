/*
 * Runs a password change from a dialog. ok() validates the panel's input, shows a busy state
 * through the window helper, and hands the credentials and current password to the supplied
 * callback on a background executor. When the callback returns, success() clears the busy state
 * and completes the dialog through the superclass ok(). When it throws, fail() clears the state
 * and the error is logged and shown, leaving the dialog open for another try. Validation errors
 * are shown at once and start no work.
 */
package com.sybero.desktop.security;

import com.sybero.config2.properties.ExtendedFieldValidationException;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;

import java.awt.Component;
import java.net.PasswordAuthentication;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A simple extension of the {@link OkCancelDialog} that provides a change password panel
 * to allow a user to change their password.
 * 
 */
public class PasswordAuthenticationChangeDialog extends OkCancelDialog<PasswordAuthenticationChangePanel> {

	/**
	 * Receives the validated credentials and the current password, which is null when that field
	 * is hidden; any RuntimeException it throws counts as a failed change.
	 */
	private final BiConsumer<PasswordAuthentication,String> changeWork;
	private final WindowHelper helper;
	private final Logger logger = LoggingManager.getDefault().standard();
	private PasswordAuthentication auth = null;

	public PasswordAuthenticationChangeDialog(Component parent, BiConsumer<PasswordAuthentication,String> changeWork) {
		super(parent, new PasswordAuthenticationChangePanel());

		this.helper = new WindowHelper.DialogHelper(this);
		this.helper.setMessage(DesktopUtils.ServerState.Connecting, "Changing Password...");
		this.helper.setMouseEnabled(false);

		this.changeWork = changeWork;
	}

	public PasswordAuthentication getPasswordAuthentication() {
		return this.auth;
	}

	@Override
	public void cancel() {
		this.helper.clear();
		super.cancel();
	}

	@Override
	public void ok() {
		try {
			// Throws ExtendedFieldValidationException before any work starts, so the background
			// task only ever sees validated credentials.
			this.auth = getContent().getPasswordAuthentication();
			this.helper.setState(DesktopUtils.ServerState.Connecting);

			/*-
			 * Execute the payload...
			 */
			CompletableFuture.runAsync(() -> {
				try {
					changeWork.accept(auth, getContent().getCurrentPassword());
					SwingUtilities.invokeLater(this::success);

				} catch (RuntimeException e) {
					SwingUtilities.invokeLater(this::fail);
					
					// Unwraps one level so the wrapped error's own message is the one logged and
					// shown.
					Throwable cause = (e.getCause() == null ? e : e.getCause());
					
					logger.log(LevelInfo.SECURITY.level(Level.SEVERE), "Password change failed {0}", new Object[] {cause.getLocalizedMessage(), cause});
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, cause.getLocalizedMessage(), "Password Change Error", JOptionPane.ERROR_MESSAGE));
				}
			}, ExecutorServices.getDefault().getService());

		} catch (ExtendedFieldValidationException e) {
			logger.log(LevelInfo.SECURITY.level(Level.WARNING), "Password change error {0}", new Object[] { e.getLocalizedMessage(), e });
			JOptionPane.showMessageDialog(this, e.getExtendedMessage(), "Password Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void success() {
		this.helper.clear();
		super.ok();
	}

	private void fail() {
		this.helper.clear();
	}

}
