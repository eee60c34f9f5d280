/*
 * Describes BaseHistoryTableModel to bean tools: a display name, 16 and 32 pixel icons for colour
 * or mono requests, and three editable properties. If building the property descriptors throws,
 * the inherited descriptors are returned instead.
 */
package com.sybero.naps;

import com.sybero.beans.BaseBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <H1>BaseHistoryTableModelBeanInfo.java</H1>
 * <P>
 * BeanInfo class for the BaseHistoryTableModel.
 */
public class BaseHistoryTableModelBeanInfo extends BaseBeanInfo {
  private static final Class beanClass = BaseHistoryTableModel.class;
  private static final Class columnPropertiesEditorClass = ColumnPropertiesEditor.class;

  @Override
  public BeanDescriptor getBeanDescriptor() {
    final BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setDisplayName("History Table Model");
    return bd;
  }

  @Override
  public Image getIcon(int type) {
    switch (type) {
    case BeanInfo.ICON_COLOR_16x16:
    case BeanInfo.ICON_MONO_16x16:
      return this.loadImage("NaHistoryIcon16.gif");
    case BeanInfo.ICON_COLOR_32x32:
    case BeanInfo.ICON_MONO_32x32:
      return this.loadImage("NaHistoryIcon32.gif");
    default:
      // Other icon kinds get no image.
      return null;
    }
  }

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      final PropertyDescriptor historySize = property(beanClass, "historySize",
                                                      "Number of rows of historical data to maintain");
      final PropertyDescriptor dateFormat = property(beanClass, "dateFormat",
                                                     "Format for the timestamps (see SimpleDateFormat)");
      final PropertyDescriptor columnProperties = property(beanClass, "columnProperties",
                                                           "Mapping from source data into the columns");

      return new PropertyDescriptor[] { historySize, dateFormat, columnProperties };
    } catch (Exception exception) {
      // An exception returns the default BeanInfo 
      return super.getPropertyDescriptors();
    }
  }

  @Override
  public int getDefaultPropertyIndex() {
    // Index 2 points at columnProperties in the array built by getPropertyDescriptors, so
    // reordering that array changes the default.
    return 2;
  }
}
