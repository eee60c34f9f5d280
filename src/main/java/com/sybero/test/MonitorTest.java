/*
 * Swing applet that shows the live state of an NaServerMonitor watching one fixed host, rendering
 * each property-change event in a matching label or the error area. init builds the grid of labels
 * and creates and subscribes the monitor on the event dispatch thread, and propertyChange hops
 * back onto that thread for every event. stop disables the monitor and destroy disposes it. When
 * an authentication event reports false, the applet prompts for a username and password, hands
 * them to the monitor and re-enables it. The button toggles the monitor on and off.
 */
package com.sybero.test;

import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.JPasswordDialog;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.NaServerMonitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MonitorTest extends JApplet implements PropertyChangeListener {
    private static final long serialVersionUID = 1L;

    /**
     * Components are built first so the labels exist before the monitor is created and can fire
     * events. The logger and the plain console handler are both set to FINEST, so every record is
     * printed, including EVENT ones. If the monitor constructor throws, monitor stays null, which
     * is why stop, destroy and the button check for null.
     */
    public void init() {
        Runnable r = new Runnable() {
            public void run() {
                initComponents();
                try {
                    LoggingUtilities.PlainConsoleHandler h = new LoggingUtilities.PlainConsoleHandler();
                    h.setLevel(Level.FINEST);
                    monitor = new NaServerMonitor("daq-host.example");
                    monitor.addPropertyChangeListener(MonitorTest.this);
                    monitor.getLogger().addHandler(h);
                    monitor.getLogger().setLevel(h.getLevel());
                } catch (Exception e) {
                    e.printStackTrace();
                }                
            }
        };
        // SwingUtilities.invokeAndWait throws an Error when called on the event dispatch thread,
        // so the runnable runs directly there; otherwise init blocks until the UI and monitor are
        // ready.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disables the monitor without disposing it; the null check covers an init whose monitor
     * creation threw.
     */
    @Override
    public void stop() {
        if (monitor != null) {
            monitor.setEnabled(false);
        }
    }

    /**
     * Releases the monitor; only init assigns the field, so nothing re-creates it afterwards.
     */
    @Override
    public void destroy() {
        if (monitor != null) {
            monitor.dispose();
        }
    }

    /**
     * Callbacks can arrive on whatever thread the monitor fires from, so all handling, including
     * label updates and the password dialog, is queued onto the event dispatch thread. Each event
     * is first logged at the EVENT level by property name, then dispatched on that name; unlisted
     * names are only logged.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                monitor.getLogger().log(new EventLevel(), evt.getPropertyName());
                if (evt.getPropertyName().equals("authentication")) {
                    // The label shows the new value's text, and its enabled state follows
                    // Boolean.valueOf of that text: "true" in any case enables it and shows the
                    // check icon, while "false", "null" or anything else disables it and shows the
                    // block icon.
                    authenticated.setText(String.valueOf(evt.getNewValue()));
                    authenticated.setEnabled(Boolean.valueOf(authenticated.getText()));
                    // Only an explicit Boolean.FALSE starts the prompt; a null value just shows
                    // "null". The monitor is disabled around the dialog and re-enabled after
                    // setVisible returns whether or not the user cancelled, so a cancel keeps the
                    // old credentials.
                    if (Boolean.FALSE.equals(evt.getNewValue())) {
                        monitor.setEnabled(false);
                        JPasswordDialog dlg = JPasswordDialog.create(MonitorTest.this, "daq-host.example", false);
                        dlg.setVisible(true);
                        if (!dlg.wasCancelled()) {
                            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(dlg.getUserName(), dlg.getPassword());
                            monitor.setCredentials(credentials);
                        }
                        monitor.setEnabled(true);
                    }
                } else if (evt.getPropertyName().equals("enabled")) {
                    enabled.setText(String.valueOf(evt.getNewValue()));
                    enabled.setEnabled(Boolean.valueOf(enabled.getText()));
                } else if (evt.getPropertyName().equals("error")) {
                    // The new value must be an Exception, since it is cast without a check; its
                    // text replaces the area's contents rather than appending, and the stack trace
                    // goes to standard error.
                    errors.setText(((Exception)evt.getNewValue()).toString());
                    ((Exception)evt.getNewValue()).printStackTrace();
                } else if (evt.getPropertyName().equals("online")) {
                    online.setText(String.valueOf(evt.getNewValue()));
                    online.setEnabled(Boolean.valueOf(online.getText()));
                } else if (evt.getPropertyName().equals("versioning")) {
                    // Version text is shown as is; this label has no icons or enabled state to
                    // update.
                    version.setText(String.valueOf(evt.getNewValue()));
                }
            }
        });
    }

    /**
     * Log level named EVENT that shares FINEST's numeric value, so records logged with it pass a
     * logger and handler set to FINEST, as init sets them.
     */
    static class EventLevel extends Level {
        private static final long serialVersionUID = 1L;

        public EventLevel() {
            super("EVENT", Level.FINEST.intValue());
        }
    }

    /**
     * Created in init and used by the lifecycle methods, the event handler and the button; null if
     * creation threw.
     */
    private NaServerMonitor monitor;

    /**
     * Runs the applet outside a browser by passing its class, the arguments, a title and the
     * numbers 500 and 700 to JFrameAsApplet.display.
     */
    public static void main(String[] args) {
        JFrameAsApplet.display(MonitorTest.class, args, "Monitor Test", 500, 700);
    }
    /**
     * Each status row pairs a caption label with a value label (enabled, online, authenticated,
     * version) that propertyChange updates; errors holds the latest exception text.
     */
    private JLabel authLabel;
    private JLabel authenticated;
    private JLabel enabled;
    private JLabel enabledLabel;
    private JTextArea errors;
    private JLabel errorsLabel;
    private JButton jButton1;
    private JScrollPane jScrollPane1;
    private JLabel online;
    private JLabel onlineLabel;
    private JLabel version;
    private JLabel versionLabel;

    /**
     * Lays the content pane out as a three-column GridBagLayout. In rows 0 to 3 the caption sits
     * in column 0 and the value in column 1, the value spanning columns 1 and 2 except in row 0,
     * where column 2 holds the toggle button. Row 4 is the Errors caption and row 5 the scrolled
     * error area, both spanning all three columns. Each component gets its own constraints object.
     */
    private void initComponents() {
        enabledLabel = new JLabel();
        onlineLabel = new JLabel();
        authLabel = new JLabel();
        errorsLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        errors = new JTextArea();
        versionLabel = new JLabel();
        enabled = new JLabel();
        online = new JLabel();
        authenticated = new JLabel();
        version = new JLabel();
        jButton1 = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        // All five captions share this look: white bold text on an opaque blue background, framed
        // by a black line border around a lighter 2-pixel border; without setOpaque a JLabel does
        // not paint its background.
        enabledLabel.setBackground(new Color(51, 102, 255));
        enabledLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        enabledLabel.setForeground(new Color(255, 255, 255));
        enabledLabel.setText("Enabled");
        enabledLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), BorderFactory.createLineBorder(new Color(102, 153, 255), 2)));
        enabledLabel.setName("enabledLabel"); // NOI18N
        enabledLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 10, 0, 0);
        getContentPane().add(enabledLabel, gridBagConstraints);

        onlineLabel.setBackground(new Color(51, 102, 255));
        onlineLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        onlineLabel.setForeground(new Color(255, 255, 255));
        onlineLabel.setText("Online");
        onlineLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), BorderFactory.createLineBorder(new Color(102, 153, 255), 2)));
        onlineLabel.setName("onlineLabel"); // NOI18N
        onlineLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.fill = GridBagConstraints.BOTH;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.insets = new Insets(18, 10, 0, 0);
        getContentPane().add(onlineLabel, gridBagConstraints_1);

        authLabel.setBackground(new Color(51, 102, 255));
        authLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        authLabel.setForeground(new Color(255, 255, 255));
        authLabel.setText("Authenticated");
        authLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), BorderFactory.createLineBorder(new Color(102, 153, 255), 2)));
        authLabel.setName("authLabel"); // NOI18N
        authLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = 2;
        gridBagConstraints_2.fill = GridBagConstraints.BOTH;
        gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_2.insets = new Insets(18, 10, 0, 0);
        getContentPane().add(authLabel, gridBagConstraints_2);

        errorsLabel.setBackground(new Color(51, 102, 255));
        errorsLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        errorsLabel.setForeground(new Color(255, 255, 255));
        errorsLabel.setText("Errors");
        errorsLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), BorderFactory.createLineBorder(new Color(102, 153, 255), 2)));
        errorsLabel.setName("errorsLabel"); // NOI18N
        errorsLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
        gridBagConstraints_3.gridx = 0;
        // Row 4 lies below the version row (gridy 3) even though that row is added later, because
        // GridBagLayout places by gridy, not by add order.
        gridBagConstraints_3.gridy = 4;
        gridBagConstraints_3.gridwidth = 3;
        gridBagConstraints_3.fill = GridBagConstraints.BOTH;
        gridBagConstraints_3.ipady = 11;
        gridBagConstraints_3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_3.insets = new Insets(14, 10, 0, 10);
        getContentPane().add(errorsLabel, gridBagConstraints_3);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        errors.setColumns(20);
        errors.setRows(5);
        errors.setName("errors"); // NOI18N
        jScrollPane1.setViewportView(errors);

        // Only the error area has non-zero weights, so it takes all extra width and height when
        // the window grows, and ipadx and ipady enlarge its size beyond the 5-row by 20-column
        // text area.
        GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
        gridBagConstraints_5.gridx = 0;
        gridBagConstraints_5.gridy = 5;
        gridBagConstraints_5.gridwidth = 3;
        gridBagConstraints_5.fill = GridBagConstraints.BOTH;
        gridBagConstraints_5.ipadx = 377;
        gridBagConstraints_5.ipady = 180;
        gridBagConstraints_5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_5.weightx = 1.0;
        gridBagConstraints_5.weighty = 1.0;
        gridBagConstraints_5.insets = new Insets(6, 10, 11, 10);
        getContentPane().add(jScrollPane1, gridBagConstraints_5);

        versionLabel.setBackground(new Color(51, 102, 255));
        versionLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        versionLabel.setForeground(new Color(255, 255, 255));
        versionLabel.setText("Version");
        versionLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), BorderFactory.createLineBorder(new Color(102, 153, 255), 2)));
        versionLabel.setName("versionLabel"); // NOI18N
        versionLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
        gridBagConstraints_6.gridx = 0;
        gridBagConstraints_6.gridy = 3;
        gridBagConstraints_6.fill = GridBagConstraints.BOTH;
        gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_6.insets = new Insets(18, 10, 0, 0);
        getContentPane().add(versionLabel, gridBagConstraints_6);

        // Value labels start with the text false and disabled, so the disabled block icon shows
        // until a matching event enables the label and brings up the check icon.
        enabled.setFont(new Font("Verdana", Font.BOLD, 14));
        enabled.setIcon(new ImageIcon(getClass().getResource("/com/sybero/resource/Check.png"))); // NOI18N
        enabled.setText("false");
        enabled.setBorder(BorderFactory.createEtchedBorder());
        enabled.setDisabledIcon(new ImageIcon(getClass().getResource("/com/sybero/resource/Block.png"))); // NOI18N
        enabled.setEnabled(false);
        enabled.setName("enabled"); // NOI18N
        GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.gridx = 1;
        gridBagConstraints_7.gridy = 0;
        gridBagConstraints_7.ipadx = 125;
        gridBagConstraints_7.ipady = 13;
        gridBagConstraints_7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_7.insets = new Insets(11, 6, 0, 0);
        getContentPane().add(enabled, gridBagConstraints_7);

        online.setFont(new Font("Verdana", Font.BOLD, 14));
        online.setIcon(new ImageIcon(getClass().getResource("/com/sybero/resource/Check.png"))); // NOI18N
        online.setText("false");
        online.setBorder(BorderFactory.createEtchedBorder());
        online.setDisabledIcon(new ImageIcon(getClass().getResource("/com/sybero/resource/Block.png"))); // NOI18N
        online.setEnabled(false);
        online.setName("online"); // NOI18N
        GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
        gridBagConstraints_8.gridx = 1;
        gridBagConstraints_8.gridy = 1;
        gridBagConstraints_8.gridwidth = 2;
        gridBagConstraints_8.ipadx = 230;
        gridBagConstraints_8.ipady = 13;
        gridBagConstraints_8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_8.insets = new Insets(18, 6, 0, 10);
        getContentPane().add(online, gridBagConstraints_8);

        authenticated.setFont(new Font("Verdana", Font.BOLD, 14));
        authenticated.setIcon(new ImageIcon(getClass().getResource("/com/sybero/resource/Check.png"))); // NOI18N
        authenticated.setText("false");
        authenticated.setBorder(BorderFactory.createEtchedBorder());
        authenticated.setDisabledIcon(new ImageIcon(getClass().getResource("/com/sybero/resource/Block.png"))); // NOI18N
        authenticated.setEnabled(false);
        authenticated.setName("authenticated"); // NOI18N
        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
        gridBagConstraints_9.gridx = 1;
        gridBagConstraints_9.gridy = 2;
        gridBagConstraints_9.gridwidth = 2;
        gridBagConstraints_9.ipadx = 230;
        gridBagConstraints_9.ipady = 13;
        gridBagConstraints_9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_9.insets = new Insets(18, 6, 0, 10);
        getContentPane().add(authenticated, gridBagConstraints_9);

        // The version value has no icons and no initial text, so it stays blank until a versioning
        // event.
        version.setFont(new Font("Verdana", Font.BOLD, 14));
        version.setBorder(BorderFactory.createEtchedBorder());
        version.setName("version"); // NOI18N
        GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
        gridBagConstraints_10.gridx = 1;
        gridBagConstraints_10.gridy = 3;
        gridBagConstraints_10.gridwidth = 2;
        gridBagConstraints_10.ipadx = 266;
        gridBagConstraints_10.ipady = 31;
        gridBagConstraints_10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_10.insets = new Insets(18, 6, 0, 10);
        getContentPane().add(version, gridBagConstraints_10);

        jButton1.setFont(new Font("Verdana", Font.BOLD, 14));
        jButton1.setText("Enable");
        jButton1.setMargin(new Insets(2, 2, 2, 2));
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
        gridBagConstraints_11.gridx = 2;
        gridBagConstraints_11.gridy = 0;
        gridBagConstraints_11.ipadx = 40;
        gridBagConstraints_11.ipady = 8;
        gridBagConstraints_11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_11.insets = new Insets(11, 4, 0, 10);
        getContentPane().add(jButton1, gridBagConstraints_11);

    }

    /**
     * Flips the monitor's enabled flag; the button text stays "Enable" in both states, and the
     * enabled label changes only through the resulting property event, if the monitor fires one.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        if (monitor != null) {
            monitor.setEnabled(!monitor.isEnabled());
        }
    }


}
