/*
 * Describes NaStatusLight to JavaBeans tools under the name "Status Display": icons at two sizes,
 * five editable properties with publicationName as the default, subscribe and unsubscribe as
 * exposed operations, and JComponent's own bean info merged in. Descriptors come from BaseBeanInfo
 * helpers, and when they fail the inherited defaults are used.
 */
package com.sybero.naps;

import com.sybero.beans.BaseBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

import javax.swing.JComponent;

public class NaStatusLightBeanInfo extends BaseBeanInfo
{
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setDisplayName("Status Display");
		
		return bd;
	}
	
	public BeanInfo[] getAdditionalBeanInfo()
	{
		try {
			// If introspecting JComponent fails, null reports no additional bean info.
			return new BeanInfo[] {
					Introspector.getBeanInfo(JComponent.class),
			};
			
		} catch (IntrospectionException ex) {
			return null;
		}
	}
	
	
	public Image getIcon(int iconKind)
	{
		// Color and mono requests of one size map to one image; other kinds return null.
		switch (iconKind) {
		case java.beans.BeanInfo.ICON_COLOR_16x16:
		case java.beans.BeanInfo.ICON_MONO_16x16:
		{
			return loadImage("NaStatusLightIcon16.gif");
		}
		case java.beans.BeanInfo.ICON_COLOR_32x32:
		case java.beans.BeanInfo.ICON_MONO_32x32:
		{
			return loadImage("NaStatusLightIcon32.gif");
		}
		}
		
		return null;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try {
			// Index 0 must stay publicationName to match getDefaultPropertyIndex. preferredSize is
			// editable here because NaStatusLight's setter turns null back into its 10x10 default.
			PropertyDescriptor[] pds = {
					property(beanClass, "publicationName", "Publication name from the SybeRo Publisher"),
					property(beanClass, "mask", "The mask used to map values into the keyword array"),
					property(beanClass, "onColor", "The color of the light when it is \"on\""),
					property(beanClass, "offColor", "The color of the light when it is \"off\""),
					property(beanClass, "preferredSize", "The preferred size of the light"),
			};
			
			return pds; 
		} catch (IntrospectionException ex) {
			return super.getPropertyDescriptors();
		}
	}
	
	public int getDefaultPropertyIndex()
	{
		return 0;	// publicationName
	}
	
	public MethodDescriptor[] getMethodDescriptors()
	{
		try {
			// NoClassDefFoundError is an Error and would escape the Exception clause, so it is
			// caught on its own; both fall back to the inherited descriptors.
			MethodDescriptor[] mds = {
					method(beanClass, "subscribe", new Class[] { Connection.class }, "Subscribe to the named publication using the given connection"),
					method(beanClass, "unsubscribe", new Class[] { }, "Cancel a subscription created via \"subscribe\""),
			};
			
			return mds;
			
		} catch(java.lang.NoClassDefFoundError e) {
			return super.getMethodDescriptors();
		} catch (Exception e) {
			return super.getMethodDescriptors();
		}
	}

	/**
	 * Used by every descriptor built above.
	 */
	private final static Class beanClass = NaStatusLight.class;
	
}
