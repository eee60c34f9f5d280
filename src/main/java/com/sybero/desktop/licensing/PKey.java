/*
 * Builds a modal dialog with one row per licensing step, each a field or label beside a button.
 * Every button goes through run, which executes the step and, on success, records OK and closes
 * the dialog. On failure run logs the error and shows it, and the dialog stays open. showDialog
 * blocks in setVisible until the dialog is disposed by a successful step, the Close button or the
 * window frame, then returns the recorded result.
 */
package com.sybero.desktop.licensing;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.FileManager;
import com.wyday.turboactivate.InternetException;
import com.wyday.turboactivate.TurboActivate;
import com.wyday.turboactivate.TurboActivateException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The activation dialog: activates a product key, starts or extends a trial, takes a verified
 * trial file or an enterprise license file. Each step is done by the licensing of
 * {@link LicenseUtils}; a refused step is shown and the dialog stays open.
 */
class PKey extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * A licensing step that may fail.
     */
    @FunctionalInterface
    interface Step {
        /**
         * A step reports refusal by throwing, and run turns any exception into a logged warning
         * and an error message.
         */
        void run() throws Exception;
    }

    private final LicenseUtils utils;
    private final JTextField pkeyField = new JTextField(30);
    private final JTextField extensionField = new JTextField(30);
    /**
     * Starts as cancel and only run sets OK, so closing the dialog without a successful step
     * reports cancel.
     */
    private int result = JOptionPane.CANCEL_OPTION;

    PKey(final LicenseUtils utils) {
        super(JOptionPane.getFrameForComponent(GenesisFrame.getContext().getRootContext()), "Licensing", DEFAULT_MODALITY_TYPE);
        this.utils = utils;
        initComponents();
        // initComponents has already packed the dialog, so centering uses its final size.
        setLocationRelativeTo(getOwner());
    }

    /**
     * Shows the dialog until it is closed.
     *
     * @return {@link JOptionPane#OK_OPTION} when a step succeeded, so that the license is checked
     * again; otherwise {@link JOptionPane#CANCEL_OPTION}
     */
    int showDialog() {
        setVisible(true);
        return result;
    }

    private void initComponents() {
        // Disposing on close ends the modal setVisible in showDialog, with result still at cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final JPanel content = new JPanel(new GridBagLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        int row = 0;
        // The license summary is wrapped in html so the label renders any markup in it; with no
        // right component the label spans both columns.
        add(content, row++, new JLabel("<html>" + utils.toString(true) + "</html>"), null);
        pkeyField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Product key:"), pkeyField.getBorder()));
        extensionField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Trial extension key:"), extensionField.getBorder()));
        add(content, row++, pkeyField, button("Activate", this::activate));
        add(content, row++, new JLabel("Start a trial of the full edition."), button("Start Trial", utils::startTrial));
        // The extension key is read, trimmed, when the button is pressed, not when the row is
        // built.
        add(content, row++, extensionField, button("Extend Trial", () -> utils.extendTrial(extensionField.getText().trim())));
        add(content, row++, new JLabel("Use a verified trial file."), button("Trial File...", () -> {
            final File file = choose("Verified Trial File");
            if (file != null) {
                utils.trialFromFile(file.getAbsolutePath());
            }
        }));
        add(content, row++, new JLabel("Activate an enterprise license file."), button("Enterprise License...", () -> {
            final File file = choose("Enterprise License File");
            if (file != null) {
                utils.activateEnterpriseLicense(file.toPath());
            }
        }));
        final JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(close);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        pack();
    }

    /**
     * Lays out one row of two columns: the left component takes all extra width and the right
     * keeps its preferred width, while a null right lets the left span both columns.
     */
    private static void add(final JPanel panel, final int row, final JComponent left, final JComponent right) {
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(4, 0, 4, 5);
        c.gridwidth = right == null ? 2 : 1;
        panel.add(left, c);
        if (right != null) {
            c.gridx = 1;
            c.weightx = 0.0;
            panel.add(right, c);
        }
    }

    private JButton button(final String text, final Step step) {
        final JButton button = new JButton(text);
        // The button text doubles as the operation name in the log and the message, e.g. "Activate
        // failed:".
        button.addActionListener(e -> run(text, step));
        return button;
    }

    private void run(final String operation, final Step step) {
        try {
            step.run();
            // OK is recorded only after the step returns normally and before dispose lets
            // showDialog return.
            result = JOptionPane.OK_OPTION;
            dispose();
        } catch (final Exception e) {
            // The dialog is not disposed here, so the user can correct the input and try again.
            LogMessageBuilder.create(LevelInfo.LICENSING.level(Level.WARNING)).operation(operation).error(e).log();
            JOptionPane.showMessageDialog(this, new Object[] {operation + " failed:", e.getLocalizedMessage()},
                    "Licensing Failure", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Checks and saves the product key, then activates it; a licence server out of reach asks for
     * proxy settings once and tries again.
     */
    private void activate() throws TurboActivateException {
        // Without activation support the step fails with IllegalStateException, which run shows
        // like any other failure.
        final TurboActivate ta = utils.display().orElseThrow(() -> new IllegalStateException("No Licensing support found"));
        if (!ta.CheckAndSavePKey(pkeyField.getText().trim())) {
            throw new TurboActivateException("The product key is not valid.");
        }
        try {
            ta.Activate(utils.getExtraData());
        } catch (final InternetException e) {
            // If the proxy settings are not handled, the original internet failure is rethrown;
            // otherwise activation is tried once more, and a second failure propagates.
            if (!utils.handleProxySettings(this, "activation")) {
                throw e;
            }
            ta.Activate(utils.getExtraData());
        }
    }

    private File choose(final String title) {
        final JFileChooser chooser = new FileManager.Selector();
        chooser.setDialogTitle(title);
        // Null when the chooser is cancelled or closed, which the callers treat as nothing to do.
        return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
