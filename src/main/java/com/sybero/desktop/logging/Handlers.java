/*
 * Logging outputs for the desktop client: a do-nothing log4j appender base, a java.util.logging
 * handler that shows records as Swing notifications or dialogs, and a handler that forwards
 * records to a consumer or logger. The visual handler takes its instructions from the last record
 * parameter. It keeps one notification panel per window, installs that panel as the window's glass
 * pane, and makes panel changes on the event dispatch thread.
 */
package com.sybero.desktop.logging;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.ui.NotificationPanel;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.ErrorHandler;
import org.apache.logging.log4j.core.LifeCycle;
import org.apache.logging.log4j.core.LogEvent;

public class Handlers {

    private Handlers() {
    }

    /**
     * Base appender that always reports itself as started, has no layout and stores only an error
     * handler. Its lifecycle calls do nothing, and append is left to subclasses.
     */
    public static abstract class EmptyAppender implements Appender {

        public org.apache.logging.log4j.core.Layout<? extends Serializable> getLayout() {
            return null;
        }

        /**
         * False means exceptions thrown while appending propagate to the logging caller.
         */
        public boolean ignoreExceptions() {
            return false;
        }

        private ErrorHandler handler = null;

        @Override
        public ErrorHandler getHandler() {
            return handler;
        }

        @Override
        public void setHandler(ErrorHandler errorHandler) {
            this.handler = errorHandler;
        }

        @Override
        public LifeCycle.State getState() {
            return LifeCycle.State.STARTED;
        }

        public void initialize() {
        }

        public void start() {
        }

        public void stop() {
        }

        public boolean isStarted() {
            return true;
        }

        public boolean isStopped() {
            return false;
        }
    }

    /**
     * Handler that turns records carrying a VisualLogBuilder, or a Map describing one, into
     * on-screen notifications or message dialogs.
     */
    public static class VisualFlyoverHandler extends Handler {

        /**
         * One panel per container, created by log on the event dispatch thread and read back by
         * getNotificationPanel.
         */
        private final Map<Object, NotificationPanelEx> panels = new HashMap<>();
        private final String name;

        public VisualFlyoverHandler(String name) {
            this.name = name;
        }

        /**
         * Only the last parameter decides what happens. A VisualLogBuilder opens a dialog or a
         * notification, according to dialog(), and only when it yields a container. A Map is
         * turned into a builder. Anything else logs a warning. The record's own message text is
         * not shown; the text comes from the builder.
         */
        @Override
        public void publish(LogRecord record) {
            Optional.ofNullable(record).ifPresent((r) -> {
                Optional.ofNullable(r.getParameters()).ifPresent((ps) -> {
                    if (ps.length > 0) {
                        if (ps[ps.length - 1] instanceof VisualLogBuilder) {
                            VisualLogBuilder builder = (VisualLogBuilder) ps[ps.length - 1];
                            builder.container().ifPresent((c) -> {
                                if (builder.dialog()) {
                                    dialog(builder, c, r);
                                } else {
                                    log(builder, c, r);
                                }
                            });
                        } else if (ps[ps.length - 1] instanceof Map) {
                            // Expected keys are "component" (Component), "error" (Optional of
                            // Throwable) and "message" (Optional of List). Values of other types
                            // fail with ClassCastException. This path always uses a notification,
                            // never a dialog.
                            Map map = (Map) ps[ps.length - 1];
                            VisualLogBuilder builder = VisualLogBuilder.create();
                            Optional.ofNullable((Component) map.get("component")).ifPresent((c) -> {
                                builder.component(c);
                            });
                            Optional.ofNullable((Optional<Object>) map.get("error")).ifPresent((o) -> {
                                if (o.isPresent()) {
                                    builder.error((Throwable) o.get());
                                }
                            });
                            Optional.ofNullable((Optional<List<Object>>) map.get("message")).ifPresent((o) -> {
                                if (o.isPresent()) {
                                    List<Object> list = o.get();
                                    List<String> str = new ArrayList<>(list.size());
                                    for (Object obj : list) {
                                        // Null list entries become empty strings so the message
                                        // array has no nulls.
                                        str.add(obj == null ? "" : obj.toString());
                                    }
                                    builder.message(str.toArray(new String[str.size()]));
                                }
                            });
                            // Shown only when the builder can supply a container, for example one
                            // derived from the component.
                            builder.container().ifPresent((c) -> {
                                log(builder, c, r);
                            });
                        } else {
                            LogMessageBuilder.create(Level.WARNING).debug().message("Notification panel requires only (or last) arg to be of type " + VisualLogBuilder.class.getName()).log();
                        }
                    }
                });
            });
        }

        public void flush() {
        }

        public void close() {
        }

        public void append(LogEvent record) {
        }

        public String getName() {
            return this.name;
        }

        private void dialog(VisualLogBuilder builder, RootPaneContainer container, LogRecord record) {
            Level level = record.getLevel();
            // Records at level OFF produce no dialog.
            if (level.intValue() == Level.OFF.intValue()) {
                return;
            }
            StringBuilder bld = new StringBuilder("<html>");
            bld.append(builder).append("<br>");

            String text = "<html>"+builder.toString()+"<br>";
            // \r\n is replaced first, so a Windows line ending becomes a single <br> instead of
            // two.
            text = text.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>");
            Component parent;
            // Without a container, the dialog is parented to the frame's root context.
            if (container == null) {
                parent = GenesisFrame.getContext().getRootContext();
            } else {
                parent = container.getContentPane();
            }
            // Above WARNING (for example SEVERE) shows an error dialog, WARNING shows a warning
            // dialog, and INFO or lower shows an information dialog.
            int option = JOptionPane.INFORMATION_MESSAGE;
            if (level.intValue() > Level.WARNING.intValue()) {
                option = JOptionPane.ERROR_MESSAGE;
            } else if (level.intValue() > Level.INFO.intValue()) {
                option = JOptionPane.WARNING_MESSAGE;
            }

            JOptionPane.showMessageDialog(parent, text, record.getLevel().toString(), option);
        }

        private void log(VisualLogBuilder o, RootPaneContainer container, LogRecord record) {
            // Swing state must change on the event dispatch thread. Other threads repost this same
            // call with invokeLater and return at once.
            if (SwingUtilities.isEventDispatchThread()) {
                NotificationPanelEx panel = panels.get(container);
                try {

                    // On the first message for a container, the panel records the current glass
                    // pane through setContainer before replacing it, so that pane can be restored
                    // later.
                    if (panel == null) {
                        panel = new NotificationPanelEx();
                        panels.put(container, panel);
                        panel.setContainer(container);
                        container.setGlassPane(panel);
                    }
                    // Default icon when the builder has none: SEVERE or above gives error, WARNING
                    // or above gives warning, and anything lower gives information.
                    o.icon(o.icon().orElseGet(() -> {
                        Icon ret;
                        int levelValue = record.getLevel().intValue();
                        if (levelValue >= Level.SEVERE.intValue()) {
                            ret = NotificationPanel.ERROR_ICON;
                        } else if (levelValue >= Level.WARNING.intValue()) {
                            ret = NotificationPanel.WARNING_ICON;
                        } else {
                            ret = NotificationPanel.INFORMATION_ICON;
                        }
                        return ret;
                    }));
                    panel.append(container, o);
                } catch (RuntimeException ex) {
                    Optional.ofNullable(this.getErrorManager()).ifPresent((em) -> {
                        em.error(ex.getLocalizedMessage(), ex, -4488);
                    });
                }
            } else {
                SwingUtilities.invokeLater(() -> {
                    log(o, container, record);
                });
            }
        }

        /**
         * Appends to the given builder, adding "<html>" only if it is empty. Example: an empty
         * builder with ["a", "b"] returns "<html>a<br>b<br>".
         */
        public String toHtml(StringBuilder dialogMessage, String... lines) {
            if (dialogMessage.length() < 1) {
                dialogMessage.append("<html>");
            }
            for (String line : lines) {
                dialogMessage.append(line).append("<br>");
            }
            return dialogMessage.toString();
        }

        /**
         * Returns null until a notification has been shown for that container.
         */
        public NotificationPanel getNotificationPanel(Object object) {
            return this.panels.get(object);
        }

        /**
         * Glass-pane panel that gathers the messages shown in one window and puts the window's
         * original glass pane back when its work is deregistered.
         */
        static class NotificationPanelEx extends NotificationPanel {

            private Component original;
            private RootPaneContainer container;
            private final LinkedList<VisualLogBuilder> options = new LinkedList<>();

            public NotificationPanelEx() {
            }

            /**
             * Must be called before registerWork or deregisterWork; it captures the glass pane
             * that will be restored.
             */
            public void setContainer(RootPaneContainer container) {
                this.container = container;
                this.original = container.getGlassPane();
            }

            /**
             * Clears the gathered messages so the next one starts fresh. The original pane is
             * restored only if this panel is still the installed glass pane.
             */
            @Override
            public void deregisterWork(Object work) {
                super.deregisterWork(work);
                this.options.clear();
                if (this.container != null) {
                    if (container.getGlassPane() == this) {
                        container.setGlassPane(this.original);
                    }
                }
            }

            /**
             * Reinstalls this panel, because deregisterWork may have swapped it out.
             */
            public void registerWork(Object work, String description) {
                if (container.getGlassPane() != this) {
                    container.setGlassPane(this);
                }
                super.registerWork(work, description);
                this.revalidate();
                this.repaint();
            }

            public void append(Object o, VisualLogBuilder vlb) {

                // Duplicates (by equals) are not added again. The whole HTML text is rebuilt from
                // every queued builder, and the newest builder's icon is applied later on the
                // event dispatch thread.
                if (!this.options.contains(vlb)) {
                    this.options.add(vlb);
                    StringBuilder bld = new StringBuilder("<html>");
                    for (VisualLogBuilder builder : this.options) {
                        bld.append(builder).append("<br>");
                    }
                    this.setText(bld.toString());
                    vlb.icon().ifPresent((icon) -> {
                        SwingUtilities.invokeLater(() -> {
                            this.setIcon(icon);
                        });
                    });
                }
                // Work is registered under o, the container passed in by log, only when the panel
                // is not already working.
                if (!this.isWorking()) {
                    this.registerWork(o, vlb.toString());
                }
            }
        }

    }

    /**
     * Forwards each record that passes isLoggable to a consumer. The level is set to ALL, so only
     * a later level change or a filter can hold records back.
     */
    public static class DelegateHandler extends Handler {
        private final Consumer<LogRecord> delegate;
        public DelegateHandler(Consumer<LogRecord> consumer) {
            delegate = consumer;
            this.setLevel(Level.ALL);
        }
        public DelegateHandler(Logger delegate) {
            // The target logger's own level, filter and handlers then apply to the forwarded
            // record.
            this.delegate = (r) -> {
                delegate.log(r);
            };
            this.setLevel(Level.ALL);
        }

        @Override
        public void publish(LogRecord record) {
            // Null records are ignored; isLoggable checks both the level and any filter.
            if(record != null && this.isLoggable (record)) {
                this.delegate.accept(record);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
        
    }
}
