/*
 * Builds a Swing panel that edits one alarm limit in three stacked rows: a threshold value field,
 * a message field with a styles menu for its colours and font, and an audio file selector. A model
 * supplies a LimitUI through get(). setModel loads it into the fields and resets change tracking,
 * and commit builds a fresh LimitUI from the fields and passes it to the model's accept(). Edits
 * are tracked in four places: two text monitors, the audio editor, and a flag that a style dialog
 * sets when it changes the message field. Each child change is re-fired from the panel as a
 * property change. The value text is checked and converted by a PropertyValidator chosen from the
 * limit's value type, and BasicLimitEditor also writes the converted value back to a Limit.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.desktop.alarms.Limit;
import com.sybero.desktop.ui.FontSelectorPanel;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.Modifyable;
import com.sybero.desktop.util.TextUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;
import com.sybero.util.ui.Editable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Model provides the LimitUI to show through get() and takes edits back through accept(). The
 * model may be null, in which case commit and validateContent do nothing.
 */
public class LimitEditor<Model extends LimitUISupplier> extends ComponentUtils.OpaquePanel implements Editable, Modifyable {
        /**
         * Set to true before initComponents runs, so setLayout ignores every later call. It is
         * still false while the superclass constructor installs the GridBagLayout, because field
         * initializers run only after super() returns.
         */
        private boolean inited = false;
        /**
         * Label that is never added to the panel; redoLabels uses it only to measure text widths.
         */
        private final JLabel render = new JLabel();
        private final AudioSelectionEditor audioField;
        private Model model = null;
        /**
         * One listener shared by all three style actions; it is attached only while a style change
         * is being applied.
         */
        private final UIListener uiListener = new UIListener();
        /**
         * Records style changes and explicit setModified calls. Text and audio edits are tracked
         * separately by the monitors and the audio editor, and isModified ORs all four sources.
         */
        private boolean modified = false;
        private final TextUtils.TextFieldMonitor valueMonitor = new TextUtils.TextFieldMonitor(this);
        private final TextUtils.TextFieldMonitor displayMonitor = new TextUtils.TextFieldMonitor(this);
        /**
         * Starts as the accept-everything validator; BasicLimitEditor replaces it with one derived
         * from the limit's type.
         */
        private PropertyValidator validator = defValidator;
        /**
         * The title text lives in this border, so setTitle and getTitle read and write it here
         * rather than in a field.
         */
        private final TitledBorder border = new TitledBorder("");

        /**
         * Builds an HTML title so the name can be drawn smaller and not bold beside the bold
         * title; title and name are appended into the HTML as they are.
         */
        public LimitEditor(String title, String name) {
                this();
                Font titleFont = border.getTitleFont();
                StringBuilder buf = new StringBuilder("<html>");
                // this() has already set the title font to 14 pt, so pad is 12 here. The result
                // looks like <html>High:&nbsp;&nbsp;<span
                // style="font-size:12;font-weight:normal;">(hi1)</span>.
                int pad = Math.max(titleFont.getSize() - 2, 10);
                buf.append(title).append(":&nbsp;&nbsp;").append("<span style=\"");
                buf.append("font-size:").append(pad).append(';');
                buf.append("font-weight:").append("normal").append(';');
                buf.append("\">(").append(name).append(")</span>");
                setTitle(buf.toString());
        }

        /**
         * Order matters here: initComponents creates audioPanel and the labels, so the audio
         * editor can only be added, and redoLabels can only run, after it. valueField,
         * displayField and editButton are built by their field initializers, which run before this
         * body, so initComponents can already lay them out.
         */
        public LimitEditor() {
                super(new GridBagLayout());
                inited = true;
                initComponents();
                setBorder(border);
                border.setTitleFont(new Font("Arial", Font.BOLD, 14));
                border.setTitlePosition(TitledBorder.BELOW_TOP);
                HintingUtilities.setMandatory(valueField, "<limit>");
                HintingUtilities.setMandatory(displayField, "<user text>");
                valueMonitor.setTextComponent(valueField);
                displayMonitor.setTextComponent(displayField);
                // Re-fires each child property change from this panel under the same name and
                // values, so listeners on the editor see edits in any of the three fields.
                PropertyChangeListener L = e -> {
                        String propName = e.getPropertyName();
                        firePropertyChange(propName, e.getOldValue(), e.getNewValue());
                };
                DesktopUtils.addListener(valueField, L, "propertyValue", "hintValue");
                DesktopUtils.addListener(displayField, L, "propertyValue", "hintValue");
                // Created here rather than at declaration because it is placed into audioPanel,
                // which exists only after initComponents.
                audioField = new AudioSelectionEditor(this);
                ComponentUtils.configureEnterRemovesFocus(displayField);
                ComponentUtils.configureEnterRemovesFocus(valueField);
                audioPanel.add(audioField, BorderLayout.CENTER);
                DesktopUtils.addListener(audioField, L, "propertyValue", "hintValue");
                // Runs once now to align the three label widths; setValueLabel runs it again
                // whenever the threshold label text changes.
                redoLabels();
        }

        // The layout is fixed once the editor has been constructed.
        @Override
        public void setLayout(LayoutManager mgr) {
                if (!inited) {
                        super.setLayout(mgr);
                }
        }

        /**
         * Reports the preferred size as the minimum, so a parent layout does not squeeze the
         * editor below its natural size.
         */
        @Override
        public Dimension getMinimumSize() {
                return getPreferredSize();
        }

        /**
         * Detaches cmp from its current parent, then places it west of the value field in
         * valueInnerPanel. BorderLayout keeps only one component per region, so a second operator
         * replaces the first in the layout.
         */
        public void installLogicalOperator(Component cmp) {
                Container cmpParent = cmp.getParent();
                if(cmpParent != null) {
                        cmpParent.remove(cmp);
                }
                valueInnerPanel.add(cmp, BorderLayout.WEST);
        }

        /**
         * Removes cmp from valueInnerPanel only; it is not returned to any former parent.
         */
        public void uninstallLogicalOperator(Component cmp) {
                valueInnerPanel.remove(cmp);
        }

        /**
         * Shows or hides the whole audio row; isAudioApplicable reads that same visibility back.
         */
        public void setAudioApplicable(boolean flag) {
                audioPanel.setVisible(flag);
        }

        public boolean isAudioApplicable() {
                return audioPanel.isVisible();
        }

        /**
         * Hides the whole threshold row, label included. setValueEnabled, by contrast, hides only
         * the text field and leaves the label and any installed operator visible.
         */
        public void setValueApplicable(boolean flag) {
                valuePanel.setVisible(flag);
        }

        public boolean isValueApplicable() {
                return valuePanel.isVisible();
        }

        public void setValueEnabled(boolean flag) {
                valueField.setVisible(flag);
        }

        public boolean isValueEnabled() {
                return valueField.isVisible();
        }

        /**
         * Calls commitEdit on the value monitor, the message monitor and the audio editor, in that
         * order. A RuntimeException from one of them stops the rest.
         */
        @Override
        public void stopEditing() throws RuntimeException {
                valueMonitor.commitEdit();
                displayMonitor.commitEdit();
                audioField.commitEdit();
        }

        /**
         * The value hint marks its field as mandatory, while setDisplayHint marks the message
         * field as optional.
         */
        public void setValueHint(String hint) {
                HintingUtilities.setMandatory(valueField, hint);
        }

        public void setDisplayHint(String hint) {
                HintingUtilities.setOptional(displayField, hint);
        }

        /**
         * A border is not a component, so changing its title does not redraw anything until
         * repaint is called.
         */
        public void setTitle(String title) {
                border.setTitle(title);
                repaint();
        }

        public String getTitle() {
                return border.getTitle();
        }

        /**
         * Converts the value text with the current validator. A numeric validator's create gives a
         * number, the hex validator gives a Limit.ByteData with one byte per character, and any
         * other validator returns the raw text. Errors from create are thrown to the caller.
         */
        @SuppressWarnings("unchecked")
        public Comparable getValue() throws IllegalArgumentException {
                final PropertyValidator validator = getValidator();
                if (validator instanceof PropertyValidator.NumericValidator) {
                        return (Comparable) ((PropertyValidator.NumericValidator)validator).create(valueField.getText());
                } else if (validator == hexValidator) {
                        return hexValidator.create(valueField.getText());
                } else {
                        return valueField.getText();
                }
        }

        /**
         * A disabled value field is cleared instead of showing the value. A null value becomes the
         * text null through String.valueOf.
         */
        public void setValue(Comparable value) {
                valueField.setText(valueField.isEnabled() ? String.valueOf(value) : "");
        }

        public String getUserText() {
                return displayField.getText();
        }

        public void setUserText(String text) {
                displayField.setText(text == null ? "" : text);
        }

        public String getValueLabel() {
                return valueLabel.getText();
        }

        /**
         * Normalizes the label text: null restores the default Threshold:, and a missing colon is
         * appended, so High becomes High:. Widths are then recomputed, because the new text may
         * now be the longest.
         */
        public void setValueLabel(String text) {
                if (text == null) {
                        text = "Threshold:";
                } else if (!text.endsWith(":")) {
                        text += ':';
                }
                valueLabel.setText(text);
                redoLabels();
        }
        
        /**
         * Measures each label's text in the message label's font, takes the widest, and adds 5
         * pixels. That width, with the value label's height, is given to all three labels so the
         * fields line up in one column. For text widths of 62, 55 and 68, every label gets 73.
         */
        private void redoLabels() {
                // Starts below any real width, so the first label always wins the first
                // comparison.
                int prefWidth = -1;
                final List<JLabel> labels = Arrays.asList(valueLabel, messageLabel, audioLabel);
                render.setFont(messageLabel.getFont());
                for (JLabel label : labels) {
                        render.setText(label.getText());
                        final int width = render.getPreferredSize().width;
                        prefWidth = Math.max(width, prefWidth);
                }
                // getSize returns a copy, so changing its width below does not touch the value
                // label's own preferred size object.
                final Dimension labelSize = valueLabel.getPreferredSize().getSize();
                labelSize.width = prefWidth + 5;
                ComponentUtils.fixSize(labelSize, labels.toArray(new JComponent[0]));
                doLayout();
                revalidate();
                repaint();
        }

        public Color getUserBackground() {
                return displayField.getBackground();
        }

        /**
         * Null falls back to white, just as a null foreground falls back to black and a null font
         * to the look-and-feel Label.font.
         */
        public void setUserBackground(Color color) {
                displayField.setBackground(color == null ? Color.white : color);
        }

        public Color getUserForeground() {
                return displayField.getForeground();
        }

        public void setUserForeground(Color color) {
                displayField.setForeground(color == null ? Color.black : color);
        }

        public Font getUserFont() {
                return displayField.getFont();
        }

        public void setUserFont(Font font) {
                displayField.setFont(font == null ? UIManager.getFont("Label.font") : font);
        }

        public String getAudioFile() {
                return audioField.getText();
        }

        /**
         * Null is shown as an empty path.
         */
        public void setAudioFile(String text) {
                audioField.setText(text == null ? "" : text);
        }

        /**
         * True when any of four sources reports a change: the explicit flag, either text monitor,
         * or the audio editor.
         */
        @Override
        public boolean isModified() {
                return modified
                        || valueMonitor.isValueChanged()
                        || displayMonitor.isValueChanged()
                        || audioField.isValueChanged()
                ;
        }

        /**
         * The old value is passed as the negation of the new one so the two always differ. The
         * event therefore always fires, even when the flag did not actually change.
         */
        @Override
        public void setModified(boolean modified) {
                this.modified = modified;
                redo();
                firePropertyChange("propertyValue", !this.modified, this.modified);
        }

        /**
         * Snapshot of the message field's text, colours and font plus the audio path; the
         * threshold value is not part of it.
         */
        public LimitUI getLimitUI() {
                LimitUI ui = new LimitUI(getUserText(), getUserBackground(), getUserForeground(), getUserFont());
                ui.setAudio(getAudioFile());
                return ui;
        }

        /**
         * A null ui leaves the fields as they are but still triggers a relayout.
         */
        public void setLimitUI(LimitUI ui) {
                if (ui != null) {
                        setUserBackground(ui.getBackground());
                        setUserForeground(ui.getForeground());
                        setUserFont(ui.getFont());
                        setUserText(ui.getText());
                        setAudioFile(ui.getAudio());
                }
                redo();
        }

        public Model getModel() {
                return model;
        }

        /**
         * Acts only when a different model object is given. The new model's LimitUI is loaded,
         * then reset clears change tracking so the loaded content does not count as an edit.
         * Setting null keeps the current field contents.
         */
        public void setModel(Model limit) {
                if (limit != this.model) {
                        this.model = limit;
                        if(limit != null) {
                                setLimitUI(limit.get());
                        }
                        reset();
                        redo();
                }
        }

        /**
         * Writes back only when a model is set and currently holds a LimitUI; otherwise nothing
         * happens.
         */
        public void commit() throws IllegalArgumentException {
                final Model limit = getModel();
                if(limit != null && limit.get() != null) {
                        limit.accept(getLimitUI());
                }
        }

        /**
         * Returns an empty list when no model is set. A visible message field always adds a
         * Success. An enabled value field adds the validator's verdict, and a PropertyIOException
         * during validation becomes a failed result instead of propagating.
         */
        public Collection<PropertyValidator.ValidationResult> validateContent() {
                final Model limit = getModel();
                final List<PropertyValidator.ValidationResult> results = new LinkedList<>();
                if(limit != null) {
                        if(displayField.isVisible()) {
                                results.add(PropertyValidator.ValidationResult.Success);
                        }
                        if(valueField.isEnabled()) {
                                try {
                                        final String value = valueField.getText();
                                        final PropertyValidator validator = getValidator();
                                        results.add(validator.validate(value));
                                } catch (Property.PropertyIOException x) {
                                        final PropertyValidator.ValidationResult r = new PropertyValidator.ValidationResult(x);
                                        results.add(r);
                                }
                        }
                }
                return results;
        }

        public PropertyValidator getValidator() {
                return validator;
        }

        /**
         * Rejects null, so getValue and validateContent can use the validator without checking it.
         */
        public void setValidator(PropertyValidator validator) {
                this.validator = Objects.requireNonNull(validator, "validator cannot be null");
        }

        /**
         * reset is needed after setModel(null) because setModel skips everything, reset included,
         * when the model is already null.
         */
        public void clear() {
                setModel(null);
                reset();
        }

        /**
         * Clears both monitors, the audio editor's tracking and the flag, then fires propertyValue
         * so listeners see the unmodified state.
         */
        public void reset() {
                valueMonitor.reset();
                displayMonitor.reset();
                audioField.reset();
                setModified(false);
        }

        /**
         * Picks the action by comparing cmd with each menu item's action command. Each change is
         * applied while uiListener watches that one property, so a real change marks the editor
         * modified. Picking the current value fires no event and leaves the editor unmodified.
         */
        private void editStyles(String cmd) {
                if (cmd.equals(fgColorItem.getActionCommand())) {
                        final JColorChooser chooser = new JColorChooser(displayField.getForeground());
                        // The modal dialog's OK handler applies the colour and the cancel handler
                        // does nothing. setVisible blocks until the dialog closes, after which it
                        // is disposed.
                        final JDialog dialog = JColorChooser.createDialog(
                                this, "Select Font Color", true, chooser,
                                e -> {
                                        final Color selectedColor = chooser.getColor();
                                        if (selectedColor != null) {
                                                // try-with-resources removes the listener as soon as
                                                // the colour is set, so later programmatic changes
                                                // to the field are not counted as edits.
                                                try (final UIListener listener = uiListener.install(displayField, "foreground")) {
                                                        displayField.setForeground(selectedColor);
                                                }
                                        }
                                },
                                e -> {}
                        );
                        dialog.setVisible(true);
                        dialog.dispose();
                } else if (cmd.equals(bgColorItem.getActionCommand())) {
                        // Same flow as the font colour branch, applied to the message field's
                        // background.
                        final JColorChooser chooser = new JColorChooser(displayField.getBackground());
                        final JDialog dialog = JColorChooser.createDialog(
                                this, "Select Font Color", true, chooser,
                                e -> {
                                        final Color selectedColor = chooser.getColor();
                                        if (selectedColor != null) {
                                                try (final UIListener listener = uiListener.install(displayField, "background")) {
                                                        displayField.setBackground(selectedColor);
                                                }
                                        }
                                },
                                e -> {}
                        );
                        dialog.setVisible(true);
                        dialog.dispose();
                } else if (cmd.equals(fontItem.getActionCommand())) {
                        // The selector starts on the message field's current font.
                        FontSelectorPanel fsPanel = new FontSelectorPanel(displayField.getFont());
                        OkCancelDialog dialog = new OkCancelDialog(this, fsPanel);
                        dialog.setTitle("Choose a Font");
                        dialog.setSize(600, 300);
                        int rv = dialog.showDialog();
                        // Only OK applies the chosen font.
                        if (JOptionPane.OK_OPTION == rv) {
                                Font font = fsPanel.getSelectedFont();
                                if (font != null) {
                                        // A new font can change the row height, so the panel is
                                        // validated and laid out again straight after the font is
                                        // set.
                                        try (final UIListener listener = uiListener.install(displayField, "font")) {
                                                displayField.setFont(font);
                                                validate();
                                                doLayout();
                                        }
                                }
                        }
                        dialog.dispose();
                }
        }
        
        /**
         * Lays out this panel again and asks the parent to revalidate and repaint, because a size
         * change here can move the editor's siblings.
         */
        private void redo() {
                doLayout();
                revalidate();
                final Container parent = getParent();
                if (parent != null) {
                        parent.revalidate();
                        parent.repaint();
                }
        }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
                java.awt.GridBagConstraints gridBagConstraints;

                editPopupMenu = new javax.swing.JPopupMenu();
                bgColorItem = new javax.swing.JMenuItem();
                fgColorItem = new javax.swing.JMenuItem();
                fontItem = new javax.swing.JMenuItem();
                valuePanel = new javax.swing.JPanel();
                valueLabel = new javax.swing.JLabel();
                valueInnerPanel = new javax.swing.JPanel();
                displayPanel = new javax.swing.JPanel();
                messageLabel = new javax.swing.JLabel();
                audioPanel = new javax.swing.JPanel();
                audioLabel = new javax.swing.JLabel();
                // Invisible filler: its 325-pixel preferred width sets the editor's default width.
                // Its weights make it take all spare space, so the rows stay packed at the top.
                filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(325, 0), new java.awt.Dimension(32767, 0));

                bgColorItem.setText("Background Color");
                bgColorItem.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                doEditStyles(evt);
                        }
                });
                editPopupMenu.add(bgColorItem);

                fgColorItem.setText("Font Color");
                fgColorItem.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                doEditStyles(evt);
                        }
                });
                editPopupMenu.add(fgColorItem);

                fontItem.setText("Font");
                fontItem.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                doEditStyles(evt);
                        }
                });
                editPopupMenu.add(fontItem);

                // Ignored, since inited is already true; the GridBagLayout from the constructor
                // stays in place.
                setLayout(new java.awt.GridBagLayout());

                valuePanel.setLayout(new java.awt.BorderLayout(5, 0));

                // These 50x27 sizes apply only until redoLabels gives all three labels one shared
                // width.
                valueLabel.setText("Threshold:");
                valueLabel.setMinimumSize(new java.awt.Dimension(50, 27));
                valueLabel.setPreferredSize(new java.awt.Dimension(50, 27));
                valuePanel.add(valueLabel, java.awt.BorderLayout.WEST);

                valueInnerPanel.setOpaque(false);
                valueInnerPanel.setLayout(new java.awt.BorderLayout(5, 0));

                valueField.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 14));
                valueInnerPanel.add(valueField, java.awt.BorderLayout.CENTER);

                valuePanel.add(valueInnerPanel, java.awt.BorderLayout.CENTER);

                // gridx 0 with the default relative gridy stacks each added row below the previous
                // one, in the order the rows are added.
                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
                add(valuePanel, gridBagConstraints);

                displayPanel.setLayout(new java.awt.BorderLayout(5, 0));

                messageLabel.setText("Message:");
                messageLabel.setMinimumSize(new java.awt.Dimension(50, 27));
                messageLabel.setPreferredSize(new java.awt.Dimension(50, 27));
                displayPanel.add(messageLabel, java.awt.BorderLayout.WEST);

                displayField.setMinimumSize(new java.awt.Dimension(15, 28));
                displayPanel.add(displayField, java.awt.BorderLayout.CENTER);

                editButton.setText("Styles...");
                editButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
                // The button only opens the popup; the style changes themselves happen in the menu
                // item handlers.
                editButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                doEdit(evt);
                        }
                });
                displayPanel.add(editButton, java.awt.BorderLayout.EAST);

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
                add(displayPanel, gridBagConstraints);

                audioPanel.setLayout(new java.awt.BorderLayout(5, 0));

                audioLabel.setText("Audio File:");
                audioLabel.setMinimumSize(new java.awt.Dimension(50, 27));
                audioLabel.setPreferredSize(new java.awt.Dimension(50, 27));
                audioPanel.add(audioLabel, java.awt.BorderLayout.WEST);

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
                add(audioPanel, gridBagConstraints);

                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.weighty = 1.0;
                add(filler1, gridBagConstraints);
        }// </editor-fold>//GEN-END:initComponents

        /**
         * Shows the style menu just inside the button's top-left corner, offset 3 pixels each way.
         */
        private void doEdit(ActionEvent evt) {//GEN-FIRST:event_doEdit
                editPopupMenu.show(editButton, 3, 3);
        }//GEN-LAST:event_doEdit

        /**
         * All three menu items share this handler. editStyles tells them apart by action command,
         * which for a menu item without an explicit command is its text.
         */
        private void doEditStyles(ActionEvent evt) {//GEN-FIRST:event_doEditStyles
                editStyles(evt.getActionCommand());
        }//GEN-LAST:event_doEditStyles
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private javax.swing.JMenuItem bgColorItem;
        private javax.swing.JPanel audioPanel;
        private javax.swing.JLabel audioLabel;
        /**
         * Protected and created at declaration, so subclasses can reach it and it exists before
         * initComponents lays it out.
         */
        protected final javax.swing.JButton editButton = new javax.swing.JButton();
        private javax.swing.JPopupMenu editPopupMenu;
        private javax.swing.JMenuItem fgColorItem;
        private javax.swing.Box.Filler filler1;
        private javax.swing.JMenuItem fontItem;
        /**
         * Message field; its text, colours and font make up the LimitUI.
         */
        protected final javax.swing.JTextField displayField = new javax.swing.JTextField();
        private javax.swing.JPanel displayPanel;
        private javax.swing.JLabel messageLabel;
        /**
         * Holds the threshold text that getValue converts; BasicLimitEditor checks whether it is
         * enabled before reading or writing the value.
         */
        protected final javax.swing.JTextField valueField = new HintingUtilities.HintingTextField();
        private javax.swing.JPanel valueInnerPanel;
        private javax.swing.JLabel valueLabel;
        private javax.swing.JPanel valuePanel;
        // End of variables declaration//GEN-END:variables

        private class UIListener implements PropertyChangeListener, Closeable {

                private JComponent component = null;
                private String property = null;

                /**
                 * Detaches from any previous component first, so the single listener watches at
                 * most one property at a time. Null arguments leave the registration unchanged.
                 * Returns itself so it can be used in try-with-resources.
                 */
                public UIListener install(JComponent component, String property) {
                        if (component != null && property != null) {
                                close();
                                this.component = component;
                                this.property = property;
                                this.component.addPropertyChangeListener(property, this);
                        }
                        return this;
                }

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                        // Any event on the watched property counts as an edit.
                        setModified(true);
                }

                @Override
                public void close() {
                        if (component != null) {
                                component.removePropertyChangeListener(property, this);
                        }
                }
        }

        /**
         * Converts field text into a comparable value, reporting bad text as
         * IllegalArgumentException.
         */
        public interface Parser<T extends Comparable> {

                T create(String text) throws IllegalArgumentException;
        }

        public static final class LongParser implements Parser<Long> {

                @Override
                public Long create(String text) throws IllegalArgumentException {
                        return ComponentUtils.NumberUtils.parseLong(text);
                }
        }

        public static final class DoubleParser implements Parser<Double> {

                @Override
                public Double create(String text) throws IllegalArgumentException {
                        return ComponentUtils.NumberUtils.parseDouble(text);
                }
        }

        /**
         * Returns the text unchanged, so it never fails.
         */
        public static final class DefaultParser implements Parser<String> {

                @Override
                public String create(String text) {
                        return text;
                }
        }
        /**
         * Adds the threshold value to the generic editor: the limit supplies the value, its type
         * picks the validator, and commit writes the value back.
         */
        public static class BasicLimitEditor extends LimitEditor<Limit> {
                @Override
                public void setModel(Limit limit) {
                        super.setModel(limit);
                        if (limit != null) {
                                setValue(limit.getValue());
                                setValidator( getValidator(limit) );
                        }
                        reset();
                }

                @Override
                public void commit() throws IllegalArgumentException {
                        super.commit();
                        if (valueField.isEnabled()) {
                                Limit limit = getModel();
                                if (limit != null) {
                                        limit.setValue(getValue());
                                }
                        }
                }
        }
        /**
         * Picks a validator from the limit's value type. A null limit, a String type, or a Number
         * type with no map entry gets the accept-all validator; a listed number type gets its
         * numeric validator; any other type gets the hex validator. For an Integer limit this
         * yields the shared LongValidator.
         */
        static PropertyValidator getValidator(Limit limit) {
                if (limit == null) {
                        return defValidator;
                } else {
                        final Class type = limit.getType();
                        if (Number.class.isAssignableFrom(type)) {
                                return validators.getOrDefault(type, defValidator);
                        } else if (String.class.isAssignableFrom(type)) {
                                return defValidator;
                        } else {
                                return hexValidator;
                        }
                }
        }
        /**
         * Integer and Short share Long's validator, and Float shares Double's; Byte has no entry,
         * so it falls back to the accept-all validator.
         */
        static final Map<Class<?>, PropertyValidator<String>> validators;
        static final HexValidator hexValidator = new HexValidator();
        /**
         * Accepts every string.
         */
        static final PropertyValidator<String> defValidator = (s) -> PropertyValidator.ValidationResult.Success;

        static {
                final Map<Class<?>, PropertyValidator<String>> m = new HashMap<>();
                PropertyValidator<String> v = new PropertyValidator.LongValidator();
                m.put(Long.class, v);
                m.put(Integer.class, v);
                m.put(Short.class, v);
                v = new PropertyValidator.DoubleValidator();
                m.put(Float.class, v);
                m.put(Double.class, v);
                // Wrapped as read-only, so the shared map cannot change after class loading.
                validators = Collections.unmodifiableMap(m);
        }

        /**
         * Checks and converts text one character at a time; each character becomes one byte.
         */
        static class HexValidator implements PropertyValidator<String> {

                @Override
                public ValidationResult validate(String value) throws Property.PropertyIOException {
                        ValidationResult result = ValidationResult.Success;
                        final char[] chars = value.toCharArray();
                        for (int i = 0; result.Valid && i < chars.length; i++) {
                                try {
                                        parse(chars[i]);
                                } catch (NumberFormatException nfx) {
                                        result = new ValidationResult(nfx);
                                }
                        }
                        return result;
                }

                /**
                 * Does no check first: an invalid character throws NumberFormatException, a
                 * subclass of IllegalArgumentException, which getValue passes on. For the text
                 * 307, the data is the bytes 3, 0 and 7.
                 */
                public Limit.ByteData create(String text) {
                        final char[] chars = text.toCharArray();
                        final byte[] data = new byte[chars.length];
                        for (int i = 0; i < data.length; i++) {
                                data[i] = parse(chars[i]);
                        }
                        return new Limit.ByteData(data);
                }

                /**
                 * Parses the single character as a decimal byte, so only characters that
                 * Byte.parseByte accepts on their own pass. Any failure is rethrown as a
                 * NumberFormatException that names the character.
                 */
                static byte parse(Character ch) throws NumberFormatException {
                        try {
                                return Byte.parseByte(ch.toString());
                        } catch (Exception x) {
                                throw new NumberFormatException("\"" + ch + "\" is not a valid 8 bit byte value");
                        }
                }
        }
}
