package com.sybero.beans;

import java.beans.EventSetDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Base {@code BeanInfo} type.
 */
public abstract class BaseBeanInfo extends SimpleBeanInfo {

    /**
     * Create a new property with the specified type, name, and description.
     *
     * @param beanType The type of the bean that the property belongs to.
     * @param name The name of the property.
     * @param shortDescription The short description of the property.
     *
     * @return A property descriptor.
     *
     * @throws IntrospectionException
     */
    public static PropertyDescriptor property(final Class beanType, final String name, final String shortDescription)
    throws IntrospectionException {

        // The constructor looks up the accessors by the standard bean naming pattern ("is"/"get"
        // and "set" plus the capitalized name). Both must exist, or IntrospectionException is
        // thrown.
        final PropertyDescriptor property = new PropertyDescriptor(name, beanType);
        property.setShortDescription(shortDescription);

        return property;

    }

    /**
     * Create a new property with the specified type, name, and description.
     *
     * @param beanType The type of the bean that the property belongs to.
     * @param name The name of the property.
     * @param shortDescription The short description of the property.
     * @param editorClass The editor for the property.
     *
     * @return A property descriptor.
     *
     * @throws IntrospectionException
     */
    public static PropertyDescriptor property(final Class beanType, final String name, final String shortDescription,
                                              final Class editorClass)
    throws IntrospectionException {

        // Builds on the three-argument form, so the descriptor is found and described before the
        // editor is attached.
        final PropertyDescriptor property = property(beanType, name, shortDescription);
        property.setPropertyEditorClass(editorClass);

        return property;

    }

    /**
     * Create a new @{code IndexedPropertyDescriptor} with the specified type, name, and description.
     *
     * @param beanType The type of the bean or event that the property belongs to.
     * @param name The name of the property.
     * @param shortDescription The short description of the property.
     *
     * @return A property descriptor.
     *
     * @throws IntrospectionException
     */
    public static IndexedPropertyDescriptor indexedProperty(final Class beanType, final String name,
                                                            final String shortDescription)
    throws IntrospectionException {

        // This constructor expects the standard indexed accessors and the array accessors, all
        // named from the capitalized property name. It throws IntrospectionException when they
        // cannot be found.
        final IndexedPropertyDescriptor property = new IndexedPropertyDescriptor(name, beanType);
        property.setShortDescription(shortDescription);

        return property;

    }

    /**
     * Create a new @{code IndexedPropertyDescriptor} with the specified type, name, and description.
     *
     * @param beanType The type of the bean or event that the property belongs to.
     * @param name The name of the property.
     * @param shortDescription The short description of the property.
     * @param editorClass The editor for the property.
     *
     * @return A property descriptor.
     *
     * @throws IntrospectionException
     */
    public static IndexedPropertyDescriptor indexedProperty(final Class beanType, final String name,
                                                            final String shortDescription, final Class editorClass)
    throws IntrospectionException {

        final IndexedPropertyDescriptor property = indexedProperty(beanType, name, shortDescription);
        property.setPropertyEditorClass(editorClass);

        return property;

    }

    /**
     * Create a new @{code EventSetDescriptor} with the specified type, name, and description.
     *
     * @param eventSourceType The type of the bean that sources the event.
     * @param name The name of the event.
     * @param eventType The event listener type for the event.
     * @param eventMethod The name of the event listener callback method.
     * @param shortDescription The short description of the event.
     *
     * @return A property descriptor.
     *
     * @throws IntrospectionException
     */
    public EventSetDescriptor event(final Class eventSourceType, final String name, final Class eventType,
                                    final String eventMethod, final String shortDescription)
    throws IntrospectionException {

        // The source type must have add and remove listener methods named after the event name,
        // and the listener type must declare eventMethod. Unlike the other factories, this one is
        // an instance method.
        final EventSetDescriptor event = new EventSetDescriptor(eventSourceType, name, eventType, eventMethod);
        event.setShortDescription(shortDescription);

        return event;

    }

    /**
     * Create a new @{code MethodDescriptor} with the specified name, class, and description.
     *
     * @param name The name of the method.
     * @param shortDescription The short description of the method.
     *
     * @return A method descriptor.
     */
    public static MethodDescriptor method(final Class clazz, final String name,
                                          final Class[] argumentTypes, final String shortDescription)
    throws NoSuchMethodException, SecurityException {

        // Only public methods, including inherited ones, are found. The argument types must match
        // exactly, and null counts as no arguments. A missing method throws NoSuchMethodException.
        final Method method = clazz.getMethod(name, argumentTypes);
        final MethodDescriptor descriptor = new MethodDescriptor(method);
        descriptor.setShortDescription(shortDescription);

        return descriptor;

    }
}
