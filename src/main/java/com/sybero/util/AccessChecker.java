package com.sybero.util;

/**
 * Implemented by objects with this method, which must determine 
 * that the function the object provides may or may not be allowed, 
 * and which may or may not have an effect if another method is 
 * invoked.  For example, if an GUI needs to determine if a button 
 * should be enabled, then it ask the button if it is allowed to 
 * be enabled.
 *
 */
public interface AccessChecker
{
    /**
     * Determines if the user has access to execute this function.
     * 
     *
     * @return <code>true</code> if the user has permission to execute
     * this function
     */
    public boolean checkAccess();
}
