/*
 * Wraps the install4j update API for the desktop application. A startup check runs the descriptor
 * lookup on the default executor, stores any entry it finds in two volatile fields, and reports
 * the outcome to an UpdateCheckListener. The stored entry is the precondition for
 * installAvailableUpdate, which launches the silent updater. launchStandaloneUpdater starts the
 * interactive one. Both launches pass the updater's exit and shutdown signals to an
 * InstallCallback. Launch methods require the install4j directory properties and throw
 * UpdateLaunchException without them.
 */
package com.sybero.desktop;

import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateService {

  /**
   * Both ids are passed unchanged to ApplicationLauncher.launchApplication: the first by
   * launchStandaloneUpdater, the second by installAvailableUpdate.
   */
  public static final String STANDALONE_UPDATER_ID = "1595";
  public static final String SILENT_NO_VERSION_CHECK_UPDATER_ID = "31047";

  /**
   * Written together with availableUpdateEntry by the check's completion stage. Volatile so that
   * other threads see the latest result.
   */
  private volatile UpdateInfo availableUpdate;

  private volatile UpdateDescriptorEntry availableUpdateEntry;

  public UpdateService() {
    super();
  }

  /**
   * True only when both install4j directory properties are set and not blank.
   */
  public boolean isUpdateIntegrationAvailable() {
    return hasText(System.getProperty("install4j.appDir"))
        && hasText(System.getProperty("install4j.exeDir"));
  }

  private boolean hasText(String value) {
    return value != null && !value.trim().isEmpty();
  }

  private void requireUpdateIntegrationAvailable() throws UpdateLaunchException {
    if (!isUpdateIntegrationAvailable()) {
      throw new UpdateLaunchException(
          "Update integration is only available when the application is launched from an install4j installation.");
    }
  }

  /**
   * With integration available, the check runs only if the install is updatable and the schedule
   * is due. Without integration the whole condition is false, so the check still runs.
   */
  public void checkAtStartupIfScheduled(UpdateCheckListener listener) {
    if (isUpdateIntegrationAvailable() && (!isUpdatable() || !checkAndResetUpdateSchedule())) {
      return;
    }

    // The returned future is dropped; the outcome reaches the caller only through the listener, on
    // the executor's thread.
    checkForStartupUpdate(listener);
  }

  public void launchStandaloneUpdater(InstallCallback callback) throws UpdateLaunchException {
    requireUpdateIntegrationAvailable();
    launchUpdater(STANDALONE_UPDATER_ID, callback, "Could not start the standalone install4j updater.");
  }

  public boolean isUpdateAvailable() {
    return availableUpdateEntry != null;
  }

  public UpdateInfo getAvailableUpdate() {
    return availableUpdate;
  }

  public void installAvailableUpdate(InstallCallback callback) throws UpdateLaunchException {
    requireUpdateIntegrationAvailable();
    // An entry exists only after a startup check has found one, so calling this before that check
    // finishes throws.
    if (!isUpdateAvailable()) {
      throw new UpdateLaunchException("No update is currently available.");
    }

    launchUpdater(SILENT_NO_VERSION_CHECK_UPDATER_ID, callback, "Could not start the silent install4j updater.");
  }

  private boolean isUpdatable() {
    // Requires a writable file store under the app dir and a supported platform. Because && binds
    // tighter than ||, the archive test applies to Linux alone: Windows and macOS pass whatever
    // Util.isArchive returns.
    return DesktopUtils.safelyGet(() -> !Files.getFileStore(Paths.get(System.getProperty("install4j.appDir")))
        .isReadOnly()
        && (Util.isWindows()
            || Util.isMacOS()
            || Util.isLinux() && !Util.isArchive()), false);
  }

  private CompletableFuture<Void> checkForStartupUpdate(UpdateCheckListener listener) {
    return CompletableFuture
        .supplyAsync(() -> {
          try {
            return findPossibleStartupUpdate();
          } catch (IOException | UserCanceledException e) {
            throw new RuntimeException(e);
          }
        }, ExecutorServices.getDefault().getService())
        .thenAccept(possibleUpdateEntry -> {
          // Both fields are overwritten on every check, so a check that finds nothing clears an
          // earlier result.
          availableUpdateEntry = possibleUpdateEntry;
          availableUpdate = possibleUpdateEntry == null ? null : toUpdateInfo(possibleUpdateEntry);
          if (possibleUpdateEntry == null) {
            listener.noUpdateAvailable();
          } else {
            listener.updateAvailable(availableUpdate);
          }
        })
        .exceptionally(th -> {
          // A failure arrives wrapped in a CompletionException, and one getCause call unwraps it.
          // For a lookup failure the listener therefore gets the RuntimeException whose cause is
          // the original exception. An exception thrown by the listener in thenAccept also ends up
          // here.
          listener.updateCheckFailed(th.getCause() != null ? th.getCause() : th);
          return null;
        });
  }

  private boolean checkAndResetUpdateSchedule() {
    // No configured schedule counts as due, so the check runs.
    if (UpdateScheduleRegistry.getUpdateSchedule() == null) {
      return true;
    }
    return UpdateScheduleRegistry.checkAndReset();
  }

  private UpdateDescriptorEntry findPossibleStartupUpdate() throws IOException, UserCanceledException {
    // The descriptor URL comes from the sys.updatesUrl compiler variable, and UNATTENDED mode
    // shows no UI. The returned entry is null when no newer version applies.
    final UpdateDescriptor descriptor = UpdateChecker.getUpdateDescriptor(Variables.getCompilerVariable("sys.updatesUrl"),
        ApplicationDisplayMode.UNATTENDED);
    return descriptor.getPossibleUpdateEntry();
  }

  private void launchUpdater(String updaterId, InstallCallback callback, String errorMessage) throws UpdateLaunchException {
    try {
      // Shared by the two callback methods so that exited can report whether prepareShutdown was
      // called first.
      AtomicBoolean prepareShutdownCalled = new AtomicBoolean(false);
      // The id, no arguments and false for blocking are passed; the callback methods run later as
      // the updater progresses.
      ApplicationLauncher.launchApplication(updaterId, null, false, new ApplicationLauncher.Callback() {
        @Override
        public void exited(int exitValue) {
          callback.updaterExited(exitValue, prepareShutdownCalled.get());
        }

        @Override
        public void prepareShutdown() {
          prepareShutdownCalled.set(true);
          callback.prepareShutdown();
        }
      });
    } catch (IOException e) {
      // Only an IOException from the launch is converted, carrying the caller's message.
      throw new UpdateLaunchException(errorMessage, e);
    }
  }

  private UpdateInfo toUpdateInfo(UpdateDescriptorEntry entry) {
    // Copies the entry's version, file name, readable size string and comment into an immutable
    // value for listeners.
    return new UpdateInfo(entry.getNewVersion(), entry.getFileName(), entry.getFileSizeVerbose(), entry.getComment());
  }

  public static final class UpdateInfo {
    private final String version;
    private final String fileName;
    private final String fileSizeLabel;
    private final String releaseNotes;

    public UpdateInfo(String version, String fileName, String fileSizeLabel, String releaseNotes) {
      this.version = version;
      this.fileName = fileName;
      this.fileSizeLabel = fileSizeLabel;
      this.releaseNotes = releaseNotes;
    }

    public String getVersion() {
      return version;
    }

    public String getFileName() {
      return fileName;
    }

    public String getFileSizeLabel() {
      return fileSizeLabel;
    }

    public String getReleaseNotes() {
      return releaseNotes;
    }
  }

  public static final class UpdateLaunchException extends Exception {
    public UpdateLaunchException(String message) {
      super(message);
    }

    public UpdateLaunchException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * updaterExited reports whether prepareShutdown was called earlier during the same launch.
   */
  public interface InstallCallback {
    void updaterExited(int exitValue, boolean prepareShutdownCalled);

    void prepareShutdown();
  }

  public interface UpdateCheckListener {
    void updateAvailable(UpdateInfo updateInfo);

    void noUpdateAvailable();

    void updateCheckFailed(Throwable error);
  }
}
