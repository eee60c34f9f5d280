/*
 * A Swing action opens a modal dialog holding a CollectorPanel, where the user picks what to put
 * in a support bundle. When the panel fires a "propertyValue" change carrying a CollectionResult,
 * the dialog is hidden and a CollectorManager is built from that result. collect() then runs on
 * the shared executor, and success or failure is logged. Finally the optional WindowHelper is
 * cleared on the Swing event thread, after it showed a connecting status for the run.
 */
package com.sybero.desktop.management.sysinfo;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Provides an action for collecting application and server information into the support bundle.
 *
 */
public class CollectAction extends AbstractAction {
	/**
	 * Kept as an Optional so status updates are simply skipped when no helper is set.
	 */
	private Optional<WindowHelper> winHelper = Optional.empty();
	
	/**
	 * Create the action to open the support bundle.
	 */
	public CollectAction() {
		super("Create Support Bundle", new ImageIcon(CollectAction.class.getResource("/com/sybero/desktop/resources/server_information.png")));
	}
	
	/**
	 * Sets the helper to use to communicate status of the bundle generation progress.
	 * @param helper the helper to use to communicate status of the bundle generation progress
	 */
	public void setHelper(WindowHelper helper) {
		// Passing null has the same effect as removeHelper.
		winHelper = Optional.ofNullable(helper);
	}
	
	/**
	 * Removes any helper.
	 */
	public void removeHelper() {
		winHelper = Optional.empty();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Component context = GenesisFrame.getContext().getRootContext();
		// The dialog is application-modal, so setVisible(true) at the end blocks until the dialog
		// is hidden. That is why the listener is added first.
		JDialog explorerDialog = new DesktopUtils.DesktopDialog(ComponentUtils.getWindowForComponent(context), Dialog.ModalityType.APPLICATION_MODAL);
		explorerDialog.setTitle("Support Bundle: Select Information to Include");
		Container content = explorerDialog.getContentPane();
		content.setLayout(new BorderLayout());
		final CollectorPanel collector = new CollectorPanel();
		content.add(collector);
		explorerDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				collector.dispose();
			}
		});
		explorerDialog.setSize(600, 600);
		explorerDialog.setLocationRelativeTo(GenesisFrame.getContext().getRootContext());
		
		collector.addPropertyChangeListener("propertyValue", ev -> {
			// Hiding the modal dialog ends the blocking setVisible(true) call in actionPerformed.
			explorerDialog.setVisible(false);
			CollectorPanel.CollectionResult r = (CollectorPanel.CollectionResult)ev.getNewValue();
			CollectorManager mgr = new CollectorManager(r.getId())
					.collection(r.getIncluded())
					.path(CollectorManager.getDefaultPath())
					.appLogs(r.isAppLogIncluded())
					.minimal(r.isMinimalDataCollection());
			winHelper.ifPresent(wh -> {
				wh.setMessage(DesktopUtils.ServerState.Connecting, "Creating Support Bundle...");
				wh.setState(DesktopUtils.ServerState.Connecting);
			});
			// The collect call is wrapped because a Supplier cannot throw the checked IOException,
			// so it is rethrown as a CompletionException.
			CompletableFuture.supplyAsync(() -> {
				try {
					return mgr.collect();
				} catch (IOException ex) {
					throw new CompletionException(ex.getLocalizedMessage(), ex);
				}
			}, ExecutorServices.getDefault().getService())
				.exceptionally(ex -> {
					LoggingManager.getDefault().standard().log(Level.WARNING, ex.getLocalizedMessage(), ex);
					return null;
				})
				.thenAccept(result -> {
					if (result != null) {
						LoggingManager.getDefault().standard().log(Level.INFO, "Support Bundle saved to {0}", result);
					}
				})
				.thenRunAsync(() -> winHelper.ifPresent(WindowHelper::clear), SwingUtilities::invokeLater);
		});
		
		explorerDialog.setVisible(true);
		
	}
	
}
