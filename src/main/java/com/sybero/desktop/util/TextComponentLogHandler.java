/*
 * Shows log output from both java.util.logging and Log4j in read-only styled text panes. Records
 * and events are formatted on the calling thread through Formatters, then the insertion runs on
 * the Swing event dispatch thread, directly when already on it and through invokeLater otherwise.
 * Every pane created by getPane receives every message, in the order the panes were created; keys
 * only select which pane to return or clear. Inside a pane each message becomes its own line, with
 * severe or error lines red and bold and warning lines dark yellow and bold.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.logging.Formatters;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.ErrorHandler;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LifeCycle;
import org.apache.logging.log4j.core.LogEvent;

/**
 * Acts as both a JUL Handler and a Log4j Appender whose lifecycle methods do nothing; getState and
 * isStarted always report started, so it accepts messages as soon as it is constructed.
 */
public class TextComponentLogHandler extends Handler implements Appender {

    /**
     * Text pane whose document and styles are fixed at construction; the severe and warning styles
     * live in the document's own StyleContext so they can be applied as paragraph attributes.
     */
    static class LogPane extends JTextPane {

        static class LogDocument extends DefaultStyledDocument {

            public LogDocument(AbstractDocument.Content c, StyleContext styles) {
                super(c, styles);
            }

            public LogDocument(StyleContext styles) {
                super(styles);
            }

            public LogDocument() {
            }

            /**
             * The cast holds because every DefaultStyledDocument constructor used here stores a
             * StyleContext as the attribute context, the no-argument one creating its own.
             */
            public StyleContext styles() {
                return (StyleContext) getAttributeContext();
            }

        }

        /**
         * Stays false while the JTextPane constructor runs, so the documents it installs are
         * accepted; once true, setDocument and setStyledDocument ignore replacements, keeping the
         * cached document and styles tied to what is shown.
         */
        private boolean inited = false;
        private final LogDocument document;
        private final StyleContext context;
        private final Style severe;
        private final Style warning;
        private final Color warningColor = new Color(102, 102, 0);

        public LogPane() {
            super(new LogDocument(new StyleContext()));
            super.setEditable(false);
            super.setToolTipText("Logging Pane");
            this.inited = true;
            this.document = (LogDocument) super.getDocument();
            this.context = this.document.styles();
            this.severe = this.context.addStyle("Severe", null);
            this.warning = this.context.addStyle("Warning", null);
            this.severe.addAttribute(StyleConstants.Foreground, Color.red);
            this.severe.addAttribute(StyleConstants.Bold, Boolean.TRUE);
            this.warning.addAttribute(StyleConstants.Foreground, this.warningColor);
            this.warning.addAttribute(StyleConstants.Bold, Boolean.TRUE);
        }

        @Override
        public void setDocument(Document doc) {
            if (!this.inited) {
                super.setDocument(doc);
            }
        }

        @Override
        public void setStyledDocument(StyledDocument doc) {
            if (!this.inited) {
                super.setDocument(doc);
            }
        }

        /**
         * Maps a JUL level by its int value: SEVERE (1000) and above get the severe style, WARNING
         * (900) up to 999 get warning, and lower levels such as INFO (800) get null and stay
         * unstyled. OFF is excluded first because its value, Integer.MAX_VALUE, would otherwise
         * pass the severe test.
         */
        Style getStyle(Level level) {
            int lvl = level.intValue();
            if (lvl != Level.OFF.intValue()) {
                if (lvl >= Level.SEVERE.intValue()) {
                    return this.severe;
                }
                if (lvl >= Level.WARNING.intValue()) {
                    return this.warning;
                }
            }

            return null;
        }

        /**
         * Log4j treats a smaller intLevel as more specific, so ERROR and FATAL map to severe and
         * WARN to warning; OFF has the smallest value and would count as severe, hence its
         * explicit exclusion. Less specific levels such as INFO return null.
         */
        Style getStyle(org.apache.logging.log4j.Level level) {
           if (level.intLevel() != org.apache.logging.log4j.Level.OFF.intLevel()) {
              if (level.isMoreSpecificThan(org.apache.logging.log4j.Level.ERROR)) {
                 return this.severe;
              }
              if (level.isMoreSpecificThan(org.apache.logging.log4j.Level.WARN)) {
                 return this.warning;
              }
           }
           return null;
        }
        
        /**
         * Appends text as a plain, unstyled line without moving the caret; unlike publish it lets
         * BadLocationException reach the caller.
         */
        void append(String text) throws BadLocationException {
            String data = text;
            // The end position sits one past the document's implicit trailing newline, so len - 1
            // equals getLength(): an empty document gives 1 and start 0, and after a
            // four-character line it gives 5 and start 4.
            int len = document.getEndPosition().getOffset();
            //insert at the end of the document
            int start = len <= 0 ? 0 : (len - 1);
            // A missing newline is added so each message starts its own paragraph, which keeps one
            // message's paragraph styling off the next.
            if (!data.endsWith("\n")) {
                data = data + "\n";
            }
            document.insertString(start, data, null);
        }

        /**
         * Appends one message and, when its level maps to a style, applies that style to the
         * paragraphs covering the inserted text; replace=false merges it into existing attributes.
         * Location errors are swallowed and the caret still moves to the end, scrolling the pane
         * to the newest line. IllegalThreadStateException is caught and ignored as well.
         */
        void publish(Level level, String text) {
            try {
                String data = text;
                int len = document.getEndPosition().getOffset();
                //insert at the end of the document
                int start = len <= 0 ? 0 : (len - 1);
                try {
                    if (!data.endsWith("\n")) {
                        data = data + "\n";
                    }
                    document.insertString(start, data, null);

                    // Effectively final copies so the lambda can capture them.
                    int _start = start;
                    int _len = data.length();

                    Optional.ofNullable(getStyle(level)).ifPresent((_style) -> {
                        document.setParagraphAttributes(_start, _len, _style, false);
                    });
                } catch (BadLocationException e) {
                }
                // Re-reads the end offset after insertion so the caret lands at getLength(), just
                // after the new text.
                len = document.getEndPosition().getOffset();
                setCaretPosition(len <= 0 ? 0 : len - 1);

            } catch (IllegalThreadStateException itse) {
            }

        }

        /**
         * Same steps as the JUL variant, with the style chosen from the Log4j level.
         */
        void publish(org.apache.logging.log4j.Level level, String text) {
            try {
                String data = text;
                int len = document.getEndPosition().getOffset();
                //insert at the end of the document
                int start = len <= 0 ? 0 : (len - 1);
                try {
                    if (!data.endsWith("\n")) {
                        data = data + "\n";
                    }
                    document.insertString(start, data, null);
                    int _start = start;
                    int _len = data.length();

                    Optional.ofNullable(getStyle(level)).ifPresent((_style) -> {
                        document.setParagraphAttributes(_start, _len, _style, false);
                    });
                } catch (BadLocationException e) {
                }
                len = document.getEndPosition().getOffset();
                setCaretPosition(len <= 0 ? 0 : len - 1);

            } catch (IllegalThreadStateException itse) {
            }
        }
        
        /**
         * Resets the paragraph at offset 0 to the context's default style with replace=true,
         * dropping any severe or warning attributes there, then removes all text; a missing
         * default style skips only the reset.
         */
        void clear() {
            try {
                Style s = context.getStyle(StyleContext.DEFAULT_STYLE);
                if (s != null) {
                    document.setParagraphAttributes(0, 0, s, true);
                }
                document.replace(0, document.getLength(), "", null);
            } catch (BadLocationException ex) {
                //nothing to do
            }

        }

    }
    
    /**
     * Lazily creates one pane per key, equal keys sharing a pane; a new pane starts empty and
     * shows only messages published after it is added, and every later message is written to it.
     */
    public JTextPane getPane(Object key) {
        return panes.computeIfAbsent(key, (k) -> new LogPane());
    }
    
    /**
     * Unknown keys do nothing; clearing runs on the event dispatch thread, immediately when called
     * from it.
     */
    public void clear(Object key) { 
        Optional.ofNullable(this.panes.get(key)).ifPresent((pane) -> {
            if (SwingUtilities.isEventDispatchThread()) {
                pane.clear();
            }
            else {
                SwingUtilities.invokeLater(pane::clear);
            }        
        });
    }

    /**
     * Own threshold, read by Handler.isLoggable through getLevel; the constructor lowers the ALL
     * default to INFO, so FINE and lower records are dropped unless setLevel changes it.
     */
    private Level level = Level.ALL;
    private final Map<Object, LogPane> panes = new LinkedHashMap<>();

    public TextComponentLogHandler() {
        super();

        this.level = Level.INFO;
    }


    // Handler Methods ***************************************************** //
    @Override
    public void publish(LogRecord record) {
        if (record == null) {
            return;
        }
        if (isLoggable(record)) {

            Object[] params = record.getParameters();
            Throwable thrown = record.getThrown();
            // A Throwable passed as the last message parameter is promoted to the record's thrown
            // value when none is set, so the formatted text can carry it; an existing thrown value
            // is kept.
            boolean logThrown = params != null && params.length > 0 && params[params.length - 1] instanceof Throwable;
            if (thrown == null && logThrown) {
                record.setThrown((Throwable) params[params.length - 1]);
            }
            // Level and text are fixed before any hand-off, so the deferred task never reads the
            // record.
            final Level level = record.getLevel();
            String txt = Formatters.format(record);
            if (SwingUtilities.isEventDispatchThread()) {
                publish(level, txt);
            } else {
                SwingUtilities.invokeLater(() -> {
                    publish(level, txt);
                });
            }

        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public Level getLevel() {
        return this.level;
    }

    @Override
    public void setLevel(Level newLevel) {
        // Null is rejected, so getLevel never returns null.
        this.level = Objects.requireNonNull(newLevel);
    }

    @Override
    public Formatter getFormatter() {
        return null;
    }

    @Override
    public void setFormatter(Formatter newFormatter) {
        //not implemented
    }


    // Appender ************************************************ //
    @Override
    public void append(LogEvent event) {
        // No level threshold is applied on this path, unlike the JUL path; a null event is
        // ignored.
        if (event != null) {
            final org.apache.logging.log4j.Level level = event.getLevel();
            String txt = Formatters.format(event);
            if (SwingUtilities.isEventDispatchThread()) {
                publish(level, txt);
            }
            else {
                SwingUtilities.invokeLater(() -> {
                    publish(level, txt);
                });
            }
        }
    }

    @Override
    public String getName() {
        return "TextComponentLogHandler";
    }

    @Override
    public Layout<? extends Serializable> getLayout() {
        return null;
    }

    @Override
    public boolean ignoreExceptions() {
        return false;
    }

    private ErrorHandler handler = null;

    @Override
    public ErrorHandler getHandler() {
        return handler;
    }

    @Override
    public void setHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public LifeCycle.State getState() {
        return LifeCycle.State.STARTED;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    /**
     * Every shown caller reaches this on the event dispatch thread, where the panes are iterated
     * in creation order.
     */
    private void publish(Level level, String text) {
        panes.forEach((key, pane) -> {
           pane.publish(level, text);
        });
    }
    private void publish(org.apache.logging.log4j.Level level, String text) {
        panes.forEach((key, pane) -> {
           pane.publish(level, text);
        });
    }
}
