/*
 * Binds the reconfiguration glass pane to a CORBA support object, from which it takes the host,
 * the Swing mode, the credentials and the system stub.
 */
package com.sybero.util.ui;

import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.recovery.SwingSerialExecutor;
import com.sybero.CORBA.recovery.SystemStub;
import com.sybero.SybeRo.Credentials;
import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;

/**
 * Glass pane, responsible for providing UI feedback and veto for any
 * components tied to a reconfiguration work pane.
 */
public class ReconfigurationPane extends ReconfigurationPaneBase {

        private final ConfigurationUtilities.CORBASupport support;

        private SystemStub system = null;

        /**
         * Constructor.
         * @param support CORBA support
         */
        public ReconfigurationPane(ConfigurationUtilities.CORBASupport support) {

                // Swing mode is on exactly when the support's executor is a SwingSerialExecutor.
                super(support.getHost(), support.getExecutor() instanceof SwingSerialExecutor);
                this.support = support;
        }

        /**
         * Get support.
         * @return support
         */
        public ConfigurationUtilities.CORBASupport getSupport() {

                return support;
        }

        @Override
        public Credentials getCredentials() {

                // Overrides the stored field, so credentials passed to setCredentials are not the
                // ones this pane or its restart monitor uses.
                return support.getRecovery().getCredentials();
        }

        @Override
        public synchronized NA_System getSystem() throws RemotingException {

                // Built on the first call and reused; synchronized so concurrent callers share one
                // stub.
                if (system == null) {

                        system = createSystem();
                }

                return system;
        }

        /**
         * Hook for subclasses to supply a different stub.
         */
        protected SystemStub createSystem() throws RemotingException {
                return new SystemStub(support.getRecovery(), support.getExecutor());
        }
}
