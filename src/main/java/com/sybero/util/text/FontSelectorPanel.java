/*
 * Swing panel for choosing a font by face, style and size, with a text area that previews the
 * choice. The constructor builds the components, fills the face combo box with every installed
 * font sorted by name ignoring case, and then applies the initial font through setSelectedFont.
 * Face and style changes, and size changes once a font has been set, all lead to
 * updateFontExample. That method builds the font from the three controls through getSelectedFont,
 * shows it in the preview and fires a PROPERTY_FONT property change.
 */
package com.sybero.util.text;

import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class FontSelectorPanel extends ComponentUtils.StaticLayoutPanel {

    /**
     * Property name of the change event, which carries the preview's previous and new font.
     */
    public static final String PROPERTY_FONT = "propertyFontChanged";

    /**
     * Model of the face combo box, holding Font objects rather than names; it is replaced when a
     * font that is not installed is selected.
     */
    private DefaultComboBoxModel fontModel;

    // variables declaration - do not modify
    private JTextArea example;
    private JScrollPane exampleScrollPane;
    private JLabel fontLabel;
    private JComboBox fonts;
    private JSpinner size;
    private JLabel sizeLabel;
    private JComboBox style;
    private JLabel styleLabel;
    // end of variables declaration

    /**
     * Creates new form FontSelectorPanel
     *
     * @param font
     */
    public FontSelectorPanel(Font font) {
        // Runs first because the rest of the constructor configures the combo box it creates.
        initComponents();
        // Installed fonts come back at a size of 1, so only their faces matter here; the size is
        // taken from the spinner.
        Font[] fonts_available = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        Arrays.sort(fonts_available, (f1, f2) -> {
            return f1.getName().compareToIgnoreCase(f2.getName());
        });
        fontModel = new DefaultComboBoxModel(fonts_available);
        fonts.setModel(fontModel);
        fonts.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The value can be null when nothing is selected; null is passed on unchanged, and
                // otherwise the font's name is shown.
                Font f = (Font) value;
                /*
                 * Here we will tell the render to show the method name "getName()" on
                 * JComboBox
                 */
                return super.getListCellRendererComponent(list, f == null ? f : f.getName(), index, isSelected,
                        cellHasFocus);
            }
        });
        setSelectedFont(font);
    }

    public FontSelectorPanel() {
        // Starts from the look and feel's Panel.font. If that key gives null, no font is selected
        // and the preview keeps its own font.
        this(UIManager.getFont("Panel.font"));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        exampleScrollPane = new JScrollPane();
        example = new JTextArea();
        styleLabel = new JLabel();
        sizeLabel = new JLabel();
        size = new JSpinner();
        fontLabel = new JLabel();
        fonts = new JComboBox();
        style = new JComboBox();

        example.setColumns(20);
        example.setRows(5);
        example.setText("The quick brown fox jumped over the lazy dog.");
        exampleScrollPane.setViewportView(example);

        styleLabel.setText("Style");

        sizeLabel.setText("Size");

        size.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12)); // NOI18N
        // Allows sizes from 4 to 72 points in steps of 0.5, starting at 4; the values are Double.
        size.setModel(new SpinnerNumberModel(4.0d, 4.0d, 72.0d, 0.5d));

        fontLabel.setText("Name");

        fonts.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12)); // NOI18N
        fonts.setMaximumRowCount(16);
        // Choosing a face refreshes the preview and fires the font property change.
        fonts.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                FontSelectorPanel.this.update(evt);
            }
        });

        style.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 12)); // NOI18N
        // Each entry's index equals the matching Font style constant: PLAIN 0, BOLD 1, ITALIC 2,
        // BOLD|ITALIC 3.
        // getSelectedFont relies on this.
        style.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Plain", "Bold", "Italic", "Bold Italic"}));
        style.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                FontSelectorPanel.this.update(evt);
            }
        });

        // Labels sit in one row above the face, style and size controls, and the preview below
        // takes the remaining height. The face column starts at 160 pixels and widens with the
        // panel; the style and size columns are 88.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup().addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(exampleScrollPane, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(fontLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE).addComponent(fonts, GroupLayout.Alignment.TRAILING,
                                                        0, 160, Short.MAX_VALUE))
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(style, GroupLayout.PREFERRED_SIZE,
                                                                88, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(4, 4, 4).addComponent(styleLabel,
                                                                GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(sizeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                        .addComponent(size, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE))))
                                .addContainerGap()));

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{size, style});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(fontLabel).addComponent(styleLabel).addComponent(sizeLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(size, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(style, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fonts, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exampleScrollPane, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE).addContainerGap()));

        layout.linkSize(SwingConstants.VERTICAL, new Component[]{fonts, size, style});

    }

    /**
     * Selects the given font, adding it to the font list if it is not installed.
     *
     * @param font
     */
    public void setSelectedFont(Font font) {
        // A null font leaves the selection, the spinner listener and the preview as they are.
        if (font != null) {
            String name = font.getName();
            Font[] fonts_available = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            Font selectedFont = null;
            // Takes the first installed font whose name matches ignoring case, so a font of an
            // installed face still selects that face whatever its style or size.
            for (int i = 0; i < fonts_available.length && selectedFont == null; i++) {
                if (fonts_available[i].getName().equalsIgnoreCase(name))
                    selectedFont = fonts_available[i];
            }
            //
            // m.b. staying font is non-standard font.
            // In this case we have to add it to the font model.
            //
            if (selectedFont == null) {
                // The model is rebuilt from the installed fonts plus this one, sorted as in the
                // constructor; a font added this way by an earlier call is not kept.
                selectedFont = font;
                Font[] tmp = Arrays.copyOf(fonts_available, fonts_available.length + 1);
                tmp[tmp.length - 1] = selectedFont;
                Arrays.sort(tmp, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
                fontModel = new DefaultComboBoxModel(tmp);
                fonts.setModel(fontModel);
            }
            // Each following step can refresh the preview. Selecting the face fires the combo
            // box's action listener with the old style and size, and setting the style index fires
            // it again. The explicit update at the end covers the size on the first call, before
            // any spinner listener exists.
            this.fonts.setSelectedItem(selectedFont);
            // Style and size come from the passed font; the matched installed font supplies only
            // the face.
            style.setSelectedIndex(font.getStyle());
            size.setValue(Double.valueOf(font.getSize2D()));
            // The spinner drives the preview only from here on, since it has no listener until a
            // non-null font has been set.
            size.addChangeListener((e) -> updateFontExample());
            updateFontExample();
        }
    }

    /**
     * @return the font compatible with values was selected.
     */
    public Font getSelectedFont() {
        // Derives the result from the selected face, using the style combo's index as the style
        // and the spinner value as the point size. For example, Bold at 12.5 gives deriveFont(1,
        // 12.5f). Returns null when no face is selected.
        Font selectedFont = (Font) fonts.getSelectedItem();
        int selectedStyle = style.getSelectedIndex();
        Number selectedSize = (Number) size.getValue();
        if (selectedFont != null) {
            return selectedFont.deriveFont(selectedStyle, selectedSize.floatValue());
        }
        return null;
    }

    private void updateFontExample() {
        // Read before setFont so the event carries the previous font. Component.firePropertyChange
        // sends nothing when the old and new fonts are equal.
        Font old = example.getFont();
        Font selectedFont = getSelectedFont();
        if (selectedFont != null) {
            example.setFont(selectedFont);
            firePropertyChange(PROPERTY_FONT, old, selectedFont);
        }
    }

    /**
     * The event is not used; every combo box change leads to the same refresh.
     */
    private void update(ActionEvent event) {
        updateFontExample();
    }

}
