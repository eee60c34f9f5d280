package com.sybero.naps;

import com.sybero.beans.BaseBeanInfo;
import com.sybero.beans.LogBaseEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

import javax.swing.JComponent;

/** Information associated with a {@link NaFieldDisplay} bean. **/

public class NaFieldDisplayBeanInfo extends BaseBeanInfo 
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
		bd.setDisplayName("Field Display"); 
		return bd;
	}

	/**
	 * Returns additional bean info required for serialized beans 
	 * that extend other beans.
	 */
	public BeanInfo[] getAdditionalBeanInfo() 
	{
		try { 
		  	return new BeanInfo[] {
				Introspector.getBeanInfo(JComponent.class)
		  	};
		} catch (IntrospectionException e) { return null; }
	}
	
	/**
	 * Returns the icon associated with the bean.
	 */
	public Image getIcon(int iconType) 
	{
		if (iconType == BeanInfo.ICON_COLOR_16x16 || 
			iconType == BeanInfo.ICON_MONO_16x16) {

			return loadImage("NaFieldDisplayIcon16.gif");
		}
		if (iconType == BeanInfo.ICON_COLOR_32x32 || 
			iconType == BeanInfo.ICON_MONO_32x32) {

			return loadImage("NaFieldDisplayIcon32.gif");
		}
		return null;
	}


	/**
	 * Declaration of the bean's properties.
	 *
	 * If your component has any particular requirements, you may need to
	 * describe them by serializing a PropertyDescriptor instance.
	 * 
	 * @see java.beans.PropertyDescriptor
	 */
	public PropertyDescriptor[] getPropertyDescriptors() 
	{
		try {
		    // The explicit property list; if any descriptor fails, the superclass list is returned
		    // instead.
		    return new PropertyDescriptor[]
		    {
				property(beanClass, "publicationName", 
						"Name of the field (or channel) to display"),
				property(beanClass, "numberBase", 
						"The numeric base (decimal, hex, binary, octal)", 
						LogBaseEditor.class),
				property(beanClass, "decimalFormat", 
						"Format string for decimal values"),
				property(beanClass, "displayUnits", 
						"Display units?"),
				property(beanClass, "columns", 
						"The width of the display (in characters)")
		    };
		} catch (IntrospectionException e) { }
		return super.getPropertyDescriptors();
	}
	
	/**
	 * Returns the default property (the one the user will see first if this
	 * bean is analyzed by a Design Tool and the user is looking at the 
	 * property sheet).
	 */
	public int getDefaultPropertyIndex()
	{
		// Index 0 is publicationName, the first entry in getPropertyDescriptors.
		return 0;
	}
	
	/**
	 * Declaration of the bean's external interface as methods.
	 *
	 * If your component has any particular requirements, you may need to
	 * describe them by serializing a MethodDescriptor instance.
	 * 
	 * @see java.beans.MethodDescriptor
	 */
	public MethodDescriptor[] getMethodDescriptors() 
	{
		try {
		    // Exposes subscribe, unsubscribe and reset to design tools.
		    return new MethodDescriptor[] {
					method(beanClass, "subscribe", new Class[]{ Connection.class }, 
								"Subscribe to the named publication using the given connection"),
					method(beanClass, "unsubscribe", new Class[0], 
								"Cancel a subscription created via \"subscribe\""),
					method(beanClass, "reset", new Class[0], 
								"Reset the display")
		    };
		} catch (NoClassDefFoundError e) {
		} catch (Exception e) { }
		// Reached when building the descriptors fails, including when a class cannot be loaded.
		return super.getMethodDescriptors();
	}
	
	private static final Class beanClass = NaFieldDisplay.class;	
}
