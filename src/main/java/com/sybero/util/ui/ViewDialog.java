/*
 * Wraps a caller-supplied component in a dialog with a single Close button at the bottom right.
 * The constructor builds the panels through initComponents, then places the content in the centre
 * area; the content is also kept for getContent.
 */
package com.sybero.util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ViewDialog extends JDialog {
    private final Component content;

    public ViewDialog(Window owner, Component content, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
        initComponents();

        // contentPanel only exists after initComponents, and its BorderLayout puts the content in
        // the centre so it fills the area above the button row.
        contentPanel.add(content);

        this.content = content;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public Component getContent() {
        return content;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        contentPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        // The filler carries all the horizontal weight in the button row's GridBagLayout, pushing
        // the Close button to the right edge.
        filler = new Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 32767));
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        contentPanel.setName("contentPanel"); // NOI18N
        contentPanel.setOpaque(false);
        // These fixed preferred sizes, with pack running before any content is added, mean the
        // packed dialog is sized from these values (0 wide, 10 plus 40 tall) and not from the
        // content.
        contentPanel.setPreferredSize(new Dimension(0, 10));
        contentPanel.setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setOpaque(false);
        buttonPanel.setPreferredSize(new Dimension(0, 40));
        buttonPanel.setLayout(new GridBagLayout());

        filler.setName("filler"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(filler, gridBagConstraints);

        closeButton.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
        closeButton.setText("Close");
        closeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        closeButton.setMaximumSize(new java.awt.Dimension(80, 30));
        closeButton.setMinimumSize(new java.awt.Dimension(80, 30));
        closeButton.setName("closeButton"); // NOI18N
        closeButton.setPreferredSize(new java.awt.Dimension(80, 30));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        buttonPanel.add(closeButton, gridBagConstraints);

        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);

        pack();
    }

    /**
     * Close only hides the dialog, so it stays displayable and can be shown again; for a modal
     * dialog this lets the blocked setVisible(true) call return. Closing from the window frame
     * instead disposes it.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private JPanel buttonPanel;
    private JButton closeButton;
    private JPanel contentPanel;
    private Box.Filler filler;
    // </editor-fold>
}
