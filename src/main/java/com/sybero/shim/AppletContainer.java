/*
 * Serves as an applet shell that obtains a LifecycleEditor component, places it in its content
 * pane and forwards the applet lifecycle to it. init and start do their work on the Swing event
 * dispatch thread. When already on that thread the work runs inline; otherwise it is queued with
 * invokeLater and the caller blocks until it finishes. Any failure replaces the content with a red
 * error label and is logged. stop, destroy and isModified act only once an editor exists. The
 * class also supplies named loggers, a cookie store chosen by view mode and a lazily created map
 * of hint values.
 */
package com.sybero.shim;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.DesktopApplet;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class AppletContainer<T extends LifecycleEditor> extends DesktopApplet implements ContentContainer, ConfigurationUtilities.Loggable {

    /**
     * Created on the first setValue or getValue; guarded by the instance lock.
     */
    private Map<String, Object> hints = null;
    /**
     * Null until init builds an editor; stays null if both factories throw.
     */
    private T editor = null;

    @Override
    public Optional<T> editor() {
        return Optional.ofNullable(editor);
    }

    @Override
    public final Container getContainer() {
        return this;
    }

    @Override
    public void init() {
        super.init();

        final Runnable init = () -> {
            Container content = getContentPane();
            content.setLayout(new BorderLayout());
            try {
                try {
                    editor = (T) ContentContainer.createEditor(this);
                } catch (UnsupportedOperationException x) {
                    try {
                        // Falls back to the overridable factory only when the shared factory
                        // reports it is unsupported.
                        editor = createEditor();
                    } catch (UnsupportedOperationException y) {
                        // Reports both failures in one message so neither cause is lost.
                        throw new UnsupportedOperationException("Multiple issues: " + x.getLocalizedMessage() + ", and: " + y);
                    }
                }
                // The shim is set before the editor is added and initialized, so the editor can
                // reach this container during its own init.
                editor.setShim(this);
                content.add(editor, BorderLayout.CENTER);
                editor.init();
            } catch (Exception e) {
                // Exceptions are caught inside the task, so on the invokeLater path the
                // exceptionally handler below only sees throwables that escape this catch, such as
                // Errors.
                fail("Initialize", e);
            }
            // Runs after success or failure, so the editor or the error label becomes visible.
            revalidate();
            repaint();
        };

        // Run on the event dispatch thread and wait for completion
        CompletableFuture<AppletContainer> asyncInit;
        // Waiting on an invokeLater task from the dispatch thread would block forever, so the work
        // runs inline here with an already completed future.
        if (SwingUtilities.isEventDispatchThread()) {
            asyncInit = CompletableFuture.completedFuture(this);
            init.run();
        } else {
            // invokeLater as the executor puts the task on the dispatch thread; the get() below
            // blocks the calling thread until it has run.
            asyncInit = CompletableFuture.supplyAsync(() -> {
                init.run();
                return this;
            }, SwingUtilities::invokeLater);
        }
        try {
            // The handler shows the error and completes normally, so get() returns rather than
            // throwing for a failed task.
            asyncInit.exceptionally((Function<Throwable, AppletContainer>) (e) -> {
                fail("Initialize", e);
                return this;
            }).get();
        } catch (InterruptedException ie) {
            fail("Initialize", ie);
            // Rethrown after showing the error so the caller does not carry on as if init had
            // finished; the queued task may still run later.
            throw new RuntimeException(ie);
        } catch (ExecutionException ee) {
            fail("Initialize", ee);
        }
    }

    private void fail(final String action, final Throwable failure) {
        // Can run off the dispatch thread when reached from the interrupt or ExecutionException
        // catch blocks of the caller.
        Container content = getContentPane();
        content.removeAll();
        content.setLayout(new BorderLayout());
        JLabel message = new JLabel();
        message.setForeground(new Color(0x8C1717));
        message.setHorizontalAlignment(JLabel.CENTER);
        message.setVerticalAlignment(JLabel.CENTER);
        // HTML is used so the break tags split the label into lines; failure.toString() includes
        // the exception class.
        message.setText("<html>Initialization Error<br>" + action + "<br>" + failure.toString());
        content.add(message, BorderLayout.CENTER);
        getLogger().log(Level.SEVERE, failure.getLocalizedMessage(), failure);
    }

    @Override
    public void start() {
        super.start();

        final Runnable start = () -> {
            this.editor().ifPresent(e -> e.start());
        };

        // Run on the event dispatch thread and wait for completion
        CompletableFuture<AppletContainer> asyncStart;
        if (SwingUtilities.isEventDispatchThread()) {
            asyncStart = CompletableFuture.completedFuture(this);
            start.run();
        } else {
            asyncStart = CompletableFuture.supplyAsync(() -> {
                start.run();
                return this;
            }, SwingUtilities::invokeLater);
        }
        try {
            asyncStart.exceptionally((Function<Throwable, AppletContainer>) (e) -> {
                fail("Start", e);
                return this;
            }).get();
        } catch (InterruptedException ie) {
            fail("Start", ie);
            throw new RuntimeException(ie);
        } catch (ExecutionException ee) {
            fail("Start", ee);
        }
    }

    @Override
    public void stop() {
        // Flagged before super.stop so the editor can tell it is stopping while the superclass
        // stops; nothing here clears the flag.
        editor().ifPresent(e -> e.putClientProperty("editorIsStopping", true));
        super.stop();
        // Unlike start, stop and destroy call the editor on the calling thread.
        editor().ifPresent(e -> e.stop());
    }

    @Override
    public void destroy() {
        super.destroy();
        editor().ifPresent(e -> e.destroy());
    }

    @Override
    public Logger getLogger(final String name) {
        Logger retval = getLogger();
        // A null name throws NullPointerException; the two listed names are remapped and any other
        // name gets the default logger.
        switch (Objects.requireNonNull(name)) {
            case "com.sybero.netdev.optionpane.logger":
                retval = LoggingSupport.getDefault().visual();
                break;
            case "com.sybero.desktop.DebugApplicationLogger":
                retval = LoggingSupport.getDefault().netdev();
                break;
            default:
                break;
        }
        return retval;
    }

    public String getTitle() {
        return AppletCompatibilityUtils.getTitle((Applet) this);
    }

    @Override
    public CookieManager.CookieStore getCookieStore() {
        // Builds a new store on every call.
        return ContentContainer.isMissionView()
                ? new ContentContainer.BridgedCookieStore(this)
                : new LocalCookieStore();
    }

    @Override
    public synchronized void setValue(final String key, final Object value) {
        if (hints == null) {
            hints = new HashMap<>();
        }
        hints.put(key, value);
    }

    @Override
    public synchronized Object getValue(final String hint) {
        // A missing key, as on first use, returns null.
        if (hints == null) {
            hints = new HashMap<>();
        }
        return hints.get(hint);
    }

    @Override
    public boolean isModified() {
        boolean modified = false;
        final Optional<T> editor = editor();
        if (editor.isPresent()) {
            modified = editor.get().isModified();
        }
        return modified;
    }

    protected T createEditor() throws UnsupportedOperationException {
        // Subclasses must override this unless ContentContainer.createEditor succeeds for them.
        throw new UnsupportedOperationException("createEditor() - no implementation provided");
    }
}
