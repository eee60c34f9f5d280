/*
 * Supplies JavaBeans metadata for SwingHistoryTableModel: a display name, 16 and 32 pixel icons,
 * and the superclass's bean info merged in as additional info.
 */
package com.sybero.naps;

import com.sybero.beans.BaseBeanInfo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;

public class SwingHistoryTableModelBeanInfo extends BaseBeanInfo
{
	private static final java.lang.Class beanClass = SwingHistoryTableModel.class;
	
	public SwingHistoryTableModelBeanInfo()
	{
	}
	
	public java.beans.BeanDescriptor getBeanDescriptor()
	{
		java.beans.BeanDescriptor descr = new java.beans.BeanDescriptor(beanClass);
		descr.setDisplayName("Swing History Table Model");
		return descr;
	}
	
	public java.beans.BeanInfo[] getAdditionalBeanInfo()
	{
		try
		{
			// Merging the superclass info lets builder tools see the inherited properties;
			// returning null on failure leaves only this class's own info.
			return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
		}
		catch (IntrospectionException ix)
		{
			return null;
		}
	}

	public Image getIcon( int iconType )
	{
	    // Mono and colour requests of one size share an image; any other size gets null, meaning
	    // no icon.
	    if (iconType==BeanInfo.ICON_COLOR_16x16||iconType==BeanInfo.ICON_MONO_16x16)
	    {
	    	// 16x16 icon
	    	return loadImage( "TableModelIcon16.gif" );
	    }
	    else if (iconType==BeanInfo.ICON_COLOR_32x32||iconType==BeanInfo.ICON_MONO_32x32)
	    {
	    	// 32x32 icon
	    	return loadImage( "TableModelIcon32.gif" );
	    }
	    else
		{
	    	// wrong size
	    	return null;
		}	    
	}	
}
