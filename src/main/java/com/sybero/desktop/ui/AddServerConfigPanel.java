/*
 * Builds a two-column form for adding a server: a list on the left picks Live, Replay or Demo, and
 * a card layout on the right shows the matching card of properties. Listeners keep three things in
 * step with the controls: the card shown, which host field is visible, and whether the
 * lightweight-mode text is enabled. The constructor runs each handler once so the first view
 * matches the first selection. Pressing Enter in a host field fires the HINT_SUBMIT property
 * change for an enclosing component to act on. A caller reads the result through
 * getCreationRequest, which turns the current controls into a
 * GenesisServerManager.CreationRequest.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.demo.DemoServer;
import com.sybero.desktop.naps.logger.ReplayServer;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.text.HintingUtilities;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

public class AddServerConfigPanel
        extends JPanel
{

    /**
     * Property name fired with old value false and new value true on each submit; because the two
     * values differ, registered listeners are notified on every press and not only the first.
     */
    public static final String HINT_SUBMIT = "hintSubmit";

    public AddServerConfigPanel()
    {
        initComponents();
        // The Constrained Networks panel is shown only when the system property mv.lightweight
        // parses as true, with false passed as the fallback.
        final boolean lightweight = DesktopUtils.getSystemProperty("mv.lightweight", false, Boolean::parseBoolean);
        constrainedNetPanel.setVisible(lightweight);
        HintingUtilities.setMandatory(naHostField, "<hostname/address>");
        HintingUtilities.setMandatory(qHostField, "<hostname/address>");
        HintingUtilities.setMandatory(replayNameField, "<name>");
        // The model order sets the order the user sees; handleType and getCreationRequest switch
        // on the enum value, so reordering here needs no change there.
        DefaultListModel<AddType> model = new DefaultListModel<>();
        model.addElement(AddType.Live);
        model.addElement(AddType.Replay);
        model.addElement(AddType.Demo);
        serverTypeList.setModel(model);
        // This selection is made before the selection listener is attached, which is why
        // handleType is called directly at the end of the constructor.
        serverTypeList.setSelectedValue(AddType.Live, true);
        // Both radio buttons share one handler, which recomputes visibility from the selection
        // state and not from the event source.
        naType.addActionListener(this::handleLiveType);
        qType.addActionListener(this::handleLiveType);
        serverTypeList.addListSelectionListener(this::handleType);
        enableCompensationBox.addActionListener(this::handleCompensation);
        // Shared by both host fields; it only signals the submit and leaves reading and checking
        // the fields to whoever listens for HINT_SUBMIT.
        ActionListener submitListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                firePropertyChange(HINT_SUBMIT, false, true);
            }
        };
        // Removes any Enter binding and selectFunction action held directly in each host field's
        // own maps, so neither can take Enter ahead of the action listeners added next.
        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        naHostField.getInputMap().remove(enterKey);
        naHostField.getActionMap().remove("selectFunction");
        qHostField.getInputMap().remove(enterKey);
        qHostField.getActionMap().remove("selectFunction");
        naHostField.addActionListener(submitListener);
        qHostField.addActionListener(submitListener);
        // The three handlers ignore their event argument, so calling them with null syncs the
        // card, host-field visibility and lightweight text with the selections made in
        // initComponents and above.
        handleType(null);
        handleLiveType(null);
        handleCompensation(null);

    }

    /**
     * Runs for every list selection event, with no check for a selection that is still adjusting,
     * and is also called directly with null; the card depends only on the selected value.
     */
    private void handleType(ListSelectionEvent event)
    {
        String cardName;
        // The card name is read from the panel's own name, so each setName in initComponents must
        // equal the constraint string used when adding that panel to the card layout.
        AddType type = serverTypeList.getSelectedValue();
        if (type == null)
        {
            // An emptied selection is put back on the type that was last selected.
            serverTypeList.setSelectedValue(lastSelectedType, false);
            // Returning is enough because restoring lastSelectedType fires this listener again
            // with a non-null value, and that call shows the card.
            return;
        }
        // Updated on each non-null selection; it starts as Live to match the constructor's first
        // selection.
        lastSelectedType = type;
        switch (type)
        {
            case Demo:
                cardName = demoPanel.getName();
                break;
            case Replay:
                cardName = replayPanel.getName();
                break;
            // Live lands here; for example, selecting Replay instead takes the branch above and
            // shows the card named replayPanel.
            default:
                cardName = livePanel.getName();
                break;
        }
        ((CardLayout) propertiesPanel.getLayout()).show(propertiesPanel, cardName);

    }

    /**
     * Only the explanation text is greyed while the box is cleared; the box stays enabled, and its
     * state matters only in getCreationRequest for live servers.
     */
    private void handleCompensation(ActionEvent event)
    {
        netLabel.setEnabled(enableCompensationBox.isSelected());

    }

    private void handleLiveType(ActionEvent event)
    {
        // The radio buttons share liveTypeGroup, so at most one host label and field shows. Each
        // field copies its label's visibility so the two always change together, and the product
        // icon stays visible but is greyed when its type is not chosen.
        naHostLabel.setVisible(naType.isSelected());
        naHostField.setVisible(naHostLabel.isVisible());
        naIconLabel.setEnabled(naHostLabel.isVisible());
        qHostLabel.setVisible(qType.isSelected());
        qHostField.setVisible(qHostLabel.isVisible());
        qIconLabel.setEnabled(qHostLabel.isVisible());
        // Focus is requested on a later event-queue turn so it follows the visibility changes
        // above; both focus calls go to whichever field is visible.
        SwingUtilities.invokeLater(() -> {
            if (naHostField.isVisible())
            {
                naHostField.requestFocus();
                naHostField.requestFocusInWindow();
            }
            if (qHostField.isVisible())
            {
                qHostField.requestFocus();
                qHostField.requestFocusInWindow();
            }
        });

    }

    /**
     * Server kinds offered in the type list, which shows each one by its constant name.
     */
    enum AddType
    {
        Live, Replay, Demo
    }

    /**
     * handleType and handleCompensation are called directly because setSelected on the checkbox
     * fires no action event, and the direct handleType call switches the card even if Demo was
     * already selected.
     */
    public void preconfigureDemo()
    {
        serverTypeList.setSelectedValue(AddType.Demo, true);
        handleType(null);
        enableCompensationBox.setSelected(false);
        handleCompensation(null);

    }

    /**
     * Reads the controls as they are now; handleType puts back a cleared selection, which matters
     * because a switch on a null enum value throws NullPointerException.
     */
    public GenesisServerManager.CreationRequest getCreationRequest()
    {
        final Class serverClass;
        final String name;
        // Set only in the live branch, so Demo and Replay requests are never compensated.
        boolean compensated = false;
        switch (serverTypeList.getSelectedValue())
        {
            case Demo:
                serverClass = DemoServer.class;
                // The name is fixed and matches the disabled demoNameField text, which is not
                // read.
                name = "Demo";
                break;
            case Replay:
                serverClass = ReplayServer.class;
                // Only surrounding whitespace is removed, and an empty result is not rejected
                // here.
                name = replayNameField.getText().trim();
                break;
            default:
                // naType decides between the two live kinds, and the else branch picks QServer;
                // naType starts selected in initComponents, and the shared group keeps one of the
                // two selected.
                if (naType.isSelected())
                {
                    // The host text goes through NetworkUtils.normalize before trimming, and the
                    // result becomes the server name; an empty host is not rejected here.
                    name = NetworkUtils.normalize(naHostField.getText()).trim();
                    serverClass = GenesisServer.class;
                }
                else
                {
                    name = NetworkUtils.normalize(qHostField.getText()).trim();
                    serverClass = QServer.class;
                }
                compensated = enableCompensationBox.isSelected();
                break;
        }
        // The fourth argument is the same fixed string for every request this panel builds.
        return new GenesisServerManager.CreationRequest(name, serverClass, compensated, "manuallyAddedByUserEntry");

    }

    /**
     * Places serverTypePanel in column 0 and propertiesPanel in column 1, which takes all spare
     * width since only it has weightx 1. propertiesPanel's CardLayout holds livePanel, replayPanel
     * and demoPanel under constraint strings equal to their component names, which handleType
     * relies on.
     */
    private void initComponents()
    {

        liveTypeGroup = new ButtonGroup();
        serverTypePanel = new JPanel();
        serverTypeListScrollPane = new JScrollPane();
        serverTypeList = new JList<>();
        propertiesPanel = new JPanel();
        livePanel = new JPanel();
        naType = new JRadioButton();
        naIconLabel = new JLabel();
        naHostLabel = new JLabel();
        naHostField = new HintingUtilities.HintingTextField();
        qType = new JRadioButton();
        qIconLabel = new JLabel();
        qHostLabel = new JLabel();
        qHostField = new HintingUtilities.HintingTextField();
        // Vertical spacer with a minimum and preferred height of 10 that can stretch up to 32767.
        filler1 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(0, 32767));
        constrainedNetPanel = new JPanel();
        enableCompensationBox = new JCheckBox();
        netLabel = new JLabel();
        replayPanel = new JPanel();
        replayNameLabel = new JLabel();
        replayNameField = new HintingUtilities.HintingTextField();
        replayLabel = new JLabel();
        demoPanel = new JPanel();
        demoNameLabel = new JLabel();
        demoNameField = new JTextField();
        demoLabel = new JLabel();

        setMinimumSize(new Dimension(400, 200));
        setOpaque(false);
        setPreferredSize(new Dimension(480, 240));
        setLayout(new GridBagLayout());

        serverTypePanel.setBorder(BorderFactory.createTitledBorder("Server Type"));
        serverTypePanel.setMinimumSize(new Dimension(120, 100));
        serverTypePanel.setPreferredSize(new Dimension(150, 128));
        serverTypePanel.setLayout(new GridBagLayout());

        serverTypeListScrollPane.setMinimumSize(new Dimension(80, 60));
        serverTypeListScrollPane.setPreferredSize(new Dimension(100, 100));

        serverTypeList.setMinimumSize(new Dimension(60, 0));
        serverTypeListScrollPane.setViewportView(serverTypeList);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        serverTypePanel.add(serverTypeListScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // REMAINDER makes the type panel span every remaining row so the list runs the full height
        // beside the properties.
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 5, 0, 0);
        add(serverTypePanel, gridBagConstraints);

        propertiesPanel.setBorder(BorderFactory.createTitledBorder(""));
        propertiesPanel.setMinimumSize(new Dimension(300, 180));
        propertiesPanel.setOpaque(false);
        propertiesPanel.setLayout(new CardLayout());

        livePanel.setName("livePanel"); // NOI18N
        livePanel.setOpaque(false);
        livePanel.setLayout(new GridBagLayout());

        liveTypeGroup.add(naType);
        naType.setSelected(true);
        naType.setText("SybeRo Server");
        naType.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        livePanel.add(naType, gridBagConstraints);

        // getResource returns null when the image is not on the classpath, and ImageIcon then
        // throws NullPointerException, so each icon path here must exist at run time.
        naIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/server.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        livePanel.add(naIconLabel, gridBagConstraints);

        naHostLabel.setText("Hostname");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The 25-pixel left inset indents the hostname label under its radio button.
        gridBagConstraints.insets = new Insets(3, 25, 0, 5);
        livePanel.add(naHostLabel, gridBagConstraints);

        naHostField.setToolTipText("IP Address or Hostname");
        // The 10-pixel minimum and preferred widths keep the field's text length from setting the
        // column width; the BOTH fill sizes it instead.
        naHostField.setMinimumSize(new Dimension(10, 25));
        naHostField.setPreferredSize(new Dimension(10, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 0, 3);
        livePanel.add(naHostField, gridBagConstraints);

        liveTypeGroup.add(qType);
        qType.setText("Quasonix RDMS");
        qType.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        livePanel.add(qType, gridBagConstraints);

        qIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/quasonix_logo.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        livePanel.add(qIconLabel, gridBagConstraints);

        qHostLabel.setText("Hostname");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(3, 25, 0, 5);
        livePanel.add(qHostLabel, gridBagConstraints);

        qHostField.setToolTipText("IP Address or Hostname");
        qHostField.setMinimumSize(new Dimension(10, 25));
        qHostField.setPreferredSize(new Dimension(10, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 0, 0, 3);
        livePanel.add(qHostField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // With weighty 1 and a height that can grow, the filler at gridy 4 takes all spare height,
        // keeping the rows above at the top and constrainedNetPanel at gridy 5 at the bottom.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        livePanel.add(filler1, gridBagConstraints);

        constrainedNetPanel.setBorder(BorderFactory.createTitledBorder("Constrained Networks"));
        constrainedNetPanel.setOpaque(false);
        constrainedNetPanel.setLayout(new GridBagLayout());

        enableCompensationBox.setText("Enable Lightweight Operation");
        enableCompensationBox.setIconTextGap(7);
        enableCompensationBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        constrainedNetPanel.add(enableCompensationBox, gridBagConstraints);

        netLabel.setHorizontalAlignment(SwingConstants.LEFT);
        netLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/server_lightning.png")));
        // Text starting with <html> makes the label wrap to the width the layout gives it.
        netLabel.setText("<html>Live servers on constrained (low bandwidth and/or high latency) networks may benefit from lightweight interaction. Some server management functionality is disabled for this server in this mode.");
        netLabel.setVerticalAlignment(SwingConstants.TOP);
        netLabel.setIconTextGap(7);
        netLabel.setVerticalTextPosition(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 14, 3, 0);
        constrainedNetPanel.add(netLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        livePanel.add(constrainedNetPanel, gridBagConstraints);

        propertiesPanel.add(livePanel, "livePanel");

        livePanel.getAccessibleContext().setAccessibleName("");

        replayPanel.setName("replayPanel");
        replayPanel.setOpaque(false);
        replayPanel.setLayout(new GridBagLayout());

        replayNameLabel.setText("Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        replayPanel.add(replayNameLabel, gridBagConstraints);

        // Pre-filled text that getCreationRequest only trims, so " Replay-2 " requests a server
        // named Replay-2 and an untouched field requests one named Replay-.
        replayNameField.setText("Replay-");
        replayNameField.setPreferredSize(new Dimension(10, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 10);
        replayPanel.add(replayNameField, gridBagConstraints);

        replayLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/replay_server.png")));
        replayLabel.setText("<html>Replay servers are used together with saved publication data to provide data replay capabilities within MissionView Display.");
        replayLabel.setVerticalAlignment(SwingConstants.TOP);
        replayLabel.setIconTextGap(7);
        // A zero preferred size stops the long wrapped text from setting the card's width; the
        // BOTH fill with weight 1 then gives the label whatever space is left.
        replayLabel.setPreferredSize(new Dimension(0, 0));
        replayLabel.setVerticalTextPosition(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 10, 0, 10);
        replayPanel.add(replayLabel, gridBagConstraints);

        propertiesPanel.add(replayPanel, "replayPanel");

        demoPanel.setName("demoPanel"); // NOI18N
        demoPanel.setOpaque(false);
        demoPanel.setLayout(new GridBagLayout());

        demoNameLabel.setText("Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        demoPanel.add(demoNameLabel, gridBagConstraints);

        // Shown disabled and read-only because getCreationRequest always uses the fixed name Demo.
        demoNameField.setEditable(false);
        demoNameField.setText("Demo");
        demoNameField.setEnabled(false);
        demoNameField.setPreferredSize(new Dimension(10, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 10);
        demoPanel.add(demoNameField, gridBagConstraints);

        demoLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/demo_server.png")));
        demoLabel.setText("<html>The Demo server provides a set of virtual publications that can be used as publication sources to a drawing to aid in demonstration and testing when no actual SybeRo server is available. The Demo server appears in the menus as any other server but has no links to configuration/status pages.");
        demoLabel.setVerticalAlignment(SwingConstants.TOP);
        demoLabel.setIconTextGap(7);
        demoLabel.setPreferredSize(new Dimension(0, 0));
        demoLabel.setVerticalTextPosition(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 10, 10, 10);
        demoPanel.add(demoLabel, gridBagConstraints);

        propertiesPanel.add(demoPanel, "demoPanel");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        add(propertiesPanel, gridBagConstraints);

    }

    private Box.Filler filler1;
    /**
     * Read only for live servers; while its panel is hidden the box keeps its unselected default,
     * so live requests are then not compensated.
     */
    private JCheckBox enableCompensationBox;
    private ButtonGroup liveTypeGroup;
    private JTextField naHostField;
    private JLabel naIconLabel;
    private JLabel qHostLabel;
    private JRadioButton qType;
    private JLabel replayLabel;
    private JTextField demoNameField;
    private JLabel netLabel;
    private JPanel propertiesPanel;
    private JRadioButton naType;
    private JPanel livePanel;
    private JLabel replayNameLabel;
    private JLabel qIconLabel;
    private JPanel demoPanel;
    private JLabel demoLabel;
    private JScrollPane serverTypeListScrollPane;
    private JTextField replayNameField;
    private JTextField qHostField;
    private JLabel naHostLabel;
    private JLabel demoNameLabel;
    private JPanel constrainedNetPanel;
    private JPanel replayPanel;
    private JPanel serverTypePanel;
    private JList<AddType> serverTypeList;
    /**
     * Last non-null type chosen, used by handleType to undo an emptied selection.
     */
    private AddType lastSelectedType = AddType.Live;
}
