/*
 * Shows a label, a combo box bound to a selection model's list model, and a stacked pair of
 * up/down buttons that step that model's spinner model. The constructor lays out the components
 * and then binds them to the model, filling the label text and renderer from the two subclass
 * hooks. It registers the panel as a change listener on the spinner model, so button enablement
 * follows every spinner value change. Each button sets the spinner to its neighbouring value and
 * then recomputes which buttons stay enabled.
 */
package com.sybero.config2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is an abstract implementation of a panel that shows a combo-box with labels and buttons that navigate the data model.
 * This class implements a simple, top-level component that can be added to a UI such as a JDialog/JFrame/JPanel.
 */
public abstract class AbstractComboBoxSelectionView extends javax.swing.JPanel implements ChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * Create the view.
     * 
     * @param model the data model.
     */
    public AbstractComboBoxSelectionView(final AbstractSwingSelectionModel model) {
        this.model = model;

        // The components already exist because field initializers run before this body, and the
        // placeholder label text set in initComponents is replaced just below by getLabelText().
        initComponents();

        // The cast requires the model's list model to implement ComboBoxModel; any other list
        // model makes it throw ClassCastException.
        modelDisplay.setModel((ComboBoxModel) this.model.getListModel());
        // Both abstract hooks run inside this superclass constructor, before a subclass's own
        // field initializers, so implementations must not rely on subclass instance fields.
        modelLabel.setText(getLabelText());
        modelDisplay.setRenderer(getRenderer());

        // The listener is registered before the initial enablement pass, so no spinner change
        // after construction is missed.
        model.getSpinnerModel().addChangeListener(this);
        configureSpinnerButtons();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Runs for any spinner value change, whether it came from these buttons or from another
        // holder of the same spinner model.
        configureSpinnerButtons();
    }

    /**
     * @return the data model.
     */
    public AbstractSwingSelectionModel getModel() {
        return model;
    }

    /**
     * @return the renderer (called once).
     */
    protected abstract ListCellRenderer getRenderer();

    /**
     * @return the label text (called once).
     */
    protected abstract String getLabelText();

    /**
     * Sets the enabled state of the next/previous buttons.
     */
    private void configureSpinnerButtons() {
        // A button is enabled only while the spinner reports a neighbour; at the first value
        // getPreviousValue returns null, so the up button is disabled.
        nextButton.setEnabled(model != null && model.getSpinnerModel().getNextValue() != null);
        previousButton.setEnabled(model != null && model.getSpinnerModel().getPreviousValue() != null);
    }

    /** 
    * This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents() {
        setFont(new java.awt.Font("Verdana", java.awt.Font.BOLD, 14));
        setName("Form");
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        modelLabel.setFont(new java.awt.Font("Verdana", java.awt.Font.BOLD, 18));
        modelLabel.setText("Channel:");
        modelLabel.setName("modelLabel");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        add(modelLabel, gridBagConstraints1);

        modelDisplay.setFont(getFont());
        // The drop-down shows up to 16 entries before it scrolls.
        modelDisplay.setMaximumRowCount(16);
        modelDisplay.setName("modelDisplay");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The combo box is the only component with a weight, so it takes all extra width and
        // height while the label and buttons keep their preferred size.
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(2, 5, 2, 5);
        add(modelDisplay, gridBagConstraints2);

        buttonPanel.setName("buttonPanel");
        // Two rows and one column place the previous (up) button above the next (down) button.
        buttonPanel.setLayout(new java.awt.GridLayout(2, 1));

        previousButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/sybero/config2/resource/up.gif"))); // NOI18N
        previousButton.setMargin(new java.awt.Insets(0, 5, 0, 5));
        previousButton.setName("previousButton");
        previousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previousButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(previousButton);

        nextButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/sybero/config2/resource/down.gif"))); // NOI18N
        nextButton.setMargin(new java.awt.Insets(0, 5, 0, 5));
        nextButton.setName("nextButton");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(nextButton);

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        add(buttonPanel, gridBagConstraints5);

    }

    private void previousButtonActionPerformed(ActionEvent evt) {
        // This handler runs only while the button is enabled, which requires a non-null previous
        // value.
        Object previous = model.getSpinnerModel().getPreviousValue();
        model.getSpinnerModel().setValue(previous);
        // Enablement is recomputed right after the set, so it is correct even if the spinner fires
        // no change event.
        configureSpinnerButtons();
    }

    private void nextButtonActionPerformed(ActionEvent evt) {
        Object next = model.getSpinnerModel().getNextValue();
        model.getSpinnerModel().setValue(next);
        configureSpinnerButtons();
    }

    protected final JPanel buttonPanel = new JPanel();
    protected final JComboBox modelDisplay = new JComboBox();
    protected final JLabel modelLabel = new JLabel() {

        private static final long serialVersionUID = 1L;

        @Override
        public void paint(Graphics g) {
            // Rendering hints exist only on Graphics2D, so a plain Graphics is painted without
            // antialiasing.
            if (g instanceof Graphics2D) {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            super.paint(g);
        }

    };
    protected final JButton nextButton = new JButton();
    protected final JButton previousButton = new JButton();
    private final AbstractSwingSelectionModel model;
}
