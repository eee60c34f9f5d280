/*
 * Gives each thread other than the event dispatch thread its own registry connection, created on
 * first use from a new recovery and blocking executor, while the event dispatch thread keeps the
 * registry passed to the constructor. getRegistry builds, starts and caches a wrapper and its
 * registry per thread in two concurrent maps. dispose stops every cached wrapper and clears both
 * maps.
 */
package com.sybero.config2.properties;

import com.sybero.CORBA.recovery.BlockingExecutor;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.util.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * Property store that gives each thread other than the event dispatch thread
 * its own registry connection. The event dispatch thread uses the registry
 * given to the store.
 */
public class ThreadContextBulkStore
extends BulkRegistryPropertyStore
implements Disposable
{
    /**
     * Keyed by the calling thread; entries are removed only by dispose.
     */
    private final Map<Thread, Registry> registries = new ConcurrentHashMap<>();
    /**
     * Kept separately from the registries so that dispose can stop each thread's recovery and
     * executor.
     */
    private final Map<Thread, CORBASupportWrapper> frameworks = new ConcurrentHashMap<>();
    private final ConfigurationUtilities.CORBASupport support;
    /**
     * Set only by dispose and read by isDisposed.
     */
    private boolean disposed = false;

    /**
     * Constructor.
     */
    public ThreadContextBulkStore(final ConfigurationUtilities.CORBASupport support, final Registry registry, String name, RegistryPropertyStore.Creatable creatable, ConfigurationUtilities.Loggable loggable)
    {
        super(name, registry, creatable, loggable);
        this.support = support;
        return;
    }

    @Override
    public Registry getRegistry()
    {
        final Registry result;
        if ( SwingUtilities.isEventDispatchThread() )
        {
            // The event dispatch thread always uses the registry held by the superclass.
            result = super.getRegistry();
        }
        else
        {
            final Thread thread = Thread.currentThread();
            Registry registry = registries.get(thread);
            if ( registry == null )
            {
                CORBASupportWrapper csw = frameworks.get(thread);
                if ( csw == null )
                {
                    // The new recovery takes the shared support's host, ORB and credentials, so
                    // each thread's connection reaches the same host with the same login.
                    final CORBARecovery recovery = new CORBARecovery(support.getHost(), support.getRecovery().getORB());
                    recovery.setCredentials(support.getRecovery().getCredentials());
                    final BlockingExecutor executor = new BlockingExecutor(recovery);
                    csw = new CORBASupportWrapper(executor, recovery);
                    frameworks.put(thread, csw);
                    // Started once, when first created; later calls on this thread find the cached
                    // registry and skip this block.
                    csw.start();
                }

                registry = new CorbaRegistry(csw);
                registries.put(thread, registry);
            }

            result = registry;
        }

        return result;
    }

    @Override
    public boolean isDisposed()
    {
        return disposed;
    }

    @Override
    public void dispose()
    {
        disposed = true;
        // Only per-thread wrappers are stopped here; the registry used by the event dispatch
        // thread is left to the superclass.
        for ( CORBASupportWrapper csw : frameworks.values() )
        {
            csw.stop();
        }

        frameworks.clear();
        registries.clear();
        return;
    }


 // Static
    private static class CORBASupportWrapper
    implements ConfigurationUtilities.CORBASupport
    {
        private final CommandExecutor executor;
        private final CORBARecovery recovery;

        public CORBASupportWrapper(final CommandExecutor executor, final CORBARecovery recovery)
        {
            this.executor = executor;
            this.recovery = recovery;
            return;
        }

        @Override
        public CommandExecutor getExecutor()
        {
            return executor;
        }

        @Override
        public String getHost()
        {
            // This is the host name of the recovery, which was built from the shared support's
            // host.
            return getRecovery().getHostName();
        }

        @Override
        public CORBARecovery getRecovery()
        {
            return recovery;
        }

        /**
         * This wrapper records no stubs.
         */
        @Override
        public void registerStub(Object key, Stub stub)
        {
        }

        public void start()
        {
            getRecovery().start();
            getExecutor().start();
            return;
        }

        public void stop()
        {
            // Stops the recovery and then the executor, in the same order that start uses.
            getRecovery().stop();
            getExecutor().stop();
            return;
        }
    }
}
