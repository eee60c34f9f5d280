/*
 * Shows a modal dialog in which the user picks an integer instance number with a spinner, checked
 * against a caller-supplied validator where a null answer counts as accepted. The spinner's model
 * is shared with the dialog, so getInstanceNumber reads whatever value was last committed to it.
 * Validation runs on three paths: model changes through the change listener, each raw text edit
 * through the Ed editor's document listener, and OK itself after commitEdit. OK closes the dialog
 * with JOptionPane.OK_OPTION only when the validator accepts; Cancel or closing the window leaves
 * the result at CANCEL_OPTION. Callers obtain the dialog from create and then call showDialog,
 * which blocks until the dialog is hidden.
 */
package com.sybero.config;

import com.sybero.util.AOPUtils;
import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.JTextComponent;

public class InstanceSelectionDialog extends javax.swing.JDialog
{
    /**
     * Wraps the bounds in a SpinnerNumberModel that steps by 1; that constructor throws
     * IllegalArgumentException unless minimum <= value <= maximum, so value must already lie in
     * range.
     */
    public static InstanceSelectionDialog create( Component component,
                                                  String title, String entityName,
                                                  int minimum, int maximum, int value,
                                                  Function<Integer,Boolean> instanceValidator)
    {
        return create( component, title, entityName,
                       new SpinnerNumberModel( value, minimum, maximum, 1), instanceValidator);
    }

    public static InstanceSelectionDialog create( Component component,
                                                  String title, String entityName,
                                                  SpinnerNumberModel model,
                                                  Function<Integer,Boolean> instanceValidator)
    {
        // The dialog is owned by the window that contains component, but it is centred on
        // component itself rather than on that window.
        final var window = ComponentUtils.getWindowForComponent( component);
        final var dialog = new InstanceSelectionDialog( window, title, entityName, model, instanceValidator);
        dialog.setLocationRelativeTo( component);
        return dialog;
    }


    protected InstanceSelectionDialog( Window parent, String title, String entityName,
                                       SpinnerNumberModel model,
                                       Function<Integer,Boolean> instanceValidator)
    {
        // Modal, so showDialog's setVisible(true) does not return until the dialog is hidden
        // again.
        super( parent, DEFAULT_MODALITY_TYPE);
        // model has to be assigned before initComponents, which installs it in the spinner. The
        // validator replaces the field's default check of instance >= 0.
        this.model = model;
        this.instanceValidator = instanceValidator;
        initComponents();
        // Replaces the plain NumberEditor made in initComponents with Ed, which adds text
        // validation; this must come after initComponents because the spinner and okButton are
        // only created there.
        instanceSpinner.setEditor( new Ed( instanceSpinner));
        // This Enter binding calls the OK handler directly rather than through okButton, so it
        // runs even while OK is disabled; the validator check inside that handler still decides
        // whether the dialog closes.
        instanceSpinner.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doEnter");
        instanceSpinner.getActionMap().put("doEnter",
                                           new AbstractAction() {
                                               @Override
                                               public void actionPerformed( ActionEvent e) {
                                                   okButtonActionPerformed( e);
                                               }
                                           });
        // Re-validates after every model change, such as an arrow click or a committed edit.
        instanceSpinner.addChangeListener( e -> updateState());
        setTitle( title);
        entityLabel.setText( entityName);
        errLabel.setVisible( false);
        // Fixed size applied after the pack in initComponents, so the packed size is discarded.
        setSize( 255, 155);

        final var action
            = new AbstractAction( "Enter") {
                  public void actionPerformed( ActionEvent event) {
                      okButton.doClick();
                  }
              };
        // Binds Enter on the content pane in every focus condition, so Enter anywhere in the
        // dialog clicks okButton; doClick does nothing while the button is disabled.
        keyAll( (javax.swing.JComponent)getContentPane(), "enterAction", action,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    public int getInstanceNumber()
    {
        // getNumber gives the committed model value, not the text being typed. A null number maps
        // to -1, which the default validator (instance >= 0) rejects.
        return Optional.ofNullable( model.getNumber()).orElse( -1).intValue();
    }

    public Function<Integer,Boolean> getInstanceValidator()
    {
        return instanceValidator;
    }

    public int showDialog()
    {
        // Blocks while the modal dialog is shown; result is OK_OPTION only if the OK handler set
        // it before hiding, otherwise it is still CANCEL_OPTION.
        super.setVisible( true);
        return result;
    }

    // override
    @Deprecated
    public final void setVisible( boolean visible)
    {
        // Final so subclasses cannot change showing behaviour; the dialog's own code hides itself
        // through super.setVisible instead.
        super.setVisible( visible);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // The form is a single GridBagLayout panel: the icon on the left spans two rows, the
        // entity label and spinner sit to its right, the error label sits below them, and the
        // button row is last.
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();
        entityLabel = new javax.swing.JLabel();
        instanceSpinner = new javax.swing.JSpinner();
        filler1 = new javax.swing.Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        errLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.GridBagLayout());

        iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/config2/resource/help-browser-icon.png"))); // NOI18N
        iconLabel.setName("iconLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        // RELATIVE width makes the icon the next-to-last cell of its row, leaving the rest of the
        // row to the entity label.
        gridBagConstraints.gridwidth = -1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = 1;
        gridBagConstraints.anchor = 12;
        gridBagConstraints.insets = new Insets(2, 2, 0, 10);
        jPanel1.add(iconLabel, gridBagConstraints);

        entityLabel.setFont(new Font("Arial", Font.BOLD, 12));
        entityLabel.setText("???");
        entityLabel.setName("entityLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // A gridwidth of 0 (REMAINDER) ends the row, so each of these components starts a new row
        // of its own.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        jPanel1.add(entityLabel, gridBagConstraints);

        instanceSpinner.setFont(new Font("Tahoma", Font.BOLD, 14));
        // The shared model is installed here, which is why the constructor must set model before
        // calling initComponents.
        instanceSpinner.setModel(model);
        instanceSpinner.setToolTipText("Select an Instance Number");
        // Temporary editor; the constructor swaps it for Ed straight after initComponents returns.
        instanceSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(instanceSpinner, ""));
        instanceSpinner.setName("instanceSpinner"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 2, 10);
        jPanel1.add(instanceSpinner, gridBagConstraints);

        filler1.setName("filler1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = 1;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(filler1, gridBagConstraints);

        errLabel.setForeground(new Color(153, 0, 0));
        errLabel.setHorizontalAlignment(11);
        errLabel.setText("error");
        errLabel.setName("errLabel"); // NOI18N
        errLabel.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 1;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 10);
        jPanel1.add(errLabel, gridBagConstraints);

        buttonPanel.setName("buttonPanel"); // NOI18N
        // FlowLayout with alignment 2 (RIGHT) keeps OK and Cancel against the right edge.
        buttonPanel.setLayout(new java.awt.FlowLayout(2));

        okButton.setText("OK");
        okButton.setMargin(new Insets(0, 0, 0, 0));
        okButton.setMinimumSize(new Dimension(65, 25));
        okButton.setName("okButton"); // NOI18N
        okButton.setPreferredSize(new Dimension(65, 25));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setMinimumSize(new Dimension(65, 25));
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setPreferredSize(new Dimension(65, 25));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 1;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        jPanel1.add(buttonPanel, gridBagConstraints);

        getContentPane().add(jPanel1, "Center");

        pack();
    } // </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JLabel entityLabel;
    private JLabel errLabel;
    private Box.Filler filler1;
    private JLabel iconLabel;
    private JSpinner instanceSpinner;
    private JPanel jPanel1;
    private JButton okButton;
    // End of variables declaration//GEN-END:variables

    private void okButtonActionPerformed( ActionEvent event)
    {
        // commitEdit parses the editor text into the model, and a ParseException leaves the dialog
        // open without changing result. updateState then refreshes the error label before the
        // validator is asked again about the committed number; a null answer counts as accepted.
        try
        {
            instanceSpinner.commitEdit();
            updateState();
            if (Optional.ofNullable( getInstanceValidator().apply( getInstanceNumber())).orElse( true))
            {
                result = JOptionPane.OK_OPTION;
                super.setVisible( false);
            }
        }
        catch( ParseException iggy)
        {
        }
    }

    private void cancelButtonActionPerformed( ActionEvent event)
    {
        // Hides without touching result, so showDialog returns CANCEL_OPTION unless an earlier OK
        // set it.
        super.setVisible( false);
    }

    private void updateState()
    {
        // Validates the committed model value rather than the editor text.
        updateState( getInstanceNumber());
    }

    private void updateState( String textString)
    {
        int value;
        try
        {
            // Blank or whitespace-only text disables OK with a prompt instead of being parsed.
            if (textString.trim().isEmpty())
            {
                errLabel.setText( "Please provide a value");
                errLabel.setVisible( true);
                okButton.setEnabled( false);
            }
            else
            {
                // A NumberFormatException from this parse is caught below; a number that parses is
                // passed on to the validator.
                value = ComponentUtils.NumberUtils.parseInteger( textString);
                updateState( value);
            }
        }
        catch( NumberFormatException iggy)
        {
            // For typed text abc, the label reads "abc" invalid, with the quotes included.
            errLabel.setText( "\""+textString+"\" invalid");
            errLabel.setVisible( true);
            okButton.setEnabled( false);
        }
    }

    private void updateState( int instanceNumber)
    {
        // A null answer from the validator counts as available.
        final var available = Optional.ofNullable( getInstanceValidator().apply( instanceNumber)).orElse( true);
        // The enable is deferred to run after the current event, so it lands after any setEnabled
        // made synchronously in the same event, such as by the editValid listener in Ed.
        SwingUtilities.invokeLater( () -> okButton.setEnabled( available));
        if (available)
            errLabel.setVisible( false);

        else
        {
            // For instance 7 rejected by the validator, the label reads Instance number "7"
            // unavailable.
            errLabel.setText( "Instance number \""+instanceNumber+"\" unavailable");
            errLabel.setVisible( true);
        }
    }

    /**
     * Registers keyStroke under name in the focused, in-focused-window and ancestor-of-focused
     * input maps, and maps name to action, so the key reaches action from component or anything
     * inside it.
     */
    static void keyAll( javax.swing.JComponent component, 
                        String name, Action action, KeyStroke keyStroke)
    {
        component.getInputMap(JComponent.WHEN_FOCUSED).put( keyStroke, name);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( keyStroke, name);
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put( keyStroke, name);
        component.getActionMap().put( name, action);
    }

    /**
     * Stays CANCEL_OPTION unless the OK handler accepts a value.
     */
    private int result = JOptionPane.CANCEL_OPTION;
    /**
     * Default rule used only until the constructor overwrites it with the caller's validator.
     */
    private Function<Integer,Boolean> instanceValidator
        = (instance) -> instance >= 0;
    /**
     * Shared with the spinner, so reads here see values committed through the editor.
     */
    private final SpinnerNumberModel model;

    /**
     * Spinner editor that links its text field to the dialog: parse validity drives the OK button,
     * Enter clicks OK, and each text edit is validated as typed.
     */
    class Ed extends JSpinner.NumberEditor
    {
        public Ed( JSpinner spinner)
        {
            super( spinner);
            final var field = getTextField();
            field.addPropertyChangeListener( (te) 
                -> { 
                        // editValid reports whether the field's current text can be parsed; OK
                        // follows it directly.
                        if ("editValid".equals( te.getPropertyName())) {
                            Boolean bValue =  (Boolean)te.getNewValue();
                            okButton.setEnabled( bValue);
                        }
                    });
            // Enter in the text field clicks okButton, which does nothing while OK is disabled.
            field.setAction( new AbstractAction() {
                                public void actionPerformed( ActionEvent e) {
                                    okButton.doClick();
                                }
                             });
            // All three document callbacks route into one update, so inserts, removals and
            // attribute changes are validated alike.
            DocumentListener dl = new DocumentListener() {

                @Override
                public void insertUpdate( DocumentEvent e)
                {
                    update( e);
                }

                @Override
                public void removeUpdate( DocumentEvent e)
                {
                    update( e);
                }

                @Override
                public void changedUpdate( DocumentEvent e)
                {
                    update( e);
                }

                private void update(DocumentEvent e)
                {
                    if (isUpdateContext())
                        updateState( field.getText());
                }
            };
            // Registered on the document the field holds now; a document replaced later would not
            // carry this listener.
            field.getDocument().addDocumentListener( dl);
        }

        private boolean isUpdateContext()
        {
            // Returns false while AOPUtils.isCFlow is true for any of the three class-and-method
            // pairs, so text changes made from inside those calls skip raw-text validation and are
            // left to the model change listener.
            return !AOPUtils.isCFlow( JTextComponent.class, "setText")
                   && !AOPUtils.isCFlow( JFormattedTextField.class, "setValue")
                   && !AOPUtils.isCFlow( InternationalFormatter.class, "install");
        }
    }
}
