/*
 * Shows a property's display name in a bordered Swing label and observes the property so that
 * text, tooltip, icons and colors follow its changes. setProperty moves the observer registration
 * from the old property to the new one, clears the error state and schedules a refresh of the
 * text, tooltip and custom icon. Observer callbacks that arrive off the event dispatch thread are
 * re-posted onto it before any handling. PropertyStateHandler picks the left icon, ErrorHandler
 * swaps colors and border, and paint overlays an error or warning icon read from the property's
 * hints.
 */
package com.sybero.config2.properties;

import com.sybero.util.AppletUtilities;
import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class PropertyLabel extends JLabel implements Observer {

    private static final long serialVersionUID = 2L;

    /**
     * UIManager key for the label font; when it is unset, the constructor falls back to bold Arial
     * 12.
     */
    public static final String UI_FONT = PropertyLabel.class.getName()+".font";

    public static final Color ERROR_COLOR = new Color(0xCD0000);

    public static final ImageIcon CHANGED_ICON =  new ImageIcon(PropertyLabel.class.getResource("/com/sybero/config2/resource/16px-Pencil.png"));

    public static final ImageIcon ERROR_ICON =  new ImageIcon(PropertyLabel.class.getResource("/com/sybero/config2/resource/Error.png"));

    public static final ImageIcon WARNING_ICON =  new ImageIcon(PropertyLabel.class.getResource("/com/sybero/config2/resource/Warning.png"));

    /**
     * One handler instance, executed again on every state-related event, that refreshes the left
     * icon through updateModifiedState.
     */
    protected final PropertyStateHandler stateHandler = new PropertyStateHandler();

    /**  width of the border, in pixels */
    private final int borderWidth = 3;

    /**
     * These hold the normal colors, set by configureLabel and setForeground, so that ErrorHandler
     * can restore them when the error state is cleared.
     */
    private Color    backgroundColor;
    private Color    foregroundColor;
    private Color    borderLinerColor;
    private Color    borderPaddingColor;

    /** information container bounded to this label */
    private PropertyInfo property                   = null;
    /** statically labeled, that is no direct update connection with the connected property */
    private boolean  staticLabel                    = false;
    /** normal border of this label */
    private Border border;
    /** error state of this label. if set to true, items will be highlighted */
    private boolean  errorState                     = false;

    /** custom icon for this label. */
    private ImageIcon CUSTOM_ICON = null;



    public PropertyLabel() {
        this(new Color(240,240,250),
             new Color(0, 0, 102),
             new Color(240,240,250),
             Color.gray);
    }

    /**
     * A label built from text is static, so updateText and updateTooltip leave its text and
     * tooltip alone even after setProperty.
     */
    public PropertyLabel(String text) {
        this();
        setText(text);
        staticLabel = true;
    }

    public PropertyLabel(Color backgroundColor,
                         Color foregroundColor,
                         Color borderPaddingColor,
                         Color borderLinerColor) {
        this(backgroundColor,foregroundColor,borderPaddingColor,borderLinerColor, "");
    }

    public PropertyLabel(Color backgroundColor, Color foregroundColor, Color borderPaddingColor, Color borderLinerColor,
                         String text) {
        super();
        Font font = UIManager.getFont(UI_FONT);
        setFont(font==null?new Font("Arial", Font.BOLD, 12):font);
        setOpaque(true);
        configureLabel(backgroundColor,foregroundColor,borderPaddingColor,borderLinerColor);
    }

    /**
     * Final because the constructor calls it. The normal border is a one-pixel liner around a
     * borderWidth padding line, so with borderWidth 3 the border is 4 pixels on each side.
     */
    public final void configureLabel(Color backgroundColor,
                                     Color foregroundColor,
                                     Color borderPaddingColor,
                                     Color borderLinerColor) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.borderPaddingColor = borderPaddingColor;
        this.borderLinerColor = borderLinerColor;
        setBackground(this.backgroundColor);
        setForeground(this.foregroundColor);
        border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(this.borderLinerColor),
                                                    BorderFactory.createLineBorder(this.borderPaddingColor, borderWidth));
        setBorder(border);
    }

    /**
     * The flag changes at once, but the colors and border are applied by a new ErrorHandler that
     * captures this state.
     */
    public void setError(boolean state) {
        errorState = state;
        new ErrorHandler(errorState).execute();
    }


    public boolean isError() {
        return errorState;
    }

    /**
     * The observer is moved before the refresh so the label stops reacting to the old property and
     * is not registered twice on the new one.
     */
    public void setProperty(PropertyInfo property) {
        // delete Observer from old property.
        if (this.property != null) {
            this.property.deleteObserver(this);
        }
        // point to new property
        this.property = property;
        // reset error state
        setError(false);
        // add Observer to new property
        if (this.property != null) {
            this.property.addObserver(this);
        }
        // The text, tooltip and custom icon are all read from the new property in one scheduled
        // Swing task.
        AppletUtilities.scheduleSwingWork(()->{
            updateText();
            updateTooltip();
            updateCustomIcon();
        });
        stateHandler.execute();
    }


    public PropertyInfo getProperty() {
        return property;
    }

    /**
     * Property events refresh the icon, and each named hint updates only its own part. Any other
     * hint event also repaints, so the overlay drawn by paint follows hintError and hintWarning.
     */
    @Override
    public void update(Observable property, Object event) {
        // Calls from other threads are re-posted with the same arguments, so every branch below
        // runs on the event dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            // re-dispatch on the event dispatch thread
            SwingUtilities.invokeLater(() -> update(property, event));
        } else if (Property.isPropertyEvent(event)) {
            stateHandler.execute();
        } else if ("hintDisplayName".equals(event)) {
            updateText();
        } else if ("hintToolTip".equals(event)) {
            updateTooltip();
        } else if ("hintLabelCustomIcon".equals(event)) {
            // The custom icon is re-read before the state handler runs, because
            // updateModifiedState falls back to it.
            updateCustomIcon();
            stateHandler.execute();
        } else if (Property.isHintEvent(event)) {
            stateHandler.execute();
            repaint();
        }
    }

    /**
     * Paints the label with antialiasing and, if the property has an
     * error or warning hint, the matching icon at the right edge.
     *
     * @param graphics the graphics context.
     */
    @Override
    public void paint(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The label is painted first so that the icon is drawn over its text and border.
        super.paint(graphics);
        // now check for hint error and hint warning
        PropertyInfo property = getProperty();
        if (property != null) {
            Boolean error  = (Boolean) property.getValue("hintError");
            Boolean warn   = (Boolean) property.getValue("hintWarning");
            if ( (error != null && error) || (warn != null && warn)) {
                // The error icon wins when both hints are true.
                ImageIcon errorWarn = (error != null && error) ? getErrorIcon() : getWarningIcon();
                // For a 200x24 label and a 16x16 icon, x = 200-16-1 = 183 and y = (24-16)/2 = 4.
                // The icon sits one pixel inside the right edge and is centered vertically.
                int x = getWidth() - errorWarn.getIconWidth()  - 1;
                int y = ( getHeight() - errorWarn.getIconHeight() ) / 2;
                g2.drawImage(errorWarn.getImage(), x, y, this);
            }
        }
    }

    /**
     * Overridden to store the color as the normal foreground. ErrorHandler calls
     * PropertyLabel.super.setForeground, so the white error color is never stored here.
     */
    @Override
    public void setForeground(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
        super.setForeground(foregroundColor);
    }

    /**
     * Subclasses can override these getters to replace the images used by updateModifiedState and
     * paint.
     */
    protected ImageIcon getChangedIcon() {
        return CHANGED_ICON;
    }

    protected ImageIcon getErrorIcon() {
        return ERROR_ICON;
    }

    protected ImageIcon getWarningIcon() {
        return WARNING_ICON;
    }

    protected ImageIcon getCustomIcon() {
        return CUSTOM_ICON;
    }

    /**
     * updates the modified state of the property of this label.
     */
    protected void updateModifiedState() {
        PropertyInfo property = getProperty();
        if (property != null) {
            boolean isModified = property.isModified();
            Boolean hintEditActive = (Boolean) property.getValue("hintEditActive");
            // The changed icon takes priority when the property is modified or an edit is active.
            // Otherwise the custom icon is shown, which is null unless hintLabelCustomIcon was
            // set.
            if (isModified) {
                setIcon(getChangedIcon());
            } else if (hintEditActive != null && hintEditActive) {
                setIcon(getChangedIcon());
            } else {
                setIcon(getCustomIcon());
            }
        } else {
            setIcon(null);
        }
    }

    /** updates the text of this property label. Checks for static label mode */
    protected void updateText() {
        // skip if we have a static label.
        if (!staticLabel) {
            PropertyInfo property = getProperty();
            if (property == null) {
                setText("");
            } else {
                // A non-null hintHTMLDisplayName replaces the plain display name.
                String hintDisplayName = (String) property.getValue("hintHTMLDisplayName");
                setText(hintDisplayName == null ? property.getDisplayName() : hintDisplayName);
            }
        }
    }


    /** updates the tooltip based on the given property */
    private void updateTooltip() {
        // skip if we have a static label.
        if (!staticLabel) {
            PropertyInfo property = getProperty();
            String text = null;
            if (property == null) {
                text = null;
            } else {
                String hintToolTip = (String) property.getValue("hintToolTip");
                // The tooltip falls back to the display name. With no property it is set to null,
                // which removes it.
                text = (hintToolTip == null) ? property.getDisplayName() : hintToolTip;
            }
            setToolTipText(text);
        }
    }

    private void updateCustomIcon() {
        PropertyInfo property = getProperty();
        if (property != null) {
            // A missing hint leaves the custom icon null, so the label then shows no icon.
            CUSTOM_ICON = (ImageIcon) property.getValue("hintLabelCustomIcon");
        } else {
            CUSTOM_ICON = null;
        }
    }

    /**
     * Runs updateModifiedState as SwingHandler work; setProperty and update both execute it.
     */
    protected class PropertyStateHandler extends ComponentUtils.SwingHandler {
        @Override
        public void run() {
            updateModifiedState();
        }
    }

    /**
     * Each setError builds its own handler, so a handler that is already scheduled keeps the state
     * it was created with.
     */
    protected class ErrorHandler extends ComponentUtils.SwingHandler {

        private final boolean error;

        public ErrorHandler(boolean error) {
            this.error = error;
        }

        @Override
        public void run() {
            setBackground(error?ERROR_COLOR:backgroundColor);
            PropertyLabel.super.setForeground(error? Color.white:foregroundColor);
            Border errortop = BorderFactory.createLineBorder(PropertyLabel.ERROR_COLOR);
            Border errorpadding = BorderFactory.createLineBorder(PropertyLabel.ERROR_COLOR, borderWidth);
            // The error border uses the same widths as the normal one in ERROR_COLOR, so the label
            // keeps its size. Clearing the error restores the border saved by configureLabel.
            Border border = (error)?BorderFactory.createCompoundBorder(errortop, errorpadding):PropertyLabel.this.border;
            setBorder(border);
            // The label is revalidated and repainted so the changed border and colors take effect.
            revalidate();
            repaint();
        }
    }
}
