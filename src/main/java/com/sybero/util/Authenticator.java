package com.sybero.util;

import com.sybero.SybeRo.Credentials;

/**
 * An object implementing this object gives the user certain
 * access to certain functions.
 *
 */
public interface Authenticator
{
    public boolean isAuthenticated();
    
    public Credentials getCredentials();
    
    public Permission getPermission();
    
    public interface AuthenticatorSupport
    {
        Authenticator getAuthenticator();
        void setAuthenticator(Authenticator aAuthenticator);
    }
    
    /**
     * Used to indicate the permission level of a User.
     * <br>
     * <br>The available permissions are in ascending order:
     * <br><a href="NONE"/>
     * <br><a href="READ_ONLY"/>
     * <br><a href="READ_WRITE"/>
     * <br><a href="READ_WRITE_MANAGE"/>
     * 
     *
     */
    public enum Permission
    {
        /**
         * Levels rise with access, and valueOf(int) maps them back, so new constants need a
         * matching case there.
         */
        NONE(0, "None"),
        READ_ONLY(1, "Read Only"),
        READ_WRITE(2, "Read/Write"),
        READ_WRITE_MANAGE(3, "Read/Write/Manage");
        
        private final int level;
        private final String name;
        
        private Permission(int aLevel, String aName) {
            level = aLevel;
            name = aName;
        }
        
        public int getLevel() {
            return level;
        }
        
        /**
         * Returns the display label, so Enum.valueOf(String) rejects it. For example, "Read Only"
         * fails while "READ_ONLY" works.
         */
        public String toString() {
            return name;
        }
        
        /**
         * An int overload beside the implicit valueOf(String). Any level outside 0 to 3, such as
         * -1 or 4, throws IllegalArgumentException.
         */
        public static Permission valueOf( int aLevel ) {
            Permission p = null;
            switch ( aLevel ) {
                case 0 : 
                    p = NONE;
                    break;
                case 1 :
                    p = READ_ONLY;
                    break;
                case 2 :
                    p = READ_WRITE;
                    break;
                case 3 : 
                    p = READ_WRITE_MANAGE;
                    break;
                default :
                    throw new IllegalArgumentException("No Permission identified by integer: "+aLevel);
            }
            return p;
        }
    }
}
