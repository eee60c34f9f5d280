package com.sybero.shim;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.Registry;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.SecurityUtils;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.ui.ReconfigurationHandler;

/**
 * Property keys are compared by their string values. PROPERTY_CREDENTIALS is
 * "propertyAuthentication", so listeners must match that text and not the constant's name.
 */
public interface FrameworkSupport
        extends ConfigurationUtilities.CORBASupport {

    /** constant */
    public static final String PROPERTY_AUTHENTICATOR = "propertyAuthenticator";
    /** constant */
    public static final String PROPERTY_CREDENTIALS = "propertyAuthentication";

    /**
     * Obtain registry
     *
     * @return Registry
     */
    Registry getRegistry();

    /** Obtain authenticator
     * @return Authenticator
     */
    Authenticator getAuthenticator();

    /**
     * change default authenticator
     * @param auth Authenticator
     */
    void setAuthenticator(Authenticator auth);

    /** Obtain cookie manager
     * @return CookieManager
     */
    CookieManager getCookieManager();


    /**
     * Obtain default liveconnect delegate
     *
     */
    AppletCompatibilityUtils.LiveConnectMutationDelegate getLiveConnectDelegate();


    /**
     * Obtain a User Modes handler.
     *
     * @return UserModesHandler
     */
    SecurityUtils.UserModesHandler getUserModeHandler();

    /**
     * Obtain a reconfiguration handler.
     *
     * @return ReconfigurationHandler
     */
    ReconfigurationHandler getReconfigurationHandler();



    /**
     * Access direction passed to CorbaAccess, letting read and write permissions be decided
     * separately.
     */
    public static enum CorbaIO {

        /** constant */
        Read,
        /** constant */
        Write;

    }

    /**
     * Answers per direction, so an implementation may grant Read while refusing Write.
     */
    public static interface CorbaAccess {

        /**
         * @param cio CorbaIO
         * @return true when access granted
         */
        boolean isSupported(CorbaIO cio);

    }

}
