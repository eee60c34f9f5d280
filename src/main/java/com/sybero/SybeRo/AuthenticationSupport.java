package com.sybero.SybeRo;

import com.sybero.NAServer;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.PropertySupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.PasswordAuthentication;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents somebody who's got a way to keep track of
 * their credentials (usually as a {@link PasswordAuthentication username and password}).
 */
public interface AuthenticationSupport extends PropertySupport, PasswordAuthenticationSupport {

    
    /**
     * The default implementation of {@link AuthenticationSupport} backed by
     * a {@link PropertyChangeSupport} object.
     *
     */
    public static class DefaultAuthenticationSupport implements AuthenticationSupport {
        
        private PropertyChangeSupport support = null;
        /**
         * Starts from the NullCredentials authentication rather than null; setAuthentication
         * refuses null, so every later value is non-null.
         */
        private PasswordAuthentication authentication = NullCredentials.Singleton.getAuthentication();
        private Logger logger = null;
        
        /**
         * {@inheritDoc}
         */
        public synchronized Logger getLogger() {
            // Created lazily under this object's lock, so createCustomLogger runs at most once per
            // instance, and never if setLogger is called first.
            if (logger == null) {
                logger = createCustomLogger();
            }
            return logger;
        }

        /**
         * {@inheritDoc}
         */
        public synchronized void setLogger(Logger logger) {
            this.logger = Objects.requireNonNull(logger, "logger cannot be null");
        }
        
        /**
         * Creates the logger that this object will use (in the default implementation, it's an anonymous logger with a warning level).
         * The default implementation will only be called once and cached, so subclasses can override this method to configure
         * any settings in the logger.
         * 
         * @return a logger that supports a {@link Logger#getLevel() level} property.
         */
        protected Logger createCustomLogger() {
            return LoggingUtilities.createDefaultAnonymousLogger(Level.WARNING, getClass());
        }
        
        // property change
    
        /**
         * Gets the object that supports property changes. 
         * 
         * <p>
         * The default implementation creates the default property change support object on-demand.
         * 
         * @return an object supporting property change.
         */
        protected synchronized PropertyChangeSupport getPropertyChangeSupport() {
            // Synchronized lazy creation makes concurrent first callers share one support object,
            // so no listener is added to a copy that is then lost.
            if (support == null) {
                support = createPropertyChangeSupport();
            }
            return support;
        }
        
        /**
         * Creates the property support object (in the default implementation, it's just a {@link PropertyChangeSupport}).
         * The default implementation will only be called once and cached, so subclasses can override this method to configure
         * any settings in the support object.
         *
         * @return a {@link PropertyChangeSupport} instance.
         */
        protected PropertyChangeSupport createPropertyChangeSupport() {
            // Passing this makes the object the source of every event, which listeners see through
            // getSource.
            return new PropertyChangeSupport(this);
        }    
        
        public void setCredentials(Credentials credentials) {
            // Null is rejected here so that NAServer.convert never receives it.
            if (credentials == null) {
                throw new IllegalArgumentException("credentials cannot be null");
            }
            setAuthentication(NAServer.convert(credentials));
        }
        public Credentials getCredentials() {
            // There is no separate credentials field; this is derived from the stored
            // authentication each time, so both views always agree.
            return NAServer.convert(getAuthentication());
        }

        // bind helper
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            getPropertyChangeSupport().addPropertyChangeListener(listener);
        }
    
        // unbind helper
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            getPropertyChangeSupport().removePropertyChangeListener(listener);
        }
        
        // bind helper
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
        }
    
        // unbind helper
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
        }

        // fire helper
        public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
            getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
        }
    
        public PropertyChangeListener[] getPropertyChangeListeners() {
            return getPropertyChangeSupport().getPropertyChangeListeners();                            
        }
        
        // auth
        /**
         * {@inheritDoc}
         */
        public PasswordAuthentication getAuthentication() {
            return authentication;
        }

        /**
         * {@inheritDoc}
         */
        public void setAuthentication(PasswordAuthentication authentication) {
            if (authentication == null)
                throw new IllegalArgumentException("authentication cannot be null");
            PasswordAuthentication old = this.authentication;
            // NAServer.equals is used instead of a reference check, so an equivalent value neither
            // replaces the stored one nor fires an event.
            if (!NAServer.equals(authentication, old)) {
                this.authentication = authentication;
                // Fired after the field is updated, so a listener that calls getAuthentication
                // sees the new value; listeners registered by name need "propertyAuthentication".
                firePropertyChange("propertyAuthentication", old, authentication);
            }
        }
    }
    
}
