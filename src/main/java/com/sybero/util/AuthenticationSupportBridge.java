/*
 * Adapts any object to AuthenticationSupport by looking up same-named public methods on the
 * delegate's class through reflection on every call and invoking them. Each lookup needs an exact
 * parameter-type match. A missing method, an access failure or an exception thrown by the delegate
 * comes back wrapped in a RuntimeException. getAuthentication also requires the delegate to return
 * a PasswordAuthentication.
 */
package com.sybero.util;

import com.sybero.SybeRo.AuthenticationSupport;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.net.PasswordAuthentication;

public class AuthenticationSupportBridge
    implements AuthenticationSupport
{
    private final Object delegate;
    private final Class<?> delegateClass;
    
    public AuthenticationSupportBridge( final Object aDelegate)
    {
        delegate = aDelegate;
        // A null delegate fails here with NullPointerException, so a bridge never exists without a
        // class to reflect on.
        delegateClass = delegate.getClass();
    }
    
    public void addPropertyChangeListener(final PropertyChangeListener aListener)
    {
        try {
            // getMethod finds public methods only, inherited ones included, and the parameter must
            // be declared exactly as PropertyChangeListener.
            Method method = delegateClass.getMethod("addPropertyChangeListener", PropertyChangeListener.class);
            method.invoke(delegate, aListener);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void removePropertyChangeListener(final PropertyChangeListener aListener)
    {
        try {
            Method method = delegateClass.getMethod("removePropertyChangeListener", PropertyChangeListener.class);
            method.invoke(delegate, aListener);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addPropertyChangeListener(final String aPropName, final PropertyChangeListener aListener)
    {
        try {
            Method method = delegateClass.getMethod("addPropertyChangeListener", String.class, PropertyChangeListener.class);
            method.invoke(delegate, aPropName, aListener);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void removePropertyChangeListener(final String aPropName, final PropertyChangeListener aListener)
    {
        try {
            Method method = delegateClass.getMethod("removePropertyChangeListener", String.class, PropertyChangeListener.class);
            method.invoke(delegate, aPropName, aListener);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public PasswordAuthentication getAuthentication()
    {
        try {
            Method method = delegateClass.getMethod("getAuthentication");
            Object o = method.invoke(delegate);
            // A null result also fails this instanceof test, so a delegate returning null causes
            // IllegalArgumentException rather than a null return.
            if( o instanceof PasswordAuthentication == false ) {
                throw new IllegalArgumentException("unable to get "+PasswordAuthentication.class+" from declared method "+method.getName());
            }
            else
                return (PasswordAuthentication)o;
        }
        catch( RuntimeException exp ) {
            // Rethrown as is, so the IllegalArgumentException above and unchecked reflection
            // failures are not wrapped a second time by the clause below.
            throw exp;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setAuthentication(final PasswordAuthentication aAuthentication)
    {
        try {
            Method method = delegateClass.getMethod("setAuthentication", PasswordAuthentication.class);
            method.invoke(delegate, aAuthentication);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
