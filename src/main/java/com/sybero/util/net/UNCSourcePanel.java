/*
 * A Swing panel that edits a source network endpoint in TCP, unicast or multicast mode and
 * converts between a TransportTypeProperty's NaUNC and the form's fields. setProperty splits the
 * UNC into fragments and fills the host, port, group and interface controls while the loading flag
 * is raised. getUnc reads the fields back, validates the port and writes one of
 * "tcp/connect/host/port", "udp/port" or "udp/multicast/iface/group/port". resolveMode shows only
 * the fields the selected mode uses, and changes to the mode or interface combo boxes fire change
 * events. The constructor must build the layout before it sets the "init" client property, because
 * setLayout ignores every call after that.
 */
package com.sybero.util.net;

import com.sybero.config.TransportTypeProperty;
import com.sybero.config.TransportTypeProperty.TransportType;
import com.sybero.config2.properties.FieldValidationException;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.unc.NaUNC;
import com.sybero.util.ComponentUtils;
import com.sybero.util.net.SocketEndpoint.Mode;
import com.sybero.util.text.HintingUtilities;
import com.sybero.util.text.InetSocketAddressFormat;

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
 * Base panel for editing Source UNCs.
 */
public abstract class UNCSourcePanel
  extends NetworkUNCEditorPanel
{
  /**
   * Raised for the whole of setProperty so isLoading can tell the base class that field changes
   * come from loading, not from the user; afterwards it stays true only if the property was null.
   */
  private       boolean                          loading        =   false;
  /**
   * The fixed 0x10 size for the filler, which initComponents places below all rows.
   */
  private final Dimension                        fillDim        =   new Dimension(0, 10);
  private final Box.Filler                       filler         =   new Box.Filler(fillDim, fillDim, fillDim);
  /**
   * Inclusive range 0..65535, applied to the port field's text by validatePort.
   */
  private final PropertyValidator.IntegerValidator portValidator = new PropertyValidator.IntegerValidator(0, 65535);

  /**
   * @param modes the list of modes available
   */
  public UNCSourcePanel(Mode... modes)
  {
    // initComponents installs the GridBagLayout through setLayout, so it must run before "init" is
    // set; once set, later setLayout calls are ignored and the grid bag layout stays.
    initComponents();
    putClientProperty("init", true);

    // The varargs modes become the combo list in the order given; DefaultComboBoxModel selects the
    // first one when the array is not empty, and nothing when it is.
    DefaultComboBoxModel model = new DefaultComboBoxModel(modes);
    modeControl.setModel(model);

    // The hint texts are shown while the fields are empty; trimming means whitespace-only input
    // also counts as empty for the hint.
    HintingUtilities.setMandatory(hostField,  "<ip address>");
    HintingUtilities.setMandatory(groupField, "<ip address>");
    HintingUtilities.setMandatory(portField,  "<port #>");
    HintingUtilities.setProperty("hintTextTrimWhitespace", true, hostField, groupField, portField);

    // Each Monitor is registered with the base class and then bound to one of the three text
    // fields.
    Monitor groupMonitor =  new Monitor();
    addMonitor(groupMonitor);
    groupMonitor.setTextComponent(groupField);
    Monitor hostMonitor  =  new Monitor();
    addMonitor(hostMonitor);
    hostMonitor.setTextComponent(hostField);
    Monitor portMonitor  =  new Monitor();
    addMonitor(portMonitor);
    portMonitor.setTextComponent(portField);
    // Sets the initial field visibility from the mode the model selected first.
    resolveMode();
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
    
    // The client property marks the look and feel as applied, so adding the panel to a container
    // again does not repeat it.
    if (getClientProperty("configed") == null)
    {
      ComponentUtils.applyConfig1LookAndFeel(this, getFont());
      putClientProperty("configed", this);
    }
  }

  @Override
  public void setLayout(LayoutManager mgr)
  {
    // Null until the constructor sets "init", so only layouts installed during initComponents are
    // accepted.
    if (getClientProperty("init") == null)
    {
      super.setLayout(mgr);
    }
  }

  @Override
  public void setEnabled(boolean really)
  {
    boolean was = isEnabled();
    
    super.setEnabled(really);

    // Acts only on a real change of state; the null check covers any call that arrives before the
    // field initializers have run.
    if ((modeControl != null) && (was ^ really))
    {
      modeControl .setEnabled(really);
      groupField  .setEnabled(really);
      hostField   .setEnabled(really);
      itfcField   .setEnabled(really);
      portField   .setEnabled(really);

      // Enabling reloads the fields through the base class's reload, while disabling hands off to
      // resolveDisabled.
      if (really)
      {
        reload();
      }
      else
      {
        resolveDisabled();
      }
    }
  }
  
  @Override
  protected void clear()
  {
    super.clear();
    // With no mode selected, resolveMode would hide the group, interface and host rows.
    modeControl.setSelectedItem(null);
    itfcField  .setSelectedItem(null);
  }
  
  @Override
  public void setProperty(TransportTypeProperty prop)
  {
    // Set before the base call so that everything the base class and this method change counts as
    // loading.
    loading = true;
    super.setProperty(prop);
    
    if (prop != null)
    {
      // Fields are cleared and the interface list is refilled before the UNC's values are applied.
      this.clear();
      reloadNetwork(itfcField);
      
      NaUNC unc = prop.getValue();
      
      // An empty UNC only picks a default interface: the first in the list, or none when
      // reloadNetwork found none.
      if (NaUNC.NONE.equals(unc))
      {
        if (itfcField.getItemCount() < 1)
        {
          itfcField.setSelectedItem(null);
        }
        else
        {
          itfcField.setSelectedIndex(0);
        }
      }
      else
      {
        String[] frags = NaUNC.split(unc);
        TransportType type = prop.getType();

        String path;
        // Transport types without a case here leave the fields cleared, with no mode selected.
        switch (type)
        {
          case Gateway:
            modeControl.setSelectedItem(Mode.TCP);
            path = unc.getPath();
            
            // Paths that do not start with "tcp" are parsed as host:port and split into the two
            // fields.
            if (path.toLowerCase().startsWith("tcp"))
            {
              if (frags.length > 2)
              {
                hostField.setText(frags[2]);
              }

              if (frags.length > 3)
              {
                portField.setText(frags[3]);
              }
            }
            else
            {
              // plain host:port form, convert on the fly
              SocketEndpoint endpoint = InetSocketAddressFormat.parseIPEndpoint(path);
              
              hostField.setText(endpoint.getAddress());
              portField.setText(Integer.toString(endpoint.getPort()));
            }

            break;

          // In "udp/5000" the port is fragment 1.
          case Unicast:
            modeControl.setSelectedItem(Mode.Unicast);
            
            if (frags.length > 1)
            {
              portField.setText(frags[1]);
            }
            
            break;

          case Multicast:
            modeControl.setSelectedItem(Mode.Multicast);
  
            if (frags.length > 2)
            {
              String ifaddr = frags[2];
              
              try
              {
                int addr = ComponentUtils.NumberUtils.parseInteger(ifaddr);
                DefaultComboBoxModel model = (DefaultComboBoxModel)itfcField.getModel();
                Object  item  = null;
                
                // Searches for the NetEnum whose value equals the parsed integer; with no match,
                // item stays null and the selection is cleared.
                for (int i = 0; (i < model.getSize()) && (item == null); i++)
                {
                  Object maybe = model.getElementAt(i);
                  
                  if ((maybe instanceof NetEnum) && (((NetEnum)maybe).getValue() == addr))
                  {
                    item = maybe;
                  }
                }
                
                itfcField.setSelectedItem(item);
              }
              catch (Exception ex)
              {
                // no-op
              }
            }
            
            if (frags.length > 3)
            {
              groupField.setText(frags[3]);
            }
  
            if (frags.length > 4)
            {
              portField.setText(frags[4]);
            }
  
            break;
        }
      }
      
      // Visibility follows the mode just selected, and a property that is not applicable then goes
      // to the disabled handling.
      resolveMode();
      if (!prop.isApplicable())
      {
        resolveDisabled();
      }
    }
    
    loading = (prop == null);
  }

  @Override
  public NaUNC getUnc()
    throws FieldValidationException
  {
    stopEditing();
    
    StringBuilder unc   = new StringBuilder();
    String        group = groupField.getText();
    String        port  = portField.getText();
    String        host  = hostField.getText();
    Mode          mode  = getMode();
    
    // Should never be null, but, just in case.
    if (mode == null)
    {
      mode = Mode.None;
    }
    
    // Each mode writes nothing when its key field (group, port or host) is blank, so the result is
    // NaUNC.NONE.
    switch (mode)
    {
      case Multicast:
        if (!ComponentUtils.isBlank(group))
        {
          unc.append("udp/multicast/");
  
          NetEnum intf = (NetEnum)itfcField.getSelectedItem();
  
          if (intf == null)
          {
            throw new FieldValidationException(itfcLabel.getText(), new PropertyValidator.ValidationResult("No Interface selected"));
          }
          // The interface is stored by its integer value, which setProperty matches back against
          // the combo's NetEnum items.
          unc.append(intf.getValue()).append('/');
  
          if (ComponentUtils.isBlank(groupField))
          {
            throw new FieldValidationException(groupLabel.getText() + " cannot be blank");
          }
          unc.append(group).append('/');
  
          validatePort();
          unc.append(ComponentUtils.NumberUtils.parseInteger(port));
        }
        break;

      case Unicast:
        if (!ComponentUtils.isBlank(port))
        {
          unc.append("udp/");
          validatePort();
          unc.append(ComponentUtils.NumberUtils.parseInteger(port));
        }
        break;

      default:
        if (!ComponentUtils.isBlank(host))
        {
          unc.append("tcp/connect/");
          unc.append(host).append('/');
  
          validatePort();
          unc.append(ComponentUtils.NumberUtils.parseInteger(port));
        }
    }

    // An empty builder means no mode produced output, so the empty UNC is returned in place of a
    // blank one.
    return (unc.length() > 0) ? new NaUNC(unc.toString()) : NaUNC.NONE;
  }

  @Override
  public Mode getMode()
  {
    // Null when the combo has no selection, e.g. after clear.
    return (Mode)modeControl.getSelectedItem();
  }
  
  @Override
  protected boolean isLoading()
  {
    return loading;
  }

  private void initComponents()
  {
    GridBagConstraints gridBagConstraints;

    setOpaque(false);
    setLayout(new GridBagLayout());

    // Editor size and insets come from the base class, so all editors share one size.
    Dimension pref  =   getDefaultEditorSize();
    Insets    stand =   getInsets(false);
    Insets    lab   =   getInsets(true);

    modeControl.setMaximumSize(pref);
    modeControl.setMinimumSize(pref);
    modeControl.setName("modeControl");
    modeControl.setPreferredSize(pref);
    // Selecting a mode routes to doMode, which updates visibility and notifies listeners.
    modeControl.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        doMode(evt);
      }
    });

    // Editors go in column 1 and their labels in column 0, with fill and weight from base class
    // hooks.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = getEditorFill();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = getEditorWeightX();
    gridBagConstraints.insets = stand;
    add(modeControl, gridBagConstraints);

    modeLabel.setLabelFor(modeControl);
    modeLabel.setText("Communications Mode");
    modeLabel.setName("modeLabel");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = lab;
    add(modeLabel, gridBagConstraints);

    itfcField.setMaximumSize(pref);
    itfcField.setMinimumSize(pref);
    itfcField.setName("itfcField");
    itfcField.setPreferredSize(pref);
    itfcField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        doInterface(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = getEditorFill();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = getEditorWeightX();
    gridBagConstraints.insets = stand;
    add(itfcField, gridBagConstraints);

    itfcLabel.setLabelFor(itfcField);
    itfcLabel.setText("Source Interface");
    itfcLabel.setName("itfcLabel");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = lab;
    add(itfcLabel, gridBagConstraints);

    hostField.setMaximumSize(pref);
    hostField.setMinimumSize(pref);
    hostField.setName("hostField");
    hostField.setPreferredSize(pref);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = getEditorFill();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = getEditorWeightX();
    gridBagConstraints.insets = stand;
    add(hostField, gridBagConstraints);

    hostLabel.setLabelFor(hostField);
    hostLabel.setText("Source Address");
    hostLabel.setName("hostLabel");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = lab;
    add(hostLabel, gridBagConstraints);

    portField.setMaximumSize(pref);
    portField.setMinimumSize(pref);
    portField.setName("portField");
    portField.setPreferredSize(pref);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = getEditorFill();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = getEditorWeightX();
    gridBagConstraints.insets = stand;
    add(portField, gridBagConstraints);

    portLabel.setLabelFor(portField);
    portLabel.setText("Port Number");
    portLabel.setName("portLabel");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = lab;
    add(portLabel, gridBagConstraints);

    groupField.setMaximumSize(pref);
    groupField.setMinimumSize(pref);
    groupField.setName("groupField");
    groupField.setPreferredSize(pref);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = getEditorFill();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = getEditorWeightX();
    gridBagConstraints.insets = stand;
    add(groupField, gridBagConstraints);

    groupLabel.setLabelFor(groupField);
    groupLabel.setText("Multicast Group");
    groupLabel.setName("groupLabel");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = lab;
    add(groupLabel, gridBagConstraints);

    // Placed far past the real rows with weighty 1, so the filler takes the leftover height and
    // the rows stay at the top; when editors are not resizable it also takes the spare width.
    filler.setName("filler");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 30;
    gridBagConstraints.gridy = 100;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints.weightx = (isEditorsResizeable() ? 0.0 : 1.0);
    add(filler, gridBagConstraints);
  }

  private void doMode(ActionEvent evt)
  {
    // A null selection, as after clear, neither changes visibility nor fires a change event.
    if (getMode() != null)
    {
      resolveMode();
      fireChangeEvent();
    }
  }

  private void doInterface(ActionEvent evt)
  {
    fireChangeEvent();
  }
  
  /**
   * Multicast shows group and interface, TCP shows host, and the port row is never hidden, so
   * unicast shows only mode and port.
   */
  private void resolveMode()
  {
    Mode mode = getMode();

    groupField  .setVisible(Mode.Multicast  .equals(mode));
    groupLabel  .setVisible(Mode.Multicast  .equals(mode));
    itfcField   .setVisible(Mode.Multicast  .equals(mode));
    itfcLabel   .setVisible(Mode.Multicast  .equals(mode));
    hostField   .setVisible(Mode.TCP        .equals(mode));
    hostLabel   .setVisible(Mode.TCP        .equals(mode));
  }
  
  private void validatePort()
    throws FieldValidationException
  {
    // Checks the port field's text against 0..65535 and turns a failed result into an exception
    // named after the port label.
    PropertyValidator.ValidationResult valid = portValidator.validate(portField);

    if (!valid.Valid)
    {
      throw new FieldValidationException(portLabel.getText(), valid);
    }
  }
  
  // form components...
  protected final JTextField  groupField   =   new HintingUtilities.HintingTextField();
  protected final JLabel      groupLabel   =   new JLabel();
  protected final JTextField  hostField    =   new HintingUtilities.HintingTextField();
  protected final JLabel      hostLabel    =   new JLabel();
  /**
   * Holds NetEnum items whose integer value is written into multicast UNCs and matched when
   * loading one.
   */
  protected final JComboBox   itfcField    =   new JComboBox();
  protected final JLabel      itfcLabel    =   new JLabel();
  protected final JComboBox   modeControl  =   new JComboBox();
  protected final JLabel      modeLabel    =   new JLabel();
  protected final JTextField  portField    =   new HintingUtilities.HintingTextField();
  protected final JLabel      portLabel    =   new JLabel();
}
