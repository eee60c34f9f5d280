/*
 * Holds one process-wide set of thread pools: a growing shared pool, two single-thread queues that
 * run tasks one at a time in submission order, a scheduled pool, and per-server private pools
 * stored as server hints. getDefault creates the instance lazily, and the getters hand out the
 * pools until dispose. dispose acts only while the application is shutting down, and then it stops
 * every shared pool. After that each checked getter throws ObjectDisposedException, while
 * getImmediateService and getAWTEventQueue keep working. appContextInstall can make Swing's
 * SwingWorker run on the shared pool.
 */
package com.sybero.desktop.util;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.Application;
import com.sybero.desktop.GenesisServer;
import com.sybero.util.Disposable;
import com.sybero.util.concurrent.DaemonThreadFactory;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ExecutorServices implements Disposable
{
    /**
     * Created on the first getDefault call and never cleared, so after dispose getDefault still
     * returns the disposed instance.
     */
    private static ExecutorServices singleton = null;
    public synchronized static ExecutorServices getDefault()
    {
        if (null == singleton)
        {
            singleton = new ExecutorServices();
        }
        return singleton;
    }

    /**
     * Unlike getDefault, this never creates the instance, so it stays empty until something has
     * called getDefault.
     */
    public static synchronized Optional<ExecutorServices> getCurrent()
    {
        return Optional.ofNullable(singleton);
    }

    private boolean disposed = false;

    private final ThreadPoolExecutor sync;

    /**
     * Under the ThreadPoolExecutor rules, tasks beyond five busy threads wait in the two-slot
     * queue, and only further tasks start extra threads. For example, eight long tasks give five
     * threads, two queued tasks and a sixth thread for the eighth. Threads above five end after
     * sixty idle seconds.
     */
    private final ThreadPoolExecutor service = new ConfigurationUtilities.ThreadPoolExecutorEx(
        5,                                              // Number of Threads to keep alive
        Integer.MAX_VALUE,                              // Max threads
        60L , TimeUnit.SECONDS,                     // Idle Time Limit
        new LinkedBlockingQueue<>(2),     // Task queue
        new DaemonThreadFactory("missionview-cached-pool")    // Create Daemon Threads
    );

    /**
     * One thread with an unbounded queue, so browser tasks run strictly one after another in
     * submission order.
     */
    private final ThreadPoolExecutor browserService = new ConfigurationUtilities.ThreadPoolExecutorEx(
        1,                          // Threads to keep alive
        1,                          // Max threads
        0L, TimeUnit.MILLISECONDS,  // Idle Time Limit
        new LinkedBlockingQueue<>(),// Task Queue
        new DaemonThreadFactory("missionview-browser-queue")
    );

    private final ScheduledThreadPoolExecutor scheduledService;

    public ExecutorService getService()
    {
        if (isDisposed())
        {
            throw new ObjectDisposedException(
                getClass() + " already disposed"
            );
        }
        return service;
    }

    public ExecutorService getBrowserService()
    {
        if (isDisposed())
        {
            throw new ObjectDisposedException(
                getClass() + " already disposed"
            );
        }
        return browserService;
    }

    public ExecutorService getSyncService()
    {
        if (isDisposed())
        {
            throw new ObjectDisposedException(
                getClass() + " already disposed"
            );
        }
        return sync;
    }

    @SuppressWarnings("unchecked")
    public <T extends ExecutorService> T getService(final GenesisServer server, final String hintName, final Supplier<T> supplier)
    {
        if (isDisposed())
        {
            throw new ObjectDisposedException(
                getClass() + " already disposed"
            );
        }

        // The lock is itself kept as a hint on the server, so every caller for the same server
        // shares one lock, and two threads cannot both find the hint missing and create two
        // executors.
        final ReentrantLock lock = server.computeHint("ExecutorServiceLock", ReentrantLock::new);
        try
        {
            lock.lock();
            server.setHint("ExecutorServiceLock", lock);

            final Object hint = server.getHint(hintName);
            // On the first request the supplier builds the executor, and a serverDispose listener
            // shuts it down when the server is disposed; later calls return the stored one.
            if (null == hint)
            {
                final T service = supplier.get();
                server.setHint(hintName, service);
                server.addPropertyChangeListener("serverDispose", event -> service.shutdownNow());
                return service;
            }
            // Unchecked cast: if some other type is stored under hintName, the ClassCastException
            // surfaces in the caller when the result is used as T.
            return (T) hint;
        }
        finally
        {
            lock.unlock();
        }
    }

    public ExecutorService getService(final GenesisServer server)
    {
        return getService(
            server,
            "privateExecutorService",
            () -> {
                // A SynchronousQueue holds no tasks, so each submission goes to an idle thread or
                // starts a new one; threads above one end after three idle seconds.
                final String prefix = server.getHostname() + "-private-pool";
                return new ConfigurationUtilities.ThreadPoolExecutorEx(
                    1,              // Number of threads to keep alive
                    Integer.MAX_VALUE,                              // Max threads
                    3L , TimeUnit.SECONDS,                     // Idle Time Limit
                    new SynchronousQueue<>(),                       // Task queue
                    new DaemonThreadFactory(prefix)    // Create Daemon Threads
                );
            }
        );
    }


    /**
     * The command runs on the calling thread before execute returns; a new executor is made on
     * every call.
     */
    public Executor getImmediateService()
    {
        return new ImmediateExecutor();
    }

    /**
     * The choice is made when this method is called, not when execute runs. An executor obtained
     * on the event dispatch thread runs commands directly on whatever thread later calls it.
     */
    public Executor getAWTEventQueue()
    {
        return SwingUtilities.isEventDispatchThread() ? ExecutorServices.getDefault().getImmediateService() : SwingUtilities::invokeLater;
    }

    public ScheduledExecutorService getScheduledService()
    {
        if (isDisposed())
        {
            throw new ObjectDisposedException(
                getClass() + " already disposed"
            );
        }
        return scheduledService;
    }



    @Override
    public void dispose()
    {
        // Outside application shutdown this does nothing, so the pools keep running and isDisposed
        // stays false.
        if (Application.isShuttingDown() && !isDisposed())
        {
            this.disposed = true;

            service.shutdownNow();
            browserService.shutdownNow();
            scheduledService.shutdownNow();
            sync.shutdownNow();
        }
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    public static class ImmediateExecutor implements Executor
    {
        @Override
        public void execute(final Runnable command)
        {
            command.run();
        }
    }

    public void appContextInstall()
    {
        try
        {
            // Reaches the JDK-internal sun.awt.AppContext by reflection to read the executor
            // SwingWorker uses. Only if none is registered is the shared pool put in its place, so
            // SwingWorker tasks then run on getService's pool. Any failure, such as the class
            // being absent or inaccessible, is printed to standard error and otherwise ignored.
            final Class<?> appContextClass = Class.forName("sun.awt.AppContext");

            // Get the Application AppContext
            final Object appContext = appContextClass.getDeclaredMethod("getAppContext").invoke(null);
            // Get the SwingWorkerExecutor from the AppContextMap
            ExecutorService executor = (ExecutorService) appContextClass.getDeclaredMethod("get", Object.class).invoke(appContext, SwingWorker.class);
            if (executor == null)
            {
                appContextClass.getDeclaredMethod("put", Object.class, Object.class).invoke(appContext, SwingWorker.class, getDefault().getService());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    private ExecutorServices()
    {
        // Single thread and unbounded queue, returned by getSyncService, so work submitted there
        // runs one task at a time.
        this.sync = new ConfigurationUtilities.ThreadPoolExecutorEx(
            1,                          // Threads to keep alive
            1,                          // Max threads
            0L, TimeUnit.MILLISECONDS,  // Idle Time Limit
            new LinkedBlockingQueue<>(),// Task Queue
            new DaemonThreadFactory("missionview-sync-queue")
        );

        // Only shuts down while the application itself is shutting down
        this.scheduledService = new ConfigurationUtilities.ScheduledThreadPoolExecutorEx(
            10, new DaemonThreadFactory("missionview-scheduled-pool")
        )
        {
            // Outside shutdown nothing is cancelled, and the empty list reports that no tasks were
            // pending.
            @Override
            public List<Runnable> shutdownNow()
            {
                if (Application.isShuttingDown())
                {
                    return super.shutdownNow();
                }
                return Collections.emptyList();
            }

            @Override
            public void shutdown()
            {
                if (Application.isShuttingDown())
                {
                    super.shutdown();
                }
            }
        };
        // Cancelled scheduled tasks leave the queue at once instead of staying until their delay
        // runs out.
        scheduledService.setRemoveOnCancelPolicy(true);
    }

}
