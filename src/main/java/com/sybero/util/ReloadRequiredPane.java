package com.sybero.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * A translucent pane to warn the user reload is required.
 *
 */
public class ReloadRequiredPane extends CustomPaintPanel {

    /**
     * Serialized form is fixed at version 1; change it when the serialized fields change.
     */
    private final static long serialVersionUID = 1;


    // Defaults
    // Very light gray (235, 235, 235)
    public static final Color VeryLightGray = new Color(0xEB, 0xEB, 0xEB);
    // Light gray (219, 219, 219)
    public static final Color LightGray = new Color(0xDB, 0xDB, 0xDB);


    public ReloadRequiredPane() {
        // No applet is attached; the pane still builds and shows the same messages.
        this(null);
    }

    public ReloadRequiredPane(Applet applet) {
        super(VeryLightGray, 0.75f);
        this.applet =  applet;

        initComponents();

        // Empty listener so the pane takes the mouse events instead of the components below it
        addMouseListener(new MouseInputAdapter() {

        });
    }

    public void setText( String message ) {
        // Only the first message line changes; the reload line keeps its fixed text.
        customMessageLabel.setText(message);
    }

    public String getText() {
        return customMessageLabel.getText();
    }

    private final Applet applet;




    /**
     * Initialize all the custom UI components and tell the layout manager to arrange them.
     */
    private void initComponents() {
        // Allow background to show through
        setOpaque(false);
        // The outer grid is one column: top filler in row 0, content in row 1, bottom filler in
        // row 2.
        setLayout(new GridBagLayout());

        // Add the top filler
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 0.33;
            // The two fillers and the content row each weigh 0.33, so spare height is split evenly
            // and the content stays vertically centred. This filler's weightx of 1 lets the column
            // take the full width.
            add(fillerTop, gbc);
        }

        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.BOTH;
            // Put part of the extra space at the bottom
            gbc.weighty = 0.33;
            add(fillerBottom, gbc);
        }


        // Panel that contains the messages and the logo.
        contentPanel.setBorder(BorderFactory.createTitledBorder(null, "Attention Required",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP,
                new Font("Arial", Font.PLAIN, 18)));
        // JPanel doesn't layout the components itself, you must set a layout
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new GridBagLayout());


        // Add the SybeRo logo before the text

        // Create the icon and preload the image
        naIconLabel.setIcon(new ImageIcon(
                getClass().getResource("/com/sybero/resource/NALogoR_65.png")));
        // Now that we have a component, we need to tell the grid bag where to put it.
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The logo hugs the end of its cell, with a 10 pixel gap on its right.
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.insets = new Insets(0, 0, 0, 10);
            contentPanel.add(naIconLabel, gbc);
        }


        // Add the first message
        customMessageLabel.setFont(new Font("Arial", Font.PLAIN, 30));
        customMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        customMessageLabel.setText("Server Version Changed.");
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 0.3;
            contentPanel.add(customMessageLabel, gbc);
        }

        // Add the 2nd message
        reloadLabel.setFont(new Font("Arial", Font.PLAIN, 30));
        reloadLabel.setHorizontalAlignment(SwingConstants.CENTER);
        reloadLabel.setText("Browser Reload Required.");
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 0.3;
            // A 10 pixel gap separates the two message lines.
            gbc.insets = new Insets(10, 0, 0, 0);
            contentPanel.add(reloadLabel, gbc);
        }


        // Add the content panel at the center
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            // With no fill the content panel keeps its preferred size and sits centred in its
            // cell.
            gbc.weighty = 0.33;
            // Don't fill the space
            add(contentPanel, gbc);
        }

    }


    // Declare the components and anything custom drawn here
    private final JPanel contentPanel = new CustomPaintPanel(LightGray, 0.9f);
            private final JLabel customMessageLabel = new JLabel();
            private final JLabel reloadLabel = new JLabel();
            private final JLabel naIconLabel = new JLabel();
    private final JLabel fillerTop = new JLabel();
    private final JLabel fillerBottom = new JLabel();


}
