/*
 * Describes the NaKeywordDisplay bean to JavaBeans tools: a display name, icons at two sizes, a
 * fixed list of editable properties with publicationName as the default, and the subscribe and
 * unsubscribe operations. Everything JComponent exposes is merged in through the additional bean
 * info. Property and method descriptors are built with helpers inherited from BaseBeanInfo, and
 * when building them fails the inherited defaults are returned instead.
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

public class NaKeywordDisplayBeanInfo extends BaseBeanInfo
{
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setDisplayName("Keyword Display");

		return bd;
	}
	
	public BeanInfo[] getAdditionalBeanInfo()
	{
		try {
			// Merging JComponent's bean info lets tools show the inherited Swing properties next
			// to the listed ones; if introspecting JComponent fails, null means no additional
			// info.
			return new BeanInfo[] {
					Introspector.getBeanInfo(JComponent.class),
			};

		} catch (IntrospectionException ex) {
			return null;
		}
	}
	
	
	public Image getIcon(int iconKind)
	{
		// Color and mono requests of one size share one image; any other kind falls out of the
		// switch and yields null, meaning no icon.
		switch (iconKind) {
			case java.beans.BeanInfo.ICON_COLOR_16x16:
			case java.beans.BeanInfo.ICON_MONO_16x16:
			{
				return loadImage("NaKeywordDisplayIcon16.gif");
			}
			case java.beans.BeanInfo.ICON_COLOR_32x32:
			case java.beans.BeanInfo.ICON_MONO_32x32:
			{
				return loadImage("NaKeywordDisplayIcon32.gif");
			}
		}
		
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try {
			// Order matters: getDefaultPropertyIndex returns 0, which points at publicationName
			// here, so inserting an entry before it changes the default property.
			PropertyDescriptor[] pds = {
					property(beanClass, "publicationName", "Publication name from the SybeRo Publisher"),
					property(beanClass, "defaultKeyword", "The value to display when no keyword is present in the map"),
					indexedProperty(beanClass, "keyword", "The keyword strings"),
					property(beanClass, "mask", "The mask used to map values into the keyword array"),
					property(beanClass, "columns", "The width of the display (in characters)"),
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
			// NoClassDefFoundError is an Error that the Exception clause would not catch, so it
			// has its own clause; either failure falls back to the inherited descriptors.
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
	 * Every descriptor and the bean descriptor above are built against this class.
	 */
	private final static Class beanClass = NaKeywordDisplay.class;

}
