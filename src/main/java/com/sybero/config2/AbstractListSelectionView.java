/*
 * Shows a labelled JList of configuration models that shares the list model and selection model of
 * an AbstractSwingSelectionModel. A custom renderer draws each model's name with an error or
 * changed icon and a matching tooltip. The constructor builds the components, sets the label from
 * the subclass's getLabelText and installs the renderer. getPackeSize uses that same renderer to
 * measure every entry, so the panel can be widened to fit the widest name.
 */
package com.sybero.config2;

import com.sybero.config2.properties.PropertyLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * An abstract view to represent a {@link ConfigurationListModel}. The abstract view will display
 * a list of configuration models, marking invalid and modified entries.
 */
public abstract class AbstractListSelectionView extends JPanel {
    //~ Instance fields ~----------------------------------------------------------------------------

    private static final long serialVersionUID = 1L;

    private final AbstractSwingSelectionModel model;

    private final ConfigurationModelRenderer renderer;

    //~ Constructors ~-------------------------------------------------------------------------------

    /**
     * Creates a new selection view. After initializing the components, the label of the selection
     * list is displayed using {@link #getLabelText()}.
     *
     * @param selectionModel the selection model
     */
    public AbstractListSelectionView(final AbstractSwingSelectionModel selectionModel) {
        this.model = selectionModel;
        initComponents();
        // This runs inside the superclass constructor, before a subclass's own fields are
        // assigned, so an override must not depend on them.
        modelLabel.setText(getLabelText());
        // The renderer is kept in a field so getPackeSize measures entries exactly as the list
        // draws them.
        modelList.setCellRenderer(renderer = new ConfigurationModelRenderer());
    }

    //~ Methods ~------------------------------------------------------------------------------------

    /**
     * Gets the packe size of the component.
     *
     * @return the packe size
     */
    public Dimension getPackeSize() {
        // Each entry is rendered as selected and focused at index 0, and only the widest preferred
        // width is kept.
        final Set entries = this.model.entries();

        final Dimension max = new Dimension();
        for (final Object entry : entries) {
            final ConfigurationModel model = (ConfigurationModel) entry;
            final Component component =
                    renderer.getListCellRendererComponent(modelList, model, 0, true, true);
            final Dimension size = component.getPreferredSize();
            if (size.width > max.width) {
                max.width = size.width;
            }
        }

        final Dimension preferredSize = getPreferredSize();
        // The panel is widened only when an entry is wider than the current preferred width: with
        // a preferred width of 150 and a widest entry of 180 the result is 190, and a widest entry
        // of 140 leaves 150.
        if (preferredSize.width < max.width) {
            preferredSize.width = max.width + 10;
        }
        return preferredSize;
    }

    /**
     * Gets the text that is displayed in the selection list label.
     *
     * @return the text that is displayed in the selection list label
     */
    protected abstract String getLabelText();

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        modelList = new JList<>();
        modelLabel = new JLabel();

        setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setOpaque(false);

        modelList.setFont(new Font("Verdana", Font.BOLD, 14));
        // The JList uses the selection model's own list model and list selection model, so changes
        // made through the view reach the shared model directly.
        modelList.setModel(model.getListModel());
        modelList.setSelectionMode(model.getSelectionModel().getSelectionMode());
        modelList.setName("modelList"); // NOI18N
        modelList.setSelectionModel(model.getSelectionModel());
        jScrollPane1.setViewportView(modelList);

        modelLabel.setName("modelLabel"); // NOI18N

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The label and the list share one column, each with a preferred width of 136 and no upper
        // limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(modelLabel, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(modelLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE))
        );
    }
    protected JScrollPane jScrollPane1;
    protected JLabel modelLabel;
    protected JList modelList;

    //~ Inner Classes ~------------------------------------------------------------------------------

    public static class ConfigurationModelRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        public ConfigurationModelRenderer() {
            // LEADING places the text before the icon, so the status icon appears after the name,
            // 10 pixels away.
            setHorizontalTextPosition(SwingConstants.LEADING);
            setIconTextGap(10);
        }

        @Override
        public Component getListCellRendererComponent(final JList list,
                final Object object,
                final int index,
                final boolean isSelected,
                final boolean hasFocus) {
            final ConfigurationModel model = (ConfigurationModel) object;
            // A null entry is drawn as empty text with no icon and no tooltip suffix.
            final String text = model == null ? "" : model.getName();
            final Component result =
                    super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
            ImageIcon icon = null;
            String toolTipText = text;
            if (model != null) {
                final boolean modified = model.isModified();
                // An invalid model shows the error icon even when it is also modified; a valid,
                // modified model shows the changed icon.
                if (!model.isValid()) {
                    icon = PropertyLabel.ERROR_ICON;
                    toolTipText += " (contains errors)";
                }
                else if (modified) {
                    icon = PropertyLabel.CHANGED_ICON;
                }

                // The tooltip can carry both suffixes, for example "7 (contains errors) (unsaved
                // changes)".
                if (modified) {
                    toolTipText += " (unsaved changes)";
                }
            }
            // DefaultListCellRenderer returns itself as the component, so setting the tooltip and
            // icon here changes the result.
            setToolTipText(toolTipText);
            setIcon(icon);
            return result;
        }
    }
}
