package com.sybero.desktop.ui;

import com.sybero.util.ui.OverPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Overlay panel that displays a message with an optional icon.
 * <p>
 * Clicking the panel dismisses it while it is registered as work.
 */
public class NotificationPanel extends OverPanel {
    
    /**
     * Shared folder for the icon resources loaded below.
     */
    private static final String RESOURCE_PATH = "/com/sybero/config2/resource/";

    /** An {@code Icon} used to represent the editing of a resource. */
    public static final Icon EDIT_ICON = 
            new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH + "application_edit.png"));
    
    /** An {@code Icon} representing the occurrence of an error. */
    public static final Icon ERROR_ICON = 
            new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH + "error_32.png"));
    
    /** An {@code Icon} representing a warning. */
    public static final Icon WARNING_ICON = 
            new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH + "warning_32.png"));
    
    /** An {@code Icon} representing information. */
    public static final Icon INFORMATION_ICON = 
            new ImageIcon(NotificationPanel.class.getResource(RESOURCE_PATH + "information_32.png"));
    
    /**
     * Placement of the message panel.
     */
    enum Layout {
        /** Message panel placed with default {@code GridBagConstraints}. */
        Float, 
        /** Message panel filling the available space with a 30 pixel inset. */ 
        Fill
    }
    
    /** 
     * The current placement of the message panel. 
     *
     *@see #fill()
     *@see #floating()
     */
    private Layout layout = Layout.Float;
    
    /**
     * Default constructor.
     */
    public NotificationPanel() {
        this("");
    }
    
    /**
     * Constructs a panel with an {@code Icon} set.
     * 
     * @param icon The {@code Icon} to be used.
     */
    public NotificationPanel(Icon icon) {
        this("", icon, 0.2f);
    }
    
    /**
     * Constructs a panel with a message.
     * 
     * @param message The message text.
     */
    public NotificationPanel(String message) {
        this(message, null, 0.2f);
    }
    
    /**
     * Constructs a panel with a message and {@code Icon}.
     * 
     * @param message The message text.
     * @param icon The {@code Icon} to be shown.
     */
    public NotificationPanel(String message, Icon icon) {
        this(message, icon, 0.2f);
    }
    
    /**
     * Constructs a panel with a message, {@code Icon} and alpha value.
     * 
     * @param message The message text.
     * @param icon The {@code Icon} to be shown.
     * @param alpha The value passed to the {@code OverPanel} constructor.
     */
    public NotificationPanel(String message, Icon icon, float alpha) {
        super(alpha);
        // Must run before setText and setIcon, which write to the labels configured here.
        initComponents();
        setText(message);
        setIcon(icon);
        this.enableMouseEventPassThrough(true);
        // The layout is re-checked whenever the panel is shown or resized.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                adjust();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                adjust();
            }
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                shoo();
            }
            private void shoo() {
                // Only the press leads here, as one click fires both a press and a click. Work is
                // deregistered only while isWorking() reports true.
                if(isWorking()) deregisterWork(NotificationPanel.this);
            }
            
        });
    }
    
    /**
     * Adjusts the placement of the message panel so that its text stays readable.
     * <p>
     * If the preferred size of the rendered text plus padding does not fit into this panel, the layout
     * changes to {@code Layout.Fill}, otherwise to {@code Layout.Float}.
     *
     *@see Layout
     */
    protected void adjust() {
        
        // getSize() returns a copy, so the padding below does not alter the label's preferred
        // size. renderTestLabel is never added to a container, so its preferred size reflects the
        // text alone.
        Dimension test = renderTestLabel.getPreferredSize().getSize(); 
        // 20 pixels of padding in each direction, plus the close icon's width. For example, text
        // measuring 300 by 40 with a 16-pixel close icon needs 336 by 60.
        test.width += 20;
        test.height += 20;
        test.width += closeLabel.getSize().width;
        Dimension actual = getSize();
        // Test to determine if the current size of this component accommodates the given text.
        if(actual.width < test.width || actual.height < test.height) {
            // Switch to fill layout.
            if(layout == Layout.Float) {
                layout = Layout.Fill;
                remove(messagePanel);
                add(messagePanel, fill());
                invalidate();
                repaint();
            }
        } else if(layout == Layout.Fill) {
            // Switch to floating layout.
            layout = Layout.Float;
            remove(messagePanel);
            add(messagePanel, floating());
            invalidate();
            repaint();
        }
    }
    
    /**
     * Default constraints center the message panel at its preferred size.
     */
    private GridBagConstraints floating() {
        return new GridBagConstraints();
    }
    
    /**
     * Fills the panel, leaving a 30-pixel margin on every side.
     */
    private GridBagConstraints fill() {
        GridBagConstraints g = new GridBagConstraints();
        g.insets.bottom = g.insets.top = g.insets.left = 
                g.insets.right = 30;
        g.weighty = g.weightx = 1.0;
        g.fill = GridBagConstraints.BOTH;
        return g;
    }
    
    /**
     * Sets the message text and icon.
     * 
     * @param text The message text.
     * @param icon The {@code Icon} to be assigned.
     */
    public void setNotification(String text, Icon icon) {
        setText(text);
        setIcon(icon);
    }
    
    /**
     * Returns the message text.
     *
     * @return The message text.
     */
    public String getText() {
        return messageLabel.getText();
    }
    
    /**
     * Assigns the given text as the message text.
     * 
     * @param text The text to be set.
     */
    public void setText(String text) {
        // CRLF is replaced first so it becomes one <br>, not two. JLabel renders <br> as a break
        // only when the text starts with <html>. A null text throws NullPointerException.
        text = text.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>");
        messageLabel.setText(text);
        renderTestLabel.setText(text);
        messageLabel.setPreferredSize(renderTestLabel.getPreferredSize());
    }
    
    /**
     * Assigns the given lines as the message text.
     * 
     * @param text The lines to be set.
     */
    public void setText(String... text) {
        // Join the lines as HTML.
        StringBuilder sb = new StringBuilder("<html>");
        // Every line, including the last, is followed by <br>. An empty argument list yields just
        // "<html>".
        for(String s : text) sb.append(s).append("<br>");
        setText(sb.toString());
    }
    
    /**
     * Returns the {@code Icon} of the message.
     * 
     * @return The icon assigned to the message.
     */
    public Icon getIcon() {
        return messageLabel.getIcon();
    }
    
    /**
     * Assigns the given {@code Icon} to the message.
     * 
     * @param icon The {@code Icon}.
     */
    public void setIcon(Icon icon) {
        messageLabel.setIcon(icon);
        renderTestLabel.setIcon(icon);
        // The message label's preferred size is fixed from the test label's current text and icon.
        // setText updates it in the same way.
        Dimension d = renderTestLabel.getPreferredSize();
        messageLabel.setPreferredSize(d);
    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        // Same font, gap and alignment as messageLabel, so its measurements match what is
        // displayed.
        renderTestLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 18));
        renderTestLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        renderTestLabel.setIconTextGap(30);
        renderTestLabel.setName("renderTestLabel");
        renderTestLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        setLayout(new java.awt.GridBagLayout());

        messagePanel.setBackground(new java.awt.Color(211, 211, 211));
        messagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0))));
        messagePanel.setName("messagePanel");
        messagePanel.setLayout(new java.awt.GridBagLayout());

        messageLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 18));
        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setIconTextGap(30);
        messageLabel.setName("messageLabel");
        messageLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Right inset is 0 because the close label brings its own 10-pixel left inset.
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        messagePanel.add(messageLabel, gridBagConstraints);

        closeLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/config2/resource/fileclose.png")));
        closeLabel.setName("closeLabel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        messagePanel.add(closeLabel, gridBagConstraints);

        // Default constraints match the initial Layout.Float.
        add(messagePanel, new java.awt.GridBagConstraints());
    }
    // Variables declaration - do not modify
    protected final javax.swing.JLabel closeLabel = new javax.swing.JLabel();
    protected final javax.swing.JLabel messageLabel = new javax.swing.JLabel();
    protected final javax.swing.JPanel messagePanel = new javax.swing.JPanel();
    
    // layout testing
    protected final javax.swing.JLabel renderTestLabel = new javax.swing.JLabel();
}
