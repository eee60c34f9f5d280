/*
 * Wraps an applet container and finds applet services by walking up its component hierarchy: the
 * stub and context are the nearest component, the container included, that implements AppletStub
 * or AppletContext. newInstance creates a container from a class and lets a JApplet subclass name
 * a replacement class.
 */
package com.sybero.desktop.util.applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.JApplet;

public class AppletShim
{
    private Container container;

    public AppletShim(Container container)
    {
        this.container = container;
    }

    public Container getContainer()
    {
        return container;
    }

    public Optional<Container> container()
    {
        return Optional.ofNullable(getContainer());
    }

    /**
     * Without a container, every lookup here returns null.
     */
    public boolean isEnabled()
    {
        return container != null;
    }

    /**
     * Returns null when neither the container nor any parent is an AppletStub.
     */
    public String getParameter(String key)
    {
        String param = null;
        final AppletStub appletStub = getAppletStub();
        if (appletStub != null)
        {
            param = appletStub.getParameter(key);
        }

        return param;
    }

    public AppletContext getAppletContext()
    {
        final Container frameContainer = getContainer();
        return frameContainer == null ? null : find(frameContainer, AppletContext.class);
    }

    public AppletStub getAppletStub()
    {
        final Container frameContainer = getContainer();
        return frameContainer == null ? null : find(frameContainer, AppletStub.class);
    }

    /**
     * For a JApplet subclass with a public sibling method returning Class, that method is called
     * statically and its result is instantiated instead. The class needs a public no-argument
     * constructor, a non-Container instance is refused, and a null class gives null.
     */
    public static Container newInstance(final Class<?> clazz) throws ReflectiveOperationException
    {
        Class<?> appletClass = clazz;
        if (appletClass != null && JApplet.class.isAssignableFrom(clazz))
        {
            try
            {
                Method m = clazz.getMethod("sibling");
                if (m.getReturnType() == Class.class)
                {
                    appletClass = (Class<?>) m.invoke(null);
                }
            }
            catch (NoSuchMethodException e)
            {
                appletClass = clazz;
            }
        }

        Object container = null;
        if (appletClass != null)
        {
            container = appletClass.newInstance();
            if (!(container instanceof Container))
            {
                throw new UnsupportedOperationException(appletClass + " is not a " + Container.class);
            }
        }

        return Container.class.cast(container);
    }

    /**
     * Tests c itself, then each parent in turn, and stops at the first whose class is assignable
     * to type; reaching the top without a match returns null.
     */
    static <T> T find(Component c, Class<T> type)
    {
        if (c != null)
        {
            Predicate<Component> test = o -> o != null && type.isAssignableFrom(o.getClass());
            Object current = c;
            if (test.test(c)) return type.cast(current);

            do
            {
                current = ((Component) current).getParent();
                if (test.test((Component) current))
                {
                    break;
                }
            } while (current != null);

            return type.cast(current);
        }
        return null;
    }
}
