/*
 * Builds an applet page that shows a title, a split pane with the instance list on the left and an
 * editor stacked above a log pane on the right, and a button row holding New, Delete and a control
 * panel. customInit must run first: it builds the form through initComponents and then wires in
 * the buttons, the list view and the log pane. customStart then sizes the panels and restores the
 * saved divider ratio, and stop saves that ratio again. Property, hint, model, manager and
 * selection events all end in a SelectionUpdater, which repaints the list on the event dispatch
 * thread. create asks the user for an unused instance number and has the manager create a model
 * named after it.
 */
package com.sybero.config2;

import com.sybero.config.InstanceSelectionDialog;
import com.sybero.config2.properties.Property;
import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Applet to access a GUI for a number of management instances.
 *
 * <p>
 * Instances are represented as views and configuration models.
 * </p>
 */
public abstract class AbstractInstanceApplet extends
        AbstractConfigurationApplet {
    //~ Static fields ~[CLASS]-----------------------------------------------------------------------

    /**
     * The command name of the action to create a new configuration model.
     */
    public static final String ACTION_CREATE = "New";
    /**
     * The command name of the action to delete an existing configuration model.
     */
    public static final String ACTION_DELETE = "Delete";
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;
    //~ Instance fields ~----------------------------------------------------------------------------

    /**
     * The view component of the selection list.
     */
    private AbstractListSelectionView selectionView = null;
    //~ Methods ~------------------------------------------------------------------------------------

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // The base class handles the event first, so the list repaints after any state the base
        // class changes.
        super.propertyChange(event);
        final String name = event.getPropertyName();
        // Only these event kinds trigger a repaint, because the list renderer shows each model's
        // name, validity and modified state.
        if (Property.isPropertyEvent(name) || Property.isHintEvent(name)
                || AbstractConfigurationModel.isModelEvent(name)
                || AbstractConfigurationManager.isManagerEvent(name)) {
            // The event may arrive on any thread; update moves the repaint onto the event dispatch
            // thread.
            updater.update();
        }
    }

    @Override
    protected ConfigurationModel create() throws RegistryException, RemotingException {
        final ConfigurationManager manager = getManager();

        ConfigurationModel model = null;
        // The prompt allows 0 to 65535 and returns -1 when the dialog is cancelled.
        final int i = promptForInstance(0, 65535);
        if (i >= 0) {
            // The chosen number becomes the model name in decimal, so choosing 7 creates a model
            // named "7".
            final String name = String.valueOf(i);
            model = manager.create(name);
        }
        // Stays null when the prompt was cancelled, so no model is created.
        return model;
    }

    /**
     * Prompts for valid instance number.
     *
     * @param min minimum instance number
     * @param max maximum instance number
     *
     * @return number or {@code -1}
     *
     * @throws RegistryException if a registry client side error occurs
     */
    protected int promptForInstance(final int min, final int max) throws RegistryException {
        final ConfigurationManager manager = getManager();
        // Each pass reads the next id and the used numbers again, so a dialog that ends with a
        // negative number reopens with fresh data.
        while (true) {
            // Iterate until integer or cancel has been chosen
            getLogger().info("Scanning for available instance number...");

            final String nextId = manager.getNextId();
            int suggested = 0;
            try {
                // Integer.decode also accepts hex ("0x1F") and leading-zero octal; if the id does
                // not parse, the suggestion stays 0.
                suggested = Integer.decode(nextId);
            }
            catch (final NumberFormatException e) {
                // Nothing
            }

            // For a list text of "Server" the dialog label becomes "Server Number".
            final String title = getSelectionListText() + " Number";
            final List models = getManager().getModelList();

            // Holds the ids of existing models that parse as integers; ids that do not parse are
            // skipped, so they never block a number.
            final Set<Integer> used = new HashSet<Integer>();
            for (final Object model : models) {
                final ConfigurationModel configurationModel = (ConfigurationModel) model;
                try {
                    used.add(ComponentUtils.NumberUtils.parseInteger(configurationModel.getId()));
                }
                catch (final NumberFormatException ignored) {
                }
            }

            // The dialog gets the range, the suggestion and a predicate that accepts only numbers
            // not already used by a model.
            final InstanceSelectionDialog dialog =
                    InstanceSelectionDialog.create(this, getTitle(), title, min, max, suggested,
                            instanceId -> !used.contains(instanceId));
            dialog.setLocationRelativeTo(this);
            // CANCEL_OPTION signals that the dialog was cancelled
            if (dialog.showDialog() == JOptionPane.CANCEL_OPTION) {
                return -1;
            }
            // A negative number without a cancel falls through, and the loop prompts again.
            final int number = dialog.getInstanceNumber();
            if (number >= 0) {
                return number;
            }
        }
    }

    @Override
    protected void customInit() {
        try {
            // The editor view is created once here, and the same component is attached and
            // detached later by handleSelectionEvent.
            editorPanel = createInstanceView();
            initComponents();
            // initComponents must come first because the serializer needs mainSplitPane; the
            // cookie manager is passed as a method reference and is only looked up when needed.
            serializer = new ComponentUtils.SplitPaneRatioSerializer(mainSplitPane, getCookieName("main"),
                    this::getCookieManager);

            newButton.setActionCommand(ACTION_CREATE);
            deleteButton.setActionCommand(ACTION_DELETE);
            // The buttons take on the inherited createButtonModel and deleteButtonModel, so the
            // state of those models drives the buttons.
            newButton.setModel(createButtonModel);
            deleteButton.setModel(deleteButtonModel);
            // The control panel goes into the placeholder cell of the button row that
            // initComponents built.
            placeholder.add(buttonControlPanel);

            buttonControlPanel.setIconsVisible(false);

            final ConfigurationManager manager = getManager();
            // New and Delete are shown only when the manager allows models to be added or removed.
            newButton.setVisible(manager.isMutable());
            deleteButton.setVisible(manager.isMutable());

            // The cast requires getSelectionModel to return an AbstractSwingSelectionModel; the
            // anonymous view takes its label text from getSelectionListText.
            selectionView = new AbstractListSelectionView(
                    (AbstractSwingSelectionModel) getSelectionModel()) {
                private static final long serialVersionUID = 1L;

                @Override
                protected String getLabelText() {
                    return getSelectionListText();
                }
            };
            listSelectionPanel.add(selectionView, BorderLayout.CENTER);

            final JTextPane pane = getTextComponentHandler().getPane();
            // The log pane keeps its current preferred width but gets a preferred height of 100
            // pixels.
            final Dimension size = new Dimension(pane.getPreferredSize().width, 100);
            pane.setPreferredSize(size);

            final JScrollPane logScrollPane = new JScrollPane(pane);
            logScrollPane.setPreferredSize(size);
            final JSplitPane splitter = getConfigViewSplitPane();
            // This split is vertical, so its right component is the bottom half; with a resize
            // weight of 1.0, extra height goes to the editor and the log keeps its size.
            splitter.setRightComponent(logScrollPane);
        }
        catch (final Exception e) {
            // Any failure during setup is logged and reported instead of being thrown, so init
            // returns normally.
            getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
            notifySevereFailure(e.getLocalizedMessage());
        }
    }

    @Override
    protected void customStart() {
        super.customStart();
        // A zero preferred size keeps the editor content from pushing the editor/log divider when
        // the split is reset on the next line.
        editorPanel.setPreferredSize(new Dimension());
        getConfigViewSplitPane().resetToPreferredSizes();
        // Sets the selection panel width so the widest list entry fits (see getPackeSize).
        final Dimension packeSize = selectionView.getPackeSize();
        selectionPanel.setPreferredSize(packeSize);
        // Ensure that all layout operations (especially setting the split panes ratio) have
        // been executed
        SwingUtilities.invokeLater(serializer::restore);
        // Shows or hides the Defaults control now that the manager is available.
        updateSystemPropertyBindings();
    }

    @Override
    public void stop() {
        // The divider ratio is saved before the base class stops the applet.
        serializer.save();
        super.stop();
    }

    /**
     * Updates the user interface binding to system properties. This method will activate/deactivate
     * the respective user interface elements depending on the configuration of the
     * {@link ConfigurationManager}.
     */
    @Override
    protected void updateSystemPropertyBindings() {
        final ConfigurationManager manager = getManager();
        // Guards against a call before customInit has built the control panel, or a call while no
        // manager is present.
        if (buttonControlPanel != null && manager != null) {
            final boolean defaultSupported = manager.isDefaultSupported();
            // The Defaults control is visible only when the manager supports defaults.
            buttonControlPanel.setVisible("Defaults", defaultSupported);
        }
    }

    @Override
    protected ConfigurationListModel createSelectionModel() {
        return new InstanceSelectionModel();
    }

    @Override
    protected void handleSelectionEvent(final ConfigurationListEvent event) {
        final ConfigurationListModel selectionModel = getSelectionModel();
        final Component contentPane = editorScrollPane.getViewport().getView();
        // The editor is attached only when the list gains its first entry and the viewport is
        // still empty; checking the current view avoids setting it twice.
        if (selectionModel.size() > 0 && contentPane == null) {
            editorScrollPane.setViewportView(editorPanel);
        }
        else if (selectionModel.size() < 1 && contentPane != null) {
            // When the list becomes empty the editor is removed, which leaves a blank viewport
            // instead of a stale editor.
            editorScrollPane.getViewport().setView(null);
        }
        super.handleSelectionEvent(event);
        // The list is repainted after the base class has handled the selection, so the markers
        // reflect its changes.
        updater.update();
    }

    /**
     * Gets the instance view component.
     *
     * @return the view component
     */
    protected final Component getView() {
        // Returns null until customInit has run.
        return editorPanel;
    }

    /**
     * Called once from customInit; the returned component becomes the editor shown while the list
     * has entries.
     */
    protected abstract JComponent createInstanceView();

    /**
     * Used both as the list label and as the start of the instance dialog's title.
     */
    protected abstract String getSelectionListText();

    protected JSplitPane getMainSplitPane() {
        return mainSplitPane;
    }

    /**
     * Returns the vertical editor/log split, whose bottom half holds the log pane.
     */
    protected JSplitPane getConfigViewSplitPane() {
        return editorLoggingSplitPane;
    }
    /**
     * These form fields are assigned only in initComponents and stay null until customInit has
     * called it.
     */
    private JPanel addRemoveButtonPanel;
    private DefaultControlPanel buttonControlPanel;
    private JPanel buttonPanel;
    private JLabel buttonSeparator;
    private JButton deleteButton;
    private JSplitPane editorLoggingSplitPane;
    private JScrollPane editorScrollPane;

    private JPanel innerSelectionPanel;
    private JPanel instanceEditorPanel;
    private JPanel listSelectionPanel;
    private JSplitPane mainSplitPane;
    private JButton newButton;
    private JPanel placeholder;
    private JPanel selectionPanel;
    /**
     * The title label showing the applet title in bold font.
     */
    private JLabel titleLabel;

    /**
     * Initializes the form components.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // The applet uses a grid with the title in row 0, the main split in row 1 and the button
        // row in row 2; only row 1 has weights, so it takes all extra space.
        buttonControlPanel = new DefaultControlPanel();
        mainSplitPane = new JSplitPane();
        instanceEditorPanel = new JPanel();
        editorLoggingSplitPane = new JSplitPane();
        editorScrollPane = new JScrollPane();
        selectionPanel = new JPanel();
        innerSelectionPanel = new JPanel();
        listSelectionPanel = new JPanel();
        // The title label turns on antialiasing before painting whenever the graphics object is a
        // Graphics2D.
        titleLabel = new JLabel() {
            private static final long serialVersionUID = 1L;

            /**
             * {@inheritDoc}
             */
            @Override
            public void paint(final Graphics g) {
                if (g instanceof Graphics2D) {
                    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                }
                super.paint(g);
            }
        };
        buttonPanel = new JPanel();
        addRemoveButtonPanel = new JPanel();
        newButton = new JButton();
        deleteButton = new JButton();
        buttonSeparator = new JLabel();
        placeholder = new JPanel();

        buttonControlPanel.setBackground(getBackground());
        buttonControlPanel.setMinimumSize(new Dimension(100, 52));
        buttonControlPanel.setName("buttonControlPanel"); // NOI18N
        buttonControlPanel.setPreferredSize(new Dimension(450, 52));

        setFont(new Font("Verdana", Font.BOLD, 14));
        setName("Form"); // NOI18N
        setLayout(new GridBagLayout());

        mainSplitPane.setDividerSize(10);
        mainSplitPane.setName("mainSplitPane"); // NOI18N
        mainSplitPane.setOneTouchExpandable(true);
        mainSplitPane.setOpaque(false);

        instanceEditorPanel.setName("instanceEditorPanel"); // NOI18N
        instanceEditorPanel.setOpaque(false);
        instanceEditorPanel.setPreferredSize(new Dimension(400, 52));
        instanceEditorPanel.setLayout(new BorderLayout());

        editorLoggingSplitPane.setDividerSize(10);
        editorLoggingSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the top (editor) component.
        editorLoggingSplitPane.setResizeWeight(1.0);
        editorLoggingSplitPane.setDoubleBuffered(true);
        editorLoggingSplitPane.setName("editorLoggingSplitPane"); // NOI18N
        editorLoggingSplitPane.setOneTouchExpandable(true);
        editorLoggingSplitPane.setOpaque(false);
        editorLoggingSplitPane.setPreferredSize(new Dimension(300, 0));

        editorScrollPane.setName("editorScrollPane"); // NOI18N
        // In a vertical split the left component is the top, so the editor scroll pane sits above
        // the log.
        editorLoggingSplitPane.setLeftComponent(editorScrollPane);

        instanceEditorPanel.add(editorLoggingSplitPane, BorderLayout.CENTER);

        // The main split puts the editor on the right and, further below, the selection panel on
        // the left.
        mainSplitPane.setRightComponent(instanceEditorPanel);

        selectionPanel.setName("selectionPanel"); // NOI18N
        selectionPanel.setOpaque(false);
        selectionPanel.setPreferredSize(new Dimension(150, 52));
        selectionPanel.setLayout(new GridBagLayout());

        innerSelectionPanel.setName("innerSelectionPanel"); // NOI18N
        innerSelectionPanel.setOpaque(false);
        innerSelectionPanel.setPreferredSize(new Dimension(150, 52));
        innerSelectionPanel.setLayout(new BorderLayout());

        listSelectionPanel.setName("listSelectionPanel"); // NOI18N
        listSelectionPanel.setOpaque(false);
        listSelectionPanel.setLayout(new BorderLayout());
        innerSelectionPanel.add(listSelectionPanel, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // A 5 pixel right inset keeps the list away from the main divider.
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        selectionPanel.add(innerSelectionPanel, gridBagConstraints);

        mainSplitPane.setLeftComponent(selectionPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(mainSplitPane, gridBagConstraints);

        titleLabel.setFont(new Font("Verdana", Font.BOLD, 18));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(getTitle());
        titleLabel.setName("titleLabel"); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The title row has no weights, so it keeps its preferred height, plus a 10 pixel gap
        // below it.
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(titleLabel, gridBagConstraints);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new GridBagLayout());

        addRemoveButtonPanel.setMinimumSize(new Dimension(200, 52));
        addRemoveButtonPanel.setName("addRemoveButtonPanel"); // NOI18N
        addRemoveButtonPanel.setOpaque(false);
        addRemoveButtonPanel.setPreferredSize(new Dimension(200, 48));

        newButton.setText("New");
        newButton.setMargin(new Insets(2, 2, 2, 2));
        newButton.setName("newButton"); // NOI18N

        deleteButton.setText("Delete");
        deleteButton.setMargin(new Insets(2, 2, 2, 2));
        deleteButton.setName("deleteButton"); // NOI18N

        final GroupLayout addRemoveButtonPanelLayout =
                new GroupLayout(addRemoveButtonPanel);
        addRemoveButtonPanel.setLayout(addRemoveButtonPanelLayout);
        addRemoveButtonPanelLayout.setHorizontalGroup(
                addRemoveButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(addRemoveButtonPanelLayout.createSequentialGroup().addContainerGap()
                        .addComponent(newButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(
                                LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(64,
                                Short.MAX_VALUE)));
        // Both buttons get the same width, the larger preferred width of the two, at least the 60
        // pixels set above.
        addRemoveButtonPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { deleteButton, newButton });

        addRemoveButtonPanelLayout.setVerticalGroup(
                addRemoveButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, addRemoveButtonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)
                                                                                                                                                                                                                       .addGroup(addRemoveButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(newButton, GroupLayout.PREFERRED_SIZE, 30,
                                                                                                                                                                                                                                       GroupLayout.PREFERRED_SIZE)
                                                                                                                                                                                                                       .addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        // The buttons are given the same height, just as they were given the same width.
        addRemoveButtonPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { deleteButton, newButton });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        buttonPanel.add(addRemoveButtonPanel, gridBagConstraints);

        buttonSeparator.setName("buttonSeparator"); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The separator in column 1 has weightx 1.0 and takes all spare width, which pushes the
        // placeholder to the right edge.
        buttonPanel.add(buttonSeparator, gridBagConstraints);

        placeholder.setMinimumSize(new Dimension(400, 45));
        placeholder.setName("buttonControlPanelHolder"); // NOI18N
        placeholder.setOpaque(false);
        placeholder.setPreferredSize(new Dimension(400, 45));
        placeholder.setLayout(new BorderLayout());
        // Default constraints use a relative gridx, so the placeholder lands in the next column
        // after the separator.
        buttonPanel.add(placeholder, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(buttonPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A single updater is shared by property and selection events; each call either repaints at
     * once or queues one repaint.
     */
    private final SelectionUpdater updater = new SelectionUpdater();

    /**
     * The view of the editor panel.
     */
    private JComponent editorPanel;
    /**
     * Created in customInit, restored in customStart and saved in stop, so it is null before
     * customInit.
     */
    private ComponentUtils.SplitPaneRatioSerializer serializer;

    /**
     * update runs the repaint directly on the event dispatch thread and queues itself with
     * invokeLater from any other thread; run invalidates and repaints the selection view.
     */
    private class SelectionUpdater implements Runnable {
        /**
         * Repaints the selection list on the event dispatch thread.
         */
        public void update() {
            if (SwingUtilities.isEventDispatchThread()) {
                run();
            }
            else {
                SwingUtilities.invokeLater(this);
            }
        }

        @Override
        public void run() {
            selectionView.invalidate();
            selectionView.repaint();
        }
    }

    /**
     * Loads a resource relative to the given class and decodes it with the platform default
     * charset.
     */
    protected static String readResourceFile(final String resource, final Class clazz)
            throws IOException {
        final StringBuilder builder = new StringBuilder();
        final InputStream is = clazz.getResourceAsStream(resource);
        // try-with-resources closes the reader, and with it the stream, even when a read fails.
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line separators are dropped, so a resource holding "a" and "b" on two lines
                // yields "ab".
                builder.append(line);
            }
        }
        return builder.toString();
    }
}
