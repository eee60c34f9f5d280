/*
 * Describes the filter bean to JavaBeans introspection: a display name and description, five
 * property descriptors, icons, and the default property. Property descriptors are rebuilt on every
 * call from fixed index constants, so each property's array slot is fixed by those constants.
 * Event set and method descriptors are left null, which the BeanInfo contract treats as "work
 * these out by reflection".
 */
package com.sybero.unc.beans;

import com.sybero.beans.BaseBeanInfo;
import com.sybero.unc.NaUNC;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo
 * 
 * @see java.beans.BeanInfo
 */
public class DefaultFilterBeanInfo extends BaseBeanInfo {

	/**
	 * These indices fix each descriptor's slot in the array of five built below; the default
	 * property index 0 therefore selects device.
	 */
	private static final int PROPERTY_device = 0;
	private static final int PROPERTY_direction = 1;
	private static final int PROPERTY_internal = 2;
	private static final int PROPERTY_propertyChangeListeners = 3;
	private static final int PROPERTY_stream = 4;

	private static BeanDescriptor getBdescriptor() {
		BeanDescriptor beanDescriptor = new BeanDescriptor(DefaultFilter.class,
				null);
		beanDescriptor.setDisplayName("SybeRo UNC Filter");
		beanDescriptor.setShortDescription("A simple configurable UNC filter.");
		return beanDescriptor;
	}

	/**
	 * A new array is built on each call. If any descriptor fails with IntrospectionException, the
	 * trace is printed and the array is returned with that slot and all later slots left null.
	 */
	private static PropertyDescriptor[] getPdescriptor() {
		PropertyDescriptor[] properties = new PropertyDescriptor[5];

		try {
			/*-- Device --*/
			properties[PROPERTY_device] = new PropertyDescriptor("device",
					DefaultFilter.class, "getDevice", "setDevice");
			properties[PROPERTY_device].setPreferred(true);
			properties[PROPERTY_device].setShortDescription("Device type filter. Blank indicates no preference.");
			// Bound matches the setter, which fires a property change for "device".
			properties[PROPERTY_device].setBound(true);
			properties[PROPERTY_device].setPropertyEditorClass(NaUNC.Device.DevicePE.class);
			/*-- Direction --*/
			properties[PROPERTY_direction] = new PropertyDescriptor("direction",
					DefaultFilter.class, "getDirection", "setDirection");
			properties[PROPERTY_direction].setPreferred(true);
			properties[PROPERTY_direction].setShortDescription("Direction type filter. Null indicates no preference.");
			properties[PROPERTY_direction].setBound(true);
			properties[PROPERTY_direction].setPropertyEditorClass(NaUNC.Direction.DirectionPE.class);
		
			/*-- Internal --*/
			properties[PROPERTY_internal] = new PropertyDescriptor("internal",
					DefaultFilter.class, "isInternal", "setInternal");
			// This descriptor sets no editor class, preferred flag or bound flag, unlike device,
			// direction and stream.
			properties[PROPERTY_internal].setShortDescription("Internal indicates that a UNC is ypically used internal to the server "
					+ "or in a non-typical manner.");

			/*--PropertyChangeListeners --*/
			properties[PROPERTY_propertyChangeListeners] = new PropertyDescriptor(
					"propertyChangeListeners", DefaultFilter.class,
					"getPropertyChangeListeners", null);
			/*-- Stream --*/
			properties[PROPERTY_stream] = new PropertyDescriptor("stream",
					DefaultFilter.class, "getStream", "setStream");
			properties[PROPERTY_stream].setPreferred(true);
			properties[PROPERTY_stream].setShortDescription("Stream type filter. Null indicates no preference.");
			properties[PROPERTY_stream].setBound(true);
			properties[PROPERTY_stream].setPropertyEditorClass(NaUNC.Stream.StreamPE.class);

		} catch (IntrospectionException e) {
			e.printStackTrace();
		}

		return properties;
	}

	/**
	 * Null here tells the Introspector to derive event sets from the bean class by reflection.
	 */
	private static EventSetDescriptor[] eventSets = null;

	// EventSet descriptors
	private static EventSetDescriptor[] getEdescriptor() {
		return eventSets;
	}

	// Method descriptors
	private static MethodDescriptor[] methods = null;

	/**
	 * Null method descriptors likewise leave method discovery to reflection.
	 */
	private static MethodDescriptor[] getMdescriptor() {
		return methods;
	}

	// Property and Event IND constants
	private final static int defaultPropertyIndex = 0;
	/**
	 * -1 declares that the bean has no default event.
	 */
	private final static int defaultEventIndex = -1;

	@Override
	public BeanDescriptor getBeanDescriptor() {
		return getBdescriptor();
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return getPdescriptor();
	}

	@Override
	public EventSetDescriptor[] getEventSetDescriptors() {
		return getEdescriptor();
	}

	@Override
	public MethodDescriptor[] getMethodDescriptors() {
		return getMdescriptor();
	}

	@Override
	public int getDefaultPropertyIndex() {
		return defaultPropertyIndex;
	}

	@Override
	public int getDefaultEventIndex() {
		return defaultEventIndex;
	}

	@Override
	public Image getIcon(int iconKind) {
		// Colour and mono requests share one image per size; any other icon kind yields null.
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
		case BeanInfo.ICON_MONO_16x16:
			return loadImage("DefaultFilter16.png");

		case BeanInfo.ICON_COLOR_32x32:
		case BeanInfo.ICON_MONO_32x32:
			return loadImage("DefaultFilter32.png");
		}
		return null;
	}
}
