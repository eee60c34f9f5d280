/*
 * Edits a network destination through separate Swing fields and converts between those fields and
 * one NaUNC value. setProperty clears the fields and splits the property's UNC into parts. It
 * fills the mode, interface, group, host, port and TTL fields according to the property type.
 * getUnc validates the fields that the selected mode uses and rebuilds the UNC text from them.
 * resolveMode shows only the fields the current mode needs; it runs after construction, after each
 * load and on each non-null mode selection. The "init" client property locks the grid bag layout
 * once initComponents has installed it.
 */
package com.sybero.util.net;

import com.sybero.config.TransportTypeProperty;
import com.sybero.config2.properties.FieldValidationException;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.unc.NaUNC;
import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A destination information provider<br/>
 * A GUI component that supports the input of destination information
 * (communications mode, interface, address/group, port and TTL) and converts
 * it to and from a single NaUNC value of a {@link TransportTypeProperty
 * property}.<br/>
 *
 * This panel uses its own grid bag layout. With this in mind,
 * <code>setLayout</code> has been preempted in order to avoid changing to
 * another layout manager
 *
 */
public abstract class UNCDestinationPanel extends NetworkUNCEditorPanel {

   /*
    Blank fields are allowed by default and produce no UNC; validation of the
    mode, address and port fields is only enforced for blanks when
    setDisallowBlankFields(true) has been called.
    */
   /**
    * Constructor only allows specification of mode ({@link SocketEndpoint
    * SocketEndpoint.Modes}) choices that are appropriate for the
    * application.
    *
    * @param mode mode values to accept and enumerate
    */
   public UNCDestinationPanel(SocketEndpoint.Mode... mode) {

      // initComponents must run before the "init" client property is set, because setLayout
      // ignores every call once that property exists; the grid bag installed there would otherwise
      // be dropped.
      initComponents();

      putClientProperty("init", true);

      // The combo lists only the modes passed in; a DefaultComboBoxModel built from a non-empty
      // array preselects its first element, so getMode starts non-null unless no modes are given.
      DefaultComboBoxModel md = new DefaultComboBoxModel(mode);

      modeControl.setModel(md);

      HintingUtilities.setProperty("hintTextTrimWhitespace", true, hostField, groupField, portField, ttlField);

      // Host, group and port get mandatory hints and TTL an optional one, matching getUnc, which
      // accepts a blank TTL but needs group or host plus port to build a UNC.
      HintingUtilities.setMandatory(hostField, "<ip address>");
      HintingUtilities.setMandatory(groupField, "<ip address>");
      HintingUtilities.setMandatory(portField, "<port #>");
      HintingUtilities.setOptional(ttlField, "<hops>");

      // Each of the four text fields gets its own Monitor, registered through addMonitor before
      // the field is attached to it.
      Monitor gm = new Monitor();
      addMonitor(gm);
      gm.setTextComponent(groupField);

      Monitor hm = new Monitor();
      addMonitor(hm);
      hm.setTextComponent(hostField);

      Monitor pm = new Monitor();
      addMonitor(pm);
      pm.setTextComponent(portField);

      Monitor tm = new Monitor();
      addMonitor(tm);
      tm.setTextComponent(ttlField);

      // Sets the initial field visibility for the preselected mode, since setting the model is not
      // routed through doMode.
      resolveMode();
   }

   /**
    * The label text also names the field in port validation errors, because validatePort passes
    * portLabel.getText() to the exception.
    */
   public void setPortText(String text) {
      portLabel.setText(text);
   }

   public String getPortText() {
      return portLabel.getText();
   }

   @Override
   public void addNotify() {

      super.addNotify();

      // The "configed" client property marks the panel after the first addNotify, so removing the
      // panel and adding it to a hierarchy again does not reapply the look and feel.
      if (getClientProperty("configed") == null) {
         // apply the look and feel only once
         ComponentUtils.applyConfig1LookAndFeel(this, getFont());
         putClientProperty("configed", this);
      }
   }

   /**
    * Preempted method - see remarks for class
    *
    * @param mgr the layout manager, ignored after initialization
    */
   @Override
   public void setLayout(LayoutManager mgr) {
      // Calls pass through only while the "init" client property is absent, which is during
      // initComponents; later calls leave the grid bag in place.
      if (getClientProperty("init") == null) {
         super.setLayout(mgr);
      }
   }

   /**
    * Preempted method - see remarks for class<br/>
    * This version enables/disables members as appropriate for the current mode
    *
    * @param enabled the new enabled state
    */
   @Override
   public void setEnabled(boolean enabled) {
      boolean old = isEnabled();

      super.setEnabled(enabled);

      // Children are touched only when the enabled state actually flips (old XOR new). The null
      // check covers a call made before the field initializers have run, such as one from a
      // superclass constructor.
      if (modeControl != null && (old ^ enabled)) {
         modeControl.setEnabled(enabled);
         groupField.setEnabled(enabled);
         hostField.setEnabled(enabled);
         itfcField.setEnabled(enabled);
         portField.setEnabled(enabled);
         ttlField.setEnabled(enabled);

         // Enabling runs reload and disabling runs resolveDisabled, both inherited; all six
         // editors are toggled before either call.
         if (enabled) {
            reload();
         } else {
            resolveDisabled();
         }
      }
   }

   @Override
   protected void clear() {
      super.clear();

      // Besides the inherited clearing, both combos lose their selection; with no mode selected,
      // doMode skips resolveMode and the change event.
      modeControl.setSelectedItem(null);
      itfcField.setSelectedItem(null);
   }

   @Override
   public void setProperty(TransportTypeProperty property) {
      // loading goes true before any field changes, so isLoading reports true while the combos and
      // text fields are filled below.
      loading = true;
      super.setProperty(property);

      if (property != null) {
         // Clearing first keeps values from a previous property out of the fields, and
         // reloadNetwork repopulates the interface combo before a stored interface number is
         // matched against it.
         clear();
         reloadNetwork(itfcField);

         NaUNC vu = property.getValue();

         if (NaUNC.NONE.equals(vu)) {
            // no destination - preselect the first interface, if any
            if (itfcField.getItemCount() < 1) {
               itfcField.setSelectedItem(null);
            } else {
               itfcField.setSelectedIndex(0);
            }
         } else {
            String[] parts = NaUNC.split(vu);
            Object elem;
            DefaultComboBoxModel mdl;

            switch (property.getType()) {
               case Gateway:
                  // A Gateway property is shown in TCP mode, and index 2 holds the port, matching
                  // the "tcp/listen/<port>" text that getUnc's default branch writes.
                  modeControl.setSelectedItem(SocketEndpoint.Mode.TCP);

                  if (parts.length > 2) {
                     portField.setText(parts[2]);
                  }

                  break;

               case Multicast:
                  modeControl.setSelectedItem(SocketEndpoint.Mode.Multicast);
                  // [1] is multicast

                  if (parts.length > 2) {
                     String str = parts[2];

                     try {
                        // The parsed number is compared with each NetEnum's getValue. If nothing
                        // matches, elem stays null and the selection is cleared. If parsing
                        // throws, the interface stays as clear() left it.
                        int cb = ComponentUtils.NumberUtils.parseInteger(str);

                        elem = null;
                        mdl = (DefaultComboBoxModel) itfcField.getModel();
                        for (int i = 0; i < mdl.getSize() && elem == null; i++) {
                           Object item = mdl.getElementAt(i);
                           if ((item instanceof NetEnum) && ((NetEnum) item).getValue() == cb) {
                              elem = item;
                           }
                        }
                        itfcField.setSelectedItem(elem);
                     } catch (Exception ex) {
                        // invalid interface index - the interface stays unselected
                     }
                  }

                  if (parts.length > 3) {
                     groupField.setText(parts[3]);
                  }

                  if (parts.length > 4) {
                     String p = parts[4];
                     // "?" is escaped because String.split takes a regex. For "5000?hops=4", vals
                     // is ["5000", "hops=4"]: the port becomes "5000" and the TTL becomes "4" once
                     // replaceAll strips "hops=".
                     String[] vals = p.split("\\?");

                     portField.setText(vals[0]);

                     if (vals.length > 1) {
                        ttlField.setText(vals[1].replaceAll("hops=", ""));
                     }
                  }

                  break;

               case Unicast:
                  modeControl.setSelectedItem(SocketEndpoint.Mode.Unicast);
                  // [1] is unicast

                  if (parts.length > 2) {
                     hostField.setText(parts[2]);
                  }

                  if (parts.length > 3) {
                     portField.setText(parts[3]);
                  }

                  break;
            }
         }

         // Runs after the mode has been selected, so the visible fields match the loaded mode even
         // though the fields were filled while hidden.
         resolveMode();

         // A property that is not applicable leaves the panel in the resolveDisabled state right
         // after loading.
         if (!property.isApplicable()) {
            resolveDisabled();
         }
      }

      // Loading ends here for a real property; after setProperty(null) the flag stays true.
      loading = property == null;
   }

   /**
    * Returns the [generated] UNC
    *
    * @return the UNC built from the fields, or NaUNC.NONE if there is none
    *
    * @throws FieldValidationException Field validation failed
    */
   @Override
   public NaUNC getUnc() throws FieldValidationException {
      stopEditing();

      StringBuilder b = new StringBuilder();
      String group = groupField.getText();
      String port = portField.getText();
      PropertyValidator.ValidationResult r;
      String host = hostField.getText();
      SocketEndpoint.Mode mode = getMode();

      // With no mode and blanks allowed, nothing is appended and the method returns NaUNC.NONE.
      if (mode == null) {
         if (isDisallowBlanks()) {
            throw new FieldValidationException(modeLabel.getText(), new PropertyValidator.ValidationResult("No Mode selected"));
         }
      } else {
         switch (mode) {
            case Multicast:
               // Only when blanks are disallowed are the group address and port checked even if
               // blank. Otherwise a blank group or port just yields NaUNC.NONE without an error.
               if (isDisallowBlanks()) {
                  validateAddress(group, groupLabel.getText());
                  validatePort();
               }

               if (!ComponentUtils.isBlank(group) && !ComponentUtils.isBlank(port)) {
                  validatePort();

                  // udp/multicast/<interface>/<group>/<port>[?hops=<ttl>]
                  b.append("udp/multicast/");

                  // An interface is required only once group and port are both filled; the cast
                  // relies on the interface combo holding NetEnum items.
                  NetEnum nenum = (NetEnum) itfcField.getSelectedItem();

                  if (nenum == null) {
                     throw new FieldValidationException(itfcLabel.getText(), new PropertyValidator.ValidationResult("No Interface selected"));
                  }

                  b.append(nenum.getValue()).append('/');
                  b.append(group).append('/');
                  b.append(ComponentUtils.NumberUtils.parseInteger(port));

                  if (!ComponentUtils.isBlank(ttlField)) {
                     // A TTL is optional; when present it must pass the integer validator with
                     // lower bound 0, or the TTL label names the failing field.
                     r = positiveInteger.validate(ttlField);

                     if (!r.Valid) {
                        throw new FieldValidationException(ttlLabel.getText(), r);
                     }

                     b.append("?hops=").append(ComponentUtils.NumberUtils.parseInteger(ttlField.getText()));

                  }
               }
               break;

            case Unicast:
               if (isDisallowBlanks()) {
                  // The host goes through the address validator only when blanks are disallowed;
                  // in the other case the host text is appended as typed.
                  validateAddress(host, hostLabel.getText());
                  validatePort();
               }

               if (!ComponentUtils.isBlank(host) && !ComponentUtils.isBlank(port)) {
                  validatePort();

                  b.append("udp/unicast/");
                  b.append(host).append('/');
                  b.append(ComponentUtils.NumberUtils.parseInteger(port));

               }
               break;

            // Covers TCP and any mode other than Multicast and Unicast; port 8080 yields
            // "tcp/listen/8080", and a blank port yields NaUNC.NONE unless blanks are disallowed.
            default:
               if (isDisallowBlanks()) {
                  validatePort();
               }

               if (!ComponentUtils.isBlank(port)) {
                  validatePort();

                  b.append("tcp/listen/");
                  b.append(ComponentUtils.NumberUtils.parseInteger(port));
               }
               break;
         }
      }

      // An empty builder means no destination, reported as NaUNC.NONE, the same value setProperty
      // treats as "no destination".
      return b.length() > 0 ? new NaUNC(b.toString()) : NaUNC.NONE;
   }

   /**
    * The specific mode selected
    *
    * @return the selected mode, or null if none is selected
    */
   @Override
   public SocketEndpoint.Mode getMode() {
      // The cast holds because the combo's only model is the one built from the constructor's
      // modes.
      return (SocketEndpoint.Mode) modeControl.getSelectedItem();
   }

   /**
    * Specifies that blank fields are not permitted
    *
    * @param disallowBlankFields true to validate blank fields as errors
    */
   public void setDisallowBlankFields(boolean disallowBlankFields) {
      // Takes effect on the next getUnc call; fields that are already filled are validated either
      // way.
      this.disallowBlanks = disallowBlankFields;
   }

   /**
    * The associated getter for {@link #setDisallowBlankFields(boolean)
    * setDisallowBlankFields}
    *
    * @return true if blank fields are not permitted
    */
   public boolean isDisallowBlanks() {
      return disallowBlanks;
   }

   /**
    * Indicates whether this panel is loading
    *
    * @return true while a property is being loaded
    */
   @Override
   protected boolean isLoading() {
      return loading;
   }

   /**
    * Editors go in column 1 and their labels in column 0. With gridy left relative, each lands in
    * the next free row of its column, so the pairs stack in the order they are added.
    */
   private void initComponents() {
      setOpaque(false);

      GridBagLayout layout = new java.awt.GridBagLayout();
      setLayout(layout);

      GridBagConstraints cs;

      // The same Dimension is used as minimum, maximum and preferred size, so every editor is held
      // to the default editor size.
      Dimension d = getDefaultEditorSize();
      Insets eIns = getInsets(false);
      Insets lIns = getInsets(true);

      modeControl.setMaximumSize(d);
      modeControl.setMinimumSize(d);
      modeControl.setName("modeControl");
      modeControl.setPreferredSize(d);
      // Every mode selection, including programmatic ones from setProperty and clear, goes through
      // doMode.
      modeControl.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(java.awt.event.ActionEvent e) {
            doMode(e);
         }
      });
      cs = new GridBagConstraints();
      cs.gridx = 1;
      cs.fill = getEditorFill(modeControl);
      cs.anchor = java.awt.GridBagConstraints.NORTHWEST;
      cs.weightx = getEditorWeightX();
      cs.insets = eIns;

      add(modeControl, cs);

      modeLabel.setLabelFor(modeControl);
      modeLabel.setText("Communications Mode");
      modeLabel.setName("modeLabel");
      cs = new GridBagConstraints();
      cs.gridx = 0;
      cs.fill = GridBagConstraints.BOTH;
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.insets = lIns;

      add(modeLabel, cs);

      itfcField.setMaximumSize(d);
      itfcField.setMinimumSize(d);
      itfcField.setName("itfcField");
      itfcField.setPreferredSize(d);
      // Interface selections, including those made while a property loads, reach doInterface and
      // fire a change event.
      itfcField.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            doInterface(e);
         }
      });
      cs = new GridBagConstraints();
      cs.gridx = 1;
      cs.fill = getEditorFill(itfcField);
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.weightx = getEditorWeightX();
      cs.insets = eIns;

      add(itfcField, cs);

      itfcLabel.setLabelFor(itfcField);
      itfcLabel.setText("Source Interface");
      itfcLabel.setName("itfcLabel");
      cs = new GridBagConstraints();
      cs.gridx = 0;
      cs.fill = GridBagConstraints.BOTH;
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.insets = lIns;

      add(itfcLabel, cs);

      hostField.setMaximumSize(d);
      hostField.setMinimumSize(d);
      hostField.setName("hostField");
      hostField.setPreferredSize(d);
      cs = new GridBagConstraints();
      cs.gridx = 1;
      cs.fill = getEditorFill(hostField);
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.weightx = getEditorWeightX();
      cs.insets = eIns;

      add(hostField, cs);

      hostLabel.setLabelFor(hostField);
      hostLabel.setText("Destination Address");
      hostLabel.setName("hostLabel");
      cs = new GridBagConstraints();
      cs.gridx = 0;
      cs.fill = GridBagConstraints.BOTH;
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.insets = lIns;

      add(hostLabel, cs);

      portField.setMaximumSize(d);
      portField.setMinimumSize(d);
      portField.setName("portField");
      portField.setPreferredSize(d);
      cs = new GridBagConstraints();
      cs.gridx = 1;
      cs.fill = getEditorFill(portField);
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.weightx = getEditorWeightX();
      cs.insets = eIns;

      add(portField, cs);

      portLabel.setLabelFor(portField);
      portLabel.setText("Port Number");
      portLabel.setName("portLabel");
      cs = new GridBagConstraints();
      cs.gridx = 0;
      cs.fill = GridBagConstraints.BOTH;
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.insets = lIns;

      add(portLabel, cs);

      groupField.setMaximumSize(d);
      groupField.setMinimumSize(d);
      groupField.setName("groupField");
      groupField.setPreferredSize(d);
      cs = new GridBagConstraints();
      cs.gridx = 1;
      cs.fill = getEditorFill(groupField);
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.weightx = getEditorWeightX();
      cs.insets = eIns;

      add(groupField, cs);

      groupLabel.setLabelFor(groupField);
      groupLabel.setText("Multicast Group");
      groupLabel.setName("groupLabel");
      cs = new GridBagConstraints();
      cs.gridx = 0;
      cs.fill = GridBagConstraints.BOTH;
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.insets = lIns;

      add(groupLabel, cs);

      ttlField.setMaximumSize(d);
      ttlField.setMinimumSize(d);
      ttlField.setName("ttlField");
      ttlField.setPreferredSize(d);
      cs = new GridBagConstraints();
      cs.gridx = 1;
      cs.fill = getEditorFill(ttlField);
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.weightx = getEditorWeightX();
      cs.insets = eIns;

      add(ttlField, cs);

      ttlLabel.setLabelFor(ttlField);
      ttlLabel.setText("Multicast TTL");
      ttlLabel.setName("ttlLabel");
      cs = new GridBagConstraints();
      cs.gridx = 0;
      cs.fill = GridBagConstraints.BOTH;
      cs.anchor = GridBagConstraints.NORTHWEST;
      cs.insets = lIns;

      add(ttlLabel, cs);

      // The filler sits far past the used cells, at (30, 100). Its weighty of 1 takes the spare
      // height so the rows stay at the top; it takes spare width only when editors are not
      // resizeable.
      filler.setName("filler");
      cs = new GridBagConstraints();
      cs.gridx = 30;
      cs.gridy = 100;
      cs.fill = GridBagConstraints.BOTH;
      cs.weighty = 1.0;
      cs.insets = new Insets(0, 0, 0, 0);
      cs.weightx = isEditorsResizeable() ? 0 : 1.0;

      add(filler, cs);
   }

   private void doMode(ActionEvent evt) {
      // A null selection, as set by clear(), changes neither visibility nor listeners.
      if (getMode() != null) {
         resolveMode();

         fireChangeEvent();
      }
   }

   private void doInterface(ActionEvent evt) {
      fireChangeEvent();
   }

   /**
    * Group, TTL and interface show only for Multicast, and host only for Unicast. For TCP or no
    * mode, only the mode and port rows stay visible.
    */
   private void resolveMode() {
      SocketEndpoint.Mode m = getMode();

      groupField.setVisible(SocketEndpoint.Mode.Multicast.equals(m));
      groupLabel.setVisible(SocketEndpoint.Mode.Multicast.equals(m));
      ttlField.setVisible(SocketEndpoint.Mode.Multicast.equals(m));
      ttlLabel.setVisible(SocketEndpoint.Mode.Multicast.equals(m));
      itfcField.setVisible(SocketEndpoint.Mode.Multicast.equals(m));
      itfcLabel.setVisible(SocketEndpoint.Mode.Multicast.equals(m));

      hostField.setVisible(SocketEndpoint.Mode.Unicast.equals(m));
      hostLabel.setVisible(SocketEndpoint.Mode.Unicast.equals(m));
   }

   private void validatePort() throws FieldValidationException {
      // The port text is checked against bounds 0 and 65535, and the error is labelled with the
      // current port label text.
      PropertyValidator.ValidationResult r = portValidator.validate(portField.getText());

      if (!r.Valid) {
         throw new FieldValidationException(portLabel.getText(), r);
      }
   }

   /**
    * The caller passes the field's label text so the exception names the field whose address
    * failed.
    */
   private void validateAddress(String addr, String fName) throws FieldValidationException {
      PropertyValidator.ValidationResult r = addressValidator.validate(addr);

      if (!r.Valid) {
         throw new FieldValidationException(fName, r);
      }
   }

   /**
    * Set and cleared by setProperty and read through isLoading.
    */
   private boolean loading = false;
   /**
    * False by default, so blank fields produce NaUNC.NONE instead of validation errors.
    */
   private boolean disallowBlanks = false;
   private final PropertyValidator.IntegerValidator portValidator = new PropertyValidator.IntegerValidator(0, 65535);
   private final PropertyValidator.IntegerValidator positiveInteger = new PropertyValidator.IntegerValidator(0);
   private final IPHostValidator addressValidator = new IPHostValidator();
   /**
    * Fixed 0x10 size shared by all three size arguments of the filler.
    */
   private final Dimension fillDim = new Dimension(0, 10);
   protected final Box.Filler filler = new Box.Filler(fillDim, fillDim, fillDim);
   protected final JTextField groupField = new HintingUtilities.HintingTextField();
   protected final JLabel groupLabel = new JLabel();
   protected final JTextField hostField = new HintingUtilities.HintingTextField();
   protected final JLabel hostLabel = new JLabel();
   /**
    * Holds NetEnum entries filled by reloadNetwork; getUnc writes the selected entry's getValue as
    * the interface number.
    */
   protected final JComboBox itfcField = new JComboBox();
   protected final JLabel itfcLabel = new JLabel();
   protected final JComboBox modeControl = new JComboBox();
   protected final JLabel modeLabel = new JLabel();
   protected final JTextField portField = new HintingUtilities.HintingTextField();
   protected final JLabel portLabel = new JLabel();
   protected final JTextField ttlField = new HintingUtilities.HintingTextField();
   protected final JLabel ttlLabel = new JLabel();
}
