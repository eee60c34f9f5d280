package com.sybero.desktop.licensing;

import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.ui.InternalLoggingSupportPane;
import com.sybero.desktop.ui.ShutdownHandler;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Disposable;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame whose content is installed only while the product is licensed and uninstalled
 * when the license is lost.
 */
@WindowSerialization
public abstract class LicensedFrame<T extends JComponent> extends InternalLoggingSupportPane implements WindowSerializationSupport, Disposable, ShutdownHandler {

    public static final String PROPERTY_LICENSING = "licensing";

    /**
     * Default constructor.  Creates the frame without a title.
     */
    public LicensedFrame() {
        this(null);
    }

    /**
     * Construct the frame with the given title, which is passed
     * to the constructor of the superclass.
     *
     * @param title The title of this frame.
     */
    public LicensedFrame(final String title) {
        super(title);


        // Opening the frame builds the panel, which also installs it when licensed.
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override public void internalFrameOpened(final InternalFrameEvent internalFrameEvent) {
                getPanel();
            }
        });

        LicensingManager lm = LicensingManager.getDefault();
        lm.addObserver(licenseObserver);
        // Until the first license notification, vetoable reflects the license state at
        // construction.
        vetoable = lm.getLicensingState().isLicensed();
    }

    /**
     * Get this frame's "main"/only panel (specified by subclasses).  Will call
     * {@link #initComponents()} if the panel hasn't yet been initialized.
     *
     * @return The main panel for this frame.
     */
    public T getPanel() {
        // initComponents checks panel again, so calls after the first build do nothing.
        synchronized (initCompLock) {
            if (panel == null) {
                DesktopUtils.executeSwing(LicensedFrame.this::initComponents);
            }
            return panel;
        }
    }


    /**
     * Uninstall runs before the frame is disposed. installed is cleared first, so the dispose()
     * that doCloseState triggers skips uninstall.
     */
    @Override public void dispose() {
        doUninstall();
        super.dispose();
    }

    /**
     * A frame can never be shown while unlicensed; true becomes false.
     */
    @Override public final void setVisible(final boolean visible) {
        super.setVisible(visible && isLicensed());
    }

    /**
     * While unlicensed, vetoable changes are not fired, so listeners get no chance to veto them.
     */
    @Override protected final void fireVetoableChange(final String s, final Object o, final Object n) throws PropertyVetoException {
        if (vetoable) {
            super.fireVetoableChange(s, o, n);
        }
    }

    /**
     * Get the current license state for the product.
     *
     * @return The current product license state.
     */
    protected final LicensingState getLicenseInfo() {
        return LicensingManager.getDefault().getLicensingState();
    }

    /**
     * Convenience method to get the license status. This is the equivalent of
     * {@code LicensedFrame.getLicenseInfo().isLicensed()}.
     *
     * @return Flag denoting that the license is currently valid.
     */
    protected final boolean isLicensed() {
        return getLicenseInfo().isLicensed();
    }

    /**
     * Create the panel for this frame.  Called once, on the Swing EDT, when
     * the frame's components are initialized.
     *
     * @return The panel to place in the frame's content pane.
     */
    protected abstract T createContent();

    /**
     * Called when the frame becomes licensed and has not yet been installed.
     */
    protected abstract void install();

    /**
     * Called when the frame loses its license or is disposed while installed.
     */
    protected abstract void uninstall();


    /**
     * installed is set before calling out, so a reentrant call does not install twice.
     */
    private void doInstall() {
        if (!installed) {
            installed = true;
            doCloseState(false);
            install();
        }
    }

    private void doUninstall() {
        if (installed) {
            installed = false;
            doCloseState(true);
            uninstall();
        }
    }

    /**
     * Initialize the components for this frame.  All construction of components
     * must occur in the Swing EDT.  Subclasses should use createContent() to do construction
     * of the panel and its components.
     */
    private synchronized void initComponents() {
        // The panel is added to the content pane before install, so install() can rely on it.
        if (panel == null) {
            panel = createContent();
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panel);
            revalidate();
            repaint();

            if (isLicensed()) {
                doInstall();
            }
        }
    }

    /**
     * Fires "closed" with the old and new state. On close, the frame is hidden before listeners
     * are told and disposed only after.
     */
    private void doCloseState(final boolean closed) {
        final Boolean o = isClosed ? true : false;
        final Boolean n = closed ? true : false;
        isClosed = closed;

        if (isClosed) {
            setVisible(false);
        }
        firePropertyChange("closed", o, n);

        if (isClosed) {
            dispose();
        }
    }


    private final Object initCompLock = new Object();
    private boolean vetoable = true;
    private boolean installed = false;
    private T panel = null;

    /**
     * Every notification refreshes vetoable, but only a "licensing" notification installs or
     * uninstalls.
     */
    private final Observer licenseObserver = new Observer() {
        @Override public void update(final Observable observable, final Object o) {

            final boolean licensed = isLicensed();
            vetoable = licensed;

            if (LicensedFrame.PROPERTY_LICENSING.equals(o)) {
                if (licensed) {
                    LicensedFrame.this.doInstall();
                } else {
                    LicensedFrame.this.doUninstall();
                }
            }
        }
    };

}
