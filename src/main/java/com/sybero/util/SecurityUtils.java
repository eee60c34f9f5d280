/*
 * Decides what the current user may change. UserModesHandler combines three inputs: the registry
 * access mode, read once and cached until reload; whether the current page is restricted, asked of
 * a LiveConnect delegate or the "restrict.page" system property; and the user's permission from a
 * supplier. PropertyController applies one yes/no result to a group of properties on the Swing
 * event thread.
 */
package com.sybero.util;

import com.sybero.config.COProperty;
import com.sybero.config2.Configurable;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.config2.properties.Property;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.security.auth.login.CredentialException;
import javax.swing.SwingUtilities;

public class SecurityUtils {

    private SecurityUtils() {
    }

    public static class UserModesHandler {

        /**
         * The delegate and permission suppliers are called on every check, so changes take effect
         * on the next check. The registry is asked again only after reload.
         */
        private final Supplier<AppletCompatibilityUtils.LiveConnectMutationDelegate> delegate;
        private final Supplier<Registry> registry;
        private final Supplier<Authenticator.Permission> permission;
        private Integer access = null;

        @Deprecated
        public UserModesHandler(Supplier<AppletCompatibilityUtils.LiveConnectMutationDelegate> delegate,
                Supplier<Registry> registry, Supplier<Logger> ignored,
                Supplier<Authenticator.Permission> permission) {
            this(delegate, registry, permission);
        }

        public UserModesHandler(Supplier<AppletCompatibilityUtils.LiveConnectMutationDelegate> delegate,
                Supplier<Registry> registry, Supplier<Authenticator.Permission> permission) {
            this.delegate = delegate;
            this.registry = registry;
            this.permission = permission;
        }

        public synchronized void reload() {
            // Clearing first forces getAccessMode to read the registry again, under the same lock.
            access = null;
            getAccessMode();
        }

        public boolean isEnhancedSecurity() {
            // a non-negative access mode indicates enhanced security
            return getAccessMode() >= 0;
        }

        public boolean isRestrictEnabled() {
            // A positive mode enables restriction; 0 means enhanced security without restriction.
            return getAccessMode() > 0;
        }

        public boolean isRestrictedPage() {
            try {
                if (delegate.get().isLiveConnectEnabled()) {
                    Boolean result = (Boolean) delegate.get().call("isRestrictedPage", new Object[0]);
                    // A null reply counts as not restricted.
                    return result != null && result;
                } else {
                    // parseBoolean gives true only for "true" in any case, so any other value or a
                    // missing property means not restricted.
                    return Boolean.parseBoolean(System.getProperty("restrict.page", Boolean.FALSE.toString()));
                }
            } catch (AppletCompatibilityUtils.LiveConnectException ex) {
                return Boolean.parseBoolean(System.getProperty("restrict.page", Boolean.FALSE.toString()));
            }
        }

        public synchronized int getAccessMode() {
            if (access == null) {
                try {
                    access = registry.get().getAccessMode();
                } catch (RegistryException ex) {
                    // -1 indicates no enhanced security PIN
                    access = -1;
                }
            }
            return access == null ? 1 : access;
        }

        public boolean isRestricted() {
            return isRestrictEnabled() && isRestrictedPage();
        }

        public boolean isModifyGranted() {
            Authenticator.Permission permission = getPermission();

            // Example: with mode 0, a restricted page and READ_WRITE, isRestricted is false, so
            // only READ_WRITE_MANAGE would be granted and the result is false. With mode -1 the
            // same user gets true.
            if (isEnhancedSecurity() && isRestrictedPage()) {
                return isRestricted() ? false : permission == Authenticator.Permission.READ_WRITE_MANAGE;
            }

            return permission == Authenticator.Permission.READ_WRITE
                    || permission == Authenticator.Permission.READ_WRITE_MANAGE;
        }

        // Returns true on a restricted page under enhanced security when the user may look but not modify:
        // either restriction is enabled or the user lacks manage permission.
        public boolean isMarkedRestricted() {
            // Inside this branch the result is the opposite of isModifyGranted. Outside it nothing
            // is marked, even when modification is denied.
            if (isEnhancedSecurity() && isRestrictedPage()) {
                Authenticator.Permission permission = getPermission();

                if (isRestricted()) {
                    return true;
                }

                return permission != Authenticator.Permission.READ_WRITE_MANAGE;
            }

            return false;
        }

        public boolean isPermitted(Configurable.ReconfigurationAction reconfig) {
            try {
                // Any GeneralSecurityException from test, including CredentialException, maps to
                // false.
                test(reconfig);
                return true;
            } catch (GeneralSecurityException ex) {
                return false;
            }
        }

        public void test(Configurable.ReconfigurationAction reconfig) throws GeneralSecurityException {
            // Without enhanced security every action passes. With it, only Reboot and Restart are
            // checked, and any other action passes.
            if (isEnhancedSecurity()) {
                Authenticator.Permission permission = getPermission();
                switch (reconfig) {
                    case Reboot:
                        if (permission != Authenticator.Permission.READ_WRITE_MANAGE) {
                            // CredentialException is a GeneralSecurityException, which is what
                            // isPermitted catches.
                            throw new CredentialException(permission + " user cannot reboot");
                        }
                        break;
                    case Restart:
                        if ((permission != Authenticator.Permission.READ_WRITE_MANAGE)
                                && (permission != Authenticator.Permission.READ_WRITE)) {
                            throw new CredentialException(permission + " user cannot restart");
                        }
                        break;
                }
            }
        }

        protected Authenticator.Permission getPermission() {
            return permission.get();
        }

    }

    public static class PropertyController implements Runnable {

        private final List<COProperty> coProperties = new LinkedList<>();
        private final List<Property> properties = new LinkedList<>();
        /**
         * Computes whether the properties are usable; a null result counts as usable.
         */
        private final Supplier<Boolean> resultant;

        public PropertyController(Supplier<Boolean> resultant) {
            this.resultant = resultant;
        }

        public void add(Property... properties) {
            // Each add applies the current state at once to every registered property, not only
            // the new ones.
            this.properties.addAll(Arrays.asList(properties));

            run();
        }

        public void add(COProperty... properties) {
            this.coProperties.addAll(Arrays.asList(properties));

            run();
        }

        public void remove(Property... properties) {
            // Removing does not reset a property; it keeps the flags last set on it.
            this.properties.removeAll(Arrays.asList(properties));
        }

        public void remove(COProperty... properties) {
            this.coProperties.removeAll(Arrays.asList(properties));
        }

        @Override
        public void run() {
            // Off the event thread the call reposts itself with invokeLater, so the flags are only
            // ever set on the event thread, after any Swing work already queued.
            if (SwingUtilities.isEventDispatchThread()) {
                boolean usable = Optional.ofNullable(resultant.get()).orElse(true);

                for (COProperty property : coProperties) {
                    property.setApplicable(usable);
                    property.setWriteable(usable);
                    property.setDefaultSupported(usable);
                }

                for (Property property : properties) {
                    property.setApplicable(usable);
                    property.setWriteable(usable);
                    property.setDefaultSupported(usable);
                }
            } else {
                SwingUtilities.invokeLater(this::run);
            }
        }

    }

}
