/*
 * Describes the NaUNCSelector bean to JavaBeans builder tools. Each public BeanInfo getter
 * delegates to a private static factory, so every call builds fresh descriptor objects. Properties
 * sit in a fixed-size array whose slots are the PROPERTY_ constants, and a few are flagged as
 * preferred and given descriptions. Event-set and method descriptors are left null, so
 * introspection analyses the class for them instead. Icons come from image resources through the
 * inherited loadImage.
 */
package com.sybero.unc.beans;

import com.sybero.beans.BaseBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
 * NaUNCSelector Bean Info class. 
 */
public class NaUNCSelectorBeanInfo extends BaseBeanInfo {
  // Property identifiers
  private static final int PROPERTY_accessibleContext = 0;
  /**
   * These constants are both identifiers and array slots in getPdescriptor, so they must stay
   * contiguous from 0 up to one less than the array length. Adding a property means adding a
   * constant here and growing the array there.
   */
  private static final int PROPERTY_actionMap = 1;
  private static final int PROPERTY_background = 2;
  private static final int PROPERTY_cursor = 3;
  private static final int PROPERTY_doubleBuffered = 4;
  private static final int PROPERTY_dropTarget = 5;
  private static final int PROPERTY_editable = 6;
  private static final int PROPERTY_enabled = 7;
  private static final int PROPERTY_filter = 8;
  private static final int PROPERTY_focusable = 9;
  private static final int PROPERTY_focusCycleRoot = 10;
  private static final int PROPERTY_focusCycleRootAncestor = 11;
  private static final int PROPERTY_focusListeners = 12;
  private static final int PROPERTY_focusOwner = 13;
  private static final int PROPERTY_focusTraversable = 14;
  private static final int PROPERTY_focusTraversalKeysEnabled = 15;
  private static final int PROPERTY_focusTraversalPolicy = 16;
  private static final int PROPERTY_font = 17;
  private static final int PROPERTY_foreground = 18;
  private static final int PROPERTY_inputMap = 19;
  private static final int PROPERTY_insets = 20;
  private static final int PROPERTY_locale = 21;
  private static final int PROPERTY_managingFocus = 22;
  private static final int PROPERTY_maximumSize = 23;
  private static final int PROPERTY_minimumSize = 24;
  private static final int PROPERTY_name = 25;
  private static final int PROPERTY_nextFocusableComponent = 26;
  private static final int PROPERTY_noneEntryEnabled = 27;
  private static final int PROPERTY_opaque = 28;
  private static final int PROPERTY_preferredSize = 29;
  private static final int PROPERTY_provider = 30;
  private static final int PROPERTY_registeredKeyStrokes = 31;
  private static final int PROPERTY_requestFocusEnabled = 32;
  private static final int PROPERTY_selectedUNC = 33;
  private static final int PROPERTY_toolkit = 34;
  private static final int PROPERTY_toolTipText = 35;
  private static final int PROPERTY_transferHandler = 36;
  private static final int PROPERTY_UI = 37;
  private static final int PROPERTY_uncs = 38;
  private static final int PROPERTY_verifyInputWhenFocusTarget = 39;
  private static final int PROPERTY_visible = 40;
  // Property array 
  /**
   * Gets the bean's <code>BeanDescriptor</code>s.
   *
   * @return BeanDescriptor describing this bean.
   */
  private static BeanDescriptor getBdescriptor(){
    // The null second argument is the customizer class, so no customizer is offered for this bean.
    BeanDescriptor beanDescriptor  = new BeanDescriptor ( com.sybero.unc.beans.NaUNCSelector.class , null );
    // Builder tools show the display name and short description in their palettes instead of the
    // raw class name.
    beanDescriptor.setDisplayName("SybeRo UNC Selector");
    beanDescriptor.setShortDescription("ComboBox-style control for displaying lists of UNCs.");
    return beanDescriptor;
  }

  /**
   * Gets the bean's <code>PropertyDescriptor</code>s.
   *
   * @return An array of PropertyDescriptors describing the editable
   * properties supported by this bean.
   */
  private static PropertyDescriptor[] getPdescriptor(){
    // The length 41 must equal the highest index plus one (PROPERTY_visible is 40). A constant of
    // 41 or more would throw ArrayIndexOutOfBoundsException, which the catch below does not
    // handle.
    PropertyDescriptor[] properties = new PropertyDescriptor[41];
    try {
      // A null write-method name makes the property read-only. The constructor throws
      // IntrospectionException if a named accessor does not exist on NaUNCSelector.
      properties[PROPERTY_accessibleContext] = new PropertyDescriptor ( "accessibleContext", com.sybero.unc.beans.NaUNCSelector.class, "getAccessibleContext", null ); // NOI18N
      properties[PROPERTY_actionMap] = new PropertyDescriptor ( "actionMap", com.sybero.unc.beans.NaUNCSelector.class, "getActionMap", "setActionMap" ); // NOI18N
      properties[PROPERTY_background] = new PropertyDescriptor ( "background", com.sybero.unc.beans.NaUNCSelector.class, "getBackground", "setBackground" ); // NOI18N
      properties[PROPERTY_cursor] = new PropertyDescriptor ( "cursor", com.sybero.unc.beans.NaUNCSelector.class, "getCursor", "setCursor" ); // NOI18N
      properties[PROPERTY_doubleBuffered] = new PropertyDescriptor ( "doubleBuffered", com.sybero.unc.beans.NaUNCSelector.class, "isDoubleBuffered", "setDoubleBuffered" ); // NOI18N
      properties[PROPERTY_dropTarget] = new PropertyDescriptor ( "dropTarget", com.sybero.unc.beans.NaUNCSelector.class, "getDropTarget", "setDropTarget" ); // NOI18N
      properties[PROPERTY_editable] = new PropertyDescriptor ( "editable", com.sybero.unc.beans.NaUNCSelector.class, "isEditable", "setEditable" ); // NOI18N
      // Preferred properties are the ones a builder shows first. Only editable, filter,
      // noneEntryEnabled, provider, selectedUNC and uncs get this flag and a description.
      properties[PROPERTY_editable].setPreferred(true);
      properties[PROPERTY_editable].setShortDescription("Does the control allow textual user-entry?");
      properties[PROPERTY_enabled] = new PropertyDescriptor ( "enabled", com.sybero.unc.beans.NaUNCSelector.class, "isEnabled", "setEnabled" ); // NOI18N
      properties[PROPERTY_filter] = new PropertyDescriptor ( "filter", com.sybero.unc.beans.NaUNCSelector.class, "getFilter", "setFilter" ); // NOI18N
      properties[PROPERTY_filter].setPreferred(true);
      properties[PROPERTY_filter].setShortDescription("Filter used to filter a list of UNCs from a Provider");
      properties[PROPERTY_focusable] = new PropertyDescriptor ( "focusable", com.sybero.unc.beans.NaUNCSelector.class, "isFocusable", "setFocusable" ); // NOI18N
      properties[PROPERTY_focusCycleRoot] = new PropertyDescriptor ( "focusCycleRoot", com.sybero.unc.beans.NaUNCSelector.class, "isFocusCycleRoot", "setFocusCycleRoot" ); // NOI18N
      properties[PROPERTY_focusCycleRootAncestor] = new PropertyDescriptor ( "focusCycleRootAncestor", com.sybero.unc.beans.NaUNCSelector.class, "getFocusCycleRootAncestor", null ); // NOI18N
      properties[PROPERTY_focusListeners] = new PropertyDescriptor ( "focusListeners", com.sybero.unc.beans.NaUNCSelector.class, "getFocusListeners", null ); // NOI18N
      properties[PROPERTY_focusOwner] = new PropertyDescriptor ( "focusOwner", com.sybero.unc.beans.NaUNCSelector.class, "isFocusOwner", null ); // NOI18N
      properties[PROPERTY_focusTraversable] = new PropertyDescriptor ( "focusTraversable", com.sybero.unc.beans.NaUNCSelector.class, "isFocusTraversable", null ); // NOI18N
      // Naming the accessors explicitly lets a boolean getter keep the "get" prefix instead of
      // "is".
      properties[PROPERTY_focusTraversalKeysEnabled] = new PropertyDescriptor ( "focusTraversalKeysEnabled", com.sybero.unc.beans.NaUNCSelector.class, "getFocusTraversalKeysEnabled", "setFocusTraversalKeysEnabled" ); // NOI18N
      properties[PROPERTY_focusTraversalPolicy] = new PropertyDescriptor ( "focusTraversalPolicy", com.sybero.unc.beans.NaUNCSelector.class, "getFocusTraversalPolicy", "setFocusTraversalPolicy" ); // NOI18N
      properties[PROPERTY_font] = new PropertyDescriptor ( "font", com.sybero.unc.beans.NaUNCSelector.class, "getFont", "setFont" ); // NOI18N
      properties[PROPERTY_foreground] = new PropertyDescriptor ( "foreground", com.sybero.unc.beans.NaUNCSelector.class, "getForeground", "setForeground" ); // NOI18N
      properties[PROPERTY_inputMap] = new PropertyDescriptor ( "inputMap", com.sybero.unc.beans.NaUNCSelector.class, "getInputMap", null ); // NOI18N
      properties[PROPERTY_insets] = new PropertyDescriptor ( "insets", com.sybero.unc.beans.NaUNCSelector.class, "getInsets", null ); // NOI18N
      properties[PROPERTY_locale] = new PropertyDescriptor ( "locale", com.sybero.unc.beans.NaUNCSelector.class, "getLocale", "setLocale" ); // NOI18N
      properties[PROPERTY_managingFocus] = new PropertyDescriptor ( "managingFocus", com.sybero.unc.beans.NaUNCSelector.class, "isManagingFocus", null ); // NOI18N
      properties[PROPERTY_maximumSize] = new PropertyDescriptor ( "maximumSize", com.sybero.unc.beans.NaUNCSelector.class, "getMaximumSize", "setMaximumSize" ); // NOI18N
      properties[PROPERTY_minimumSize] = new PropertyDescriptor ( "minimumSize", com.sybero.unc.beans.NaUNCSelector.class, "getMinimumSize", "setMinimumSize" ); // NOI18N
      properties[PROPERTY_name] = new PropertyDescriptor ( "name", com.sybero.unc.beans.NaUNCSelector.class, "getName", "setName" ); // NOI18N
      properties[PROPERTY_nextFocusableComponent] = new PropertyDescriptor ( "nextFocusableComponent", com.sybero.unc.beans.NaUNCSelector.class, "getNextFocusableComponent", "setNextFocusableComponent" ); // NOI18N
      // The read method is isNoneEntryEnabled, so this is introspected as a boolean property.
      properties[PROPERTY_noneEntryEnabled] = new PropertyDescriptor ( "noneEntryEnabled", com.sybero.unc.beans.NaUNCSelector.class, "isNoneEntryEnabled", "setNoneEntryEnabled" ); // NOI18N
      properties[PROPERTY_noneEntryEnabled].setPreferred(true);
      properties[PROPERTY_noneEntryEnabled].setShortDescription("Should an item representing 'no entry' be added to the selector?");
      properties[PROPERTY_opaque] = new PropertyDescriptor ( "opaque", com.sybero.unc.beans.NaUNCSelector.class, "isOpaque", "setOpaque" ); // NOI18N
      properties[PROPERTY_preferredSize] = new PropertyDescriptor ( "preferredSize", com.sybero.unc.beans.NaUNCSelector.class, "getPreferredSize", "setPreferredSize" ); // NOI18N
      properties[PROPERTY_provider] = new PropertyDescriptor ( "provider", com.sybero.unc.beans.NaUNCSelector.class, "getProvider", "setProvider" ); // NOI18N
      properties[PROPERTY_provider].setPreferred(true);
      properties[PROPERTY_provider].setShortDescription("A provider of UNCs.");
      properties[PROPERTY_registeredKeyStrokes] = new PropertyDescriptor ( "registeredKeyStrokes", com.sybero.unc.beans.NaUNCSelector.class, "getRegisteredKeyStrokes", null ); // NOI18N
      properties[PROPERTY_requestFocusEnabled] = new PropertyDescriptor ( "requestFocusEnabled", com.sybero.unc.beans.NaUNCSelector.class, "isRequestFocusEnabled", "setRequestFocusEnabled" ); // NOI18N
      // Setting this property in a builder goes through setSelectedUNC, the same path the table
      // cell editor uses.
      properties[PROPERTY_selectedUNC] = new PropertyDescriptor ( "selectedUNC", com.sybero.unc.beans.NaUNCSelector.class, "getSelectedUNC", "setSelectedUNC" ); // NOI18N
      properties[PROPERTY_selectedUNC].setPreferred(true);
      properties[PROPERTY_selectedUNC].setShortDescription("The currently selected UNC. Current UNC always displayed in text area.");
      properties[PROPERTY_toolkit] = new PropertyDescriptor ( "toolkit", com.sybero.unc.beans.NaUNCSelector.class, "getToolkit", null ); // NOI18N
      properties[PROPERTY_toolTipText] = new PropertyDescriptor ( "toolTipText", com.sybero.unc.beans.NaUNCSelector.class, "getToolTipText", "setToolTipText" ); // NOI18N
      properties[PROPERTY_transferHandler] = new PropertyDescriptor ( "transferHandler", com.sybero.unc.beans.NaUNCSelector.class, "getTransferHandler", "setTransferHandler" ); // NOI18N
      // The property name stays upper-case "UI" to match getUI and setUI.
      properties[PROPERTY_UI] = new PropertyDescriptor ( "UI", com.sybero.unc.beans.NaUNCSelector.class, "getUI", "setUI" ); // NOI18N
      // Builder edits go through setUncs, which replaces the selector's whole list.
      properties[PROPERTY_uncs] = new PropertyDescriptor ( "uncs", com.sybero.unc.beans.NaUNCSelector.class, "getUncs", "setUncs" ); // NOI18N
      properties[PROPERTY_uncs].setPreferred(true);
      properties[PROPERTY_uncs].setShortDescription("A list of the UNCs in this selector.");
      properties[PROPERTY_verifyInputWhenFocusTarget] = new PropertyDescriptor ( "verifyInputWhenFocusTarget", com.sybero.unc.beans.NaUNCSelector.class, "getVerifyInputWhenFocusTarget", "setVerifyInputWhenFocusTarget" ); // NOI18N
      properties[PROPERTY_visible] = new PropertyDescriptor ( "visible", com.sybero.unc.beans.NaUNCSelector.class, "isVisible", "setVisible" ); // NOI18N
    } catch(IntrospectionException e) {
      // If any descriptor fails, the stack trace is printed and the partly built array is still
      // returned. Slots from the failing one onward stay null.
      e.printStackTrace();
    }
    // A new array is returned on every call, so callers may change it without affecting later
    // calls.
    return properties;
  }

  // EventSet array
  /**
   * Gets the bean's <code>EventSetDescriptor</code>s.
   *
   * @return An array of EventSetDescriptors describing the kinds of
   * events fired by this bean.  May return null if the information
   * should be obtained by automatic analysis.
   */
  private static EventSetDescriptor[] getEdescriptor(){
    // Per the Introspector contract, null means "no explicit information", so event sets are found
    // by analysing the class's add/remove listener methods.
    EventSetDescriptor[] eventSets = null;
    return eventSets;     
  }
  // Method array 
  /**
   * Gets the bean's <code>MethodDescriptor</code>s.
   *
   * @return An array of MethodDescriptors describing the methods
   * implemented by this bean.  May return null if the information
   * should be obtained by automatic analysis.
   */
  private static MethodDescriptor[] getMdescriptor(){
    // Null likewise leaves public method discovery to the Introspector's own analysis.
    MethodDescriptor[] methods = null;
    return methods;     
  }
  // Property index of the default property of the bean
  private static final int defaultPropertyIndex = 0;
  // Event index of the default event of the bean
  private static final int defaultEventIndex = -1;

  /**
   * @return the Bean Descriptors
   */
  public BeanDescriptor getBeanDescriptor() {
    // Builds a new descriptor per call; no instance state is kept.
    return getBdescriptor();
  }

  /**
   * @return the Property Descriptors
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // The returned array's order is fixed by the PROPERTY_ constants.
    return getPdescriptor();
  }

  /**
   * @return the Event Descriptors
   */
  public EventSetDescriptor[] getEventSetDescriptors() {
    // Always null here, so automatic analysis supplies the events.
    return getEdescriptor();
  }

  /**
   * @return the Method Descriptors
   */
  public MethodDescriptor[] getMethodDescriptors() {
    // Always null here, so automatic analysis supplies the methods.
    return getMdescriptor();
  }

  /**
   * @return the index of the default property
   */
  public int getDefaultPropertyIndex() {
    // Index 0 points at PROPERTY_accessibleContext in the descriptor array.
    return defaultPropertyIndex;
  }

  /**
   * @return the index of the default event
   */
  public int getDefaultEventIndex() {
    // -1 is the BeanInfo value for "no default event".
    return defaultEventIndex;
  }

  /**
   * Maps each of the four standard icon kinds to one of two image resources; the colour and mono
   * variants share an image.
   */
  public Image getIcon( int iconKind ) {
    switch ( iconKind ) {
      case BeanInfo.ICON_COLOR_16x16 : case BeanInfo.ICON_MONO_16x16 : {
        // The 16x16 kinds both load the same small image.
        return loadImage( "NaUNCSelector16.png" );
      }
      case BeanInfo.ICON_COLOR_32x32 : case BeanInfo.ICON_MONO_32x32 : {
        // The 32x32 kinds both load the same large image.
        return loadImage( "NaUNCSelector32.png" );
      }
      // A null result tells the caller that no icon of that kind is available.
      default : return null;
    }
  }

}
