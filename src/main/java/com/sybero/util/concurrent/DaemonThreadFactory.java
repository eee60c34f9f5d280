package com.sybero.util.concurrent;

import com.sybero.util.FilteredExceptionHandler;

import java.util.concurrent.ThreadFactory;

/**
 * This ThreadFactory creates named daemon threads.  Unless a prefix is given, the thread
 * names are derived from the class that created the DaemonThreadFactory.  For example, if
 * class Foo created the factory, the threads are named "foo-pool-thread-N" where N is a number
 * counting up from 1 for each thread the factory creates.
 * <p/>
 * Each new thread gets the uncaught exception handler of the ThreadFactory.  By default it is
 * a FilteredExceptionHandler.IllegalStateFilterExceptionHandler, a delegating handler that
 * filters java.lang.IllegalStateExceptions, such as those that result from a running task being
 * killed, say a cancelled background thread that is streaming data to the GUI.
 *
 */
public class DaemonThreadFactory implements ThreadFactory {

    private int count = 1;
    private final String prefix;
    private Thread.UncaughtExceptionHandler handler
            = new FilteredExceptionHandler.IllegalStateFilterExceptionHandler();

    private static String getLast() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // stack[0] is getStackTrace, [1] getLast, [2] the factory constructor, and [3] the class
        // that created the factory.
        if (stack.length > 3) {
            String lastName = stack[3].getClassName();

            int index = lastName.lastIndexOf('.');
            if (index >= 0) {
                try {
                    // Example: "com.example.Foo" gives "foo-pool-thread". A nested class keeps its
                    // '$' part.
                    lastName = lastName.substring(index + 1).toLowerCase();
                } catch (Exception ignored) {
                }
            }

            return lastName + "-pool-thread";
        } else {
            return "generic-pool-thread";
        }
    }


    public DaemonThreadFactory() {
        this(getLast());
    }

    public DaemonThreadFactory(String tname) {
        this.prefix = tname != null ? tname : getLast();
    }

    public Thread.UncaughtExceptionHandler getHandler() {
        return handler;
    }

    public void setHandler(Thread.UncaughtExceptionHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler cannot be null");
        }

        this.handler = handler;
    }

    class NamedDaemonThread extends Thread {

        public NamedDaemonThread(Runnable target, String name) {
            super(target, name);
            setDaemon(true);
            // Calls the superclass directly, so the override below does not run during
            // construction.
            super.setUncaughtExceptionHandler(getHandler());
        }

        // Keeps a filtering handler in place by giving it the new handler as its delegate
        @Override
        public void setUncaughtExceptionHandler(UncaughtExceptionHandler x) {
            UncaughtExceptionHandler partner = x;
            UncaughtExceptionHandler current = getUncaughtExceptionHandler();

            // The filtering handler is the factory's shared instance, so setting its delegate
            // affects every thread still using it.
            if (current instanceof FilteredExceptionHandler) {
                ((FilteredExceptionHandler) current).setDelegate(x);
                partner = current;
            }
            System.out.println(getName() + ".setUncaughtExceptionHandler(" + partner.getClass() + ")");
            super.setUncaughtExceptionHandler(partner);
        }
    }

    public Thread newThread(Runnable r) {
        // Thread numbers start at 1 per factory, e.g. "foo-pool-thread-1".
        return new NamedDaemonThread(r, prefix + '-' + (count++));
    }
}
