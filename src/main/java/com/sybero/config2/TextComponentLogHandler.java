package com.sybero.config2;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * This class provides a logging handler that is backed by a JTextPane
 * which can be a useful substitute for producing log output in a window.
 * <p>
 * Records published outside of the event dispatch thread are handed over
 * to that thread before they are written to the pane.
 */
public class TextComponentLogHandler extends Handler
{
    /**
     * Assigned inside a Runnable when the constructor runs off the event dispatch thread, so it
     * cannot be final.
     */
    private JTextPane           pane;
    /**
     * This handler keeps its own level and formatter instead of the ones held by Handler; the
     * overriding getters and setters below read and write these fields. The constructor changes
     * the default to INFO.
     */
    private Level               level = Level.ALL;
    private Formatter           formatter = new SimpleFormatter();
    /**
     * The styles are registered in this context and the document is built on it, so the "Severe"
     * and "Warning" styles are resolved through the same context.
     */
    private final StyleContext  context;
    private final DefaultStyledDocument document;
    private final Style severe, warning;
    private final Color warningColor = new Color(102, 102, 0);
    
    /**
     * Call this method to get the text panel if you need it for GUI
     * layout or if you need it to register a mouse listener.
     * @return  The text pane the log output is written to.
     */
    public final JTextPane getPane()
    {
        return pane;
    }
    
    /**
     * The logger argument is ignored; this is the same as the no-argument constructor.
     */
    public TextComponentLogHandler(final Logger ignoreMe)
    {
        this();
    }
    
    public TextComponentLogHandler()
    {
        // Construct the components on the appropriate threads
        
        context = new StyleContext();
        document = new DefaultStyledDocument(context);
        severe = context.addStyle("Severe", null);
        warning = context.addStyle("Warning", null);
        
        try
        {
            // SwingUtilities.invokeAndWait throws an Error when called on the event dispatch
            // thread, so the pane is created directly in that case.
            if(SwingUtilities.isEventDispatchThread())
            {
                pane = new JTextPane(document);
            }
            else
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        pane = new JTextPane(document);
                    }
                });
            }
        }
        catch (Exception ex)
        {
            // Wraps InterruptedException and InvocationTargetException from invokeAndWait, so a
            // failed pane creation aborts construction.
            throw new RuntimeException(ex);
        }
        //
        // Setup the pane as read-only.
        //
        pane.setEditable(false);
        pane.setToolTipText("Logging Pane");
        //
        // Defaults
        //
        level = Level.INFO;
        
        severe.addAttribute(StyleConstants.Foreground, Color.red);
        severe.addAttribute(StyleConstants.Bold, Boolean.TRUE);
                
        warning.addAttribute(StyleConstants.Foreground, warningColor);
        warning.addAttribute(StyleConstants.Bold, Boolean.TRUE);
                
    }
    
    /**
     * Publish the log record by writing it to the pane.
     * @param record    The Java Logging record to write.
     */
    public void publish (final LogRecord record)
    {
        //
        // Make sure the record is above the reported level
        //
        
        if(record.getLevel().intValue() >= getLevel().intValue())
        {
            // Records from other threads are queued with invokeLater, so a logging thread never
            // blocks waiting on the GUI. The event queue keeps them in publish order.
            if(SwingUtilities.isEventDispatchThread()) 
            {
                publishRecord(record);
            }
            else
            {
                SwingUtilities. invokeLater(new Publisher(record));
            }
        }
    }
    
    class Publisher implements Runnable
    {
        private final LogRecord record;
        
        Publisher(final LogRecord record)
        {
            this.record = record;
        }
        
        public void run()
        {
            publishRecord(record);
        }
    }
    
    private void publishRecord (final LogRecord record)
    {
        try
        {
            final int level = record.getLevel().intValue();
            
            // The level is checked again because it may have changed between publish and the
            // queued Publisher running.
            if(level >= getLevel().intValue())
            {
                final String message = getFormatter().format(record);
                // The end position sits one past the last character because of the document's
                // implicit trailing newline. An empty document gives 1 - 1 = 0, so new text is
                // always appended at the end.
                final int pos = document.getEndPosition().getOffset() - 1;
                int start = (pos <= 0 ? 0 : pos);
                
                try
                {
                    document.insertString(start, message, null);
                    
                    if(level >= Level.SEVERE.intValue())
                    {
                        // Paragraph attributes apply to whole paragraphs. If earlier text does not
                        // end in a newline, that text's paragraph is coloured too. replace=false
                        // merges the style into the existing attributes.
                        document.setParagraphAttributes(start,
                                                        message.length(),
                                                        severe,
                                                        false);
                    }
                    else if(level >= Level.WARNING.intValue())
                    {
                        document.setParagraphAttributes(start,
                                                        message.length(),
                                                        warning,
                                                        false);
                    }
                }
                catch (final BadLocationException ex)
                {
                    ex.printStackTrace(System.err);
                }
                
                // The end is recomputed after the insert, and the caret is moved there so the pane
                // scrolls to the newest record.
                final int newPos = document.getEndPosition().getOffset() - 1;
                
                start = (newPos <= 0 ? 0 : newPos);
                
                pane.setCaretPosition(start);
            }
        }
        catch (final IllegalThreadStateException ignored)
        {
            // Do nothing.
        }
    }
    
    /**
     * Currently a dummy stub.  Nothing to implement.
     * No-op
     * @see java.util.logging.Handler#flush()
     */
    public void flush()
    {
        //
        // No-op
        //
    }
    
    /**
     * Currently a dummy stub.  Nothing to implement.
     * No-op
     * @see java.util.logging.Handler#close()
     */
    public void close()
        throws SecurityException
    {
        //
        // No-op
        //
    }
    
    /**
     * Return the level of this handler.
     * @see java.util.logging.Handler#getLevel()
     */
    public Level getLevel()
    {
        return level;
    }
    
    /*
     * (non-Javadoc)
     * @see java.util.logging.Handler#setLevel(java.util.logging.Level)
     */
    public void setLevel(final Level level)
    {
        // Null is rejected because publish and publishRecord call intValue() on the current level.
        if(level == null)
        {
            throw new NullPointerException();
        }
        this.level = level;
    }
    
    /*
     * (non-Javadoc)
     * @see java.util.logging.Handler#getFormatter()
     */
    public Formatter getFormatter()
    {
        return formatter;
    }
    
    /*
     * (non-Javadoc)
     * @see java.util.logging.Handler#setFormatter(java.util.logging.Formatter)
     */
    public void setFormatter(final Formatter newFormatter)
        throws SecurityException
    {
        formatter = newFormatter;
    }
    
    /**
     * Set the level on a logger including any handlers.
     *
     * @param logger
     * @param level
     */
    public static void setLevel(final Logger logger, final Level level)
    {
        // Only handlers attached directly to this logger are changed. Handlers on parent or child
        // loggers keep their levels.
        logger.setLevel(level);
        
        final Handler[] handlers = logger.getHandlers();
        final int len = handlers.length;
        
        for(int i = 0; i < len; i++)
        {
            // A SecurityException from one handler is ignored so the remaining handlers still get
            // the new level.
            try
            {
                handlers[i].setLevel(level);
            }
            catch (final SecurityException ignored)
            {
            }
        }
    }
    
    /**
     * Use a popup menu to encapsulate a clear function and a global Logging
     * Level change function.
     */
    @Deprecated
    public static class LogMouseListener extends MouseAdapter
    {
        private final JPopupMenu menu = new JPopupMenu();
        private final JMenuItem clear = new JMenuItem("Clear");
        private final JMenuItem reset = new JMenuItem("Reset Level");
        private final JMenu     log = new JMenu("Log Level");
        private final Logger root;
        private final TextComponentLogHandler handler;
        
        /**
         * Create a popup menu that will clear the TextComponentLogHandler output
         * and set the Logging Level.
         *
         * @param root      The root logger for the application.
         * @param handler   The handler.
         */
        public LogMouseListener(final Logger root,
                                final TextComponentLogHandler handler)
        {
            this.root = root;
            this.handler = handler;
            
            //
            // Setup handlers for this menu.
            //
            
            clear.addActionListener(new ActionListener()
            {
                /* (non-Javadoc)
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent event)
                {
                    // The menu reaches the handler's private document and context directly; this
                    // works because it is nested in the handler class.
                    final DefaultStyledDocument document = handler.document;
                    final StyleContext context = handler.context;
                    
                    try
                    {
                        // Removes all text but leaves the final empty paragraph, which may still
                        // carry the severe or warning style.
                        document.replace( 0,
                                          document.getLength(),
                                          "",
                                          null);
                        
                        // Reset to default
                        
                        final Style style = context.getStyle("default");
                        
                        // Replacing that paragraph's attributes with the "default" style stops the
                        // next record from inheriting red or bold formatting.
                        if (style != null)
                        {
                            document.setParagraphAttributes(0,
                                                            0,
                                                            style,
                                                            true);
                        }
                    }
                    catch (final BadLocationException e)
                    {
                        System.err.println(e);
                    }
                }
            });
            
            reset.addActionListener(new ActionListener()
            {
                /* (non-Javadoc)
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent event)
                {
                    // Resets the root logger and its directly attached handlers to INFO. The radio
                    // items are re-synchronised on the next right click.
                    setLevel(LogMouseListener.this.root, Level.INFO);
                }
            });
            
            
            //
            // Link the menu items together
            //
            
            menu.add(clear);
            
            // One list is shared by all level items, so selecting one can deselect the others.
            final LinkedList menuItems = new LinkedList();
            
            // The order of these calls is the menu order, from most to least severe, with ALL
            // last.
            log.add(new LogMenuItem( Level.SEVERE, root, menuItems));
            log.add(new LogMenuItem( Level.WARNING, root, menuItems));
            log.add(new LogMenuItem( Level.INFO, root, menuItems));
            log.add(new LogMenuItem( Level.CONFIG, root, menuItems));
            log.add(new LogMenuItem( Level.FINE, root, menuItems));
            log.add(new LogMenuItem( Level.FINER, root, menuItems));
            log.add(new LogMenuItem( Level.FINEST, root, menuItems));
            log.add(new LogMenuItem( Level.ALL, root, menuItems));
            
            menu.add(log);
            menu.add(reset);
        }
        
        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(final MouseEvent event)
        {
            // Before showing the menu, each level item is re-synchronised with the root logger,
            // because the level may have been changed elsewhere.
            if(SwingUtilities.isRightMouseButton(event))
            {
                // Every component in the level menu is cast to LogMenuItem, so only LogMenuItems
                // may be added to it.
                final Component[] items = log.getMenuComponents();
                final int length = items.length;
                
                // Make sure to check the right menu item here.
                
                for(int i = 0; i < length; i++)
                {
                    ((LogMenuItem)items[i]).update();
                }
                
                // Event coordinates are relative to the event source, so the menu appears under
                // the mouse only when this listener is registered on the handler's pane.
                menu.show(handler.getPane(), event.getX(), event.getY());
            }
        }
    }

    /**
     * Use a JRadioButtonMenuItem here for convenience.
     */
    private static class LogMenuItem extends JRadioButtonMenuItem
    {
        private static final long serialVersionUID = 1L;
        private final Level level;
        private final Logger logger;
        private final List menuItems;
        /**
         * True while the selection is being changed by code. While it is set, the action listener
         * ignores any events that result.
         */
        private boolean updating = false;
        
        /**
         * Produce a LogMenuItem.
         * @param level
         * @param logger
         * @param menuItems A List for the menuit items. (LinkedList is used).
         */
        LogMenuItem(final Level level, final Logger logger, final List menuItems)
        {
          super(level.getName());
          
          this.level = level;
          this.logger = logger;
          this.menuItems = menuItems;
          
          this.menuItems.add(this);
          this.addActionListener(new LogLevelChangeHandler());
          
        }
        
        //
        // Prevent cyclic recursion and avoid double firing.
        //
        
        
        /**
         * Make sure the selection matched the state of the logger.
         */
        public void update()
        {
          try
          {
            updating = true;
            // Levels are compared by int value, so a custom level with the same value as a listed
            // one selects that item.
            setSelected(level.intValue() == logger.getLevel().intValue());
          }
          finally
          {
            updating = false;
          }
        }
        
        public Level getLevel()
        {
          return level;
        }
        private class LogLevelChangeHandler implements ActionListener
        {
          public void actionPerformed(ActionEvent ignored)
          {
              if (!updating)
              {
                try
                {
                  updating = true;
                  // Without a ButtonGroup, clicking the selected item deselects it. In that case
                  // the logger level is left unchanged, and the other items are still cleared.
                  if (isSelected())
                  {
                    // This resolves to the static TextComponentLogHandler.setLevel(Logger, Level),
                    // so the logger's directly attached handlers change too.
                    setLevel(logger, level);
                  }
                  final Iterator i = menuItems.iterator();
                  
                  while(i.hasNext())
                  {
                    final LogMenuItem item = (LogMenuItem)i.next();
                    
                    if(item != LogMenuItem.this)
                    {
                      item.setSelected(false);
                    }
                  }
                }
                finally
                {
                  updating = false;
                }
              }
          }
        }
    }
}
