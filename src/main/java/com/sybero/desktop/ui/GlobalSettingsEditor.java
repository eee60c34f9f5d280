/*
 * A modal dialog for viewing and editing application-wide settings, grouped into categories. A
 * list on the left drives a card layout on the right. The constructor builds every panel through
 * initComponents and attaches listeners. It decides which categories appear from the licensing
 * state, the certificate-manager flag and whether a logging configuration file is flagged present.
 * Each time the window opens, loadSettings reloads GlobalSettings, the security manager's hints,
 * the proxy and the limit presentations into the widgets. doOk validates the inactivity timeout,
 * writes everything back, saves, and reports which changes need a restart, while client
 * certificates are listed, imported and deleted through the identity key store.
 */
package com.sybero.desktop.ui;

import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.alarms.Alarm;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.alarms.ui.AudioSelectionEditor;
import com.sybero.desktop.alarms.ui.LimitEditor;
import com.sybero.desktop.alarms.ui.LimitUIFactory;
import com.sybero.desktop.alarms.ui.LimitUISupplier;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.logging.ui.Log4jConfiguration;
import com.sybero.desktop.logging.ui.Log4jConfigurationEditor;
import com.sybero.desktop.logging.ui.Log4jEditorPanel;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.desktop.naps.ValueFormat;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.ProxyInfo;
import com.sybero.desktop.net.SSHConnectionHandler;
import com.sybero.desktop.net.jxbrowser.EngineManager;
import com.sybero.desktop.security.ActivityMonitor;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.Modifyable;
import com.sybero.desktop.util.TextUtils;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.net.ssl.SSLManager;
import com.sybero.security.CertificateDetailsDialog;
import com.sybero.security.CertificateUtils;
import com.sybero.security.KeyStoreManager;
import com.sybero.security.RequestAuthenticationPanel;
import com.sybero.util.ComponentUtils;
import com.sybero.util.net.SocketEndpoint;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.xml.sax.SAXException;

/**
 * Field initializers run before the constructor body, so the restart label, certificate panel,
 * audio editor, font field and browse buttons already exist when initComponents and the
 * constructor configure them. These are the fields created with new at their declaration. Widgets
 * declared without an initializer are null until initComponents assigns them.
 */
@SuppressWarnings("serial")
public class GlobalSettingsEditor extends javax.swing.JDialog {
    /**
     * The parent owns and positions the dialog, and the modality is the dialog default.
     * initComponents must run first, because every later step touches widgets it creates. The
     * category list model is built only after initComponents has named each panel, because those
     * names double as card keys.
     */
    public GlobalSettingsEditor(Window parent) {
        super(parent, DEFAULT_MODALITY_TYPE);
        
        initComponents();
        // The logging restart notice gets a fixed preferred height, so it reserves room when
        // loadSettings places it above the logging editor. It starts hidden, as createRestartLabel
        // makes it, and appears only when the logging listener records a change.
        loggerConfigRestartLabel.setPreferredSize(new java.awt.Dimension(5,35));
        loggerConfigRestartLabel.setOpaque(true);
        loggerConfigRestartLabel.setForeground(Color.red.darker());
        
        // There are six limit editors, one per alarm state. The nominal editor never offers audio,
        // and selectAudio leaves it alone, so only the other five switch audio on and off
        // together. loadSettings fills their presentations and doOk reads them back, using the
        // factory keys "Nominal" through "Outer Low".
        nom = new LimitItemEditor("Nominal/Undetected", "nominal condition presentation for all alarms");
        nom.setAudioApplicable(false);
        det = new LimitItemEditor("Detected", "comparison alarm detected state presentation");
        hihi = new LimitItemEditor("Very High", "outer high limit for Single/Double range");
        hi = new LimitItemEditor("High", "inner high limit for Double range");
        lo = new LimitItemEditor("Low", "inner low limit for Double range");
        lolo = new LimitItemEditor("Very Low", "outer low limit for Single/Double range");
        
        // The shared audio selection editor sits in its own panel. selectAudio shows or hides it
        // depending on which audio source is selected.
        audioSinglePanel.add(global);
        nominalPanel.add(nom, BorderLayout.CENTER);
        detectedPanel.add(det, BorderLayout.CENTER);
        hihiPanel.add(hihi, BorderLayout.CENTER);
        hiPanel.add(hi, BorderLayout.CENTER);
        loPanel.add(lo, BorderLayout.CENTER);
        loloPanel.add(lolo, BorderLayout.CENTER);       
            
        // Recomputes the enabled state of the three timeout spinners on any property change of the
        // checkbox. This includes the "enabled" change that loadSettings causes when it applies
        // the security lock. A spinner is editable only while the checkbox is both selected and
        // enabled, so a locked setting also locks the timeout values.
        inactivityCheckbox.addPropertyChangeListener(e -> {
            boolean enabled = inactivityCheckbox.isSelected() && inactivityCheckbox.isEnabled();
            inactivityHours.setEnabled(enabled);
            inactivityMinutes.setEnabled(enabled);
            inactivitySeconds.setEnabled(enabled);
        });
        
        // Keeps the alarm font field's text describing its current font. Whenever the "font"
        // property changes, for example when loadSettings or the font editor sets a new font, the
        // text is reformatted from the field itself.
        alarmDefFontField.addPropertyChangeListener("font", e -> {
            alarmDefFontField.setText(new TextUtils.FontFormat().format(alarmDefFontField));
        });

        // A raw combo model holding every TimeFormat value. loadSettings selects the stored
        // format, and doLoggerTimeFormat reacts when the user picks another one.
        DefaultComboBoxModel timeFormatModel = new DefaultComboBoxModel(TimeFormat.values());
        timeFormatComboBox.setModel(timeFormatModel);
        
        // Validates the step size text when an edit completes. The text must parse as an integer
        // and, when a unit is selected, pass that unit's validator. A failed validation is
        // rethrown as a NumberFormatException, so unparsable text and out-of-range values share
        // one handler. That handler shows a warning dialog and reports the rejection to the
        // monitor as a PropertyValidationException.
        stepSizeFieldMonitor = new AbstractTextFieldMonitor() {
            @Override
            protected void editStarted() {
            }
            @Override
            protected void editCompleted(String oldText, String newText) throws Property.PropertyValidationException {
                try {
                    int value = ComponentUtils.NumberUtils.parseInteger(newText);
                    GlobalSettings.TimeInterval interval = (GlobalSettings.TimeInterval)stepSizeUnitsComboBox.getSelectedItem();
                    if (null != interval) {
                        PropertyValidator validator = interval.getValidator();
                        try {
                            // The validator comes from the unit selected at the moment the edit
                            // completes, so the same number can pass in one unit and fail in
                            // another. Changing the unit afterwards only updates the tooltip.
                            PropertyValidator.ValidationResult result = validator.validate(value);
                            if (!result.Valid) {
                                throw new NumberFormatException(result.toString());
                            }
                        }catch(Property.PropertyIOException pioe) {
                        }
                    }
                }catch(NumberFormatException nfe) {
                    // The dialog quotes the rejected text in parentheses followed by the reason.
                    // The exception thrown next carries the same reason back to the monitor.
                    JOptionPane.showMessageDialog(GlobalSettingsEditor.this, "(" + newText + ") isn't a valid step size: " + nfe.getLocalizedMessage(), "Invalid Step Size", JOptionPane.WARNING_MESSAGE);
                    throw new Property.PropertyValidationException(nfe.getLocalizedMessage());
                }                
            }
        };
        // Attaching the monitor to the step size field is what makes editCompleted run for that
        // field's edits.
        stepSizeFieldMonitor.setTextComponent(stepSizeEditor);

        // The property defaults to false when absent, so this flag is true, and the Logging
        // category is offered, unless the property says a configuration file is present.
        // loadSettings repeats the same test before it tries to parse the file.
        Boolean configFileMissing = !DesktopUtils.getSystemProperty("mv.log4j2.configurationFilePresent", false, Boolean::parseBoolean);
        
        // A local list model holding category names. Each entry is the component's name, which
        // initComponents sets to the same string the panel was added to the card layout under.
        // That lets categoryListValueChanged show a card directly from the selected text. A panel
        // added here whose name does not match a card key would show nothing when selected.
        class PanelModel extends DefaultListModel<String> {
            PanelModel(Component... components) {
                add(components);
            }
            void add(Component... components) {
                // Inside the loop c is a single Component, so this call resolves to the
                // one-argument overload below rather than back into the varargs method.
                for(Component c : components) add(c);
            }
            void add(Component c) {
                addElement(c.getName());
            }
        }
        
        // The category order is fixed here. General, Network and Security always come first, then
        // Client Certificates when certificate management is enabled, then Layout. Drawings,
        // Subscriptions and Alarms follow when licensed, and Logging comes last when the
        // configuration file is not flagged present.
        PanelModel model = new PanelModel(new Component[] { generalPanel, networkPanel, securityPanel });

        // The key store manager is fetched only when certificate management is on. loadSettings
        // calls loadCertificates under the same flag, and the import and delete handlers use this
        // field.
        if (EnableCertificateMgr) {
            this.ksm = SSLManager.getSingletonInstance().getKeyStoreManager();
            model.add(clientCertificatePanel);
        }
        model.add(layoutPanel);    
        // Licensing is checked once, at construction. A change of licence state while the dialog
        // exists neither adds nor removes these categories.
        if (LicensingManager.getDefault().getLicensingState().isLicensed()) {
            model.add(drawingsPanel, subscriptionPanel, alarmsPanel);
        }
        if (configFileMissing) model.add(loggingConfigPanel);
        else {
            // When logging is not offered, the panel is also hidden, though it stays in the card
            // layout under its key.
            loggingConfigPanel.setVisible(false);
        }
        // The certificate panel goes into the client certificate content area with fill in both
        // directions and full weights. It therefore takes all of that area above the import and
        // delete buttons.
        certPanel.setLabelsApplicable(false);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.weighty = 1.0;
        gridBagConstraints2.weightx = 1.0;
        contentPanel.add(certPanel, gridBagConstraints2);
        // Runs when the certificate panel reports a committed selection. A non-null certificate
        // opens a details dialog owned by the desktop's frame but positioned relative to this
        // settings dialog. A null selection is ignored.
        certPanel.addPropertyChangeListener("commitSelectionMade", (PropertyChangeEvent pce) -> {
            X509Certificate selection = (X509Certificate) pce.getNewValue();
            if (selection != null) {
                CertificateDetailsDialog dlg = new CertificateDetailsDialog(JOptionPane.getFrameForComponent(GenesisFrame.getContext().getDesktop()), new X509Certificate[]{selection});
                dlg.setLocationRelativeTo(this);
                dlg.setVisible(true);
            }
        });
        // Selecting index 0 once the real model is installed fires the selection listener, so the
        // first category, General, is shown through categoryListValueChanged.
        categoryList.setModel(model);
        categoryList.setSelectedIndex(0);
        // This Modifyable never reports itself modified and ignores the flag it receives. Any
        // setModified call the monitor makes on the constants path, whatever its argument, just
        // reveals the restart notice. loadSettings hides the notice again after filling the field.
        // The menu and alarm path monitors below follow the same pattern.
        constantsMonitor = new TextUtils.TextFieldMonitor(new Modifyable() {
            @Override
            public boolean isModified() {
                return false;
            }
            @Override
            public void setModified(boolean modified) {
                constantsRestartLabel.setVisible(true);
            }
        });
        constantsMonitor.setTextComponent(constantPathField);
        menuMonitor = new TextUtils.TextFieldMonitor(new Modifyable() {
            @Override
            public boolean isModified() {
                return false;
            }
            @Override
            public void setModified(boolean modified) {
                menuRestartLabel.setVisible(true);
            }
        });
        // Same arrangement for the menu configuration path: the monitor only ever reveals the menu
        // restart notice.
        menuMonitor.setTextComponent(menuPathField);
        alarmPathMonitor = new TextUtils.TextFieldMonitor(new Modifyable() {
            @Override
            public boolean isModified() {
                return false;
            }
            @Override
            public void setModified(boolean modified) {
                alarmPathRestartLabel.setVisible(true);
            }
        });
        // Same arrangement for the alarms file path and its restart notice.
        alarmPathMonitor.setTextComponent(alarmPathField);
        
        // Swaps the mute label's icon to match the checkbox on every selection change, including
        // the change loadSettings makes.
        muteButton.addItemListener((ItemEvent e) -> {
            muteLabel.setIcon(muteButton.isSelected() ? DesktopUtils.audioMuteIcon : DesktopUtils.audioIcon);
        });

        // The SSH persistence choice takes effect only after a restart, so any click on the
        // checkbox reveals the notice. loadSettings hides it again when it loads.
        sshPersistent.addActionListener((ActionEvent ae) -> {
            sshPersistentRestartLabel.setVisible(true);
        });
        // The byte-array format appears on both the Logger/Replayer tab and the Table tab, and
        // these calls link the buttons of the two tabs pair by pair. doOk reads only asciiRadio,
        // so the second pair influences the saved value only through this link.
        UIUtils.ButtonSynchronizer.synchronize(hexRadio, hexRadio1);
        UIUtils.ButtonSynchronizer.synchronize(asciiRadio, asciiRadio1);
        // Settings are loaded when the window opens, not in the constructor. The restart set and
        // logging-change flag are reset first, so each session starts with no pending restarts.
        // The load is wrapped in a data log message. A ConfigurationException is recorded on that
        // message and shown to the user, and the finally block logs the message on every path.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                loggerConfigChanged = false;
                restarts.clear();
                LogMessageBuilder message = LogMessageBuilder.create(LevelInfo.DATA).add("view", "globalSettings");
                try(LogMessageBuilder.ResultHelper helper = message.open()) {
                    loadSettings();
                    helper.succeeded();
                }catch(ConfigurationException ce) {                    
                    message.error(ce);
                    VisualLogBuilder.create().container(GlobalSettingsEditor.this).message("Failed to load global settings").error(ce).log(Level.SEVERE);
                }finally {
                    message.log();
                }
            }
            // Only the window's own close action reaches this handler; OK and Cancel merely hide
            // the dialog. It empties the logging panel and detaches the logging listener from the
            // editor. It then drops the editor and parsed configuration, which loadSettings builds
            // again when it next runs.
            @Override
            public void windowClosing(WindowEvent e) {
                loggingConfigPanel.removeAll();
                Optional.ofNullable(loggerConfigEditor).ifPresent(editor -> {
                    DesktopUtils.removePropertyChangeListener(loggerConfigEditor, loggerConfigListener, "propertyValue", "structure", "modelDelete", "modelCreate");
                });
                loggerConfigEditor = null;
                config = null;
            }
        });
        
        // On macOS the certificate button bar is hidden and both buttons are disabled, leaving the
        // certificate list view-only.
        if (DesktopUtils.isMac()) {
            certButtonPanel.setVisible(false);
            importButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        // This fixed size replaces the size computed by the pack call at the end of
        // initComponents.
        setSize(800, 775);
    }
    /**
     * Copies stored settings into the widgets. GlobalSettings is reloaded first, so every getter
     * below reads fresh values. Security checkboxes are disabled where the security manager
     * reports a lock, but they still show the current state. Path fields are filled before their
     * restart notices are hidden, because filling them can trigger the text monitors that reveal
     * those notices. Only ConfigurationException is declared; most unparsable enum settings fall
     * back to a default instead.
     */
    private void loadSettings() throws ConfigurationException {
        MVSecurityManager securityContext = MVSecurityManager.getDefault();
        GlobalSettings.loadSettings();
        // The label stays empty when settings can be written. Otherwise the footer warns that
        // changes will not persist.
        notifyLabel.setText(GlobalSettings.isWritable() ? "" : "Changes transient.");  
        encryptedOnly.setEnabled(!securityContext.isEncryptLocked());
        storeAuth.setEnabled(!securityContext.isAuthLocked());
        // The consent banner and the inactivity checkbox follow the general security lock, while
        // encryption and stored authentication each have their own lock.
        consentBanner.setEnabled(!securityContext.isSecurityLocked());
        inactivityCheckbox.setEnabled(!securityContext.isSecurityLocked());
        
        encryptedOnly.setSelected(securityContext.isEncryptRequested());
        storeAuth.setSelected(securityContext.isAuthStored());
        consentBanner.setSelected(securityContext.isConsentRequired());
        inactivityCheckbox.setSelected(securityContext.isInactivityMonitored());     

        // The refresh rate shown comes from the timer manager's current rate rather than from
        // GlobalSettings. doOk writes it back as "General.refreshRate".
        int hz = TimerManager.getDefault().getHz();
        refreshSpinner.setValue(hz);
        // Index 1 of each save-on-close combo is "Prompt to Ask Whether to Save", so a true
        // setting selects it and false selects "Always Save without Prompting". doOk maps the
        // index back with the same rule.
        saveLayoutOnCloseComboBox.setSelectedIndex(GlobalSettings.getBoolean("Layout.promptToSaveOnClose")? 1 : 0 );
        desktopScrollbarsCheckBox.setSelected(GlobalSettings.getBoolean("Layout.desktopScrollbars"));
        inheritedPositioningCheckbox.setSelected(GlobalSettings.getBoolean("Layout.windowsInheritSize"));
        saveDrawingOnCloseComboBox.setSelectedIndex(GlobalSettings.getBoolean("Drawing.promptToSaveOnClose") ? 1 : 0);
        // Only the ASCII time format uses a time zone, so the zone label and combo are shown just
        // for that format. doLoggerTimeFormat applies the same rule when the user changes the
        // format.
        TimeFormat tf = TimeFormat.lookup(GlobalSettings.getSetting("Logger.timeFormat"));
        timeFormatComboBox.setSelectedItem(tf);
        timeZoneLabel.setVisible(tf==TimeFormat.Ascii);
        timeZoneComboBox.setVisible(tf==TimeFormat.Ascii);
        // If the stored zone is not one of the combo's entries, the selection is left as it was.
        timeZoneComboBox.setSelectedItem(GlobalSettings.getSetting("Logger.timeZone"));
        alwaysOverwriteFileCheckBox.setSelected(GlobalSettings.getBoolean("Logger.alwaysOverwriteFile"));
        // A stored step size of 0 means stepping one publication at a time. In that case the box
        // is ticked and the fields show the default step size and unit, so unticking it starts
        // from the defaults. Otherwise the stored size and unit are shown. A unit value that fails
        // to parse leaves the unit at index 0.
        int stepSizeUnits = 0;
        if(GlobalSettings.getInteger("Replayer.stepSize") == 0) {
            stepOneTimeCheckBox.setSelected(true);
            stepSizeEditor.setText(GlobalSettings.getDefaultSetting("Replayer.stepSize"));
            try {
                stepSizeUnits = ComponentUtils.NumberUtils.parseInteger(GlobalSettings.getDefaultSetting("Replayer.stepSizeUnits"));
            }catch(NumberFormatException nfe) {}
        } else {
            stepOneTimeCheckBox.setSelected(false);
            stepSizeEditor.setText(GlobalSettings.getSetting("Replayer.stepSize"));
            try {
                stepSizeUnits = GlobalSettings.getInteger("Replayer.stepSizeUnits");
            }catch(NumberFormatException nfe) {}
        }
        // When SSH persistence cannot be configured, the checkbox shows the actual runtime state
        // and is disabled. Otherwise it shows the stored setting. Its restart notice is hidden
        // because the dialog has just been loaded.
        boolean sshPersistentConfigurable = SSHConnectionHandler.isSshConnectionPersistenceConfigurable();
        sshPersistent.setSelected(sshPersistentConfigurable ? GlobalSettings.getBoolean("Network.SSH..Persistent") : SSHConnectionHandler.isSshConnectionPersistent());
        sshPersistent.setEnabled(sshPersistentConfigurable);
        sshPersistentRestartLabel.setVisible(false);
        // The unit is stored as an index into the combo, whose model lists the TimeInterval values
        // in enum order. doOk saves getSelectedIndex, so reordering that enum would change what
        // the stored values mean.
        stepSizeUnitsComboBox.setSelectedIndex(stepSizeUnits);
        // The tooltip follows the selected unit. The two step controls are enabled only when
        // one-at-a-time stepping is off, the same rule doStepOneTime applies on clicks.
        setStepSizeEditorTooltip();
        stepSizeEditor.setEnabled(!stepOneTimeCheckBox.isSelected());
        stepSizeUnitsComboBox.setEnabled(!stepOneTimeCheckBox.isSelected());
        cycleOnEOFCheckBox.setSelected(GlobalSettings.getBoolean("Replayer.cycleOnEOF"));
        autoswitchToLiveOnStopCheckBox.setSelected(GlobalSettings.getBoolean("Replayer.autoswithToLiveOnStop"));
        
        int historySize = GlobalSettings.getInteger("Table.historySize");
        historySpinner.setValue(historySize);
        String tableLayoutSetting = GlobalSettings.getSetting("Table.layout");
        // An unknown or missing layout name falls back to Vertical. Vertical selects the
        // Instantaneous button, and any other direction selects Historical. doOk writes Vertical
        // or Horizontal back from the same two buttons.
        GlobalSettings.TableDirection tableLayout = DesktopUtils.safelyGet(() -> GlobalSettings.TableDirection.valueOf(tableLayoutSetting), GlobalSettings.TableDirection.Vertical);
        ButtonModel tableLayoutButton = GlobalSettings.TableDirection.Vertical.equals(tableLayout)
                ? tableInstantaneous.getModel()
                : tableHistorical.getModel();
        tableViewGroup.setSelected(tableLayoutButton, true);
        String subscriptionTableType = GlobalSettings.getSetting("Table.subscriptionBrowserType");
        // The stored browser type string is converted to the enum value the combo displays. doOk
        // stores that value's getType string back.
        napsTableCombobox.setSelectedItem(GlobalSettings.NapsTableType.convert(subscriptionTableType));
       
        int refreshRate = GlobalSettings.getInteger("Table.Instant..refreshRate");
        tableRefreshRateSpinner.setValue(refreshRate);
        tableStaleEnable.setSelected(GlobalSettings.getBoolean("Table.staleValueEnable"));
        // The stale colour swatch and its label are greyed out while stale marking is off.
        // tableStaleEnableActionPerformed repeats this whenever the checkbox is clicked.
        Color tableStaleColor = GlobalSettings.getColor("Table.staleBackground");
        tableStaleBgColorLabel.setBackground(tableStaleColor);
        tableStaleBgColorLabel.setEnabled(tableStaleEnable.isSelected());
        tableStaleBgLabel.setEnabled(tableStaleEnable.isSelected());
        
        // The alarm path is set before its restart notice is hidden, since setting the field can
        // reveal the notice through its monitor.
        alarmPathField.setText(GlobalSettings.getSetting("Alarm.File"));
        alarmPathRestartLabel.setVisible(false);
        Font defaultFont = GlobalSettings.getFont("Alarm.Font");
        alarmDefFontField.setFont(defaultFont);
        // The text is formatted here as well as by the font listener. Setting a font equal to the
        // current one fires no property change, so the listener alone could leave stale text.
        alarmDefFontField.setText(new TextUtils.FontFormat().format(alarmDefFontField));
        
        Font messageFont = GlobalSettings.getFont("General.Messages..font");
        messagesFontField.setFont(messageFont);
        Font serverLogFont = GlobalSettings.getFont("General.ServerLog..font"); 
        serverLogFontField.setFont(serverLogFont);
        
        // A missing or unknown byte-array format falls back to ASCII. Any value other than ASCII
        // selects hexadecimal.
        String byteArrayFormatSetting = GlobalSettings.getSetting("General.Formats..byteArray");
        ValueFormat byteArrayFormat = DesktopUtils.safelyGet(() -> ValueFormat.valueOf(byteArrayFormatSetting), ValueFormat.ASCII);        
        if (ValueFormat.ASCII.equals(byteArrayFormat)) {
            asciiRadio.setSelected(true);
        } else {
            hexRadio.setSelected(true);
        }
        
        // Each limit editor receives the presentation the factory holds under its key. doOk sets
        // the same six keys, so a key renamed in one place must be renamed in the other.
        LimitUIFactory limitFactory = LimitUIFactory.getDefault();
        
        nom.setLimitUI(limitFactory.get("Nominal"));
        det.setLimitUI(limitFactory.get("Detected"));
        hihi.setLimitUI(limitFactory.get("Outer High"));
        hi.setLimitUI(limitFactory.get("Inner High"));
        lo.setLimitUI(limitFactory.get("Inner Low"));
        lolo.setLimitUI(limitFactory.get("Outer Low"));
        
        // An audio source that cannot be converted is logged as a warning and treated as Alarm.
        // The shared audio editor is visible only when the source is Alarm, and per-limit audio is
        // then switched off by selectAudio.
        String audioSourceSetting = GlobalSettings.getSetting("Alarm.AudioSource");
        Alarm.AudioOwner audioOwner = Alarm.AudioOwner.Alarm;
        try {
            audioOwner = Alarm.AudioOwner.convert(audioSourceSetting);
        }catch(Exception e) {
            LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
        }
        selectivityBox.setSelectedItem(audioOwner);
        global.setText(GlobalSettings.getSetting("Alarm.AudioFile"));
        selectAudio(Alarm.AudioOwner.Alarm.equals(audioOwner));
        String audioEventSetting = GlobalSettings.getSetting("Alarm.AudioEvents");
        Alarm.Events audioEvent;
        
        // Unknown audio event names fall back to Live, and unknown frequencies fall back to Once,
        // without logging.
        try {
            audioEvent = Alarm.Events.valueOf(audioEventSetting);
            eventBox.setSelectedItem(audioEvent);
        }catch(Exception e) {
            eventBox.setSelectedItem(Alarm.Events.Live);
        }
        String audioFrequencySetting = GlobalSettings.getSetting("Alarm.AudioFrequency");
        Alarm.AudioFrequency audioFrequency;
        try {
            audioFrequency = Alarm.AudioFrequency.valueOf(audioFrequencySetting);
            frequencyBox.setSelectedItem(audioFrequency);
        }catch(Exception e) {
            frequencyBox.setSelectedItem(Alarm.AudioFrequency.Once);
        }
        muteButton.setSelected(GlobalSettings.getBoolean("Alarm.MuteAll"));
        // The swatch shows the stored desktop colour. doBackgroundColor changes it, and doOk saves
        // whatever background the swatch has.
        Color desktopColor = GlobalSettings.getColor("Desktop.background");
        bgColorLabel.setBackground(desktopColor);        
        
        // Like the alarm path, the constants and menu fields are filled before their restart
        // notices are hidden, because filling them can reveal the notices.
        constantPathField.setText(GlobalSettings.getSetting("Constants.Files"));
        constantsRestartLabel.setVisible(false);
        
        menuPathField.setText(GlobalSettings.getSetting("Menu.File"));
        menuRestartLabel.setVisible(false);
        
        // With no proxy, the fields are cleared and the port falls back to 8080, the spinner's own
        // start value. With a proxy but no credentials, only the user and password fields are
        // cleared. A stored password is copied into the password field as a string.
        ProxyInfo pi = GenesisServerManager.getDefault().getProxyInfo();
            
        if(pi == null) {
            proxyAddressField.setText("");
            proxyPortSpinner.setValue(8080);
            proxyUserField.setText("");
            proxyPasswordField.setText("");
        } else {
            SocketEndpoint endpoint = pi.Endpoint;
            proxyAddressField.setText(endpoint.getAddress());
            proxyPortSpinner.setValue(endpoint.getPort());
            if(pi.Auth == null) {
                proxyUserField.setText("");
                proxyPasswordField.setText("");
            } else {
                proxyUserField.setText(pi.Auth.getUserName());
                proxyPasswordField.setText(new String(pi.Auth.getPassword()));
            }            
        }
        // Certificates are listed only when certificate management is on, because ksm is set only
        // in that case.
        if (EnableCertificateMgr) loadCertificates();
        
        // The stored inactivity timeout, or the activity monitor's default when none is stored, is
        // split into hours, minutes and seconds for the three spinners.
        TimeUtils.HourMinutesSeconds time = TimeUtils.HourMinutesSeconds.of(securityContext.getHint("inactivityTimeout", ActivityMonitor.DEFAULT_TIMEOUT));
        inactivityHours.setValue(time.Hours);
        inactivityMinutes.setValue(time.Minutes);
        inactivitySeconds.setValue(time.Seconds);
        
        // The change flag is cleared before the logging editor is built, so only edits made after
        // loading count as changes to save.
        loggerConfigChanged = false;
        boolean configFileMissing = !DesktopUtils.getSystemProperty("mv.log4j2.configurationFilePresent", false, Boolean::parseBoolean);
        if (configFileMissing) {
            // The file path comes from the standard log4j2 system property, with an empty default.
            // Parsed values are recorded on a file log message, which the finally block logs even
            // when parsing fails. On success the editor is built from the parsed configuration.
            // The logging listener is attached for the four event names that windowClosing later
            // removes.
            Path loggingConfigurationFile = Paths.get(System.getProperty("log4j2.configurationFile", ""));
            if (Files.exists(loggingConfigurationFile, LinkOption.NOFOLLOW_LINKS)) {
                try {
                    LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE);
                    try {
                        config = Log4jConfiguration.parse(loggingConfigurationFile, (value) -> builder.add("loggingConfiguration", value));
                    } finally {
                        builder.log();
                    }
                    loggerConfigEditor = new Log4jConfigurationEditor(config);
                    DesktopUtils.addPropertyChangeListener(loggerConfigEditor, loggerConfigListener, "propertyValue", "structure", "modelDelete", "modelCreate");
                    loggerConfigRestartLabel.setVisible(false);
                    loggingConfigPanel.add(loggerConfigRestartLabel, BorderLayout.NORTH);
                    loggingConfigPanel.add(new JScrollPane(loggerConfigEditor), BorderLayout.CENTER);
                    loggingConfigPanel.revalidate();
                    loggingConfigPanel.repaint();
                } catch (ParserConfigurationException | SAXException | IOException ex) {
                    loggingConfigPanel.setLayout(new BorderLayout());
                    JLabel error = new JLabel();
                    error.setHorizontalAlignment(SwingConstants.CENTER);
                    error.setText("<html><h2>Could not load logging configuration.</h2>");
                    loggingConfigPanel.add(error);
                    LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }
            }
        }

    }
    /**
     * Fills the certificate panel with every X.509 certificate whose key-store entry holds a
     * private key. Entries are opened with the identity store password, or an empty password when
     * none is configured. An alias that cannot be read is logged as a security warning and
     * skipped. Any other failure is logged as severe and leaves the panel unchanged. The delete
     * button is enabled only when at least one certificate was found.
     */
    private void loadCertificates() {
        try {
            KeyStore ks = ksm.getIdentityStore();
            String pwd = SSLManager.get(SSLManager.StoreParam.IdentityStorePassword, null);
            Enumeration<String> aliases = ks.aliases();
            List<X509Certificate> list = new ArrayList<>();
            while (aliases.hasMoreElements())
            {
                String alias = aliases.nextElement();
                if (ks.isKeyEntry(alias))
                {

                    try
                    {
                        // retrieve the certificates with private keys for possible identification
                        KeyStore.Entry entry = ks.getEntry(alias, pwd == null ? new KeyStore.PasswordProtection(new char[0]) : new KeyStore.PasswordProtection(pwd.toCharArray()));
                        if (entry instanceof KeyStore.PrivateKeyEntry)
                        {
                            Certificate cert = ks.getCertificate(alias);
                            if (cert instanceof X509Certificate)
                            {
                                list.add((X509Certificate) cert);
                            }
                        }
                    } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException ex)
                    {
                        LogMessageBuilder.create(LevelInfo.SECURITY.level(Level.WARNING)).debug().error(ex).log();
                    }
                }
            }
            // The certificates go to the panel with an empty label; an empty list yields an empty
            // array, which clears the panel.
            X509Certificate[] certs = list.toArray(new X509Certificate[list.size()]);
            certPanel.setCertificates("", certs);
            deleteButton.setEnabled(!list.isEmpty());
        }
        catch (Exception ex)
        {
            LogMessageBuilder.create(LevelInfo.SECURITY.level(Level.SEVERE)).debug().error(ex).log();
        }
    }
    /**
     * Applies one security hint. A SecurityException from the manager is logged as a security
     * warning instead of propagating, so doOk carries on with the remaining settings.
     */
    private void setSecuritySetting(String property, Object value) {
        try {
            MVSecurityManager.getDefault().setHint(property, value);
        }catch(SecurityException se) {
            LoggingManager.getDefault().standard().log(LevelInfo.SECURITY.level(Level.WARNING), se.getLocalizedMessage(), se);
        }
    }
    /**
     * Creates every widget, sets its text, sizes and listeners, and lays out each category panel.
     * Each panel is added to the card panel under a key equal to its name. The category list and
     * cards are then placed in a split pane, with the OK/Cancel bar below, and the dialog is
     * packed. Every handler wired here forwards to a private method further down.
     */
    private void initComponents() {

        tableViewGroup = new ButtonGroup();
        byteArrayGroup = new ButtonGroup();
        byteArrayGroup1 = new ButtonGroup();
        mainSplitPane = new JSplitPane();
        categoryScrollpane = new JScrollPane();
        categoryList = new JList<>();
        editorScrollpane = new JScrollPane();
        cardPanel = new JPanel();
        generalPanel = new JPanel();
        bgLabel = new JLabel();
        refreshLabel = new JLabel();
        refreshSpinner = new JSpinner();
        bgColorLabel = new JLabel();
        menuPathLabel = new JLabel();
        menuPathPanel = new JPanel();
        menuPathField = new JTextField();
        menuRestartLabel = new JLabel();
        messagesFontLabel = new JLabel();
        serverLogFontLabel = new JLabel();
        messagesFontField = new TextUtils.FontField();
        serverLogFontField = new TextUtils.FontField();
        layoutPanel = new JPanel();
        saveLayoutOnCloseLabel = new JLabel();
        saveLayoutOnCloseComboBox = new JComboBox<>();
        desktopScrollbarsCheckBox = new JCheckBox();
        inheritedPositioningCheckbox = new JCheckBox();
        drawingsPanel = new JPanel();
        saveDrawingOnCloseLabel = new JLabel();
        saveDrawingOnCloseComboBox = new JComboBox<>();
        constantPathLabel = new JLabel();
        constantPathPanel = new JPanel();
        constantPathField = new JTextField();
        constantsRestartLabel = new JLabel();
        subscriptionPanel = new JPanel();
        subscriptionGeneralPanel = new JPanel();
        timeFormatLabel = new JLabel();
        timeFormatComboBox = new JComboBox<>();
        timeZoneLabel = new JLabel();
        timeZoneComboBox = new JComboBox<>();
        subscriptionTabbedPane = new JTabbedPane();
        subscriptionLoggerPanel = new JPanel();
        loggerPanel = new JPanel();
        alwaysOverwriteFileCheckBox = new JCheckBox();
        replayerPanel = new JPanel();
        stepOneTimeCheckBox = new JCheckBox();
        stepSizeLabel = new JLabel();
        stepSizeEditor = new JTextField();
        stepSizeUnitsComboBox = new JComboBox<>();
        cycleOnEOFCheckBox = new JCheckBox();
        autoswitchToLiveOnStopCheckBox = new JCheckBox();
        formatPanel1 = new JPanel();
        byteArrayLabel1 = new JLabel();
        asciiRadio1 = new JRadioButton();
        hexRadio1 = new JRadioButton();
        filler11 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        subscriptionTablePanel = new JPanel();
        tablePanel = new JPanel();
        historySizeLabel = new JLabel();
        historySpinner = new JSpinner();
        tableDefaultViewLabel = new JLabel();
        tableInstantaneous = new JRadioButton();
        tableHistorical = new JRadioButton();
        tableRefreshRateLabel = new JLabel();
        tableRefreshRateSpinner = new JSpinner();
        jLabel2 = new JLabel();
        formatPanel = new JPanel();
        byteArrayLabel = new JLabel();
        asciiRadio = new JRadioButton();
        hexRadio = new JRadioButton();
        tableStaleEnable = new JCheckBox();
        tableStaleBgLabel = new JLabel();
        tableStaleBgColorLabel = new JLabel();
        tableTypePanel = new JPanel();
        napsTableLabel = new JLabel();
        napsTableCombobox = new JComboBox<>();
        filler9 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        filler3 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        alarmsPanel = new JPanel();
        defaultsPanel = new JPanel();
        alarmDefINILabel = new JLabel();
        alarmPathField = new JTextField();
        alarmPathRestartLabel = new JLabel();
        alarmDefLabel = new JLabel();
        alarmDefFontApplyAllButton = new JButton();
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(1, 1), new Dimension(0, 0));
        audioSettingsPanel = new JPanel();
        muteButton = new JCheckBox();
        muteLabel = new JLabel();
        eventLabel = new JLabel();
        eventBox = new JComboBox<>(Alarm.Events.values());
        frequencyLabel = new JLabel();
        frequencyBox = new JComboBox<>(Alarm.AudioFrequency.values());
        selectivityLabel = new JLabel();
        selectivityBox = new JComboBox<>(Alarm.AudioOwner.values());
        audioSinglePanel = new JPanel();
        filler5 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
        jSeparator2 = new JSeparator();
        nominalPanel = new JPanel();
        detectedPanel = new JPanel();
        jSeparator1 = new JSeparator();
        hihiPanel = new JPanel();
        hiPanel = new JPanel();
        loPanel = new JPanel();
        loloPanel = new JPanel();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(1, 1), new Dimension(0, 0));
        clientCertificatePanel = new JPanel();
        contentPanel = new JPanel();
        certButtonPanel = new JPanel();
        importButton = new JButton();
        deleteButton = new JButton();
        networkPanel = new JPanel();
        proxyPanel = new JPanel();
        proxyAddressLabel = new JLabel();
        proxyPortLabel = new JLabel();
        proxyPortSpinner = new JSpinner();
        proxyAddressField = new JTextField();
        proxyUserLabel = new JLabel();
        proxyPasswordLabel = new JLabel();
        proxyUserField = new JTextField();
        proxyPasswordField = new JPasswordField();
        browserPanel = new JPanel();
        clearCacheButton = new JButton();
        filler8 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 25), new Dimension(0, 32767));
        sshPanel = new JPanel();
        sshPersistent = new JCheckBox();
        sshPersistentRestartLabel = new JLabel();
        filler7 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 25), new Dimension(0, 32767));
        filler4 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        securityPanel = new JPanel();
        encryptedOnly = new JCheckBox();
        jLabel1 = new JLabel();
        storeAuth = new JCheckBox();
        consentBanner = new JCheckBox();
        activityPanel = new JPanel();
        inactivityCheckbox = new JCheckBox();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        inactivityHours = new JSpinner();
        inactivityMinutes = new JSpinner();
        inactivitySeconds = new JSpinner();
        filler10 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
        restoreSecurityPrompts = new JButton();
        filler6 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
        loggingConfigPanel = new JPanel();
        settingsButtonPanel = new JPanel();
        notifyLabel = new JLabel();
        settingsOkButton = new JButton();
        settingsCancelButton = new JButton();

        // Closing the window disposes it after the windowClosing handler from the constructor has
        // run. OK and Cancel hide the dialog instead.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Global Settings");

        mainSplitPane.setDividerSize(7);

        categoryScrollpane.setBorder(null);
        categoryScrollpane.setViewportBorder(BorderFactory.createTitledBorder("Settings Category"));
        categoryScrollpane.setMinimumSize(new Dimension(230, 300));
        categoryScrollpane.setPreferredSize(new Dimension(260, 300));

        categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        categoryList.setFixedCellHeight(22);
        categoryList.setMinimumSize(new Dimension(200, 48));
        categoryList.setPreferredSize(new Dimension(210, 48));
        // The model is still empty at this point, so this selection selects nothing. The
        // constructor selects the first entry again once the real model is installed.
        categoryList.setSelectedIndex(0);
        categoryList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                categoryListValueChanged(evt);
            }
        });
        categoryScrollpane.setViewportView(categoryList);

        mainSplitPane.setLeftComponent(categoryScrollpane);

        editorScrollpane.setBorder(null);
        editorScrollpane.setPreferredSize(new Dimension(640, 450));

        cardPanel.setOpaque(false);
        // CardLayout lets categoryListValueChanged swap the visible category by name.
        cardPanel.setLayout(new CardLayout());

        generalPanel.setBorder(BorderFactory.createTitledBorder("General Settings"));
        generalPanel.setToolTipText("");
        generalPanel.setName("General"); // NOI18N
        generalPanel.setOpaque(false);
        generalPanel.setPreferredSize(new Dimension(20, 20));

        bgLabel.setText("Background:"); // NOI18N

        refreshLabel.setText("Refresh Rate (Hz):"); // NOI18N
        refreshLabel.setToolTipText("How often the screen repaints"); // NOI18N

        // The refresh rate spinner starts at 20 and is limited to 1 through 60 in steps of 1.
        // loadSettings replaces the start value.
        refreshSpinner.setModel(new SpinnerNumberModel(20, 1, 60, 1));
        refreshSpinner.setPreferredSize(new Dimension(63, 25));

        bgColorLabel.setBorder(BorderFactory.createEtchedBorder());
        bgColorLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        bgColorLabel.setOpaque(true);
        bgColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                doBackgroundColor(evt);
            }
        });

        menuPathLabel.setText("Menus Configuration:"); // NOI18N

        menuPathPanel.setOpaque(false);
        menuPathPanel.setLayout(new BorderLayout());
        menuPathPanel.add(menuPathField, BorderLayout.CENTER);

        // menuPathButton was created by its field initializer, which runs before the constructor
        // body, so it can be configured here.
        menuPathButton.setText("...");
        menuPathButton.setMargin(new Insets(1, 1, 1, 1));
        menuPathButton.setMaximumSize(new Dimension(20, 25));
        menuPathButton.setMinimumSize(new Dimension(20, 25));
        menuPathButton.setPreferredSize(new Dimension(20, 25));
        menuPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doMenuFile(evt);
            }
        });
        menuPathPanel.add(menuPathButton, BorderLayout.EAST);

        menuRestartLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        menuRestartLabel.setText("Requires application restart to take effect"); // NOI18N

        messagesFontLabel.setText("Messages Font:"); // NOI18N

        serverLogFontLabel.setText("Server Log Font:"); // NOI18N

        messagesFontField.setPreferredSize(new Dimension(250,25));

        GroupLayout messagesFontFieldLayout = new GroupLayout(messagesFontField);
        messagesFontField.setLayout(messagesFontFieldLayout);
        messagesFontFieldLayout.setHorizontalGroup(
            messagesFontFieldLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        messagesFontFieldLayout.setVerticalGroup(
            messagesFontFieldLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        serverLogFontField.setPreferredSize(new Dimension(250,25));
        GroupLayout serverLogFontFieldLayout = new GroupLayout(serverLogFontField);
        serverLogFontField.setLayout(serverLogFontFieldLayout);
        serverLogFontFieldLayout.setHorizontalGroup(
            serverLogFontFieldLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 250, Short.MAX_VALUE)
        );
        serverLogFontFieldLayout.setVerticalGroup(
            serverLogFontFieldLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        GroupLayout generalPanelLayout = new GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        generalPanelLayout.setHorizontalGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(generalPanelLayout.createSequentialGroup().addContainerGap().addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(generalPanelLayout.createSequentialGroup().addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(refreshLabel).addComponent(bgLabel)).addPreferredGap(ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(refreshSpinner, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addComponent(bgColorLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)).addGap(0, 0, Short.MAX_VALUE)).addGroup(generalPanelLayout.createSequentialGroup().addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING, false).addComponent(menuPathLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(messagesFontLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(serverLogFontLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(menuPathPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(generalPanelLayout.createSequentialGroup().addGroup(generalPanelLayout.createParallelGroup(Alignment.TRAILING, false).addComponent(serverLogFontField, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(menuRestartLabel, Alignment.LEADING).addComponent(messagesFontField, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(0, 246, Short.MAX_VALUE))))).addContainerGap()));
        generalPanelLayout.setVerticalGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(generalPanelLayout.createSequentialGroup().addContainerGap().addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING, false).addComponent(bgLabel, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE).addComponent(bgColorLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(refreshLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(refreshSpinner, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(generalPanelLayout.createParallelGroup(Alignment.CENTER).addComponent(menuPathPanel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE).addComponent(menuPathLabel)).addGap(0, 0, 0).addComponent(menuRestartLabel).addGap(18, 18, 18).addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING, false).addComponent(messagesFontLabel, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE).addComponent(messagesFontField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(Alignment.LEADING, false).addComponent(serverLogFontLabel, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE).addComponent(serverLogFontField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(423, 423, 423)));
        cardPanel.add(generalPanel, "General");

        layoutPanel.setBorder(BorderFactory.createTitledBorder("Layout Settings"));
        layoutPanel.setName("Layout"); 
        layoutPanel.setOpaque(false);
        layoutPanel.setPreferredSize(new Dimension(20, 20));

        saveLayoutOnCloseLabel.setText("Desktop Layout Save on Close:"); // NOI18N

        // Entry order matters: index 0 means save without prompting and index 1 means prompt. This
        // matches the boolean mapping in loadSettings and doOk.
        saveLayoutOnCloseComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Always Save without Prompting", "Prompt to Ask Whether to Save" }));
        saveLayoutOnCloseComboBox.setMinimumSize(new Dimension(177, 25));
        saveLayoutOnCloseComboBox.setPreferredSize(new Dimension(177, 25));
        saveLayoutOnCloseComboBox.setPrototypeDisplayValue("Prompt to Ask Whether to Save");

        desktopScrollbarsCheckBox.setText("Desktop Uses Scrollbars"); // NOI18N
        desktopScrollbarsCheckBox.setToolTipText("Enable/disable scrollable desktop area."); // NOI18N

        inheritedPositioningCheckbox.setText("Windows Inherit Last Position/Size"); // NOI18N
        inheritedPositioningCheckbox.setToolTipText("Enable/disable windows inheriting size from the last \"seen\" size."); // NOI18N

        GroupLayout layoutPanelLayout = new GroupLayout(layoutPanel);
        layoutPanel.setLayout(layoutPanelLayout);
        layoutPanelLayout.setHorizontalGroup(layoutPanelLayout.createParallelGroup(Alignment.TRAILING).addGroup(Alignment.LEADING, layoutPanelLayout.createSequentialGroup().addContainerGap().addGroup(layoutPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(inheritedPositioningCheckbox).addGroup(layoutPanelLayout.createSequentialGroup().addGroup(layoutPanelLayout.createParallelGroup(Alignment.TRAILING, false).addComponent(desktopScrollbarsCheckBox, Alignment.LEADING).addComponent(saveLayoutOnCloseLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.RELATED).addComponent(saveLayoutOnCloseComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layoutPanelLayout.setVerticalGroup(layoutPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(layoutPanelLayout.createSequentialGroup().addContainerGap().addGroup(layoutPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(saveLayoutOnCloseLabel).addComponent(saveLayoutOnCloseComboBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addComponent(desktopScrollbarsCheckBox).addGap(18, 18, 18).addComponent(inheritedPositioningCheckbox).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        cardPanel.add(layoutPanel, "Layout"); 

        drawingsPanel.setBorder(BorderFactory.createTitledBorder("Drawings Settings"));
        drawingsPanel.setName("Drawings"); 
        drawingsPanel.setOpaque(false);
        drawingsPanel.setPreferredSize(new Dimension(20, 20));

        saveDrawingOnCloseLabel.setText("Save Drawings on Close:"); // NOI18N

        // Same two entries and the same index-to-boolean rule, this time for drawings.
        saveDrawingOnCloseComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Always Save without Prompting", "Prompt to Ask Whether to Save" }));

        constantPathLabel.setText("Constants File:"); // NOI18N

        constantPathPanel.setOpaque(false);
        constantPathPanel.setLayout(new BorderLayout());

        // Like the menu button, constantPathButton comes from its field initializer and opens
        // doBrowseConstants.
        constantPathButton.setText("...");
        constantPathButton.setMargin(new Insets(1, 1, 1, 1));
        constantPathButton.setMaximumSize(new Dimension(20, 25));
        constantPathButton.setMinimumSize(new Dimension(20, 25));
        constantPathButton.setPreferredSize(new Dimension(20, 25));
        constantPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doBrowseConstants(evt);
            }
        });
        constantPathPanel.add(constantPathButton, BorderLayout.EAST);
        constantPathPanel.add(constantPathField, BorderLayout.CENTER);

        constantsRestartLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        constantsRestartLabel.setText("Requires application restart to take effect"); // NOI18N

        GroupLayout drawingsPanelLayout = new GroupLayout(drawingsPanel);
        drawingsPanel.setLayout(drawingsPanelLayout);
        drawingsPanelLayout.setHorizontalGroup(drawingsPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(drawingsPanelLayout.createSequentialGroup().addContainerGap().addGroup(drawingsPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, drawingsPanelLayout.createSequentialGroup().addComponent(constantPathLabel).addGap(67, 67, 67).addGroup(drawingsPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(constantPathPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(drawingsPanelLayout.createSequentialGroup().addComponent(constantsRestartLabel).addGap(0, 0, Short.MAX_VALUE)))).addGroup(drawingsPanelLayout.createSequentialGroup().addComponent(saveDrawingOnCloseLabel).addGap(13, 13, 13).addComponent(saveDrawingOnCloseComboBox, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(107, Short.MAX_VALUE)))));
        drawingsPanelLayout.setVerticalGroup(drawingsPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(drawingsPanelLayout.createSequentialGroup().addContainerGap().addGroup(drawingsPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(saveDrawingOnCloseLabel).addComponent(saveDrawingOnCloseComboBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(drawingsPanelLayout.createParallelGroup(Alignment.CENTER).addComponent(constantPathPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(constantPathLabel)).addGap(0, 0, 0).addComponent(constantsRestartLabel).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        cardPanel.add(drawingsPanel, "Drawings"); 

        subscriptionPanel.setName("Subscriptions"); 
        subscriptionPanel.setPreferredSize(new Dimension(20, 20));
        subscriptionPanel.setLayout(new GridBagLayout());

        subscriptionGeneralPanel.setBorder(BorderFactory.createTitledBorder("Timestamp Settings"));
        subscriptionGeneralPanel.setOpaque(false);

        timeFormatLabel.setText("Time Format:"); // NOI18N

        timeFormatComboBox.setPreferredSize(new Dimension(175, 25));
        // Picking a format shows or hides the time zone controls through doLoggerTimeFormat.
        timeFormatComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doLoggerTimeFormat(evt);
            }
        });

        timeZoneLabel.setText("Time Zone:"); // NOI18N
        timeZoneLabel.setToolTipText("Time zone for logged \"ASCII time\" timestamps"); // NOI18N

        // These two strings are the values loadSettings selects from "Logger.timeZone" and doOk
        // stores back.
        timeZoneComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "UTC", "Local" }));
        timeZoneComboBox.setToolTipText("Time zone for logged \"ASCII time\" timestamps"); // NOI18N
        timeZoneComboBox.setPreferredSize(new Dimension(60, 25));

        GroupLayout subscriptionGeneralPanelLayout = new GroupLayout(subscriptionGeneralPanel);
        subscriptionGeneralPanel.setLayout(subscriptionGeneralPanelLayout);
        subscriptionGeneralPanelLayout.setHorizontalGroup(subscriptionGeneralPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(subscriptionGeneralPanelLayout.createSequentialGroup().addContainerGap().addComponent(timeFormatLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(timeFormatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(timeZoneLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(timeZoneComboBox, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        subscriptionGeneralPanelLayout.setVerticalGroup(subscriptionGeneralPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(subscriptionGeneralPanelLayout.createSequentialGroup().addContainerGap().addGroup(subscriptionGeneralPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(timeFormatLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(timeZoneComboBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(timeFormatComboBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(timeZoneLabel)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Linking vertical sizes gives the time format and zone labels and combos one common
        // height.
        subscriptionGeneralPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {timeFormatComboBox, timeFormatLabel, timeZoneComboBox, timeZoneLabel});

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        subscriptionPanel.add(subscriptionGeneralPanel, gridBagConstraints);

        // Scroll tab layout keeps the two subscription tabs on one row.
        subscriptionTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        subscriptionLoggerPanel.setLayout(new GridBagLayout());

        loggerPanel.setBorder(BorderFactory.createTitledBorder("General Logger Settings"));
        loggerPanel.setOpaque(false);

        alwaysOverwriteFileCheckBox.setText("Always Overwrite File"); // NOI18N

        GroupLayout loggerPanelLayout = new GroupLayout(loggerPanel);
        loggerPanel.setLayout(loggerPanelLayout);
        loggerPanelLayout.setHorizontalGroup(loggerPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(loggerPanelLayout.createSequentialGroup().addContainerGap().addComponent(alwaysOverwriteFileCheckBox).addContainerGap(489, Short.MAX_VALUE)));
        loggerPanelLayout.setVerticalGroup(loggerPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, loggerPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(alwaysOverwriteFileCheckBox).addContainerGap()));

        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.fill = GridBagConstraints.BOTH;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new java.awt.Insets(5, 0, 0, 0);
        subscriptionLoggerPanel.add(loggerPanel, gridBagConstraints_1);

        replayerPanel.setBorder(BorderFactory.createTitledBorder("General Replayer Settings"));
        replayerPanel.setOpaque(false);

        stepOneTimeCheckBox.setText("Step One Publication at a Time"); // NOI18N
        // Ticking or unticking one-at-a-time stepping enables or disables the step size controls
        // through doStepOneTime.
        stepOneTimeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doStepOneTime(evt);
            }
        });

        stepSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        stepSizeLabel.setText("Step Size:"); // NOI18N

        // The step size text starts at "0" until loadSettings fills it. Its tooltip is replaced by
        // setStepSizeEditorTooltip to match the selected unit.
        stepSizeEditor.setHorizontalAlignment(JTextField.RIGHT);
        stepSizeEditor.setText("0");
        stepSizeEditor.setToolTipText("microseconds");
        stepSizeEditor.setAutoscrolls(false);
        stepSizeEditor.setMinimumSize(new Dimension(20, 25));
        stepSizeEditor.setPreferredSize(new Dimension(60, 25));

        // The order of TimeInterval values in this model defines the index stored as
        // "Replayer.stepSizeUnits".
        stepSizeUnitsComboBox.setModel(new DefaultComboBoxModel<>(GlobalSettings.TimeInterval.values()));
        stepSizeUnitsComboBox.setToolTipText("units"); // NOI18N
        stepSizeUnitsComboBox.setMinimumSize(new Dimension(54, 25));
        stepSizeUnitsComboBox.setPreferredSize(new Dimension(54, 25));
        // A unit change only refreshes the step size tooltip.
        stepSizeUnitsComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stepSizeUnitsComboBoxActionPerformed(evt);
            }
        });

        cycleOnEOFCheckBox.setText("Cycle on EOF"); // NOI18N

        autoswitchToLiveOnStopCheckBox.setText("Auto-switch Subscription Source Back to Live After Replayer is Stopped"); // NOI18N

        GroupLayout replayerPanelLayout = new GroupLayout(replayerPanel);
        replayerPanel.setLayout(replayerPanelLayout);
        replayerPanelLayout.setHorizontalGroup(replayerPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(replayerPanelLayout.createSequentialGroup().addContainerGap().addGroup(replayerPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(stepOneTimeCheckBox).addComponent(cycleOnEOFCheckBox).addComponent(autoswitchToLiveOnStopCheckBox).addGroup(replayerPanelLayout.createSequentialGroup().addGap(21, 21, 21).addComponent(stepSizeLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(stepSizeEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(stepSizeUnitsComboBox, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        replayerPanelLayout.setVerticalGroup(replayerPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(replayerPanelLayout.createSequentialGroup().addContainerGap().addComponent(stepOneTimeCheckBox).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(replayerPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(stepSizeLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(stepSizeEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(stepSizeUnitsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(cycleOnEOFCheckBox).addGap(5, 5, 5).addComponent(autoswitchToLiveOnStopCheckBox).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.fill = GridBagConstraints.BOTH;
        gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_2.weightx = 1.0;
        subscriptionLoggerPanel.add(replayerPanel, gridBagConstraints_2);

        formatPanel1.setBorder(BorderFactory.createTitledBorder("Formatting"));
        formatPanel1.setOpaque(false);

        byteArrayLabel1.setText("Byte Array:"); // NOI18N

        // Each tab's ASCII and Hexadecimal buttons form their own group, with ASCII selected until
        // loadSettings runs. The constructor links the groups on the two tabs.
        byteArrayGroup1.add(asciiRadio1);
        asciiRadio1.setSelected(true);
        asciiRadio1.setText("ASCII"); // NOI18N

        byteArrayGroup1.add(hexRadio1);
        hexRadio1.setText("Hexadecimal"); // NOI18N

        GroupLayout formatPanel1Layout = new GroupLayout(formatPanel1);
        formatPanel1.setLayout(formatPanel1Layout);
        formatPanel1Layout.setHorizontalGroup(formatPanel1Layout.createParallelGroup(Alignment.LEADING).addGroup(formatPanel1Layout.createSequentialGroup().addContainerGap().addComponent(byteArrayLabel1).addPreferredGap(ComponentPlacement.RELATED).addComponent(asciiRadio1).addPreferredGap(ComponentPlacement.RELATED).addComponent(hexRadio1).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        formatPanel1Layout.setVerticalGroup(formatPanel1Layout.createParallelGroup(Alignment.LEADING).addGroup(formatPanel1Layout.createSequentialGroup().addContainerGap().addGroup(formatPanel1Layout.createParallelGroup(Alignment.BASELINE).addComponent(byteArrayLabel1).addComponent(asciiRadio1).addComponent(hexRadio1)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
        gridBagConstraints_3.gridx = 0;
        gridBagConstraints_3.fill = GridBagConstraints.BOTH;
        gridBagConstraints_3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_3.weightx = 1.0;
        subscriptionLoggerPanel.add(formatPanel1, gridBagConstraints_3);

        GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
        gridBagConstraints_4.gridx = 0;
        gridBagConstraints_4.fill = GridBagConstraints.BOTH;
        gridBagConstraints_4.weightx = 1.0;
        gridBagConstraints_4.weighty = 1.0;
        subscriptionLoggerPanel.add(filler11, gridBagConstraints_4);

        subscriptionTabbedPane.addTab("Logger/Replayer Settings", subscriptionLoggerPanel); // NOI18N

        subscriptionTablePanel.setName("Subscription Table"); // NOI18N
        subscriptionTablePanel.setLayout(new GridBagLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder("General Table Settings"));
        tablePanel.setOpaque(false);

        historySizeLabel.setText("History Size:"); // NOI18N

        // The history spinner starts at 100 and is limited to 1 through 10000.
        historySpinner.setModel(new SpinnerNumberModel(100, 1, 10000, 1));
        historySpinner.setPreferredSize(new Dimension(63, 25));

        tableDefaultViewLabel.setText("Default View:"); // NOI18N

        // Only one default view can be chosen. Instantaneous stays selected until loadSettings
        // applies the stored layout.
        tableViewGroup.add(tableInstantaneous);
        tableInstantaneous.setSelected(true);
        tableInstantaneous.setText("Instantaneous"); // NOI18N

        tableViewGroup.add(tableHistorical);
        tableHistorical.setText("Historical"); // NOI18N

        tableRefreshRateLabel.setText("Refresh Rate (Hz):"); // NOI18N
        tableRefreshRateLabel.setToolTipText("How often the screen repaints"); // NOI18N

        // The table refresh rate uses the same 1-to-60 range as the general refresh rate.
        tableRefreshRateSpinner.setModel(new SpinnerNumberModel(20, 1, 60, 1));
        tableRefreshRateSpinner.setPreferredSize(new Dimension(63, 25));

        jLabel2.setText("(Instantaneous view)"); // NOI18N

        GroupLayout tablePanelLayout = new GroupLayout(tablePanel);
        tablePanel.setLayout(tablePanelLayout);
        tablePanelLayout.setHorizontalGroup(tablePanelLayout.createParallelGroup(Alignment.LEADING).addGroup(tablePanelLayout.createSequentialGroup().addContainerGap().addGroup(tablePanelLayout.createParallelGroup(Alignment.LEADING).addComponent(tableDefaultViewLabel).addComponent(tableRefreshRateLabel).addComponent(historySizeLabel)).addGap(18, 18, 18).addGroup(tablePanelLayout.createParallelGroup(Alignment.LEADING).addGroup(tablePanelLayout.createSequentialGroup().addComponent(tableInstantaneous).addPreferredGap(ComponentPlacement.RELATED).addComponent(tableHistorical)).addGroup(tablePanelLayout.createSequentialGroup().addGroup(tablePanelLayout.createParallelGroup(Alignment.TRAILING, false).addComponent(tableRefreshRateSpinner, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(historySpinner, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addComponent(jLabel2))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Linking horizontal sizes gives the three table labels one width, so their controls line
        // up.
        tablePanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {historySizeLabel, tableDefaultViewLabel, tableRefreshRateLabel});
        tablePanelLayout.setVerticalGroup(tablePanelLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, tablePanelLayout.createSequentialGroup().addContainerGap().addGroup(tablePanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(tableDefaultViewLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(tableInstantaneous).addComponent(tableHistorical)).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(tablePanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(historySizeLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(historySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(tablePanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(tableRefreshRateLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(tableRefreshRateSpinner, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel2)).addGap(5, 5, 5)));

        GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
        gridBagConstraints_5.gridx = 0;
        gridBagConstraints_5.fill = GridBagConstraints.BOTH;
        gridBagConstraints_5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_5.insets = new java.awt.Insets(5, 0, 0, 0);
        subscriptionTablePanel.add(tablePanel, gridBagConstraints_5);

        formatPanel.setBorder(BorderFactory.createTitledBorder("Formatting"));
        formatPanel.setOpaque(false);

        byteArrayLabel.setText("Byte Array:"); // NOI18N

        byteArrayGroup.add(asciiRadio);
        asciiRadio.setSelected(true);
        asciiRadio.setText("ASCII"); // NOI18N

        byteArrayGroup.add(hexRadio);
        hexRadio.setText("Hexadecimal"); // NOI18N

        tableStaleEnable.setText("Mark Stale Values"); // NOI18N
        tableStaleEnable.setToolTipText("<html>Stale values are values in the historical table<br>\nthat have timestamps ealier than values received<br>\nsince the the publication has been connected.</html>"); // NOI18N
        // Toggling stale marking enables or disables the colour swatch and its label.
        tableStaleEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tableStaleEnableActionPerformed(evt);
            }
        });

        tableStaleBgLabel.setText("Background:"); // NOI18N

        tableStaleBgColorLabel.setBorder(BorderFactory.createEtchedBorder());
        tableStaleBgColorLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        tableStaleBgColorLabel.setOpaque(true);
        tableStaleBgColorLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // A disabled label still receives mouse clicks, so the handler checks the swatch's
                // enabled state itself.
                tableStaleBgColorLabeldoBackgroundColor(evt);
            }
        });

        GroupLayout formatPanelLayout = new GroupLayout(formatPanel);
        formatPanel.setLayout(formatPanelLayout);
        formatPanelLayout.setHorizontalGroup(formatPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(formatPanelLayout.createSequentialGroup().addContainerGap().addGroup(formatPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(formatPanelLayout.createSequentialGroup().addComponent(byteArrayLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(asciiRadio)).addComponent(tableStaleEnable)).addPreferredGap(ComponentPlacement.RELATED).addGroup(formatPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(formatPanelLayout.createSequentialGroup().addComponent(tableStaleBgLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(tableStaleBgColorLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)).addComponent(hexRadio)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        formatPanelLayout.setVerticalGroup(formatPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(formatPanelLayout.createSequentialGroup().addContainerGap().addGroup(formatPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(byteArrayLabel).addComponent(asciiRadio).addComponent(hexRadio)).addPreferredGap(ComponentPlacement.RELATED).addGroup(formatPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(formatPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(tableStaleBgLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(tableStaleEnable)).addComponent(tableStaleBgColorLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
        gridBagConstraints_6.gridx = 0;
        gridBagConstraints_6.fill = GridBagConstraints.BOTH;
        gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_6.insets = new java.awt.Insets(5, 0, 0, 0);
        subscriptionTablePanel.add(formatPanel, gridBagConstraints_6);

        tableTypePanel.setBorder(BorderFactory.createTitledBorder("Menu Options"));
        tableTypePanel.setOpaque(false);

        napsTableLabel.setText("Subscription Browser link opens:"); // NOI18N

        // The prototype value makes the combo size itself from that value's text instead of
        // measuring every entry.
        napsTableCombobox.setModel(new DefaultComboBoxModel<>(GlobalSettings.NapsTableType.values()));
        napsTableCombobox.setPrototypeDisplayValue(GlobalSettings.NapsTableType.MissionViewNapsTable);

        GroupLayout tableTypePanelLayout = new GroupLayout(tableTypePanel);
        tableTypePanel.setLayout(tableTypePanelLayout);
        tableTypePanelLayout.setHorizontalGroup(tableTypePanelLayout.createParallelGroup(Alignment.LEADING).addGroup(tableTypePanelLayout.createSequentialGroup().addContainerGap().addComponent(napsTableLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(napsTableCombobox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        tableTypePanelLayout.setVerticalGroup(tableTypePanelLayout.createParallelGroup(Alignment.LEADING).addGroup(tableTypePanelLayout.createSequentialGroup().addContainerGap().addGroup(tableTypePanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(napsTableLabel).addComponent(napsTableCombobox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.gridx = 0;
        gridBagConstraints_7.fill = GridBagConstraints.BOTH;
        gridBagConstraints_7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_7.insets = new java.awt.Insets(5, 0, 0, 0);
        subscriptionTablePanel.add(tableTypePanel, gridBagConstraints_7);

        GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
        gridBagConstraints_8.gridx = 0;
        gridBagConstraints_8.fill = GridBagConstraints.BOTH;
        gridBagConstraints_8.weightx = 1.0;
        gridBagConstraints_8.weighty = 1.0;
        subscriptionTablePanel.add(filler9, gridBagConstraints_8);

        subscriptionTabbedPane.addTab("Table Settings", subscriptionTablePanel); 

        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
        gridBagConstraints_9.gridx = 0;
        gridBagConstraints_9.gridy = 1;
        gridBagConstraints_9.fill = GridBagConstraints.BOTH;
        gridBagConstraints_9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_9.weightx = 1.0;
        gridBagConstraints_9.weighty = 1.0;
        subscriptionPanel.add(subscriptionTabbedPane, gridBagConstraints_9);

        GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
        gridBagConstraints_17.gridx = 0;
        gridBagConstraints_17.gridy = 4;
        gridBagConstraints_17.weightx = 1.0;
        gridBagConstraints_17.weighty = 1.0;
        subscriptionPanel.add(filler3, gridBagConstraints_17);

        cardPanel.add(subscriptionPanel, "Subscriptions"); 

        alarmsPanel.setBorder(BorderFactory.createTitledBorder("Alarms Settings"));
        alarmsPanel.setMinimumSize(new Dimension(20, 20));
        alarmsPanel.setName("Alarms"); // NOI18N
        alarmsPanel.setOpaque(false);
        alarmsPanel.setPreferredSize(new Dimension(20, 20));
        alarmsPanel.setLayout(new GridBagLayout());

        defaultsPanel.setOpaque(false);
        defaultsPanel.setPreferredSize(new Dimension(10, 75));
        defaultsPanel.setLayout(new GridBagLayout());

        alarmDefINILabel.setText("Alarms File:"); // NOI18N
        GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
        gridBagConstraints_10.gridy = 0;
        gridBagConstraints_10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_10.anchor = GridBagConstraints.WEST;
        gridBagConstraints_10.weighty = 1.0;
        gridBagConstraints_10.insets = new java.awt.Insets(0, 5, 0, 7);
        defaultsPanel.add(alarmDefINILabel, gridBagConstraints_10);

        alarmPathField.setMinimumSize(new Dimension(6, 25));
        alarmPathField.setPreferredSize(new Dimension(6, 25));
        GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
        gridBagConstraints_11.fill = GridBagConstraints.HORIZONTAL;
        defaultsPanel.add(alarmPathField, gridBagConstraints_11);

        alarmPathButton.setText("..."); // NOI18N
        alarmPathButton.setMargin(new Insets(1, 1, 1, 1));
        alarmPathButton.setMaximumSize(new Dimension(20, 25));
        alarmPathButton.setMinimumSize(new Dimension(20, 25));
        alarmPathButton.setPreferredSize(new Dimension(20, 25));
        alarmPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doBrowseAlarmINI(evt);
            }
        });
        GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
        gridBagConstraints_18.anchor = GridBagConstraints.WEST;
        defaultsPanel.add(alarmPathButton, gridBagConstraints_18);

        alarmPathRestartLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        alarmPathRestartLabel.setText("Requires application restart to take effect"); // NOI18N
        GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
        gridBagConstraints_19.gridx = 1;
        gridBagConstraints_19.gridy = 1;
        gridBagConstraints_19.gridwidth = 2;
        gridBagConstraints_19.anchor = GridBagConstraints.EAST;
        gridBagConstraints_19.insets = new java.awt.Insets(0, 0, 5, 0);
        defaultsPanel.add(alarmPathRestartLabel, gridBagConstraints_19);

        alarmDefLabel.setText("Default Font:"); // NOI18N
        GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
        gridBagConstraints_12.gridx = 0;
        gridBagConstraints_12.gridy = 2;
        gridBagConstraints_12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_12.anchor = GridBagConstraints.WEST;
        gridBagConstraints_12.insets = new java.awt.Insets(0, 5, 0, 7);
        defaultsPanel.add(alarmDefLabel, gridBagConstraints_12);

        // The alarm font field is disabled, so its text cannot be typed. The font changes only
        // through the button beside it, and the text follows through the font listener.
        alarmDefFontField.setEnabled(false);
        alarmDefFontField.setMinimumSize(new Dimension(6, 25));
        alarmDefFontField.setPreferredSize(new Dimension(6, 25));
        GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
        gridBagConstraints_13.gridx = 1;
        gridBagConstraints_13.gridy = 2;
        gridBagConstraints_13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_13.anchor = GridBagConstraints.WEST;
        gridBagConstraints_13.weightx = 1.0;
        gridBagConstraints_13.weighty = 1.0;
        defaultsPanel.add(alarmDefFontField, gridBagConstraints_13);

        alrmDefFontButton.setText("..."); // NOI18N
        alrmDefFontButton.setMargin(new Insets(1, 1, 1, 1));
        alrmDefFontButton.setMaximumSize(new Dimension(20, 25));
        alrmDefFontButton.setMinimumSize(new Dimension(20, 25));
        alrmDefFontButton.setPreferredSize(new Dimension(20, 25));
        // The font button's handler checks the action command before editing.
        alrmDefFontButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                alrmDefFontButtondoEdit(evt);
            }
        });
        GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
        gridBagConstraints_20.gridx = 2;
        gridBagConstraints_20.gridy = 2;
        gridBagConstraints_20.anchor = GridBagConstraints.WEST;
        defaultsPanel.add(alrmDefFontButton, gridBagConstraints_20);

        alarmDefFontApplyAllButton.setText("Apply All"); // NOI18N
        alarmDefFontApplyAllButton.setMargin(new Insets(2, 2, 2, 2));
        // Apply All pushes the default font into every limit editor through doApplyDefaultFonts.
        alarmDefFontApplyAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doApplyDefaultFonts(evt);
            }
        });
        GridBagConstraints gridBagConstraints_21 = new GridBagConstraints();
        gridBagConstraints_21.gridx = 3;
        gridBagConstraints_21.gridy = 2;
        gridBagConstraints_21.anchor = GridBagConstraints.WEST;
        gridBagConstraints_21.insets = new java.awt.Insets(0, 7, 0, 0);
        defaultsPanel.add(alarmDefFontApplyAllButton, gridBagConstraints_21);

        GridBagConstraints gridBagConstraints_22 = new GridBagConstraints();
        gridBagConstraints_22.gridx = 0;
        gridBagConstraints_22.fill = GridBagConstraints.BOTH;
        gridBagConstraints_22.anchor = GridBagConstraints.WEST;
        gridBagConstraints_22.weightx = 0.8;
        gridBagConstraints_22.insets = new java.awt.Insets(5, 2, 5, 2);
        alarmsPanel.add(defaultsPanel, gridBagConstraints_22);

        GridBagConstraints gridBagConstraints_23 = new GridBagConstraints();
        gridBagConstraints_23.gridx = 1;
        gridBagConstraints_23.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_23.fill = GridBagConstraints.BOTH;
        gridBagConstraints_23.weightx = 0.2;
        alarmsPanel.add(filler2, gridBagConstraints_23);

        audioSettingsPanel.setMinimumSize(new Dimension(10, 160));
        audioSettingsPanel.setPreferredSize(new Dimension(10, 160));
        audioSettingsPanel.setLayout(new GridBagLayout());

        muteButton.setText("Mute All"); // NOI18N
        muteButton.setIconTextGap(6);
        GridBagConstraints gridBagConstraints_24 = new GridBagConstraints();
        gridBagConstraints_24.gridy = 0;
        gridBagConstraints_24.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_24.insets = new java.awt.Insets(5, 5, 0, 0);
        audioSettingsPanel.add(muteButton, gridBagConstraints_24);

        // The speaker icon is loaded from the class path. The mute listener then swaps between the
        // desktop's audio icons.
        muteLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/sound.png"))); // NOI18N
        GridBagConstraints gridBagConstraints_25 = new GridBagConstraints();
        gridBagConstraints_25.gridy = 0;
        gridBagConstraints_25.anchor = GridBagConstraints.WEST;
        gridBagConstraints_25.insets = new java.awt.Insets(5, 5, 0, 0);
        audioSettingsPanel.add(muteLabel, gridBagConstraints_25);

        eventLabel.setText("Play Audio for:"); // NOI18N
        GridBagConstraints gridBagConstraints_26 = new GridBagConstraints();
        gridBagConstraints_26.gridy = 1;
        gridBagConstraints_26.anchor = GridBagConstraints.WEST;
        gridBagConstraints_26.insets = new java.awt.Insets(5, 7, 0, 0);
        audioSettingsPanel.add(eventLabel, gridBagConstraints_26);

        eventBox.setMaximumSize(new Dimension(135, 25));
        eventBox.setMinimumSize(new Dimension(135, 25));
        eventBox.setPreferredSize(new Dimension(135, 25));
        GridBagConstraints gridBagConstraints_27 = new GridBagConstraints();
        gridBagConstraints_27.gridy = 1;
        gridBagConstraints_27.anchor = GridBagConstraints.WEST;
        gridBagConstraints_27.insets = new java.awt.Insets(5, 5, 0, 0);
        audioSettingsPanel.add(eventBox, gridBagConstraints_27);

        frequencyLabel.setText("When Triggered:"); // NOI18N
        GridBagConstraints gridBagConstraints_28 = new GridBagConstraints();
        gridBagConstraints_28.gridy = 2;
        gridBagConstraints_28.anchor = GridBagConstraints.WEST;
        gridBagConstraints_28.insets = new java.awt.Insets(5, 7, 0, 0);
        audioSettingsPanel.add(frequencyLabel, gridBagConstraints_28);

        frequencyBox.setMaximumSize(new Dimension(135, 25));
        frequencyBox.setMinimumSize(new Dimension(135, 25));
        frequencyBox.setPreferredSize(new Dimension(135, 25));
        GridBagConstraints gridBagConstraints_29 = new GridBagConstraints();
        gridBagConstraints_29.gridy = 2;
        gridBagConstraints_29.anchor = GridBagConstraints.WEST;
        gridBagConstraints_29.insets = new java.awt.Insets(5, 5, 0, 0);
        audioSettingsPanel.add(frequencyBox, gridBagConstraints_29);

        selectivityLabel.setText("Audio File:"); // NOI18N
        GridBagConstraints gridBagConstraints_30 = new GridBagConstraints();
        gridBagConstraints_30.gridy = 3;
        gridBagConstraints_30.anchor = GridBagConstraints.WEST;
        gridBagConstraints_30.insets = new java.awt.Insets(5, 7, 2, 0);
        audioSettingsPanel.add(selectivityLabel, gridBagConstraints_30);

        selectivityBox.setMaximumSize(new Dimension(135, 25));
        selectivityBox.setMinimumSize(new Dimension(135, 25));
        selectivityBox.setPreferredSize(new Dimension(135, 25));
        // Changing the audio source shows or hides the shared audio editor through doSelectivity.
        selectivityBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doSelectivity(evt);
            }
        });
        GridBagConstraints gridBagConstraints_31 = new GridBagConstraints();
        gridBagConstraints_31.gridy = 3;
        gridBagConstraints_31.anchor = GridBagConstraints.WEST;
        gridBagConstraints_31.insets = new java.awt.Insets(5, 5, 2, 0);
        audioSettingsPanel.add(selectivityBox, gridBagConstraints_31);

        audioSinglePanel.setOpaque(false);
        audioSinglePanel.setPreferredSize(new Dimension(135, 25));
        audioSinglePanel.setLayout(new BorderLayout());

        GridBagConstraints gridBagConstraints_32 = new GridBagConstraints();
        gridBagConstraints_32.gridx = 1;
        gridBagConstraints_32.gridy = 4;
        gridBagConstraints_32.fill = GridBagConstraints.BOTH;
        gridBagConstraints_32.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_32.weightx = 1.0;
        gridBagConstraints_32.insets = new java.awt.Insets(5, 5, 2, 5);
        audioSettingsPanel.add(audioSinglePanel, gridBagConstraints_32);

        GridBagConstraints gridBagConstraints_33 = new GridBagConstraints();
        gridBagConstraints_33.gridx = 0;
        gridBagConstraints_33.gridy = 5;
        gridBagConstraints_33.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_33.fill = GridBagConstraints.BOTH;
        gridBagConstraints_33.weighty = 1.0;
        audioSettingsPanel.add(filler5, gridBagConstraints_33);

        GridBagConstraints gridBagConstraints_34 = new GridBagConstraints();
        gridBagConstraints_34.gridx = 0;
        gridBagConstraints_34.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_34.fill = GridBagConstraints.BOTH;
        alarmsPanel.add(audioSettingsPanel, gridBagConstraints_34);

        GridBagConstraints gridBagConstraints_35 = new GridBagConstraints();
        gridBagConstraints_35.gridx = 0;
        gridBagConstraints_35.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_35.fill = GridBagConstraints.BOTH;
        alarmsPanel.add(jSeparator2, gridBagConstraints_35);

        // Each limit panel uses a BorderLayout so the constructor can place its limit editor in
        // the centre. All of them stack in column 0 of the alarms grid.
        nominalPanel.setLayout(new BorderLayout());
        GridBagConstraints gridBagConstraints_36 = new GridBagConstraints();
        gridBagConstraints_36.gridx = 0;
        gridBagConstraints_36.fill = GridBagConstraints.BOTH;
        gridBagConstraints_36.anchor = GridBagConstraints.WEST;
        gridBagConstraints_36.insets = new java.awt.Insets(7, 5, 0, 5);
        alarmsPanel.add(nominalPanel, gridBagConstraints_36);

        detectedPanel.setLayout(new BorderLayout());

        GridBagConstraints gridBagConstraints_37 = new GridBagConstraints();
        gridBagConstraints_37.gridx = 0;
        gridBagConstraints_37.fill = GridBagConstraints.BOTH;
        gridBagConstraints_37.anchor = GridBagConstraints.WEST;
        gridBagConstraints_37.insets = new java.awt.Insets(7, 5, 0, 5);
        alarmsPanel.add(detectedPanel, gridBagConstraints_37);

        GridBagConstraints gridBagConstraints_38 = new GridBagConstraints();
        gridBagConstraints_38.gridx = 0;
        gridBagConstraints_38.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_38.fill = GridBagConstraints.BOTH;
        gridBagConstraints_38.insets = new java.awt.Insets(3, 0, 3, 0);
        alarmsPanel.add(jSeparator1, gridBagConstraints_38);

        // A fresh constraints object is created for each of the high and low panels, so no earlier
        // settings carry over.
        hihiPanel.setLayout(new BorderLayout());
        gridBagConstraints_36 = new GridBagConstraints();
        gridBagConstraints_36.gridx = 0;
        gridBagConstraints_36.fill = GridBagConstraints.BOTH;
        gridBagConstraints_36.anchor = GridBagConstraints.WEST;
        gridBagConstraints_36.insets = new java.awt.Insets(7, 5, 0, 5);
        alarmsPanel.add(hihiPanel, gridBagConstraints_36);

        hiPanel.setLayout(new BorderLayout());
        gridBagConstraints_36 = new GridBagConstraints();
        gridBagConstraints_36.gridx = 0;
        gridBagConstraints_36.fill = GridBagConstraints.BOTH;
        gridBagConstraints_36.anchor = GridBagConstraints.WEST;
        gridBagConstraints_36.insets = new java.awt.Insets(7, 5, 0, 5);
        alarmsPanel.add(hiPanel, gridBagConstraints_36);

        loPanel.setLayout(new BorderLayout());
        gridBagConstraints_36 = new GridBagConstraints();
        gridBagConstraints_36.gridx = 0;
        gridBagConstraints_36.fill = GridBagConstraints.BOTH;
        gridBagConstraints_36.anchor = GridBagConstraints.WEST;
        gridBagConstraints_36.insets = new java.awt.Insets(7, 5, 0, 5);
        alarmsPanel.add(loPanel, gridBagConstraints_36);

        loloPanel.setLayout(new BorderLayout());

        GridBagConstraints gridBagConstraints_44 = new GridBagConstraints();
        gridBagConstraints_44.gridx = 0;
        gridBagConstraints_44.fill = GridBagConstraints.BOTH;
        gridBagConstraints_44.anchor = GridBagConstraints.WEST;
        gridBagConstraints_44.insets = new java.awt.Insets(7, 5, 0, 5);
        alarmsPanel.add(loloPanel, gridBagConstraints_44);

        GridBagConstraints gridBagConstraints_45 = new GridBagConstraints();
        gridBagConstraints_45.gridx = 0;
        gridBagConstraints_45.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_45.fill = GridBagConstraints.BOTH;
        gridBagConstraints_45.weightx = 1.0;
        gridBagConstraints_45.weighty = 1.0;
        // The filler takes all spare space, keeping the limit editors packed at the top.
        alarmsPanel.add(filler1, gridBagConstraints_45);

        cardPanel.add(alarmsPanel, "Alarms"); // NOI18N

        alarmsPanel.getAccessibleContext().setAccessibleDescription("");

        clientCertificatePanel.setBorder(BorderFactory.createTitledBorder("Client Certificates"));
        clientCertificatePanel.setMinimumSize(new Dimension(20, 20));
        clientCertificatePanel.setName("Client Certificates"); // NOI18N
        clientCertificatePanel.setOpaque(false);
        clientCertificatePanel.setPreferredSize(new Dimension(20, 20));
        clientCertificatePanel.setLayout(new BorderLayout());

        contentPanel.setOpaque(false);
        contentPanel.setLayout(new GridBagLayout());
        // The content panel fills the centre and receives the certificate list in the constructor,
        // while the button bar sits at the bottom.
        clientCertificatePanel.add(contentPanel, BorderLayout.CENTER);

        certButtonPanel.setOpaque(false);
        certButtonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));

        importButton.setText("Import..."); // NOI18N
        // Import reads a PKCS#12 file through doImportCertificate, and delete removes the selected
        // certificate through doDeleteCertificate.
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doImportCertificate(evt);
            }
        });
        certButtonPanel.add(importButton);

        deleteButton.setText("Delete..."); // NOI18N
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doDeleteCertificate(evt);
            }
        });
        certButtonPanel.add(deleteButton);

        clientCertificatePanel.add(certButtonPanel, BorderLayout.SOUTH);

        cardPanel.add(clientCertificatePanel, "Client Certificates");

        networkPanel.setBorder(BorderFactory.createTitledBorder("Network Settings"));
        networkPanel.setMinimumSize(new Dimension(20, 20));
        networkPanel.setName("Network"); // NOI18N
        networkPanel.setOpaque(false);
        networkPanel.setPreferredSize(new Dimension(20, 20));
        networkPanel.setLayout(new GridBagLayout());

        proxyPanel.setBorder(BorderFactory.createTitledBorder("Proxy"));
        proxyPanel.setOpaque(false);

        proxyAddressLabel.setText("Address:"); // NOI18N

        proxyPortLabel.setText("Port:"); // NOI18N

        // The port spinner allows 1 through 65535 and starts at 8080, the same value loadSettings
        // uses when no proxy is set.
        proxyPortSpinner.setModel(new SpinnerNumberModel(8080, 1, 65535, 1));

        proxyUserLabel.setText("User:"); // NOI18N

        proxyPasswordLabel.setText("Password:"); // NOI18N

        GroupLayout proxyPanelLayout = new GroupLayout(proxyPanel);
        proxyPanel.setLayout(proxyPanelLayout);
        proxyPanelLayout.setHorizontalGroup(proxyPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(proxyPanelLayout.createSequentialGroup().addContainerGap().addGroup(proxyPanelLayout.createParallelGroup(Alignment.LEADING, false).addGroup(proxyPanelLayout.createSequentialGroup().addComponent(proxyAddressLabel, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(proxyAddressField, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)).addGroup(proxyPanelLayout.createSequentialGroup().addComponent(proxyPortLabel, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(proxyPortSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(proxyPanelLayout.createSequentialGroup().addComponent(proxyUserLabel, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(proxyUserField)).addGroup(proxyPanelLayout.createSequentialGroup().addComponent(proxyPasswordLabel, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(proxyPasswordField))).addContainerGap(241, Short.MAX_VALUE)));
        proxyPanelLayout.setVerticalGroup(proxyPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(proxyPanelLayout.createSequentialGroup().addContainerGap().addGroup(proxyPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(proxyAddressLabel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE).addComponent(proxyAddressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(proxyPanelLayout.createParallelGroup(Alignment.LEADING, false).addComponent(proxyPortSpinner, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE).addComponent(proxyPortLabel, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(proxyPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(proxyUserLabel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE).addComponent(proxyUserField)).addPreferredGap(ComponentPlacement.RELATED).addGroup(proxyPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(proxyPasswordLabel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE).addComponent(proxyPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Each label is linked vertically to its field, so every proxy row shares one height.
        proxyPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {proxyUserField, proxyUserLabel});

        proxyPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {proxyPasswordField, proxyPasswordLabel});

        proxyPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {proxyAddressField, proxyAddressLabel});

        GridBagConstraints gridBagConstraints_39 = new GridBagConstraints();
        gridBagConstraints_39.gridx = 0;
        gridBagConstraints_39.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_39.weightx = 1.0;
        gridBagConstraints_39.insets = new java.awt.Insets(5, 5, 0, 5);
        networkPanel.add(proxyPanel, gridBagConstraints_39);

        browserPanel.setBorder(BorderFactory.createTitledBorder("Browser"));
        browserPanel.setLayout(new GridBagLayout());

        clearCacheButton.setText("Clear Browsing Data");
        clearCacheButton.setToolTipText("Flush browser cache");
        // The button flushes the embedded browser's cache through doClearBrowsingData.
        clearCacheButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClearBrowsingData(evt);
            }
        });
        GridBagConstraints gridBagConstraints_40 = new GridBagConstraints();
        gridBagConstraints_40.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints_40.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_40.insets = new java.awt.Insets(7, 7, 7, 7);
        browserPanel.add(clearCacheButton, gridBagConstraints_40);

        GridBagConstraints gridBagConstraints_41 = new GridBagConstraints();
        gridBagConstraints_41.fill = GridBagConstraints.BOTH;
        gridBagConstraints_41.weightx = 1.0;
        browserPanel.add(filler8, gridBagConstraints_41);

        GridBagConstraints gridBagConstraints_46 = new GridBagConstraints();
        gridBagConstraints_46.gridx = 0;
        gridBagConstraints_46.fill = GridBagConstraints.BOTH;
        gridBagConstraints_46.weightx = 1.0;
        gridBagConstraints_46.insets = new java.awt.Insets(5, 5, 0, 5);
        networkPanel.add(browserPanel, gridBagConstraints_46);

        sshPanel.setBorder(BorderFactory.createTitledBorder("SSH"));
        sshPanel.setLayout(new GridBagLayout());

        sshPersistent.setText("SSH Always Open");
        sshPersistent.setToolTipText("SSH connection opened with server online state.");
        GridBagConstraints gridBagConstraints_42 = new GridBagConstraints();
        gridBagConstraints_42.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints_42.anchor = GridBagConstraints.WEST;
        gridBagConstraints_42.insets = new java.awt.Insets(7, 7, 7, 7);
        sshPanel.add(sshPersistent, gridBagConstraints_42);

        sshPersistentRestartLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        sshPersistentRestartLabel.setText("Requires application restart to take effect"); // NOI18N
        // The restart notice sits beside the SSH checkbox with default constraints.
        sshPanel.add(sshPersistentRestartLabel, new GridBagConstraints());

        GridBagConstraints gridBagConstraints_43 = new GridBagConstraints();
        gridBagConstraints_43.fill = GridBagConstraints.BOTH;
        gridBagConstraints_43.weightx = 1.0;
        sshPanel.add(filler7, gridBagConstraints_43);

        GridBagConstraints gridBagConstraints_47 = new GridBagConstraints();
        gridBagConstraints_47.gridx = 0;
        gridBagConstraints_47.fill = GridBagConstraints.BOTH;
        gridBagConstraints_47.weightx = 1.0;
        gridBagConstraints_47.insets = new java.awt.Insets(5, 5, 0, 5);
        networkPanel.add(sshPanel, gridBagConstraints_47);

        GridBagConstraints gridBagConstraints_48 = new GridBagConstraints();
        gridBagConstraints_48.gridx = 0;
        gridBagConstraints_48.weighty = 1.0;
        networkPanel.add(filler4, gridBagConstraints_48);

        cardPanel.add(networkPanel, "Network"); // NOI18N

        securityPanel.setBorder(BorderFactory.createTitledBorder("Security"));
        securityPanel.setName("Security"); // NOI18N
        securityPanel.setOpaque(false);
        securityPanel.setPreferredSize(new Dimension(20, 20));
        securityPanel.setLayout(new GridBagLayout());

        encryptedOnly.setText("Encrypted Communications Only"); // NOI18N
        GridBagConstraints gridBagConstraints_50 = new GridBagConstraints();
        gridBagConstraints_50.gridx = 0;
        gridBagConstraints_50.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_50.insets = new Insets(10, 5, 0, 0);
        securityPanel.add(encryptedOnly, gridBagConstraints_50);

        jLabel1.setText("<html>Enables preference for encrypted communications. Authentication across unencrypted communications is disabled and the server\u2019s Encrypt API option must be enabled on any active server.");
        GridBagConstraints gridBagConstraints_51 = new GridBagConstraints();
        gridBagConstraints_51.gridx = 0;
        gridBagConstraints_51.fill = GridBagConstraints.BOTH;
        gridBagConstraints_51.insets = new Insets(2, 40, 0, 0);
        securityPanel.add(jLabel1, gridBagConstraints_51);

        storeAuth.setText("Store Authentication (not encrypted)"); // NOI18N
        GridBagConstraints gridBagConstraints_52 = new GridBagConstraints();
        gridBagConstraints_52.gridx = 0;
        gridBagConstraints_52.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_52.insets = new Insets(10, 5, 0, 0);
        securityPanel.add(storeAuth, gridBagConstraints_52);

        consentBanner.setText("Show DoD Consent Banner on Start"); // NOI18N
        GridBagConstraints gridBagConstraints_53 = new GridBagConstraints();
        gridBagConstraints_53.gridx = 0;
        gridBagConstraints_53.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_53.insets = new Insets(15, 5, 0, 0);
        securityPanel.add(consentBanner, gridBagConstraints_53);

        activityPanel.setBorder(BorderFactory.createTitledBorder(null, "Inactivity Timeout", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP));
        activityPanel.setLayout(new GridBagLayout());

        inactivityCheckbox.setText("Enabled");
        GridBagConstraints gridBagConstraints_54 = new GridBagConstraints();
        gridBagConstraints_54.gridy = 0;
        gridBagConstraints_54.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints_54.anchor = GridBagConstraints.WEST;
        gridBagConstraints_54.insets = new Insets(5, 5, 0, 0);
        activityPanel.add(inactivityCheckbox, gridBagConstraints_54);

        jLabel3.setText("Hours");
        GridBagConstraints gridBagConstraints_55 = new GridBagConstraints();
        gridBagConstraints_55.gridy = 1;
        gridBagConstraints_55.insets = new Insets(7, 20, 0, 0);
        activityPanel.add(jLabel3, gridBagConstraints_55);

        jLabel4.setText("Minutes");
        GridBagConstraints gridBagConstraints_56 = new GridBagConstraints();
        gridBagConstraints_56.gridy = 1;
        gridBagConstraints_56.insets = new Insets(7, 5, 0, 0);
        activityPanel.add(jLabel4, gridBagConstraints_56);

        jLabel5.setText("Seconds");
        GridBagConstraints gridBagConstraints_57 = new GridBagConstraints();
        gridBagConstraints_57.gridy = 1;
        gridBagConstraints_57.insets = new Insets(7, 5, 0, 10);
        activityPanel.add(jLabel5, gridBagConstraints_57);

        // Hours allow 0 to 2, and minutes and seconds allow 0 to 59, so the spinners can express
        // up to 2:59:59. doOk still rejects totals under one minute or over two hours while the
        // timeout is enabled.
        inactivityHours.setModel(new SpinnerNumberModel(0, 0, 2, 1));
        inactivityHours.setMinimumSize(new Dimension(64, 25));
        inactivityHours.setPreferredSize(new Dimension(64, 25));
        GridBagConstraints gridBagConstraints_58 = new GridBagConstraints();
        gridBagConstraints_58.gridy = 2;
        gridBagConstraints_58.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_58.insets = new Insets(0, 20, 7, 0);
        activityPanel.add(inactivityHours, gridBagConstraints_58);

        inactivityMinutes.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        inactivityMinutes.setMinimumSize(new Dimension(64, 25));
        inactivityMinutes.setPreferredSize(new Dimension(64, 25));
        GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
        gridBagConstraints_14.gridy = 2;
        gridBagConstraints_14.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_14.insets = new Insets(0, 5, 7, 0);
        activityPanel.add(inactivityMinutes, gridBagConstraints_14);

        inactivitySeconds.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        inactivitySeconds.setMinimumSize(new Dimension(64, 25));
        inactivitySeconds.setPreferredSize(new Dimension(64, 25));
        GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
        gridBagConstraints_15.gridy = 2;
        gridBagConstraints_15.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_15.insets = new Insets(0, 5, 7, 10);
        activityPanel.add(inactivitySeconds, gridBagConstraints_15);

        GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
        gridBagConstraints_16.gridy = 1;
        gridBagConstraints_16.weightx = 1.0;
        gridBagConstraints_16.weighty = 1.0;
        gridBagConstraints_16.insets = new Insets(0, 5, 0, 0);
        activityPanel.add(filler10, gridBagConstraints_16);

        GridBagConstraints gridBagConstraints_59 = new GridBagConstraints();
        gridBagConstraints_59.gridx = 0;
        gridBagConstraints_59.anchor = GridBagConstraints.WEST;
        gridBagConstraints_59.insets = new Insets(15, 5, 0, 0);
        securityPanel.add(activityPanel, gridBagConstraints_59);

        restoreSecurityPrompts.setText("Restore Security Prompts");
        restoreSecurityPrompts.setMargin(new Insets(2, 2, 2, 2));
        restoreSecurityPrompts.setMaximumSize(new Dimension(160, 25));
        restoreSecurityPrompts.setMinimumSize(new Dimension(160, 25));
        restoreSecurityPrompts.setPreferredSize(new Dimension(160, 25));
        // Restoring security prompts goes through doResetSecurityPrompts.
        restoreSecurityPrompts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doResetSecurityPrompts(evt);
            }
        });
        GridBagConstraints gridBagConstraints_60 = new GridBagConstraints();
        gridBagConstraints_60.gridx = 0;
        gridBagConstraints_60.anchor = GridBagConstraints.WEST;
        gridBagConstraints_60.insets = new Insets(35, 5, 0, 0);
        securityPanel.add(restoreSecurityPrompts, gridBagConstraints_60);

        GridBagConstraints gridBagConstraints_49 = new GridBagConstraints();
        gridBagConstraints_49.gridx = 0;
        gridBagConstraints_49.weightx = 1.0;
        gridBagConstraints_49.weighty = 1.0;
        securityPanel.add(filler6, gridBagConstraints_49);

        cardPanel.add(securityPanel, "Security"); // NOI18N

        // The Logging panel starts empty. loadSettings adds the restart notice and the editor, or
        // an error label, when it runs.
        loggingConfigPanel.setBorder(BorderFactory.createTitledBorder("Logging Configuration"));
        loggingConfigPanel.setMinimumSize(new Dimension(20, 20));
        loggingConfigPanel.setName("Logging"); // NOI18N
        loggingConfigPanel.setOpaque(false);
        loggingConfigPanel.setPreferredSize(new Dimension(20, 20));
        loggingConfigPanel.setLayout(new BorderLayout());
        cardPanel.add(loggingConfigPanel, "Logging"); // NOI18N
        loggingConfigPanel.getAccessibleContext().setAccessibleName("Logging");

        editorScrollpane.setViewportView(cardPanel);

        mainSplitPane.setRightComponent(editorScrollpane);

        getContentPane().add(mainSplitPane, BorderLayout.CENTER);

        settingsButtonPanel.setMinimumSize(new Dimension(79, 40));
        settingsButtonPanel.setOpaque(false);
        settingsButtonPanel.setLayout(new GridBagLayout());

        notifyLabel.setForeground(new Color(51, 0, 0));
        notifyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        GridBagConstraints gridBagConstraints_0 = new GridBagConstraints();
        gridBagConstraints_0.gridy = 0;
        gridBagConstraints_0.fill = GridBagConstraints.BOTH;
        gridBagConstraints_0.weightx = 1.0;
        gridBagConstraints_0.insets = new Insets(3, 5, 3, 0);
        settingsButtonPanel.add(notifyLabel, gridBagConstraints_0);

        settingsOkButton.setText("OK"); // NOI18N
        settingsOkButton.setActionCommand("Settings OK"); // NOI18N
        settingsOkButton.setMargin(new Insets(2, 2, 2, 2));
        settingsOkButton.setMaximumSize(new Dimension(80, 30));
        settingsOkButton.setMinimumSize(new Dimension(80, 30));
        settingsOkButton.setPreferredSize(new Dimension(80, 30));
        // OK runs doOk, which hides the dialog only after a successful save.
        settingsOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doOk(evt);
            }
        });
        GridBagConstraints gridBagConstraints_61 = new GridBagConstraints();
        gridBagConstraints_61.gridy = 0;
        gridBagConstraints_61.insets = new Insets(3, 7, 3, 0);
        settingsButtonPanel.add(settingsOkButton, gridBagConstraints_61);

        settingsCancelButton.setText("Cancel"); // NOI18N
        settingsCancelButton.setMargin(new Insets(2, 2, 2, 2));
        settingsCancelButton.setMaximumSize(new Dimension(80, 30));
        settingsCancelButton.setMinimumSize(new Dimension(80, 30));
        settingsCancelButton.setPreferredSize(new Dimension(80, 30));
        // Cancel just hides the dialog.
        settingsCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsCancelButtonActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints_62 = new GridBagConstraints();
        gridBagConstraints_62.gridy = 0;
        gridBagConstraints_62.insets = new Insets(3, 7, 3, 5);
        settingsButtonPanel.add(settingsCancelButton, gridBagConstraints_62);

        getContentPane().add(settingsButtonPanel, BorderLayout.PAGE_END);

        // pack sizes the dialog from preferred sizes; the constructor later overrides this with a
        // fixed size.
        pack();
    }
    /**
     * The card is switched only after the selection settles; intermediate adjusting events are
     * ignored. A cleared selection leaves the current card showing. This works because every list
     * entry equals a card key.
     */
    private void categoryListValueChanged(ListSelectionEvent evt) {
        CardLayout cl = (CardLayout)(cardPanel.getLayout());
        if (!evt.getValueIsAdjusting()) {
            String selection = categoryList.getSelectedValue();
            if (null != selection) {
                cl.show(cardPanel, selection);
                cardPanel.revalidate();
                cardPanel.repaint();
            }
        }
        
    }
    
    /**
     * Writes every widget back to its setting and saves. The inactivity timeout is validated
     * first, so a rejected timeout leaves all settings untouched. Changes to properties that need
     * a restart are collected into restarts. The proxy and logging configuration are applied after
     * the save attempt. The finally block always detaches the listeners, logs the recorded changes
     * and, when restarts is non-empty, schedules a message listing them.
     */
    private void doOk(ActionEvent evt) {
        // The logging restart notice is turned into a restart entry before anything else is
        // written.
        if(loggerConfigRestartLabel.isVisible()) restarts.add("Logging configuration");
        // For the duration of this call, each property that has a restart requirement gets this
        // listener. Any change event GlobalSettings raises for such a property adds that
        // requirement's description to restarts. A set, so repeated changes of one property appear
        // once.
        Map<String, GlobalSettings.RestartRequirement> restartRequired = GlobalSettings.getRestartRequired();
        PropertyChangeListener listener = pce -> {
            GlobalSettings.RestartRequirement requirement = restartRequired.get(pce.getPropertyName());                            
            Optional.ofNullable(requirement).ifPresent(r -> restarts.add(requirement.description()));
        };        
        // The JSON builder collects what GlobalSettings records while the block runs.
        // Try-with-resources closes the resource before the catch and finally blocks run, so the
        // builder is complete when finally logs it.
        JsonArrayBuilder builder = Json.createArrayBuilder();
        try(DesktopUtils.SafeCloseable help = GlobalSettings.setBuilder(builder)) {     
            // Worked cases: 0 h 0 min 45 s is 45 seconds and is rejected as under one minute. 2 h
            // 0 min 1 s is rejected as over two hours. Exactly 2 h 0 min 0 s passes, because
            // compareTo returns 0. The checks are skipped when security is locked or the timeout
            // is disabled.
            Duration inactivityTimeout = Duration.ZERO.plusHours(number(inactivityHours).longValue())
                                                  .plusMinutes(number(inactivityMinutes).longValue())
                                                  .plusSeconds(number(inactivitySeconds).longValue());
            boolean inactivityEnabled = inactivityCheckbox.isSelected();
            if (!MVSecurityManager.getDefault().isSecurityLocked() && inactivityEnabled) {
                if (inactivityTimeout.compareTo(Duration.ofMinutes(1)) < 0) {
                    throw new IllegalArgumentException("Inactivity Timeout cannot be less than 1 minute.");
                }
                if (inactivityTimeout.compareTo(Duration.ofHours(2)) > 0) {
                    throw new IllegalArgumentException("Inactivity Timeout cannot be greater than 2 hours, consider disabling instead.");
                }
            }
            
            // Listeners are registered only after validation passes, and they are removed in
            // finally on every path.
            restartRequired.keySet().forEach(propertyName -> GlobalSettings.addPropertyChangeListener(propertyName, listener));
            // Any edit in progress under the card panel is ended before values are read, so fields
            // are read in their finished state.
            TextUtils.endEditing(cardPanel);
            GlobalSettings.setSetting("General.refreshRate", (Number)refreshSpinner.getValue());           
            GlobalSettings.setSetting("Layout.promptToSaveOnClose", saveLayoutOnCloseComboBox.getSelectedIndex()==1);
            GlobalSettings.setSetting("Layout.desktopScrollbars", desktopScrollbarsCheckBox.isSelected());
            GlobalSettings.setSetting("Menu.File", menuPathField.getText());
            boolean enableInheritedPositioning = inheritedPositioningCheckbox.isSelected();           
            // Turning off inherited positioning also clears the cached positions at once, not just
            // the flag.
            if(!enableInheritedPositioning) {
                CachedPositioningHandler.getDefault().clear();                
            }
            GlobalSettings.setSetting("Layout.windowsInheritSize", enableInheritedPositioning);
            GlobalSettings.setSetting("Drawing.promptToSaveOnClose", saveDrawingOnCloseComboBox.getSelectedIndex()==1);
            GlobalSettings.setSetting("Constants.Files", constantPathField.getText());
            // The time format is stored by its name, which loadSettings turns back into a value
            // through TimeFormat.lookup.
            GlobalSettings.setSetting("Logger.timeFormat", ((TimeFormat)timeFormatComboBox.getSelectedItem()).getName());
            GlobalSettings.setSetting("Logger.timeZone", timeZoneComboBox.getSelectedItem().toString());
            GlobalSettings.setSetting("Logger.alwaysOverwriteFile", alwaysOverwriteFileCheckBox.isSelected());            
            // One-at-a-time mode is stored as size "0" with the default unit, exactly what
            // loadSettings reads as that mode. Otherwise the trimmed text and the unit's combo
            // index are stored. The step size monitor checked the text when its edit completed.
            if(stepOneTimeCheckBox.isSelected()) {
                GlobalSettings.setSetting("Replayer.stepSize", "0");
                GlobalSettings.setSetting("Replayer.stepSizeUnits", GlobalSettings.getDefaultSetting("Replayer.stepSizeUnits"));
            } else {
                GlobalSettings.setSetting("Replayer.stepSize", stepSizeEditor.getText().trim());
                GlobalSettings.setSetting("Replayer.stepSizeUnits", (Number)stepSizeUnitsComboBox.getSelectedIndex());
            }
            GlobalSettings.setSetting("Replayer.cycleOnEOF", cycleOnEOFCheckBox.isSelected());
            GlobalSettings.setSetting("Replayer.autoswithToLiveOnStop", autoswitchToLiveOnStopCheckBox.isSelected());
            GlobalSettings.setSetting("Table.historySize", (historySpinner.getValue()).toString());
            // The selected default-view button is mapped back to a direction name: Instantaneous
            // gives Vertical and Historical gives Horizontal.
            GlobalSettings.setSetting("Table.layout", (tableInstantaneous.isSelected() ? GlobalSettings.TableDirection.Vertical : GlobalSettings.TableDirection.Horizontal).name());
            GlobalSettings.setSetting("Table.subscriptionBrowserType", ((GlobalSettings.NapsTableType)napsTableCombobox.getSelectedItem()).getType());
            GlobalSettings.setSetting("Table.Instant..refreshRate", (Number)tableRefreshRateSpinner.getValue());
            GlobalSettings.setSetting("Table.staleValueEnable", tableStaleEnable.isSelected());
            GlobalSettings.setColor("Table.staleBackground", tableStaleBgColorLabel.getBackground());
            GlobalSettings.setSetting("Alarm.File", alarmPathField.getText());
            GlobalSettings.setSetting("Alarm.MuteAll", muteButton.isSelected());            
            // Mute is applied to the alarm manager immediately as well as saved, so it takes
            // effect without a restart.
            AlarmManager.getDefault().setMuted(muteButton.isSelected());
            GlobalSettings.setFont("Alarm.Font", alarmDefFontField.getFont());
            GlobalSettings.setFont("General.Messages..font", messagesFontField.getFont());
            GlobalSettings.setFont("General.ServerLog..font", serverLogFontField.getFont());
            // The six limit presentations go back under the same factory keys loadSettings read
            // them from.
            LimitUIFactory limitFactory = LimitUIFactory.getDefault();  
            limitFactory.set("Nominal", nom.getLimitUI());
            limitFactory.set("Detected", det.getLimitUI());
            limitFactory.set("Outer High", hihi.getLimitUI());
            limitFactory.set("Inner High", hi.getLimitUI());
            limitFactory.set("Inner Low", lo.getLimitUI());
            limitFactory.set("Outer Low", lolo.getLimitUI());       
            GlobalSettings.setColor("Desktop.background", bgColorLabel.getBackground());
            GlobalSettings.setSetting("Alarm.AudioEvents", ((Alarm.Events)eventBox.getSelectedItem()).name());
            GlobalSettings.setSetting("Alarm.AudioFrequency", ((Alarm.AudioFrequency)frequencyBox.getSelectedItem()).name());
            GlobalSettings.setSetting("Alarm.AudioSource", ((Alarm.AudioOwner)selectivityBox.getSelectedItem()).name());
            GlobalSettings.setSetting("Alarm.AudioFile", global.getText());            
            // An empty address clears the proxy list. Otherwise NetworkUtils.address combines the
            // address with the spinner's port.
            String addy = proxyAddressField.getText().trim();
            Integer port = (Integer)proxyPortSpinner.getValue();
            if(addy.isEmpty()) {
                GlobalSettings.setSetting("Network.Proxylist", "");
            } else {
                GlobalSettings.setSetting("Network.Proxylist", NetworkUtils.address(addy, port));
            }
            // Only asciiRadio is read; the linked buttons on the other tab follow it.
            if(asciiRadio.isSelected()) {
                GlobalSettings.setSetting("General.Formats..byteArray", ValueFormat.ASCII.name());
            } else {
                GlobalSettings.setSetting("General.Formats..byteArray", ValueFormat.Hexadecimal.name());
            }
            GlobalSettings.setSetting("Network.SSH..Persistent", sshPersistent.isSelected());
            // Security hints go through setSecuritySetting, so a refused hint is logged and the
            // others are still applied. The timeout is normalised through HourMinutesSeconds
            // before it is stored.
            setSecuritySetting("settingEncrypt", encryptedOnly.isSelected());
            setSecuritySetting("authStore", storeAuth.isSelected());
            setSecuritySetting("consentBanner", consentBanner.isSelected());
            setSecuritySetting("inactivityMonitored", inactivityEnabled);
            setSecuritySetting("inactivityTimeout", TimeUtils.HourMinutesSeconds.of(inactivityTimeout).duration());
            // The dialog hides only after a successful save. On ConfigurationException the failure
            // is logged and shown and the dialog stays open, but the proxy and logging steps below
            // still run.
            try {
                GlobalSettings.saveSettings();
                setVisible(false);
            } catch(ConfigurationException ce) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, "''{0}'' exception saving global settings: {1}", new Object[]{getTitle(), ce.getLocalizedMessage()});
                VisualLogBuilder.create().container(this).message("Unable to save global settings").error(ce).log(Level.SEVERE);
            }
            
            // settingProxyAuth is true only while the proxy is handed to the server manager, and
            // finally resets it even if that call throws. Credentials need a user name; a password
            // without a user is dropped. An empty address passes null, which removes the proxy.
            try {
                settingProxyAuth = true;
                ProxyInfo proxyInfo = null;
                if(!addy.isEmpty()) {
                    PasswordAuthentication authentication = null;
                    String user = proxyUserField.getText().trim();
                    char[] password = proxyPasswordField.getPassword();
                    if(!user.isEmpty()) authentication = new PasswordAuthentication(user, password);
                    proxyInfo = new ProxyInfo(new SocketEndpoint(addy, port), authentication);                    
                }
                GenesisServerManager.getDefault().setProxyInfo(proxyInfo);
            } finally {
                settingProxyAuth = false;
            }
            // The logging configuration is written only when the listener recorded a change and a
            // parsed configuration exists. Pending editor values are committed first. The file
            // named by the log4j2 property is then overwritten, and the saved content is recorded
            // on a file log message. Failures are logged and do not stop the rest of doOk.
            if (loggerConfigChanged) {
                Optional.ofNullable(config).ifPresent(config -> {
                    LogMessageBuilder message = LogMessageBuilder.create(LevelInfo.FILE);
                    try {
                        loggerConfigEditor.commit();
                        Path loggingConfigurationFile = Paths.get(System.getProperty("log4j2.configurationFile", ""));
                        JsonArrayBuilder configContent = Json.createArrayBuilder();
                        config.save(loggingConfigurationFile, configContent::add);
                        message.add("loggingConfiguration", configContent);
                    } catch (Exception ex) {
                        LoggingManager.getDefault().standard().log(Level.SEVERE, "Failed to save logging configuration: " + ex.getLocalizedMessage(), ex);
                    }
                    message.log();
                });
            }
        }catch(IllegalArgumentException iae) {
            // An IllegalArgumentException from anywhere in the block, including the timeout
            // checks, is logged and shown to the user. When it comes before the save,
            // setVisible(false) is never reached and the dialog stays open.
            LogMessageBuilder.create().error(iae).log(Level.WARNING);
            VisualLogBuilder.create().container(this).error(iae).log(Level.SEVERE);
        } finally {
            // Runs on every path. The restart listeners are removed and the collected changes
            // logged. If restarts is non-empty, a message listing each entry is shown on a later
            // event-thread turn. The set is not cleared here; windowOpened clears it.
            restartRequired.keySet().forEach(propertyName -> GlobalSettings.removePropertyChangeListener(propertyName, listener));
            LogMessageBuilder.create(LevelInfo.DATA).add("settings", builder).log();
            if(!restarts.isEmpty()) SwingUtilities.invokeLater(() -> {
                StringBuilder message = new StringBuilder("Some changes require restart to take effect.<br><br><ul>");
                for(String component : restarts) message.append("<li>"+component+"</li>");
                message.append("</ul>");
                message.append("<br>").append("Please restart MissionView to apply these changes.");
                VisualLogBuilder.create().message(message.toString()).log(Level.INFO);
            });
        }
    }
    /**
     * Spinner values are cast to Number, so the timeout arithmetic works whatever numeric type the
     * model holds.
     */
    private Number number(JSpinner spinner) {
        return (Number)spinner.getValue();
    }
    /**
     * Nothing is written; edited widgets keep their values until loadSettings fills them again.
     */
    private void settingsCancelButtonActionPerformed(ActionEvent evt) {
       setVisible(false);
    }
    private void stepSizeUnitsComboBoxActionPerformed(ActionEvent evt) {
        setStepSizeEditorTooltip();
    }
    /**
     * The zone controls are visible only for the ASCII format, the same rule loadSettings applies.
     */
    private void doLoggerTimeFormat(ActionEvent evt) {
        TimeFormat tf = (TimeFormat)timeFormatComboBox.getSelectedItem();
        timeZoneLabel.setVisible(tf==TimeFormat.Ascii);
        timeZoneComboBox.setVisible(tf==TimeFormat.Ascii);
    }
    /**
     * Unticking re-enables the step size and unit controls; ticking disables them.
     */
    private void doStepOneTime(ActionEvent evt) {
        boolean enabled = !stepOneTimeCheckBox.isSelected();
        stepSizeEditor.setEnabled(enabled);
        stepSizeUnitsComboBox.setEnabled(enabled);
    }
    /**
     * Opens a modal colour chooser starting from the swatch's current colour. OK applies a
     * non-null choice to the swatch only, and doOk saves it later; Cancel changes nothing.
     * setVisible returns once the modal dialog closes, after which it is disposed.
     */
    private void doBackgroundColor(MouseEvent evt) {
        JColorChooser cc = new JColorChooser(bgColorLabel.getBackground());
        JDialog dialog = JColorChooser.createDialog(this, "Select Font Color", true, cc, (ActionEvent e) -> {
            Color chosen = cc.getColor();
            if(null != chosen) bgColorLabel.setBackground(chosen);
        }, (ActionEvent e) -> {});
        
        dialog.setVisible(true);
        dialog.dispose();
    }
    /**
     * The edit runs only when the event's action command equals the button's own, with a null
     * command treated as an empty string. The callback is empty; if the field's font changes, the
     * listener from the constructor refreshes its text.
     */
    private void alrmDefFontButtondoEdit(ActionEvent evt) {
        String ac = Optional.ofNullable(evt.getActionCommand()).orElse("");
        if(ac.equals(alrmDefFontButton.getActionCommand())) {
            TextUtils.editFont(alarmDefFontField, (font) -> {});
        }  
    }
    /**
     * Copies the default alarm font into all six limit editors. Layout is invalidated at once,
     * then validated, laid out and repainted on a later event-thread turn.
     */
    private void doApplyDefaultFonts(ActionEvent evt) {
        Font defFont = alarmDefFontField.getFont();
        nom.setUserFont(defFont);
        det.setUserFont(defFont);
        hihi.setUserFont(defFont);
        hi.setUserFont(defFont);
        lo.setUserFont(defFont);
        lolo.setUserFont(defFont);
        this.invalidate();
        SwingUtilities.invokeLater(() -> {
            this.validate();
            this.doLayout();
            this.repaint();
        });
    }    
    /**
     * An empty or blank path opens the chooser at its default folder. The restart label is shown explicitly because the path is set
     * in code.
     */
    private void doBrowseConstants(ActionEvent evt) {        
        // A blank path opens the chooser at its default folder, as the method's doc says.
        JFileChooser fc;        
        String path = constantPathField.getText();
        if(null == path || path.trim().isEmpty()) {
            fc = new FileManager.Selector();
        } else {
            fc = new FileManager.Selector(path);
        }
        if(JFileChooser.APPROVE_OPTION == fc.showOpenDialog(this)) {
            File f = fc.getSelectedFile();
            constantPathField.setText(f.getAbsolutePath());
            constantsRestartLabel.setVisible(true);
        }
    }
    /**
     * The shared audio editor is shown only when the Alarm source is chosen.
     */
    private void doSelectivity(ActionEvent evt) {
        Alarm.AudioOwner owner = (Alarm.AudioOwner)selectivityBox.getSelectedItem();        
        selectAudio(Alarm.AudioOwner.Alarm.equals(owner));
    }    
    /**
     * Imports client identities from a PKCS#12 file into the identity store. The chooser starts at
     * the last folder used by any instance, because defaultCertificatePath is static. The file is
     * first loaded with an empty password and reloaded each time the user supplies a new one. Each
     * alias is then imported with its own password retry loop. One password dialog is built and
     * reused for every prompt, and it hands focus to its panel whenever it gains focus.
     */
    private void doImportCertificate(ActionEvent evt) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Certificate", "pfx", "p12");
        JFileChooser d = new FileManager.Selector(defaultCertificatePath.normalize().toString());
        d.setFileFilter(filter);
        d.setDialogTitle("Open Client Certificate File");
        int ret = d.showOpenDialog(this);
        if (JFileChooser.APPROVE_OPTION == ret) {
            File file = d.getSelectedFile();
            String keyPassword = null;
            if (file != null) {
                // The folder is remembered as soon as a file is chosen, even if the file turns out
                // not to exist.
                if(Paths.get(file.getAbsolutePath()).getParent() != null) defaultCertificatePath = Paths.get(file.getAbsolutePath()).getParent();
                if(file.exists()) {
                    try {
                        String alias;
                        KeyStore identityStore = ksm.getIdentityStore();
                        String keyStorePassword = SSLManager.get(SSLManager.StoreParam.IdentityStorePassword, null);
                        KeyStore pkcs12Store = KeyStore.getInstance("PKCS12");
                        SimpleRequestPasswordPanel reqPwd = new SimpleRequestPasswordPanel();
                        JOptionPane pane = new JOptionPane(reqPwd, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
                        JDialog dlg = pane.createDialog("Password Required");
                        dlg.addWindowFocusListener(new WindowAdapter() {
                            @Override
                            public void windowGainedFocus(WindowEvent e) {
                                reqPwd.gainedFocus();
                            }
                        });
                        char[] password;
                        // LOAD repeats only to retry loading with a newly entered password. Every
                        // other path returns or leaves through break LOAD after the aliases are
                        // processed.
                        LOAD:
                        for (;;)
                        {
                            LogMessageBuilder load = LogMessageBuilder.create(LevelInfo.FILE).user().add("load", "keyStore").operation("read").add(file);
                            try(LogMessageBuilder.ResultHelper helper = load.open())
                            {
                                // An empty password is tried first. If loading fails with an
                                // IOException caused by UnrecoverableKeyException, the user is
                                // asked for a password. OK retries with it, an empty entry
                                // becoming null and therefore the empty array again. Cancel logs
                                // and ends the import, and any other IOException is logged and
                                // also ends it.
                                password = keyPassword == null ? new char[0] : keyPassword.toCharArray();
                                pkcs12Store.load(new FileInputStream(file), password);
                                helper.succeeded();
                            }
                            catch(IOException ex) {
                                load.error(ex);
                                if(ex.getCause() instanceof UnrecoverableKeyException) {
                                    dlg.setVisible(true);
                                    if(null != pane.getValue() && pane.getValue().equals(JOptionPane.OK_OPTION)) {
                                        keyPassword = new String(reqPwd.getPassword());
                                        if(keyPassword.isEmpty()) keyPassword = null;
                                        continue LOAD;
                                    } else {
                                        load.add("password", "cancel");
                                        VisualLogBuilder.create().container(this).message("Import of " + file + " unsuccessful.").log(Level.WARNING);
                                        return;
                                    }
                                } else {
                                    LogMessageBuilder.create(Level.SEVERE).debug().error(ex).log();
                                    return;
                                }
                            }finally {
                                load.log();
                            }
                            // A file with no aliases is reported as invalid and nothing is
                            // imported.
                            Enumeration<String> aliases = pkcs12Store.aliases();
                            if(!aliases.hasMoreElements()) {
                                VisualLogBuilder.create().container(this).message("Could not find certificate with private key in file " + file, "Invalid File").log(Level.SEVERE);
                                return;
                            }
                            while(aliases.hasMoreElements())
                            {
                                char[] pwd;
                                alias = aliases.nextElement();
                                // each alias starts from the keystore password and may ask for its own
                                String aliasPassword = keyPassword;
                                // Each pass tries to import the current alias and ends with break.
                                // The exception is a password retry, which loops again with the
                                // newly entered password.
                                for(;;)
                                {
                                    try
                                    {
                                        Certificate cert = pkcs12Store.getCertificate(alias);
                                        // A certificate already present in the identity store is
                                        // reported, and the import moves on to the next alias.
                                        if (identityStore.getCertificateAlias(cert) != null)
                                        {
                                            VisualLogBuilder.create().container(this).message(new String[]{"Certificate matches an already present certificate:", ((X509Certificate) cert).getSubjectDN().getName()}).log(Level.SEVERE);
                                            LogMessageBuilder.create(LevelInfo.SECURITY).add("error", "certificate already present [" + ((X509Certificate) cert).getSubjectDN().getName() + "]").log();
                                            break;
                                        }
                                        // A null alias password requests the key with no password.
                                        Key key = pkcs12Store.getKey(alias, aliasPassword == null ? null : aliasPassword.toCharArray());
                                        Certificate[] certs = pkcs12Store.getCertificateChain(alias);
                                        String commonName = KeyStoreManager.getCommonName((X509Certificate) cert);
                                        String entryAlias = commonName;
                                        // Finds a free alias. Example: if "Client" and "Client
                                        // (1)" are both taken, the loop tries "Client (1)" and
                                        // then "Client (2)", stopping at the first alias with no
                                        // certificate.
                                        for (int ii = 1; null != identityStore.getCertificate(entryAlias); ++ii) {
                                            entryAlias = commonName +  " (" + ii + ")";
                                        }
                                        LogMessageBuilder install = LogMessageBuilder.create(LevelInfo.SECURITY).user().operation("import").add("certificateAlias", entryAlias);
                                        try(LogMessageBuilder.ResultHelper helper = install.open()) {
                                            pwd = keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray();
                                            // The key is stored under the identity store
                                            // password, or under an empty array when that
                                            // password is null.
                                            identityStore.setKeyEntry(entryAlias, key, pwd, certs);
                                            helper.succeeded();
                                        }catch(KeyStoreException kse) {
                                            // A key store failure is passed through the message's
                                            // process method and rethrown, which ends the import
                                            // of this alias.
                                            throw install.process(kse);
                                        }finally {
                                            install.log();
                                        }
                                        // Once the store has changed, the SSL socket factory is
                                        // reinstalled so new TLS connections are set up from the
                                        // updated store.
                                        LogMessageBuilder setup = LogMessageBuilder.create(LevelInfo.SECURITY).user().add("configure", "tls");
                                        try(LogMessageBuilder.ResultHelper helper = setup.open()) {
                                            SSLManager.getSingletonInstance().reinstallSocketFactory();
                                            helper.succeeded();
                                        }catch(IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | KeyManagementException ex) {
                                            throw setup.process(ex);
                                        }finally {
                                            setup.log();
                                        }
                                        // The store is written when IdStorePersistent is absent or
                                        // equals "true" ignoring case; any other value skips the
                                        // write. The list is refreshed afterwards in either case.
                                        if (Boolean.parseBoolean(System.getProperty("IdStorePersistent", Boolean.TRUE.toString())))
                                        {
                                            LogMessageBuilder save = LogMessageBuilder.create(LevelInfo.SECURITY).user().add("write", "clientKeystore");
                                            try(LogMessageBuilder.ResultHelper helper = save.open()) {
                                                identityStore.store(null, keyStorePassword == null ? null : keyStorePassword.toCharArray());
                                                helper.succeeded();
                                            }catch(KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
                                                throw save.process(ex);
                                            }finally {
                                                save.log();
                                            }
                                        }
                                        loadCertificates();
                                        break;
                                    }catch(UnrecoverableKeyException ex) {
                                        dlg.setVisible(true);
                                        if(null != pane.getValue() && pane.getValue().equals(JOptionPane.OK_OPTION)) {                                            
                                            aliasPassword = new String(reqPwd.getPassword());                                            
                                            if(aliasPassword.isEmpty()) aliasPassword = null;
                                        }
                                        else {
                                            VisualLogBuilder.create().container(this).message("Canceled import of certificate with alias: \"" + alias + "\" in file: " + file.getName()).log(Level.SEVERE);
                                            break;
                                        }
                                    }catch(HeadlessException | IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
                                        VisualLogBuilder.create().container(this).message("Unable to import certificate with alias: \"" + alias + "\" in file: " + file.getName()).log(Level.SEVERE);
                                        break;
                                    }
                                }
                            }
                            break LOAD;
                        }                        
                    }catch(Exception se) {
                        LogMessageBuilder.create(Level.SEVERE).debug().error(se).log();
                    }
                } else {
                    // Reached when the chosen file does not exist; the user sees an error dialog.
                    JOptionPane.showMessageDialog(this, "Could not find certificate file " + file, "File Not Found", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }    
    /**
     * Deletes the selected certificate after confirmation. The alias is looked up from the
     * certificate in the identity store, and the prompt shows credentials built from that alias.
     * On Yes the entry is removed, the store is written with its password (or null), and the list
     * is reloaded. Failures are logged through java.util.logging, and no selection means nothing
     * happens.
     */
    private void doDeleteCertificate(ActionEvent evt) {
        X509Certificate cert = certPanel.getSelection();
        if (null != cert)
        {
            try
            {
                KeyStore identityStore = ksm.getIdentityStore();
                String alias = CertificateUtils.getAlias(cert, identityStore);
                CertificateCredentials cc = CertificateCredentials.create(alias);
                Object[] msgs =                 {
                    "Are you sure you want to delete:",
                    cc.toString()
                };
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, msgs, "Confirm Client Certificate Deletion", JOptionPane.YES_NO_OPTION))
                {
                    identityStore.deleteEntry(alias);
                    String password = SSLManager.get(SSLManager.StoreParam.IdentityStorePassword, null);
                    identityStore.store(null, password == null ? null : password.toCharArray());
                    loadCertificates();
                }
            }
            catch (IOException | GeneralSecurityException ex)
            {
                Logger.getLogger(GlobalSettingsEditor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }    
    /**
     * Same browse pattern as the constants file. A chosen file's absolute path replaces the field,
     * and the restart notice is shown because setting the text in code is a change needing
     * restart.
     */
    private void doBrowseAlarmINI(ActionEvent evt) {
        JFileChooser fc;        
        String path = alarmPathField.getText();
        if (null == path || path.trim().isEmpty())
        {
            fc = new FileManager.Selector();
        }
        else
        {
            fc = new FileManager.Selector(path);
        }
        if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(this)) {
            File f = fc.getSelectedFile();
            alarmPathField.setText(f.getAbsolutePath());
            alarmPathRestartLabel.setVisible(true);
        }
    }
    /**
     * With no unit selected the tooltip is cleared; otherwise it shows the unit's tip.
     */
    private void setStepSizeEditorTooltip() {
        GlobalSettings.TimeInterval tu = (GlobalSettings.TimeInterval)stepSizeUnitsComboBox.getSelectedItem();
        stepSizeEditor.setToolTipText(tu == null ? null : tu.getTip());
    }
    /**
     * The confirmation and log entry appear only when the security manager reports that prompts
     * were restored.
     */
    private void doResetSecurityPrompts(ActionEvent e) {
        if(MVSecurityManager.getDefault().restoreSecurityPrompts()) {
            JOptionPane.showMessageDialog(this, "Security prompts will re-appear\nafter the application is restarted.");
            LoggingManager.getDefault().standard().log(Level.INFO, restoreSecurityPrompts.getText());
        }
    }
    private void doClearBrowsingData(ActionEvent e) {
        EngineManager.getDefault().flushCache();
    }
    /**
     * Same browse pattern for the menu configuration file, revealing the menu restart notice on
     * approval.
     */
    private void doMenuFile(ActionEvent evt) {
        JFileChooser fc; 
        
        String path = menuPathField.getText();
        if (null == path || path.trim().isEmpty()) {
            fc = new FileManager.Selector();
        }else {
            fc = new FileManager.Selector(path);
        }
        if(JFileChooser.APPROVE_OPTION == fc.showOpenDialog(this)) {
            File f = fc.getSelectedFile();
            menuPathField.setText(f.getAbsolutePath());
            menuRestartLabel.setVisible(true);
        }
    }
    /**
     * Acts only while the swatch is enabled, that is while stale marking is ticked. The chooser
     * then works as for the desktop background.
     */
    private void tableStaleBgColorLabeldoBackgroundColor(MouseEvent evt) {
        if(tableStaleBgColorLabel.isEnabled()) {
            JColorChooser cc = new JColorChooser(tableStaleBgColorLabel.getBackground());
            JDialog dialog = JColorChooser.createDialog(this, "Select Font Color", true, cc, (ActionEvent e) -> {
                Color chosen = cc.getColor();
                if(null != chosen) tableStaleBgColorLabel.setBackground(chosen);
            }, (ActionEvent e) -> {});

            dialog.setVisible(true);
            dialog.dispose();
        }
    }
    /**
     * The swatch and its label follow the checkbox, the same rule loadSettings applies.
     */
    private void tableStaleEnableActionPerformed(ActionEvent evt) {
        tableStaleBgColorLabel.setEnabled(tableStaleEnable.isSelected());
        tableStaleBgLabel.setEnabled(tableStaleEnable.isSelected());
    }
    
    /**
     * When shared, a single audio file applies to all alarms, so the shared editor is shown and
     * per-limit audio is switched off. Otherwise each limit keeps its own audio. The nominal
     * editor is left unchanged.
     */
    private void selectAudio(boolean shared) {
        this.global.setVisible(shared);
        this.det.setAudioApplicable(!shared);
        this.hihi.setAudioApplicable(!shared);
        this.hi.setAudioApplicable(!shared);
        this.lo.setAudioApplicable(!shared);
        this.lolo.setAudioApplicable(!shared);
        
        // The alarms panel is revalidated because showing or hiding the shared editor and the
        // per-limit audio controls changes its layout.
        alarmsPanel.revalidate();
        this.repaint();
    }
    /**
     * The three path monitors and the step size monitor are held for the dialog's lifetime, each
     * bound to one text field in the constructor.
     */
    private final TextUtils.TextFieldMonitor constantsMonitor;
    private final TextUtils.TextFieldMonitor menuMonitor;
    private final TextUtils.TextFieldMonitor alarmPathMonitor;
    private final AbstractTextFieldMonitor stepSizeFieldMonitor;    
    /**
     * The shared audio editor uses a plain modification adapter, so nothing is tracked; doOk
     * simply reads its text.
     */
    static class DefaultAudioSelectionEditor extends AudioSelectionEditor {
        public DefaultAudioSelectionEditor() {
            super(new Modifyable.ModifyableAdapter());
        }
    }
    /**
     * A limit editor with value editing turned off, so only the presentation, and audio where
     * enabled, can be changed here.
     */
    static class LimitItemEditor extends LimitEditor<LimitUISupplier> {
        public LimitItemEditor(String name, String description) {
            super(name, description);
            setValueApplicable(false);
        }
    }
    /**
     * Builds a dark red label that starts hidden. The constructor shows it and stores it in
     * loggerConfigRestartLabel, and the logging listener reveals it when a change needs a restart.
     */
    static JLabel createRestartLabel(String label) {
        JLabel restart = new JLabel(label);
        restart.setVisible(false);
        restart.setForeground(Color.red.darker());
        return restart;
    }
    
    /**
     * Descriptions of changes that need a restart, filled by doOk and cleared when the window
     * opens. Being a set, each description appears once in the final message.
     */
    private final Set<String> restarts = new HashSet<>();
    /**
     * Null until loadSettings parses a configuration file, and reset to null by windowClosing.
     */
    private Log4jConfigurationEditor loggerConfigEditor = null;
    private Log4jConfiguration config = null;
    /**
     * Set by the logging listener and cleared on opening and in loadSettings; doOk writes the
     * logging file only when it is true.
     */
    private boolean loggerConfigChanged = false;
    private final JLabel loggerConfigRestartLabel = createRestartLabel("Requires application restart to take effect");
    /**
     * Reacts to the logging editor. "propertyValue" only marks a change. The other three events
     * first commit pending editor values, then change the configuration and reload the editor from
     * it. "structure" sets the enabled state of the appender in the new value from the flag in the
     * old value. "modelCreate" adds a syslog appender, and "modelDelete" removes the model of the
     * editor panel in the new value, ignoring any other value. Each handled event sets the change
     * flag and shows the restart notice.
     */
    private final PropertyChangeListener loggerConfigListener = pce -> {
        switch (pce.getPropertyName()) {
            case "propertyValue":
                loggerConfigChanged = true;
                loggerConfigRestartLabel.setVisible(true);
                break;
            case "structure": {
                loggerConfigEditor.commit();
                Log4jConfiguration.AppenderModel model = (Log4jConfiguration.AppenderModel) pce.getNewValue();
                Boolean enable = (Boolean) pce.getOldValue();
                Optional.ofNullable(config).ifPresent(config -> {
                    config.setEnabled(model, enable);
                    loggerConfigEditor.reload(config);
                });
                loggerConfigChanged = true;
                loggerConfigRestartLabel.setVisible(true);
                break;
            }
            case "modelCreate":
                loggerConfigEditor.commit();
                Optional.ofNullable(config).ifPresent(config -> {
                    config.addSyslog();
                    loggerConfigEditor.reload(config);
                });
                loggerConfigChanged = true;
                loggerConfigRestartLabel.setVisible(true);
                break;
            case "modelDelete": {
                Object newValue = pce.getNewValue();
                if (newValue instanceof Log4jEditorPanel.Log4ModelEditorPanel) {
                    loggerConfigEditor.commit();
                    Log4jConfiguration.NodeModel model = ((Log4jEditorPanel.Log4ModelEditorPanel) newValue).getModel();
                    Optional.ofNullable(config).ifPresent(config -> {
                        config.remove(model);
                        loggerConfigEditor.reload(config);
                    });
                    loggerConfigChanged = true;
                    loggerConfigRestartLabel.setVisible(true);
                }
                break;
            }
        }
    };
    /**
     * True only while doOk hands the proxy to the server manager.
     */
    private boolean settingProxyAuth = false;
    /**
     * Static, so it is shared by every instance. It starts at the user data folder and is updated
     * to the folder of each imported file.
     */
    private static Path defaultCertificatePath = FileManager.getDefault().getUserDataPath();
    /**
     * Null unless certificate management is enabled; set in the constructor.
     */
    private KeyStoreManager ksm;
    private final LimitItemEditor nom;
    private final LimitItemEditor det;
    private final LimitItemEditor hihi;
    private final LimitItemEditor hi;
    private final LimitItemEditor lo;
    private final LimitItemEditor lolo;
    /**
     * Created at field initialization so the constructor can add it to the audio panel right after
     * initComponents.
     */
    private final AudioSelectionEditor global = new DefaultAudioSelectionEditor();
    /**
     * Read once per instance from "mv.certMgr", defaulting to true. It gates the certificate
     * category, ksm and certificate loading.
     */
    private final boolean EnableCertificateMgr = DesktopUtils.getSystemProperty("mv.certMgr", true, Boolean::parseBoolean);
    /**
     * The certificate list shown in the Client Certificates category, with labels turned off by
     * the constructor.
     */
    private final RequestAuthenticationPanel certPanel = new RequestAuthenticationPanel();
    private javax.swing.JPanel activityPanel;
    private javax.swing.JButton alarmDefFontApplyAllButton;
    /**
     * Created at field initialization, so initComponents can size and place it. Its font is the
     * alarm default that doOk saves.
     */
    protected final javax.swing.JTextField alarmDefFontField = new javax.swing.JTextField();
    private javax.swing.JLabel alarmDefINILabel;
    private javax.swing.JLabel alarmDefLabel;
    protected final javax.swing.JButton alarmPathButton = new javax.swing.JButton();
    private javax.swing.JTextField alarmPathField;
    private javax.swing.JLabel alarmPathRestartLabel;
    private javax.swing.JPanel alarmsPanel;
    protected final javax.swing.JButton alrmDefFontButton = new javax.swing.JButton();
    private javax.swing.JCheckBox alwaysOverwriteFileCheckBox;
    private javax.swing.JRadioButton asciiRadio;
    private javax.swing.JRadioButton asciiRadio1;
    private javax.swing.JPanel audioSettingsPanel;
    private javax.swing.JPanel audioSinglePanel;
    private javax.swing.JCheckBox autoswitchToLiveOnStopCheckBox;
    private javax.swing.JLabel bgColorLabel;
    private javax.swing.JLabel bgLabel;
    private javax.swing.JPanel browserPanel;
    private javax.swing.ButtonGroup byteArrayGroup;
    private javax.swing.ButtonGroup byteArrayGroup1;
    private javax.swing.JLabel byteArrayLabel;
    private javax.swing.JLabel byteArrayLabel1;
    private javax.swing.JPanel cardPanel;
    private javax.swing.JList<String> categoryList;
    private javax.swing.JScrollPane categoryScrollpane;
    private javax.swing.JPanel certButtonPanel;
    private javax.swing.JButton clearCacheButton;
    private javax.swing.JPanel clientCertificatePanel;
    private javax.swing.JCheckBox consentBanner;
    protected final javax.swing.JButton constantPathButton = new javax.swing.JButton();
    private javax.swing.JTextField constantPathField;
    private javax.swing.JLabel constantPathLabel;
    private javax.swing.JPanel constantPathPanel;
    private javax.swing.JLabel constantsRestartLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JCheckBox cycleOnEOFCheckBox;
    private javax.swing.JPanel defaultsPanel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JCheckBox desktopScrollbarsCheckBox;
    private javax.swing.JPanel detectedPanel;
    private javax.swing.JPanel drawingsPanel;
    private javax.swing.JScrollPane editorScrollpane;
    private javax.swing.JCheckBox encryptedOnly;
    private javax.swing.JComboBox<Alarm.Events> eventBox;
    private javax.swing.JLabel eventLabel;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler10;
    private javax.swing.Box.Filler filler11;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private javax.swing.Box.Filler filler4;
    private javax.swing.Box.Filler filler5;
    private javax.swing.Box.Filler filler6;
    private javax.swing.Box.Filler filler7;
    private javax.swing.Box.Filler filler8;
    private javax.swing.Box.Filler filler9;
    private javax.swing.JPanel formatPanel;
    private javax.swing.JPanel formatPanel1;
    private javax.swing.JComboBox<Alarm.AudioFrequency> frequencyBox;
    private javax.swing.JLabel frequencyLabel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JRadioButton hexRadio;
    private javax.swing.JRadioButton hexRadio1;
    private javax.swing.JPanel hiPanel;
    private javax.swing.JPanel hihiPanel;
    private javax.swing.JLabel historySizeLabel;
    private javax.swing.JSpinner historySpinner;
    private javax.swing.JButton importButton;
    private javax.swing.JCheckBox inactivityCheckbox;
    private javax.swing.JSpinner inactivityHours;
    private javax.swing.JSpinner inactivityMinutes;
    private javax.swing.JSpinner inactivitySeconds;
    private javax.swing.JCheckBox inheritedPositioningCheckbox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JPanel layoutPanel;
    private javax.swing.JPanel loPanel;
    private javax.swing.JPanel loggerPanel;
    private javax.swing.JPanel loggingConfigPanel;
    private javax.swing.JPanel loloPanel;
    private javax.swing.JSplitPane mainSplitPane;
    protected final javax.swing.JButton menuPathButton = new javax.swing.JButton();
    private javax.swing.JTextField menuPathField;
    private javax.swing.JLabel menuPathLabel;
    private javax.swing.JPanel menuPathPanel;
    private javax.swing.JLabel menuRestartLabel;
    /**
     * Declared as a panel but assigned a font field in initComponents; only its font is read and
     * saved, under "General.Messages..font".
     */
    private javax.swing.JPanel messagesFontField;
    private javax.swing.JLabel messagesFontLabel;
    private javax.swing.JCheckBox muteButton;
    private javax.swing.JLabel muteLabel;
    private javax.swing.JComboBox<GlobalSettings.NapsTableType> napsTableCombobox;
    private javax.swing.JLabel napsTableLabel;
    private javax.swing.JPanel networkPanel;
    private javax.swing.JPanel nominalPanel;
    private javax.swing.JLabel notifyLabel;
    private javax.swing.JTextField proxyAddressField;
    private javax.swing.JLabel proxyAddressLabel;
    private javax.swing.JPanel proxyPanel;
    private javax.swing.JPasswordField proxyPasswordField;
    private javax.swing.JLabel proxyPasswordLabel;
    private javax.swing.JLabel proxyPortLabel;
    private javax.swing.JSpinner proxyPortSpinner;
    private javax.swing.JTextField proxyUserField;
    private javax.swing.JLabel proxyUserLabel;
    private javax.swing.JLabel refreshLabel;
    private javax.swing.JSpinner refreshSpinner;
    private javax.swing.JPanel replayerPanel;
    private javax.swing.JButton restoreSecurityPrompts;
    private javax.swing.JComboBox<String> saveDrawingOnCloseComboBox;
    private javax.swing.JLabel saveDrawingOnCloseLabel;
    private javax.swing.JComboBox<String> saveLayoutOnCloseComboBox;
    private javax.swing.JLabel saveLayoutOnCloseLabel;
    private javax.swing.JPanel securityPanel;
    private javax.swing.JComboBox<Alarm.AudioOwner> selectivityBox;
    private javax.swing.JLabel selectivityLabel;
    /**
     * Likewise a font field whose font is saved under "General.ServerLog..font".
     */
    private javax.swing.JPanel serverLogFontField;
    private javax.swing.JLabel serverLogFontLabel;
    private javax.swing.JPanel settingsButtonPanel;
    private javax.swing.JButton settingsCancelButton;
    private javax.swing.JButton settingsOkButton;
    private javax.swing.JPanel sshPanel;
    private javax.swing.JCheckBox sshPersistent;
    private javax.swing.JLabel sshPersistentRestartLabel;
    private javax.swing.JCheckBox stepOneTimeCheckBox;
    private javax.swing.JTextField stepSizeEditor;
    private javax.swing.JLabel stepSizeLabel;
    private javax.swing.JComboBox<GlobalSettings.TimeInterval> stepSizeUnitsComboBox;
    private javax.swing.JCheckBox storeAuth;
    private javax.swing.JPanel subscriptionGeneralPanel;
    private javax.swing.JPanel subscriptionLoggerPanel;
    private javax.swing.JPanel subscriptionPanel;
    private javax.swing.JTabbedPane subscriptionTabbedPane;
    private javax.swing.JPanel subscriptionTablePanel;
    private javax.swing.JLabel tableDefaultViewLabel;
    private javax.swing.JRadioButton tableHistorical;
    private javax.swing.JRadioButton tableInstantaneous;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JLabel tableRefreshRateLabel;
    private javax.swing.JSpinner tableRefreshRateSpinner;
    private javax.swing.JLabel tableStaleBgColorLabel;
    private javax.swing.JLabel tableStaleBgLabel;
    private javax.swing.JCheckBox tableStaleEnable;
    private javax.swing.JPanel tableTypePanel;
    private javax.swing.ButtonGroup tableViewGroup;
    private javax.swing.JComboBox<TimeFormat> timeFormatComboBox;
    private javax.swing.JLabel timeFormatLabel;
    /**
     * Holds the "UTC" and "Local" entries, shown only for the ASCII time format.
     */
    private javax.swing.JComboBox<String> timeZoneComboBox;
    private javax.swing.JLabel timeZoneLabel;
}
