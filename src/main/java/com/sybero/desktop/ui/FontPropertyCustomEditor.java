/*
 * Edits a GlgFontProperty with two combo boxes, one for fonts and one for sizes. setProperty and
 * getCustomEditor load the property's current font into both boxes, and setPropertyValue combines
 * the selected font and size and writes the result back. Each entry in the font list is drawn in
 * its own face at size 12 and labeled with its name and style.
 */
package com.sybero.desktop.ui;

import com.sybero.config2.properties.CustomPropertyEditor;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.desktop.config.GlgFontProperty;
import com.sybero.desktop.glg.GlgFontUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Picks a drawing font from the fonts and sizes a drawing can show.
 */
public class FontPropertyCustomEditor extends JPanel implements CustomPropertyEditor {

    /**
     * Both lists are filled once, when the editor is built.
     */
    private final JComboBox<GlgFontUtils.JavaFont> fonts = new JComboBox<>(GlgFontUtils.getJavaFonts());
    private final JComboBox<Integer> sizes = new JComboBox<>(GlgFontUtils.getJavaSizes());
    private GlgFontProperty property = null;

    public FontPropertyCustomEditor() {
        super(new FlowLayout(FlowLayout.LEADING));
        fonts.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof GlgFontUtils.JavaFont) {
                    // Size 12 is used only for the list preview; the size that is applied comes
                    // from the size box.
                    Font font = ((GlgFontUtils.JavaFont) value).derive(12);
                    setText(font.getName() + '-' + GlgFontUtils.Style.valueOf(font));
                    setFont(font);
                }
                return this;
            }
        });
        add(new JLabel("Font:"));
        add(fonts);
        add(new JLabel("Size:"));
        add(sizes);
    }

    @Override
    public void setProperty(PropertyInfo prop) {
        // Null is accepted and clears the property, after which reload and setPropertyValue do
        // nothing.
        if (prop != null && !(prop instanceof GlgFontProperty)) {
            throw new IllegalArgumentException(getClass() + " cannot edit property type " + prop.getClass());
        }
        property = (GlgFontProperty) prop;
        reload();
    }

    private void reload() {
        if (property != null) {
            Font font = GlgFontUtils.derive(property.get());
            // Selects a new JavaFont built from the property's font, so a match depends on
            // JavaFont equality. A font or size that is not in a list leaves that box's selection
            // unchanged, because neither box is editable.
            fonts.setSelectedItem(new GlgFontUtils.JavaFont(font));
            sizes.setSelectedItem(font.getSize());
        }
    }

    @Override
    public void setPropertyValue() throws Property.PropertyIOException {
        GlgFontUtils.JavaFont font = (GlgFontUtils.JavaFont) fonts.getSelectedItem();
        Integer size = (Integer) sizes.getSelectedItem();
        // Nothing is written until a property is set and both boxes have a selection. The chosen
        // JavaFont is sized to the selected number, such as 14, and then passed through
        // GlgFontUtils.derive.
        if (property != null && font != null && size != null) {
            property.set(GlgFontUtils.derive(font.derive(size)));
        }
    }

    @Override
    public Component getCustomEditor() {
        // Reloads every time the editor is fetched, so changes left unapplied in the boxes are
        // replaced by the property's value.
        reload();
        return this;
    }
}
