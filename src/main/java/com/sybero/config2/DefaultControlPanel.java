package com.sybero.config2;

import com.sybero.util.ComponentUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * This class defines a swing component that provides a standard set of control
 * buttons. The definitions are as follows.
 * <ul>
 * <li><i>Save</i> - This button commits any changes currently pending in the UI
 * to the registry.
 * <li><i>Reload</i> - This buttons reloads the UI, abandoning any and all
 * uncommitted changes.
 * </ul>
 * <p>
 */
public class DefaultControlPanel extends ComponentUtils.StaticLayoutPanel {

    /**
     * The Save button commits pending UI changes to the registry, and Reload discards every
     * uncommitted change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constant defining a caption-able save icon.
     */
    protected static final ImageIcon SAVE_ICON =
        new ImageIcon( DefaultControlPanel.class.getResource("/com/sybero/config2/resource/Save.png") );

    /**
     * Constant defining a caption-able refresh icon.
     */
    protected static final ImageIcon RELOAD_ICON =
        new ImageIcon( DefaultControlPanel.class.getResource("/com/sybero/config2/resource/Refresh.png") );

    /**
     * Constant defining a caption-able defaults icon.
     */
    protected static final ImageIcon DEFAULTS_ICON =
        new ImageIcon( DefaultControlPanel.class.getResource("/com/sybero/config2/resource/Undo.png") );

    /**
     * Constant defining a caption-able help icon.
     */
    protected static final ImageIcon HELP_ICON =
        new ImageIcon( DefaultControlPanel.class.getResource("/com/sybero/config2/resource/Help.png") );

    /**
     * Class constructor. Creates a default 'save', 'reload', 'defaults', and
     * 'help' buttons.
     */
    public DefaultControlPanel() {
        initComponents();
        // The Defaults button starts hidden. Callers reveal it with setVisible("Defaults", true).
        defaultsButton.setVisible(false);
    }

    /**
     * This method attaches the ButtonModel's of each of the buttons to the
     * shared models located through ConfigurationUtilities.
     */
    
    @Override
    public void addNotify() {
        // Shared models are attached only after the panel has joined a component hierarchy,
        // because findModel is given this panel to search from.
        super.addNotify();
        configureButtonModels(true);
    }

    /**
     * This method restores the default models of each of the buttons.
     */
    
    @Override
    public void removeNotify() {
        // The buttons switch to the disabled model before the superclass detaches, so a detached
        // panel cannot fire action events through the shared models.
        configureButtonModels(false);
        super.removeNotify();
    }

    /**
     * Determines whether icons will be textualized.
     * 
     * @param value Set <code>true</code> to display icons.
     */
    public void setIconsVisible( boolean value ) {
    }

    /**
     * Removes a button from the pane.
     * 
     * @param key The button's key.
     */
    public void remove( String key ) {
        // A button that has no parent is left as it is. An unknown or null key does nothing.
        doAction(key, ( button ) -> {
            Optional.ofNullable(button.getParent()).ifPresent( ( parent ) -> parent.remove(button) );
        });
    }

    /**
     * Shows or hides a button from the pane by using the button's key.
     * 
     * @param key The button's key.
     * @param vis Set <code>true</code> to view the button.
     */
    
    public void setVisible( String key, boolean vis ) {
        doAction(key, ( button ) -> button.setVisible(vis));
    }

    /**
     * Retrieves the button associated with the given key and performs the
     * specified action upon it.
     * 
     * @param key Key of the button to return.
     * @param action What to do with the button.
     */
    
    protected void doAction( String key, Consumer<JButton> action ) {
        // Keys are matched case-sensitively against "Save", "Reload", "Defaults" and "Help". Any
        // other key, or null, leaves the button null and the action is never run.
        JButton button = null;
        if (null != key) {
            switch (key) {
                case "Save":
                    button = saveButton;
                    break;
                case "Reload":
                    button = reloadButton;
                    break;
                case "Defaults":
                    button = defaultsButton;
                    break;
                case "Help":
                    button = helpButton;
                    break;
            }
        }
        // if the button is still null, altogether we are not able to find the
        // key
        Optional.ofNullable(button).ifPresent(action);
    }

    /**
     * Commissions the buttons in this panel either into an active or vacated
     * state. Active buttons are associated with the models located through
     * ConfigurationUtilities. The vacated state reconfigures the buttons with a local
     * model which always is in the non-enabled state. This prevents generation
     * of 'action' events when this component has been detached. <br>
     * <br>
     * 
     * @param alive Set <code>false</code> to decommission the buttons.
     */
    private void configureButtonModels(boolean alive) {
        // All four buttons share the one disabled model. Its isEnabled always returns false, so a
        // click cannot produce an action event.
        ButtonModel redo = disabled;
        ButtonModel undo = disabled;
        ButtonModel save = disabled;
        ButtonModel help = disabled;
        if (alive) {
            // These lookup keys must stay the same as the keys used in doAction.
            save = ConfigurationUtilities.findModel(this, "Save");
            redo = ConfigurationUtilities.findModel(this, "Reload");
            undo = ConfigurationUtilities.findModel(this, "Defaults");
            help = ConfigurationUtilities.findModel(this, "Help");
        }
        saveButton.setModel(save);
        helpButton.setModel(help);
        defaultsButton.setModel(undo);
        reloadButton.setModel(redo);
    }

    /**
     * Used to signify a button in a non-enabled state.
     * 
     * @see ButtonModel#isEnabled()
     */
    private final ButtonModel disabled = new DefaultButtonModel() {
        // Overriding isEnabled, rather than calling setEnabled(false), keeps this model disabled
        // even if setEnabled(true) is called on it later.
        @Override
        public boolean isEnabled() {
            return false;
        }
    };

    /**
     * Creates form components and configures them accordingly.
     */
    private void initComponents() {
        // The filler has a fixed 30 px height and weightx 1.0. It takes up all the spare width,
        // which pushes the buttons to the right edge.
        filler1 = new Box.Filler(new Dimension(0, 30), new Dimension(0, 30), new Dimension(0, 30));
        saveButton = new JButton();
        reloadButton = new JButton();
        defaultsButton = new JButton();
        helpButton = new JButton();

        setName("Form");
        setOpaque(false);
        setLayout(new GridBagLayout());

        filler1.setName("filler1");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(filler1, gridBagConstraints);

        saveButton.setText("Save");
        saveButton.setToolTipText("Commit pending changes.");
        // LEADING places the caption before any icon that is set on the button.
        saveButton.setHorizontalTextPosition(SwingConstants.LEADING);
        saveButton.setName("saveButton"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        // With gridy 0 and the default relative gridx, each button goes straight after the
        // previously added component. The add order is therefore the left-to-right order on
        // screen.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(saveButton, gridBagConstraints);

        reloadButton.setText("Reload");
        reloadButton.setToolTipText("<html>Abandon <i><b>all</b></i> pending changes.");
        reloadButton.setHorizontalTextPosition(SwingConstants.LEADING);
        reloadButton.setName("reloadButton"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(reloadButton, gridBagConstraints);

        defaultsButton.setText("Defaults");
        defaultsButton.setToolTipText("<html>Reset <i><b>all</b></i> fields to defaults.");
        defaultsButton.setHorizontalTextPosition(SwingConstants.LEADING);
        defaultsButton.setName("defaultsButton"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(defaultsButton, gridBagConstraints);

        helpButton.setText("Help");
        helpButton.setToolTipText("Open help window.");
        helpButton.setHorizontalTextPosition(SwingConstants.LEADING);
        helpButton.setName("helpButton");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only the last button has a right inset. Every button keeps a 5 px gap on its left.
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(helpButton, gridBagConstraints);

    }

    protected JButton defaultsButton;

    protected JButton helpButton;

    protected JButton reloadButton;

    protected JButton saveButton;

    protected Box.Filler filler1;

}
