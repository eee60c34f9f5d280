package com.sybero.naps;

import com.sybero.beans.BaseBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;

/** Information associated with a {@link KLGHistoryTableModel} bean. **/

public class KLGHistoryTableModelBeanInfo extends BaseBeanInfo 
{

	/**
	 * Returns the descriptor for a bean.  This is used to associate an icon
	 * to a bean component.
	 *
	 * @return BeanDescriptor for this bean.
	 */
	public BeanDescriptor getBeanDescriptor() 
	{
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setDisplayName("KLG History Table Model"); 
		return bd;
	}

	/**
	 * Returns additional bean info required for serialized beans 
	 * that extend other beans.
	 */
	public BeanInfo[] getAdditionalBeanInfo() 
	{
		try { 
		  	// Also exposes the properties of the superclass.
		  	return new BeanInfo[] {
				// If you change the supertype, make sure to change this.
		  		Introspector.getBeanInfo(beanClass.getSuperclass()) 
		  	};
		} catch (IntrospectionException e) { return null; }
	}
	
	/**
	 * Returns the icon associated with the bean.
	 */
	public Image getIcon(int iconType) 
	{
		// Color and mono requests of the same size share one image.
		if (iconType == BeanInfo.ICON_COLOR_16x16 || 
			iconType == BeanInfo.ICON_MONO_16x16) {

			return loadImage("TableModelIcon16.gif");
		}
		if (iconType == BeanInfo.ICON_COLOR_32x32 || 
			iconType == BeanInfo.ICON_MONO_32x32) {

			return loadImage("TableModelIcon32.gif");
		}
		// Other icon types have no image.
		return null;
	}


	private static final Class beanClass = KLGHistoryTableModel.class;
}
