/*
 * Gives Swing text fields, text areas, formatted fields, password fields and combo boxes a gray
 * hint that is drawn centered over them while they are empty and unfocused, and a shaded
 * background while a mandatory entry is blank. All settings travel as client properties: callers
 * set the hint texts, the mandatory flag and trimming, and each component's paint override calls
 * paintHint, which checks emptiness, focus and enabled state before the private paint draws the
 * text. A TextFieldShadingListener watches the document and the enabled and editable properties
 * and writes the shade color into a client property that the getBackground overrides read. A
 * MandatoryListener turns the mandatory flag into shading and widens single-line fields so the
 * enabled hint fits.
 */
package com.sybero.util.text;

import com.sybero.util.ComponentUtils;
import com.sybero.util.ui.ConfigLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import static java.util.Optional.ofNullable;

/**
 * This class is for using all hinting text components within the application.<p>
 * <p>
 * To facilitate the authoring process for these text components, use these static utility functions.
 * <p>
 * Problem Statement:
 * <p>
 * To have a text component which:
 * <br>
 * - (A) Has a hint text that is a gray color in the field when blank and not in focus.<br>
 * - (B) Will never return the hint text as the result of reading from a user.<br>
 * - (C) Will be shaded with a light background color when a mandatory field and the field is blank<br>
 */
public class HintingUtilities
{
    /**
     * Holds only static members and nested classes, so it is never instantiated.
     */
    private HintingUtilities() {}

    /**
     * Client property holding a Boolean; when true, MandatoryListener enables shading of the blank
     * component, and an absent value counts as false.
     */
    public static final String PROPERTY_HINT_MANDATORY_ENTRY = "hintMandatoryEntry";

    /**
     * Client property holding the hint String drawn while the component is enabled and editable; a
     * change also makes MandatoryListener recompute the preferred width.
     */
    public static final String PROPERTY_HINT_TEXT_ENABLED = "hintTextEnabled";

    /**
     * Client property holding the hint String drawn when the enabled hint does not apply, such as
     * on a disabled component.
     */
    public static final String PROPERTY_HINT_TEXT_DISABLED = "hintTextDisabled";

    /**
     * Client property holding a Boolean; when true, the getText overrides return the text trimmed.
     */
    public static final String PROPERTY_HINT_TEXT_TRIM_WHITESPACE = "hintTextTrimWhitespace";

    /**
     * Internal client property carrying the current shade Color, or null while not shading; the
     * getBackground overrides and the combo box colorListener read it.
     */
    private static final String HINT_SHADE_COLOR = "hintShadeColor";

    private static final Color HINT_COLOR = new Color(0x8C8C8C);

    //////////////
    //////////////
    //
    //  GENERIC
    //
    //////////////
    //////////////


    public static void setProperty(String key, Object value, JComponent... components)
    {
        // putClientProperty notifies listeners registered for that key when the value changes, so
        // setting the mandatory or hint names here reaches MandatoryListener on each component.
        for ( JComponent component : components )
            component.putClientProperty(key, value);
    }

    /**
     * Reads the trim flag; an absent property counts as false.
     */
    static boolean trim(JComponent component)
    {
        Boolean trim = (Boolean) component.getClientProperty(PROPERTY_HINT_TEXT_TRIM_WHITESPACE);

        return trim != null && trim;
    }

    //////////////
    //////////////
    //
    //  TEXT FIELDS
    //
    //////////////
    //////////////


    /**
     * Hinting text field.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HintingTextField
        extends TextUtils.AsciiTextField
    {
        /**
         * Shading state for this field, bound to it in init after the superclass constructor has
         * run.
         */
        private final TextFieldShadingListener shader = new TextFieldShadingListener();

        public HintingTextField()                                   { init(); }
        public HintingTextField(int columns)                        { super(columns); init(); }
        public HintingTextField(String text)                        { super(text); init(); }
        public HintingTextField(String text, int columns)           { super(text, columns); init(); }
        public HintingTextField(Document doc, String text, int col) { super(doc, text, col); init(); }

        /**
         * With trimming on, "  ab " comes back as "ab"; the document itself keeps the spaces.
         */
        @Override
        public String getText()
        {
            String txt = super.getText();

            return HintingUtilities.trim(this) ? txt.trim() : txt;
        }

        /**
         * paintHint skips the hint while the field owns focus, so every focus change needs a
         * repaint, or the hint would not appear or vanish until some other repaint.
         */
        @Override
        protected void processFocusEvent(FocusEvent e)
        {
            super.processFocusEvent(e);
            repaint();
        }

        /**
         * The hint is drawn after the normal painting so it lies over the empty field.
         */
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            paintHint(this, g);
        }

        /**
         * A shade color present in the client property overrides the normal background, so shading
         * needs no setBackground call and ends once the property is set to null.
         */
        @Override
        public Color getBackground()
        {
            Color clientShadeColor = (Color) getClientProperty(HINT_SHADE_COLOR);

            return clientShadeColor == null ? super.getBackground() : clientShadeColor;
        }

        /**
         * Called last by every constructor, so the listeners see the finished field.
         */
        private void init()
        {
            ComponentUtils.configureEnterRemovesFocus(this);

            // Binding registers the shader on this field's current document and its enabled and
            // editable properties, then evaluates shading once.
            shader.setTextComponent(this);

            // The listener's constructor applies the current mandatory flag and hint width right
            // away. Later it reacts to changes of the mandatory and enabled hint text properties.
            MandatoryListener ml = new MandatoryListener(shader, HintingTextField.this);
            // Only these two names are listened to; the trim and disabled hint properties are read
            // whenever they are used.
            addPropertyChangeListener(PROPERTY_HINT_MANDATORY_ENTRY, ml);
            addPropertyChangeListener(PROPERTY_HINT_TEXT_ENABLED, ml);
        }
    }


    /**
     * Hinting text area.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HintingTextArea
        extends TextUtils.AsciiTextArea
    {
        /**
         * Shading state for this area, bound to it in init.
         */
        private final TextFieldShadingListener shader = new TextFieldShadingListener();

        public HintingTextArea()                                          { init(); }
        public HintingTextArea(int rows, int columns)                     { super(rows, columns); init(); }
        public HintingTextArea(String text)                               { super(text); init(); }
        public HintingTextArea(String text, int rows, int columns)        { super(text, rows, columns); init(); }
        public HintingTextArea(Document doc)                              { super(doc); init(); }
        public HintingTextArea(Document doc, String text, int rows, int columns)
        {
            super(doc, text, rows, columns);
            init();
        }

        /**
         * With trimming on, leading and trailing blank lines and spaces are dropped from the
         * returned text.
         */
        @Override
        public String getText()
        {
            String txt = super.getText();

            return HintingUtilities.trim(this) ? txt.trim() : txt;
        }

        /**
         * Repaint on each focus change so the hint shows or hides along with focus.
         */
        @Override
        protected void processFocusEvent(FocusEvent e)
        {
            super.processFocusEvent(e);
            repaint();
        }

        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            paintHint(this, g);
        }

        /**
         * Uses the shade color from the client property instead of the normal background while it
         * is set.
         */
        @Override
        public Color getBackground()
        {
            Color clientShadeColor = (Color) getClientProperty(HINT_SHADE_COLOR);

            return clientShadeColor == null ? super.getBackground() : clientShadeColor;
        }

        /**
         * No Enter handling is set up here, unlike the single-line classes.
         */
        private void init()
        {
            shader.setTextComponent(this);

            // A text area is not a JTextField, so the listener gets no field to widen and only
            // drives shading.
            MandatoryListener ml = new MandatoryListener(shader, HintingTextArea.this);
            addPropertyChangeListener(PROPERTY_HINT_MANDATORY_ENTRY, ml);
            addPropertyChangeListener(PROPERTY_HINT_TEXT_ENABLED, ml);
        }
    }


    /**
     * Hinting formatted text field.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HintingFormattedTextField
        extends TextUtils.AsciiFormattedTextField
    {
        /**
         * Shading state for this formatted field, bound to it in init.
         */
        private final TextFieldShadingListener shader = new TextFieldShadingListener();

        public HintingFormattedTextField()                                              { init(); }
        public HintingFormattedTextField(AbstractFormatterFactory factory)              { super(factory); init(); }
        public HintingFormattedTextField(AbstractFormatter formatter)                   { super(formatter); init(); }
        public HintingFormattedTextField(Format format)                                 { super(format); init(); }
        public HintingFormattedTextField(Object initialValue)                           { super(initialValue); init(); }
        public HintingFormattedTextField(AbstractFormatterFactory factory, Object cur)  { super(factory, cur); init(); }

        /**
         * With trimming on, surrounding whitespace is removed from the returned text.
         */
        @Override
        public String getText()
        {
            String txt = super.getText();

            return HintingUtilities.trim(this) ? txt.trim() : txt;
        }

        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            paintHint(this, g);
        }

        @Override
        public Color getBackground()
        {
            Color clientShadeColor = (Color) getClientProperty(HINT_SHADE_COLOR);

            return clientShadeColor == null ? super.getBackground() : clientShadeColor;
        }

        @Override
        protected void processFocusEvent(FocusEvent e)
        {
            super.processFocusEvent(e);
            repaint();
        }

        /**
         * Called last by every constructor; binds the shader, then the MandatoryListener applies
         * the current mandatory flag and hint width.
         */
        private void init()
        {
            ComponentUtils.configureEnterRemovesFocus(this);

            shader.setTextComponent(this);

            MandatoryListener ml = new MandatoryListener(shader, HintingFormattedTextField.this);
            addPropertyChangeListener(PROPERTY_HINT_MANDATORY_ENTRY, ml);
            addPropertyChangeListener(PROPERTY_HINT_TEXT_ENABLED, ml);
        }
    }


    /**
     * Hinting password field.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HintingPasswordField
        extends JPasswordField
    {
        /**
         * Shading state for this password field; this class has no getText override, so the trim
         * property does not affect its text.
         */
        private final TextFieldShadingListener shader = new TextFieldShadingListener();

        public HintingPasswordField()                     { init(); }
        public HintingPasswordField(int columns)          { super(columns); init(); }
        public HintingPasswordField(String text)          { super(text); init(); }
        public HintingPasswordField(String text, int col) { super(text, col); init(); }
        public HintingPasswordField(Document doc, String   text, int col)
        {
            super(doc, text, col);
            init();
        }

        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            paintHint(this, g);
        }


        /**
         * Repaint on each focus change so the hint shows or hides along with focus.
         */
        @Override
        protected void processFocusEvent(FocusEvent e)
        {
            super.processFocusEvent(e);
            repaint();
        }

        @Override
        public Color getBackground()
        {
            Color clientShadeColor = (Color) getClientProperty(HINT_SHADE_COLOR);

            return clientShadeColor == null ? super.getBackground() : clientShadeColor;
        }


        /**
         * Same hookup as the other single-line classes: Enter handling, shader binding, then the
         * mandatory and hint property listener.
         */
        private void init()
        {
            ComponentUtils.configureEnterRemovesFocus(this);

            shader.setTextComponent(this);

            MandatoryListener ml = new MandatoryListener(shader, HintingPasswordField.this);
            addPropertyChangeListener(PROPERTY_HINT_MANDATORY_ENTRY, ml);
            addPropertyChangeListener(PROPERTY_HINT_TEXT_ENABLED, ml);
        }
    }


    //////////////
    //////////////
    //
    //  COMBO BOXES
    //
    //////////////
    //////////////


    /**
     * Hinting combo box.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HintingComboBox<T>
        extends JComboBox<T>
    {
        /**
         * Client property mirroring whether the editor component has focus; paintHint for combo
         * boxes skips the hint while it is true.
         */
        static final String HINT_FOCUS = "hintFocus";

        /**
         * Bound to the editor component, not to the combo itself, and only when that editor is a
         * text component.
         */
        private final TextFieldShadingListener  shader = new TextFieldShadingListener();
        /**
         * Field initializers run before the constructor body, so this listener looks at the
         * combo's editor at that moment; its field is set only if that editor is a JTextField and
         * is not updated when the editor is replaced.
         */
        private final MandatoryListener         ml     = new MandatoryListener(shader, HintingComboBox.this);
        /**
         * Repaints the combo whenever HINT_FOCUS flips, since focus events reach the editor
         * component and not the combo.
         */
        private final PropertyChangeListener    pcl    = (evt) -> repaint();
        /**
         * Added to the editor component; recording focus as a combo client property fires the
         * change that pcl turns into a repaint.
         */
        private final FocusListener             fl     = new FocusAdapter()
                                                             {
                                                                   public void focusGained(FocusEvent fe)
                                                                   {
                                                                       putClientProperty(HINT_FOCUS, true);
                                                                       super.focusGained(fe);
                                                                   }
                                                                   public void focusLost(FocusEvent fe)
                                                                   {
                                                                       putClientProperty(HINT_FOCUS, false);
                                                                       super.focusLost(fe);
                                                                   }
                                                             };
        /**
         * Copies the shade color that the shader writes on the editor component onto that
         * component's background; a null new value, meaning shading has ended, is passed on as is.
         */
        private final PropertyChangeListener    colorListener
                                                         = (evt) -> {
                                                                        Color c = (Color) evt.getNewValue();

                                                                        ofNullable(getEditor())
                                                                               .ifPresent(e -> ofNullable(e.getEditorComponent())
                                                                               .ifPresent( component ->
                                                                                       component.setBackground(c)));
                                                                   };

        public HintingComboBox()           { init(); }
        public HintingComboBox(T[] items)  { super(items); init(); }

        public HintingComboBox(ComboBoxModel comboBoxModel)
        {
            super(comboBoxModel);
            init();
        }

        @Override
        public void paint(Graphics g)
        {
            super.paint( g );
            paintHint(this, g);
        }

        /**
         * Moves the focus and color listeners and the shader binding from the old editor component
         * to the new one.
         */
        @Override
        public void setEditor(ComboBoxEditor anEditor)
        {
            disconnect();
            super.setEditor( anEditor );
            connect();
        }

        /**
         * Repeats the editor hookup now that the listener fields exist, then registers for the
         * mandatory, hint and focus properties on the combo itself.
         */
        private void init()
        {
            disconnect();
            connect();
            ComponentUtils.configureEnterRemovesFocus(this);
            addPropertyChangeListener(PROPERTY_HINT_MANDATORY_ENTRY, ml);
            addPropertyChangeListener(PROPERTY_HINT_TEXT_ENABLED, ml);
            addPropertyChangeListener(HINT_FOCUS, pcl);
        }

        /**
         * Removes the listeners from the current editor component and unbinds the shader, so an
         * editor that is about to be replaced keeps no links to this combo.
         */
        private void disconnect()
        {
            ofNullable(getEditor())
                    .ifPresent(e -> ofNullable(e.getEditorComponent())
                    .ifPresent(component -> { component.removeFocusListener(fl);
                                              component.removePropertyChangeListener(HINT_SHADE_COLOR, colorListener);
                                            }));

            // shader can be null only if this runs before the field initializers, as with a call
            // made from inside the superclass constructor.
            ofNullable(shader).ifPresent(shader -> shader.setTextComponent((JTextComponent) null) );

        }

        private void connect()
        {
            ofNullable(getEditor())
                    .ifPresent(e -> ofNullable(e.getEditorComponent())
                    .ifPresent(component -> { component.addFocusListener(fl );
                                              component.addPropertyChangeListener(HINT_SHADE_COLOR, colorListener);
                                              // An editor component that is not a text component
                                              // gets focus and color listeners but no shading, and
                                              // the shader stays unbound after disconnect.
                                              if ( component instanceof JTextComponent )
                                                  ofNullable(shader).ifPresent(shader -> shader.setTextComponent((JTextComponent) component) );
                                            }));
        }
    }




    /**
     * Decides whether one bound text component should be shaded, meaning it is blank, enabled,
     * editable and marked mandatory, and publishes the result as HINT_SHADE_COLOR only when it
     * changes.
     */
    private static class TextFieldShadingListener
        implements DocumentListener, PropertyChangeListener
    {
        private JTextComponent  textComponent = null;
        /**
         * Set from the mandatory flag by MandatoryListener.
         */
        private boolean         enabled = false;

        /**
         * Last published shading state, compared in update so the property is written only on a
         * transition.
         */
        private boolean         wasShading = false;
        private Color           color = new Color(0xF2D9DB);

        /**
         * Any document edit rechecks blankness.
         */
        @Override public  void changedUpdate(DocumentEvent e)     { update(); }
        @Override public  void insertUpdate(DocumentEvent e)      { update(); }
        @Override public  void removeUpdate(DocumentEvent e)      { update(); }

        public JTextComponent getTextComponent()
        {
            return textComponent;
        }

        /**
         * Passing null only detaches; otherwise the document and the enabled and editable
         * listeners move to the new component and shading is evaluated for it.
         */
        public void setTextComponent(JTextComponent textComponent)
        {
            if ( this.textComponent != null )
            {
                this.textComponent.getDocument().removeDocumentListener(this);
                this.textComponent.removePropertyChangeListener("enabled", this);
                this.textComponent.removePropertyChangeListener("editable", this);
            }

            this.textComponent = textComponent;

            if ( null != this.textComponent )
            {
                this.textComponent.getDocument().addDocumentListener(this);
                this.textComponent.addPropertyChangeListener("enabled", this);
                this.textComponent.addPropertyChangeListener("editable", this);
            }
            update();
        }

        public boolean isEnabled()
        {
            return enabled;
        }
        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            update();
        }

        /**
         * Whitespace-only text counts as blank; with no bound component the result is false, so
         * nothing is shaded.
         */
        public boolean isBlank()
        {
            JTextComponent textComponent = getTextComponent();

            return textComponent != null && textComponent.getText().trim().length() < 1;
        }

        /**
         * Returns null while not shading, which the getBackground overrides read as keeping the
         * normal background.
         */
        public Color getColor()
        {
            return isShading() ? color : null;
        }
        /**
         * Calls update so the new color is published on the next transition.
         */
        public void setColor(Color color)
        {
            this.color = color;
            update();
        }

        /**
         * Example: a mandatory blank field gets typed "a"; isBlank turns false, so true ^ false
         * holds, the property is set to null and the field repaints in its normal color.
         */
        public void update()
        {
            boolean wasShading = this.wasShading;
            boolean isShading = isShading();

            //////
            // Don't react to... "wasShading & isShading" ... or...  "!wasShading & !isShading"
            if ( wasShading ^ isShading )
            {
                this.wasShading = isShading;

                ofNullable(getTextComponent()).ifPresent(component ->
                {
                    component.putClientProperty(HINT_SHADE_COLOR, getColor());
                    component.repaint();
                });
            }
        }

        /**
         * Fires for the enabled and editable properties, since disabled or read-only components
         * are never shaded.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            update();
        }

        private boolean isShading()
        {
            return isBlank() && isShadeable() && isEnabled();
        }

        private boolean isShadeable()
        {
            JTextComponent textComponent = getTextComponent();

            return textComponent != null && textComponent.isEnabled() && textComponent.isEditable();
        }
    }

    /**
     * Links the mandatory flag and the enabled hint text of one component to its shader and to the
     * preferred width of its single-line text field.
     */
    private static class MandatoryListener
        implements PropertyChangeListener
    {
        private final TextFieldShadingListener shader;
        private final JComponent               component;
        /**
         * The JTextField that may be widened to fit the hint: the component itself, or a combo's
         * editor component when that is a JTextField; null otherwise.
         */
        private final JTextField               field;

        /**
         * Runs update and the size adjustment immediately, so a flag or hint already present takes
         * effect without waiting for a property change.
         */
        MandatoryListener(TextFieldShadingListener shader, JComponent component)
        {
            this.shader = shader;
            this.component = component;

            if ( component instanceof JTextField )
                field = (JTextField) component;
            else if (component instanceof JComboBox &&
                     ((JComboBox) component).getEditor().getEditorComponent() instanceof JTextField
                    )
                field = (JTextField) ((JComboBox) component).getEditor().getEditorComponent();
            else
                field = null;

            update();
            adjustPreferredSize();
        }

        /**
         * Only a change of the enabled hint text can alter the needed width; both property names
         * rerun update.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ( PROPERTY_HINT_TEXT_ENABLED.equals(evt.getPropertyName()) )
                adjustPreferredSize();

            update();
        }

        /**
         * An absent flag counts as optional, so the shader is disabled.
         */
        private void update()
        {
            Boolean mandatory = (Boolean) component.getClientProperty(PROPERTY_HINT_MANDATORY_ENTRY);

            shader.setEnabled( mandatory != null && mandatory );
            component.repaint();
        }

        /**
         * Example: a 20-character hint on a 10-column field with an 'm' width of 9 and insets of 2
         * and 2 gives 20 * 9 + 4 = 184, which is applied only if larger than the current preferred
         * width; once set, the preferred size stays fixed.
         */
        private void adjustPreferredSize()
        {
            if ( field != null )
            {
                String hint = (String) field.getClientProperty(PROPERTY_HINT_TEXT_ENABLED);

                // With 0 columns, any hint of one or more characters qualifies.
                if ( hint != null && field.getColumns() < hint.length() )
                {
                    int       length    = hint.length();
                    int       width     = getColumnWidth(field);
                    Insets    insets    = field.getInsets();
                    Dimension pref      = field.getPreferredSize();
                    // getSize returns a copy, so only the width of the copy changes and pref keeps
                    // the old width for the comparison.
                    Dimension prefSize  = pref.getSize();
                    prefSize.width = (length * width) + insets.left + insets.right;

                    if ( prefSize.width > pref.width )
                        field.setPreferredSize(prefSize);
                }
            }
        }

        /**
         * Width of 'm', the same character JTextField uses to measure one column.
         */
        private int getColumnWidth(JTextField field)
        {
            return field.getFontMetrics(field.getFont()).charWidth('m');
        }

    }

    //////////////
    //////////////
    //
    //  PAINTING
    //
    //////////////
    //////////////


    public static
    void paintHint(JTextComponent component, java.awt.Graphics g)
    {
        // Picks the hint that matches the enabled state and draws only when the document is empty
        // and the component lacks focus.
        String enabledText  = (String) component.getClientProperty(PROPERTY_HINT_TEXT_ENABLED);
        String disabledText = (String) component.getClientProperty(PROPERTY_HINT_TEXT_DISABLED);

        // Document length is used, not getText, so a field holding only spaces shows no hint
        // although it counts as blank for shading; the enabled hint is drawn only if the component
        // is also editable, otherwise the disabled text is used, and nothing is drawn if it is
        // absent.
        if ( ((enabledText != null && component.isEnabled()) || (disabledText != null && !component.isEnabled())) &&
             component.getDocument().getLength() < 1 &&
             !component.isFocusOwner()
           )
            paint(component, g, component.isEnabled() && component.isEditable() );
    }

    /**
     * Like the text component version, but emptiness comes from the editor's item when the combo
     * is editable and from the selected item otherwise, and empty means null or a zero-length
     * toString.
     */
    public static
    void paintHint(JComboBox component, java.awt.Graphics g)
    {
        String enabledText  = (String) component.getClientProperty(PROPERTY_HINT_TEXT_ENABLED);
        String disabledText = (String) component.getClientProperty(PROPERTY_HINT_TEXT_DISABLED);



        if ( (enabledText != null && component.isEnabled()) || (disabledText != null && !component.isEnabled()) )
        {
            Object item = component.isEditable() ? component.getEditor().getItem() : component.getSelectedItem();

            JComponent ec = (JComponent) component.getEditor().getEditorComponent();

            // Focus is checked on the editor component directly and through HINT_FOCUS, which only
            // HintingComboBox sets; for a plain JComboBox the property is absent and counts as
            // unfocused.
            if ( (null == item || item.toString().length() < 1) && !ec.isFocusOwner() )
            {
                Boolean focus = (Boolean) component.getClientProperty(HintingComboBox.HINT_FOCUS);

                if ( null == focus || !focus.booleanValue() )
                {
                    // Unlike text components, an enabled but non-editable combo still uses the
                    // enabled hint.
                    paint(component, g, component.isEnabled());
                }
            }
        }
    }

    //////////////
    //////////////
    //
    //  OTHER
    //
    //////////////
    //////////////


    public static void setMandatory(JComponent component, String hintText)
    {
        // Marks the entry mandatory through ConfigLabel, then sets hintText as the enabled hint.
        ConfigLabel.setEntryMandatory(true, component);
        setHintText(component, hintText, true);
    }

    public static void setOptional(JComponent component, String hintText)
    {
        // Marks the entry optional, and setHintText with enabled false also sets the disabled hint
        // property.
        ConfigLabel.setEntryMandatory(false, component);
        setHintText(component, hintText, false);
    }

    public static boolean isEntryMandatory(JComponent component)
    {
        return ConfigLabel.isEntryMandatory(component);
    }

    public static void setHtmlTooltip(JComponent component, String... tooltip)
    {
        // Each string becomes one line of an HTML tooltip.
        component.setToolTipText(toTooltipHtml(tooltip));
    }

    /**
     * The enabled hint is always replaced, even with null; only with enabled false is the disabled
     * hint property set, and with true it is left as it was.
     */
    public static void setHintText(JComponent component, String hintText, boolean enabled)
    {
        component.putClientProperty(PROPERTY_HINT_TEXT_ENABLED, hintText);

        if ( !enabled )
            component.putClientProperty(PROPERTY_HINT_TEXT_DISABLED, "");
    }

    /**
     * Example: ("a", "b") gives "<html>a<br>b<br></html>" and no arguments give "<html></html>";
     * the strings are inserted without escaping.
     */
    public static String toTooltipHtml(String... tooltip)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<html>");

        for ( String tip : tooltip )
            sb.append(tip).append("<br>");

        sb.append("</html>");

        return sb.toString();
    }

    //////////////
    //////////////
    //
    //  PRIVATE
    //
    //////////////
    //////////////


    private static final java.awt.Font HintFont = new java.awt.Font("Arial Narrow", Font.BOLD, 13);

    /**
     * Draws the chosen hint centered in the component and restores the Graphics font and color
     * afterwards, so later painting is unaffected; the rendering hints it turns on are left set.
     */
    private static
    void paint(JComponent component, Graphics g, boolean enabled)
    {
        String enabledText  = (String) component.getClientProperty(PROPERTY_HINT_TEXT_ENABLED);
        String disabledText = (String) component.getClientProperty(PROPERTY_HINT_TEXT_DISABLED);

        Font  lastFont  = g.getFont();
        Color lastColor = g.getColor();

        String text = enabled ? enabledText : disabledText;

        if ( text != null )
        {
            g.setColor(HINT_COLOR);
            g.setFont(HintFont);

            FontMetrics  metrics = component.getFontMetrics(g.getFont());
            int          hgt     = metrics.getHeight();
            double       strWid  = metrics.getStringBounds(text, g).getWidth();
            Insets       insets  = component.getInsets();

            // Example: a 200-pixel-wide component and a 60-pixel string give x = 100 - 30 = 70.
            int          adv     = (int) (component.getWidth() / 2 - strWid / 2.0);
                         // Baseline: component height 24, font height 16 and insets of 3 top and 3
                         // bottom give 12 + 8 - 6 = 14.
                         hgt     = component.getHeight() / 2 + hgt/2 - insets.bottom - insets.top;

            // Swing passes a Graphics2D to paint, which this cast relies on to set antialiasing.
            Graphics2D g2d = ((Graphics2D)g);

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            g.drawString(text, adv, hgt);
        }

        g.setFont(lastFont);
        g.setColor(lastColor);
    }

}
