package com.sybero.SybeRo;

/**
 * A marker interface with no methods; the nested interfaces add the username and the Basic
 * authorization string.
 */
public interface Credentials {

    /**
     * Abstract base for Basic Authentication credentials.
     */
    public interface BasicAuthCredentials extends UsernameCredentials {
        /**
         * Gets the basic authorization string for Basic Authentication
         * @return an authorization string ready for a Basic Authorization header.
         */
        public String getAuthorization();
    }
    
    /**
     * Abstract base for all POJO credential classes.
     */
    public interface UsernameCredentials extends Credentials {
        /**
         * Gets the user name that belongs to those credentials.
         * @return a username
         */
        public String getUsername();
    }
}
