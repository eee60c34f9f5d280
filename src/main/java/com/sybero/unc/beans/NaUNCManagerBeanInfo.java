/*
 * Describes the UNC manager bean to JavaBeans introspection and builder tools. Each public getter
 * delegates to a private static builder, so the descriptor arrays are rebuilt on every call. The
 * descriptors cover a display name and description, five named properties, no event sets or
 * methods, no default property or event, and icons chosen by size.
 */
package com.sybero.unc.beans;

import com.sybero.beans.BaseBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Visual Bean descriptor
 */
public class NaUNCManagerBeanInfo extends BaseBeanInfo {
    /**
     * These constants are slots in the array built by getPdescriptor; its length of 5 must match
     * their count, and each index must be unique, or one descriptor would overwrite another.
     */
    private static final int PROPERTY_logger = 0;
    private static final int PROPERTY_propertyChangeListeners = 1;
    private static final int PROPERTY_stub = 2;
    private static final int PROPERTY_UNCList = 3;
    private static final int PROPERTY_UNCMap = 4;

    private static BeanDescriptor getBdescriptor() {
        // The null customizer class means no customizer is declared for this bean.
        BeanDescriptor beanDescriptor = new BeanDescriptor(
                NaUNCManager.class,
                null
        );
        beanDescriptor.setDisplayName("SybeRo UNC Manager");
        beanDescriptor.setShortDescription("SybeRo UNC Manager supports remote retrieval of a " +
                "SybeRo server's UNC list as well as acahing and manual refresh of the listings.");
        return beanDescriptor;
    }

    private static PropertyDescriptor[] getPdescriptor() {
        // A fresh array is built on each call, so changes a caller makes to the returned
        // descriptors do not carry over to later calls.
        PropertyDescriptor[] pds = new PropertyDescriptor[5];

        try {
            pds[PROPERTY_logger] = new PropertyDescriptor("logger", NaUNCManager.class, "getLogger", "setLogger");
            pds[PROPERTY_logger].setPreferred(true);
            pds[PROPERTY_logger].setShortDescription("Logger for informational events and errors");
            pds[PROPERTY_logger].setBound(true);
            // A null write-method name makes the property read-only; UNCList and UNCMap below are
            // read-only in the same way.
            pds[PROPERTY_propertyChangeListeners] = new PropertyDescriptor("propertyChangeListeners", NaUNCManager.class, "getPropertyChangeListeners", null);
            pds[PROPERTY_stub] = new PropertyDescriptor("stub", NaUNCManager.class, "getStub", "setStub");
            pds[PROPERTY_stub].setPreferred(true);
            pds[PROPERTY_stub].setShortDescription("System Stub for remote communication and recovery");
            pds[PROPERTY_UNCList] = new PropertyDescriptor("UNCList", NaUNCManager.class, "getUNCList", null);
            // Expert properties are meant to be hidden from the basic views of builder tools.
            pds[PROPERTY_UNCList].setExpert(true);
            pds[PROPERTY_UNCList].setShortDescription("Flat list of all UNCs retrieved from server");
            pds[PROPERTY_UNCMap] = new PropertyDescriptor("UNCMap", NaUNCManager.class, "getUNCMap", null);
            pds[PROPERTY_UNCMap].setExpert(true);
            pds[PROPERTY_UNCMap].setShortDescription("A Map of UNCs stored as List(s) by Device type.");

        } catch (IntrospectionException e) {
            // Unexpected exception, return the PropertyDescriptors we created so far.
            e.printStackTrace();
        }

        return pds;
    }

    // none defined
    private static EventSetDescriptor[] eventSets = null;

    private static EventSetDescriptor[] getEdescriptor() {
        // Per the BeanInfo contract, a null result asks the Introspector to find event sets by
        // automatic analysis instead.
        return eventSets;
    }

    // none defined
    private static MethodDescriptor[] methods = null;

    private static MethodDescriptor[] getMdescriptor() {
        return methods;
    }

    // The default index into the property descriptors.
    private static final int defaultPropertyIndex = -1;

    // The default index into the event descriptors.
    private static final int defaultEventIndex = -1;

    public BeanDescriptor getBeanDescriptor() {
        return getBdescriptor();
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return getPdescriptor();
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return getEdescriptor();
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return getMdescriptor();
    }

    /**
     * A value of -1 tells introspection that the bean has no default property.
     */
    public int getDefaultPropertyIndex() {
        return defaultPropertyIndex;
    }

    public int getDefaultEventIndex() {
        return defaultEventIndex;
    }

    /**
     * @see java.beans.SimpleBeanInfo#getIcon(int)
     */
    public java.awt.Image getIcon(int iconKind) {
        Image img;
        // The mono and colour kinds of the same size share one image; any other kind yields null,
        // which means no icon is available.
        switch (iconKind) {
        case ICON_COLOR_16x16:
        case ICON_MONO_16x16:
            img = loadImage("NaUNCManager16.png");
            break;
        case ICON_COLOR_32x32:
        case ICON_MONO_32x32:
            img = loadImage("NaUNCManager32.png");
            break;
        default:
            img = null;
        }
        return img;
    }
}
