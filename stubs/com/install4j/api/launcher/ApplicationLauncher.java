// Stand-in for the install4j runtime API (com.install4j.api.launcher.ApplicationLauncher): starts another
// launcher of the installation by its id. In the stand-in a launcher is the executable file
// <install4j.appDir>/.install4j/launcher<id> (on Windows launcher<id>.exe).
package com.install4j.api.launcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ApplicationLauncher {

    private ApplicationLauncher() {
    }

    /**
     * Notified about the launched application.
     */
    public interface Callback {

        void exited(int exitValue);

        /**
         * This stub never calls prepareShutdown and calls only exited, and only when waitFor
         * returns. In install4j, the launched application can use prepareShutdown to ask the
         * calling one to shut down.
         */
        void prepareShutdown();
    }

    public static void launchApplication(String id, String[] arguments, boolean blocking, Callback callback) throws IOException {
        final String appDir = System.getProperty("install4j.appDir");
        if (appDir == null) {
            throw new IOException("Not started from an installation (install4j.appDir is not set)");
        }
        final boolean windows = System.getProperty("os.name", "").startsWith("Windows");
        final File launcher = new File(new File(appDir, ".install4j"), "launcher" + id + (windows ? ".exe" : ""));
        if (!launcher.canExecute()) {
            throw new IOException("No launcher with id " + id + ": " + launcher);
        }
        final List<String> command = new ArrayList<>();
        command.add(launcher.getAbsolutePath());
        if (arguments != null) {
            command.addAll(Arrays.asList(arguments));
        }
        final Process process = new ProcessBuilder(command).directory(new File(appDir)).inheritIO().start();
        final Runnable waiter = () -> {
            int exitValue;
            try {
                exitValue = process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (callback != null) {
                callback.exited(exitValue);
            }
        };
        if (blocking) {
            waiter.run();
        } else {
            final Thread thread = new Thread(waiter, "launcher " + id);
            thread.setDaemon(true);
            thread.start();
        }
    }
}
