/*
 * Starts and stops the desktop client. main first gets Log4j running, from a configuration file
 * named by a startup property or from a logger.xml it generates, and blocks until the logging
 * backend finishes branding before anything else runs. application then parses the command line,
 * shows the splash screen and the optional consent dialog, and installs process-wide network, SSL,
 * cookie, look-and-feel and JavaScript handlers. It builds the main frame through a chain of
 * CompletableFuture stages that alternate between a worker pool and the Swing event thread. Static
 * fields carry state across these phases: params and executionHandlers are filled while parsing
 * arguments and read once the frame exists. Fatal startup errors go to failure(), whose dialog
 * always carries a Shutdown listener; shutdownImpl releases resources in a fixed order, logs the
 * exit code, completes the lifecycle future the main thread waits on, and calls System.exit.
 */
package com.sybero.desktop;

import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.SybeRo.NaURL;
import com.sybero.desktop.glg.GlgDrawingInternalFrame;
import com.sybero.desktop.licensing.LicensingException;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.URLLogManager;
import com.sybero.desktop.logging.ui.Log4jConfiguration;
import com.sybero.desktop.net.Authenticator;
import com.sybero.desktop.net.DelegatingMemoryCookieStore;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.ProxySelector;
import com.sybero.desktop.net.jxbrowser.EngineManager;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.security.ActivityMonitor;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.security.CertSelector;
import com.sybero.desktop.security.DesktopHostKeyHandler;
import com.sybero.desktop.security.DesktopTrustStoreInfo;
import com.sybero.desktop.security.MVCertificatePanel;
import com.sybero.desktop.security.MVHostnameVerifier;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.serialization.SerializationHandler;
import com.sybero.desktop.ui.FailurePanel;
import com.sybero.desktop.ui.StartupAcceptDialog;
import com.sybero.desktop.ui.TimerManager;
import com.sybero.desktop.ui.UIUtils;
import com.sybero.desktop.util.AWTUncaughtExceptionHandler;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopSupportImpl;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.applet.StagedRunnableHelper;
import com.sybero.desktop.util.concurrent.CompletableException;
import com.sybero.desktop.util.cookies.DesktopCookieManager;
import com.sybero.net.NACookieManager;
import com.sybero.net.ssl.SSLManager;
import com.sybero.util.ComponentUtils;
import com.teamdev.jxbrowser.os.Environment;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.SplashScreen;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.text.html.parser.ParserDelegator;

import netscape.javascript.DesktopJSObject;
import netscape.javascript.JSHandler;
import netscape.javascript.JSObject;

import org.apache.logging.log4j.LoggingException;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.jdesktop.swingx.JXLoginPane;
import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

import sun.net.www.protocol.http.AuthCacheImpl;
import sun.net.www.protocol.http.AuthCacheValue;

import static java.nio.file.LinkOption.NOFOLLOW_LINKS;
import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

public class Application {

    /**
     * Exit codes handed to System.exit by shutdownImpl. Code 0 is the normal exit and has no
     * constant here, only an entry in CODE_LOOKUP.
     */
    public static final int SECURITY_SHUTDOWN = 2;
    public static final int ERROR_SHUTDOWN = 3;
    public static final int CONSENT_SHUTDOWN = 4;
    public static final int EDT_SHUTDOWN_ERROR = 5;
    public static final int LOGGING_SHUTDOWN = 6;

    /**
     * Maps an exit code to the text logged as "description" in the shutdown record. A code with no
     * entry is logged without a description.
     */
    private static final Map<Integer, String> CODE_LOOKUP;

    static {
        Map<Integer, String> temp = new HashMap<>();
        temp.put(0,                     "Normal");
        temp.put(SECURITY_SHUTDOWN,     "security failure during startup");
        temp.put(ERROR_SHUTDOWN,        "error during startup");
        temp.put(CONSENT_SHUTDOWN,      "security consent not accepted");
        temp.put(EDT_SHUTDOWN_ERROR,    "edt shutdown error");
        temp.put(LOGGING_SHUTDOWN,      "logging shutdown error");
        CODE_LOOKUP = Collections.unmodifiableMap(temp);
    }

    /**
     * Keys "demo", "kiosk", "undecorated" and "layout" are written by processApplicationArgs
     * before any startup stage runs. They are read later by the frame-building stage and by the
     * layout-loading handler.
     */
    private static final Map<String,Object> params = new HashMap<>();
    /**
     * Handlers run in insertion order on the worker pool, after the frame exists and the splash
     * delay has passed. Each one receives the frame.
     */
    private static final LinkedList<Consumer<GenesisFrame>> executionHandlers = new LinkedList<>();

    /**
     * The least time the splash stays up, counted from start. If startup reached the splash stage
     * after 900 ms, that stage sleeps the remaining 1600 ms.
     */
    private static final Duration SPLASH_TIMEOUT = Duration.ofMillis(2500);
    /**
     * Captured when the class initializes, so the splash delay is measured from the moment
     * Application was first loaded.
     */
    private static final Instant start = Instant.now();
    /**
     * Assigned on the event thread in the second startup stage and null until then. The failure
     * and shutdown paths check it for null and for visibility.
     */
    private static GenesisFrame frame;
    /**
     * Replaced by the package's specification title, which is null when the manifest lacks one.
     * The frame constructor then substitutes a default title.
     */
    private static String title = "<unknown>";
    /**
     * Set on the event thread near the start of application. It stays null when the JVM was
     * launched without a splash image.
     */
    private static SplashScreen splash;

    /**
     * The main thread blocks on this future at the end of application. shutdownImpl completes it
     * with the frame just before System.exit.
     */
    private static final AppLifecycle lifecycle = new AppLifecycle();

    /**
     * Becomes true only after the logging backend has branded successfully. shutdownImpl sets it
     * back to false once the shutdown record is logged.
     */
    private static final AtomicBoolean loggingEnabled = new AtomicBoolean(false);
    /**
     * Stays true until the first wait for branding ends, whether it succeeds or times out. Until
     * then isLoggingEnabled reports true even though branding has not been confirmed.
     */
    private static final AtomicBoolean startingApplication = new AtomicBoolean(true);
    /**
     * Set at the very start of shutdownImpl; isShuttingDown reads it.
     */
    private static final AtomicBoolean stoppingApplication = new AtomicBoolean(false);

    /**
     * Returns true during the early startup window and again between successful branding and the
     * shutdown record. After a branding timeout both flags are false, so it returns false.
     */
    public static boolean isLoggingEnabled() {
        return startingApplication.get() || loggingEnabled.get();
    }

    @SuppressWarnings("RedundantThrows")
    public static void main(final String... args) {
        try {
            // On Windows, a non-empty USERDNSDOMAIN switches name resolution to the dnsjava
            // provider and uses that domain as the fallback search suffix. Environment lookup on
            // Windows ignores case.
            if (DesktopUtils.isWindows()) {
                Optional.ofNullable(System.getenv("userdnsdomain")).ifPresent(dns -> {
                    if (!dns.isEmpty()) {
                        System.setProperty("sun.net.spi.nameservice.provider.1", "dns,dnsjava");
                        System.setProperty("dns.fallback.search", dns);
                    }
                });
            }

            // The per-user dot-directory under the home directory is created if absent. It is
            // handed to configureLogging for the Log4j SSL setup.
            Path userDir = Files.createDirectories(Paths.get(System.getProperty("user.home")).resolve(".missionview"));
            Path config = Files.createDirectories(FileManager.getDefault().getConfigPath());

            Path loggingConfig = null;
            // Registers AuditFailureHandler with LoggingManager before Log4j is initialized. Its
            // accept method receives the failing Logger together with the LoggingException.
            LoggingManager.setContext(new AuditFailureHandler());
            // Defaults to Empty so the later switches still work when the upgrade step never runs
            // because configuration failed first.
            Updater.LogUpgradeResult upgradeResult = Updater.LogUpgradeResult.Empty;
            // Collects the messages reported by the Updater. They are logged under
            // "loggingConfiguration" only after branding succeeds.
            JsonArrayBuilder builder = Json.createArrayBuilder();

            // Turns off Log4j's own JVM shutdown hook, so logging is not stopped by that hook
            // while the shutdown sequence still writes records.
            System.setProperty("log4j2.shutdownHookEnabled", Boolean.FALSE.toString());
            try {
                loggingConfig = configureLogging(userDir, config, false);

                upgradeResult = Updater.create(builder::add).upgradeLoggingConfiguration();

                Object holder = null;
                LoggerContext context;
                try {
                    // If initializing from the resolved file throws, configureLogging runs again
                    // with disable set. A generated default file is then moved aside and
                    // rewritten, while a file named at startup is kept and retried as is.
                    context = Configurator.initialize("MissionViewLogging", ClassLoader.getSystemClassLoader(), loggingConfig.toString());
                }
                catch (Exception ex) {
                    loggingConfig = configureLogging(userDir, config, true);
                    context = Configurator.initialize("MissionViewLogging", ClassLoader.getSystemClassLoader(), loggingConfig.toString());
                }

                // Configurator.initialize can return null when it cannot set up a context.
                // Reconfiguring is then skipped.
                if (context != null) {
                    Log4jConfiguration.reconfigure(context);
                }
            }
            catch (IOException | GeneralSecurityException ex) {
                MVSecurityManager msm;
                try {
                    msm = MVSecurityManager.getDefault();
                }
                catch (IllegalStateException ex2) {
                    throw ex;
                }
                if (!msm.isDisaStig() || msm.isAvailabilityOverriding()) {
                    DesktopUtils.scheduleSwing(() -> {
                        FailurePanel.ApplicationFailureDialog failure = new FailurePanel.ApplicationFailureDialog();
                        failure.setTitle("Logging Failure");
                        failure.setContent(ex.getLocalizedMessage(), ex);
                        failure.setVisible(true);
                    });
                }
                else {
                    throw ex;
                }
            }

            // This key labels both the collected upgrade messages and the configuration file in
            // the startup record.
            final String loggingState = "loggingConfiguration";
            // Branding runs on its own single thread so the main thread can stop waiting on a
            // timeout. The executor is shut down in the finally block on every path.
            ExecutorService es = Executors.newSingleThreadExecutor();
            CompletableFuture<Void> connectFuture =
                    CompletableFuture.runAsync(() -> LoggingManager.getDefault().brand(), es);
            try {
                try {
                    // Waits 5 s without any UI. On timeout it shows WaitingDialog and waits up to
                    // 50 s more, 55 s in all. Closing the dialog cancels the future, and the
                    // resulting CancellationException is turned into a TimeoutException so both
                    // cases reach the same handler. An ExecutionException from a failed brand is
                    // not caught here and ends in the startup-failure dialog.
                    connectFuture.get(5, TimeUnit.SECONDS);
                }
                catch (TimeoutException ex) {
                    WaitingDialog dialog = new WaitingDialog(() -> connectFuture.cancel(true));
                    dialog.display();
                    try {
                        connectFuture.get(50, TimeUnit.SECONDS);
                        dialog.cancel();
                    } catch (CancellationException cx) {
                        throw new TimeoutException();
                    } catch (TimeoutException cx) {
                        dialog.cancel();
                        throw cx;
                    }
                } finally {
                    // Ends the startup window of isLoggingEnabled whatever the wait's outcome, so
                    // after a timeout isLoggingEnabled turns false.
                    startingApplication.set(false);
                }

                // Reached only after branding completed within the allowed time.
                loggingEnabled.set(true);
                LogMessageBuilder.create(LevelInfo.FILE).add(loggingState, builder).log();
            }
            catch (TimeoutException ex) {
                // Interrupts the branding thread if it is still running.
                connectFuture.cancel(true);

                // The configuration is parsed again only to check for TCP syslog appenders and,
                // when allowed, to disable them. Every branch below ends by throwing, so the
                // process shuts down after the dialog is closed.
                Log4jConfiguration log4jConfig = Log4jConfiguration.parse(loggingConfig, (p) -> {/*nothing*/});
                boolean tcp = isTcpSyslogPresent(log4jConfig);

                StringBuilder sb = new StringBuilder();
                sb.append("Unable to initiate logging.<br>");
                if (tcp) {
                    sb.append("<br>- TCP Syslog endpoints may be blocking the application from logging.");
                }

                // isDisaStig takes precedence: the configuration is left unchanged and the message
                // says the application is shutting down.
                if (MVSecurityManager.getDefault().isDisaStig()) {
                    sb.append("<br>- Application shutting down due to security settings.");
                }
                else if (tcp) {
                    // When the file is writable, each TCP syslog appender is disabled and the file
                    // is saved, so the next start does not wait on those endpoints.
                    if (Files.isWritable(loggingConfig)) {
                        // adjust logging settings - disable tcp
                        log4jConfig.getAppenders().forEach(a -> DesktopUtils.forType(a, Log4jConfiguration.SysLogModel.class, am -> {
                            if (am.getProtocol() == Log4jConfiguration.SysLogModel.Protocol.TCP) {
                                log4jConfig.setEnabled(a, false);
                            }
                        }));
                        log4jConfig.save(loggingConfig, (p) -> {/*nothing*/});

                        sb.append("<br>- TCP Syslog endpoints have been disabled.");
                        sb.append("<br>- Restart MissionView for changes to take effect.");
                    } else {
                        sb.append("<br>- Logging configuration file cannot be written to. Application shutting down.");
                    }
                }
                else {
                    sb.append("<br>- Application shutting down.");
                }

                sb.append("<br><br>Please check with your system administrator regarding logging configuration.");

                String html = sb.toString();

                // Derives the plain message for the exception from the HTML text. For example,
                // "Unable to initiate logging.<br><br>- Application shutting down.<br><br>Please
                // check…" becomes "Unable to initiate logging.<br> Application shutting down.
                // Please check…" after the first two replacements. The last replacement turns it
                // into "Unable to initiate logging. Application shutting down. Please check…".
                String plain = html.replace("<br>-", "")
                                   .replace("<br><br>", " ")
                                   .replace("<br>", "");
                // Because this extends LoggingException, main shows it as an audit failure with
                // the HTML text. Closing that dialog exits with LOGGING_SHUTDOWN.
                throw new LoggingExceptionEx(plain, html);
            }
            finally {
                es.shutdown();
            }

            // Under isDisaStig, the logging configuration must be named by the
            // log4j2.configurationFile startup property. configureLogging records that choice in
            // mv.log4j2.configurationFilePresent. A generated default file stops startup unless
            // availability overriding is on, in which case only a warning dialog is shown.
            if (MVSecurityManager.getDefault().isDisaStig()) {
                boolean present = DesktopUtils.getSystemProperty("mv.log4j2.configurationFilePresent", false, Boolean::parseBoolean);
                if (!present) {
                    if (!MVSecurityManager.getDefault().isAvailabilityOverriding()) {
                        // Thrown outside the inner try around application, so it reaches main's
                        // general handler and the startup-failure dialog.
                        throw new MVSecurityManager.SecurityShutdownException(
                                SECURITY_SHUTDOWN,
                                "Logging configuration file " + loggingConfig + " not secured. Provide logging configuration file via startup parameters when using disa.stig security configuration. See use of startup parameter 'log4j2.configurationFile' in the MissionView Display manual."
                        );
                    }
                    else {
                        final Path logConfig = loggingConfig;
                        DesktopUtils.scheduleSwing(() -> {
                            FailurePanel.ApplicationFailureDialog failure = new FailurePanel.ApplicationFailureDialog();
                            failure.setTitle("Logging Failure");
                            failure.setContent("Logging configuration file " + logConfig + " not secured. Provide logging configuration file via startup parameters when using disa.stig security configuration. See use of startup parameter 'log4j2.configurationFile' in the MissionView Display manual.");
                            failure.setVisible(true);
                        });
                    }
                }
            }

            AuthDetector.adjustExclude();

            // The startup record includes the configuration path only when one was resolved.
            final LogMessageBuilder build = LogMessageBuilder.create(LevelInfo.APPLICATION).operation("starting");
            Optional.ofNullable(loggingConfig).ifPresent(path -> {
                build.add(loggingState, "file").add(path);
            });
            build.log();

            // Only a successful upgrade is logged here. CouldNotUpgrade and Failure are handled
            // later in the frame-building stage by showing the Updater's dialog.
            switch (upgradeResult.Result) {
                case Upgraded:
                    LogMessageBuilder.create(LevelInfo.SECURITY).add("upgraded", loggingState).message(upgradeResult.Message).log();
                    break;
                default:
                    break;
            }

            // On Linux, the keystore and truststore configuration properties are set from NSS
            // settings before application installs the SSL handlers.
            if (Environment.isLinux()) {
                configureNSS();
            }

            // ensure available
            MVSecurityManager.getDefault();

            try {
                // A SecurityShutdownException exits with its own code. Any other exception,
                // including a declined consent, exits with ERROR_SHUTDOWN, and no failure dialog
                // is shown on either path.
                application(upgradeResult, args);
            }
            catch (MVSecurityManager.SecurityShutdownException ex) {
                shutdownImpl(ex.getCode(), Optional.ofNullable(ex));
            }
            catch (Exception ex) {
                shutdownImpl(ERROR_SHUTDOWN, Optional.ofNullable(ex));
            }
        }
        catch (LoggingException ex) {
            failure("Audit Logging Failure", ex);
        }
        catch (Exception ex) {
            failure("Startup Failure", ex);
        }
    }

    /**
     * Stops at the first syslog appender that uses TCP. It returns false for an empty appender
     * list or when no syslog appender uses TCP.
     */
    private static boolean isTcpSyslogPresent(Log4jConfiguration log4jConfig) {
        Iterator<Log4jConfiguration.AppenderModel> it = log4jConfig.getAppenders().iterator();
        boolean tcp = false;
        while (it.hasNext() && !tcp) {
            Log4jConfiguration.AppenderModel am = it.next();
            if (am instanceof Log4jConfiguration.SysLogModel) {
                Log4jConfiguration.SysLogModel sysLogModel = (Log4jConfiguration.SysLogModel) am;
                if (sysLogModel.getProtocol() == Log4jConfiguration.SysLogModel.Protocol.TCP) {
                    tcp = true;
                }
            }
        }
        return tcp;
    }

    /**
     * Sets the java.util.logging bridge properties before Log4j initializes, so JUL output is
     * routed through Log4j. A file named by log4j2.configurationFile must exist, and a symlink
     * counts as existing because links are not followed; otherwise an IOException is thrown.
     * Without such a property, logger.xml in the configuration directory is used, regenerated when
     * disable is set or the file is absent. Its absolute path is then stored back into
     * log4j2.configurationFile.
     */
    private static Path configureLogging(Path userDir, Path config, boolean disable) throws IOException, GeneralSecurityException {
        // set jul manager
        System.setProperty("java.util.logging.manager", "org.apache.logging.log4j.jul.LogManager");
        System.setProperty("log4j2.julLoggerAdapter", "org.apache.logging.log4j.jul.CoreLoggerAdapter");
        Log4jConfiguration.configureLog4jSSL(userDir);

        Path loggingConfig = null;
        String customConfig = System.getProperty("log4j2.configurationFile");
        // On the retry, a path the first call stored itself counts as not present and is dropped,
        // so the default file is regenerated. A path supplied at startup keeps the flag true and
        // is reused.
        if (disable && !Boolean.parseBoolean(System.getProperty("mv.log4j2.configurationFilePresent"))) {
            customConfig = null;
        }

        // This must be read before the default path is stored in the same property below. If this
        // method runs a second time, a default path stored by the first call is not counted as present.
        System.setProperty("mv.log4j2.configurationFilePresent", customConfig == null ? Boolean.FALSE.toString() : Boolean.TRUE.toString());

        if (customConfig != null) {
            loggingConfig = Paths.get(customConfig);
            if (!Files.exists(loggingConfig, NOFOLLOW_LINKS)) {
                throw new IOException("Missing logging configuration file: " + loggingConfig);
            }
        } else {
            loggingConfig = config.resolve("logger.xml");
            if (disable || !Files.exists(loggingConfig, NOFOLLOW_LINKS)) {
                loggingConfig = Application.writeLoggerConfig(config, disable);
            }

            Optional.ofNullable(loggingConfig).ifPresent(p -> System.setProperty("log4j2.configurationFile", p.toAbsolutePath().toString()));
        }

        if (loggingConfig == null) {
            throw new SecurityException("Misconfigured or missing logging configuration file");
        }

        return loggingConfig;
    }

    /**
     * With disable set and an existing file, the file is renamed in the same directory to a name
     * of the form yyyy.MM.dd.HH.mm.ss.logger.xml, replacing any file of that name. A dialog
     * reporting the new location is then scheduled. Afterwards the default configuration is
     * written whenever logger.xml is absent, which includes the just-moved case. Without disable
     * and with an existing file, the path is returned untouched.
     */
    private static Path writeLoggerConfig(Path config, boolean disable) throws IOException {
        Path logger = config.resolve("logger.xml");
        boolean exists = Files.exists(logger, NOFOLLOW_LINKS);
        if (disable && exists) {

            final String format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(Date.from(Instant.now()));
            final Path replacement = Files.move(logger,
                    Paths.get(config.toString(), format + ".logger.xml"),
                    REPLACE_EXISTING,
                    ATOMIC_MOVE,
                    ATOMIC_MOVE
            );

            // The exception exists only so the failure dialog has something to show alongside the
            // message.
            RuntimeException ure = new RuntimeException("Existing file moved aside");
            ure.fillInStackTrace();
            DesktopUtils.scheduleSwing(() -> {
                FailurePanel.ApplicationFailureDialog failure = new FailurePanel.ApplicationFailureDialog();
                failure.setTitle("Logging Configuration Failure");
                failure.setContent("Moved logger configuraiton to " + replacement.toString(), ure);
                failure.setVisible(true);
            });
        }

        if (!Files.exists(logger, NOFOLLOW_LINKS)) {
            // The callback creates the empty file. The default text is then written into it.
            logger = FileManager.openOrCreate(logger, (p, ia) -> Files.createFile(p));
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logger.toFile()), StandardCharsets.UTF_8))) {
                // Writes a UTF-8 byte order mark before the default configuration text.
                bw.write('\ufeff');
                bw.write(Log4jConfiguration.getDefaultLoggerConfiguration());
            }
        }
        return logger;
    }

    /**
     * The nssConfiguration file takes precedence; a path that does not exist raises
     * SecurityException. Without it, an nssModule property produces a generated configuration.
     * Both cases give the keystore and the truststore the same configuration text. With neither
     * property set, nothing changes.
     */
    private static void configureNSS() throws IOException {
        // determine whether NSS is enabled
        final String nssConfig = System.getProperty("nssConfiguration");
        if (nssConfig != null) {
            Path nssFile = Paths.get(nssConfig);
            if (!nssFile.toFile().exists()) {
                throw new SecurityException("Could not locate NSS configuration at " + nssFile);
            }
            final String nssconfig = getNSSConfig(nssFile);
            System.setProperty("com.sybero.net.ssl.keyStoreConfig", nssconfig);
            System.setProperty("com.sybero.net.ssl.trustStoreConfig", nssconfig);
            LogMessageBuilder.create(LevelInfo.APPLICATION).operation("startup")
                .add("nss", "file").add(nssFile)
                .log();
        }

        if (nssConfig == null) {
            Optional.ofNullable(System.getProperty("nssModule")).ifPresent((mod) -> {
                final String nssconfig = getNSSConfig(mod);
                System.setProperty("com.sybero.net.ssl.keyStoreConfig", nssconfig);
                System.setProperty("com.sybero.net.ssl.trustStoreConfig", nssconfig);

                LogMessageBuilder.create(LevelInfo.APPLICATION).operation("startup")
                        .add("nss", "module").add("module", mod)
                        .log();
            });
        }
    }

    /**
     * Joins the file's lines with the platform line separator, including one after the last line.
     * Each literal ${user.dir} token is then replaced with user.home. For example,
     * "nssSecmodDirectory = ${user.dir}/.pki/nssdb" with home /home/u becomes
     * "/home/u/.pki/nssdb".
     */
    private static String getNSSConfig(Path nssFile) throws IOException {
        List<String> lines = Files.readAllLines(nssFile);
        StringBuilder sb = new StringBuilder();
        lines.forEach(s -> sb.append(s).append(System.lineSeparator()));
        String home = System.getProperty("user.home");
        return sb.toString().replace("${user.dir}", home);
    }

    /**
     * Builds a four-line configuration. It names the module as given and points at the read-write
     * NSS database in .pki/nssdb under the home directory.
     */
    private static String getNSSConfig(String module) {
        StringBuilder sb = new StringBuilder();
        String home = System.getProperty("user.home");
        sb.append("name = NSS\n");
        sb.append("nssSecmodDirectory = " + home + "/.pki/nssdb\n");
        sb.append("nssDbMode = readWrite\n");
        sb.append("nssModule = " + module + "\n");
        return sb.toString();
    }

    /**
     * Limits how often audit failures are reported. The first failure for each logger schedules a
     * dialog and starts a 30-second periodic summary task. Later failures only update lastError
     * and the counter, and throttleMessages reports them as one warning per period.
     */
    private static class AuditFailureHandler implements BiConsumer<Logger, LoggingException> {

        /**
         * Per-logger flag that is never reset, so each logger's first-failure dialog appears at
         * most once per process.
         */
        final Map<Logger, AtomicBoolean> errorReported = new ConcurrentHashMap<>();
        final AtomicInteger numFailuresDuringPeriod = new AtomicInteger(0);
        private static final int FAILURE_PERIOD_TO_LOG_TO_MESSAGES = 30;
        final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

        /**
         * Holds the most recently scheduled summary task. It is replaced each time a logger
         * reports its first failure or the schedule is restarted.
         */
        ScheduledFuture<?> taskHandler;
        /**
         * The most recent suppressed failure, quoted in the next summary.
         */
        LoggingException lastError = null;
        /**
         * Time of the last summary, or of the first failure. throttleMessages leaves it unchanged
         * when it had nothing to report.
         */
        Instant lastLogged;
        /**
         * Ensures only one shutdown dialog is shown, however many loggers fail.
         */
        final AtomicBoolean shutdownTriggered = new AtomicBoolean(false);

        @Override
        public void accept(Logger logger, LoggingException ex) {

            AtomicBoolean ab = errorReported.computeIfAbsent(logger, k -> new AtomicBoolean(false));

            // rate limiting
            if (ab.compareAndSet(false, true)) {

                taskHandler = service.scheduleAtFixedRate(this::throttleMessages, FAILURE_PERIOD_TO_LOG_TO_MESSAGES, FAILURE_PERIOD_TO_LOG_TO_MESSAGES, TimeUnit.SECONDS);
                lastLogged = Instant.now();

                // display first error for this logger
                DesktopUtils.scheduleSwing(() -> displayError(logger, ex));
            } else {
                lastError = ex;
                numFailuresDuringPeriod.incrementAndGet();
                Duration duration = Duration.between(lastLogged, Instant.now());
                // After a quiet spell, the periodic task has left lastLogged old. For example, 40
                // s > 32 s, so the schedule restarts and the failure just counted is reported at
                // once instead of after up to 30 s.
                if (duration.getSeconds() > FAILURE_PERIOD_TO_LOG_TO_MESSAGES + 2) {
                    taskHandler.cancel(true);
                    taskHandler = service.scheduleAtFixedRate(this::throttleMessages, FAILURE_PERIOD_TO_LOG_TO_MESSAGES, FAILURE_PERIOD_TO_LOG_TO_MESSAGES, TimeUnit.SECONDS);
                    throttleMessages();
                }
            }
        }

        /**
         * Runs on the event thread. Under isDisaStig without availability overriding, only the
         * first call shows an error dialog, hides the frame, and exits with LOGGING_SHUTDOWN when
         * the dialog closes; later calls show nothing. Otherwise, while the frame is visible, the
         * failure is logged at SEVERE instead of shown. Without a visible frame, a non-fatal
         * dialog with no owner is shown.
         */
        void displayError(Logger logger, Exception ex) {
            FailurePanel.ApplicationFailureDialog appFailureDialog;
            if (frame == null || (frame != null && !frame.isVisible())) {
                appFailureDialog = new FailurePanel.ApplicationFailureDialog();
            } else {
                appFailureDialog = new FailurePanel.ApplicationFailureDialog(frame);
            }
            appFailureDialog.setTitle("Audit Failure");

            MVSecurityManager msm = MVSecurityManager.getDefault();
            boolean disaStig = msm.isDisaStig();

            if (!msm.isAvailabilityOverriding() && disaStig) {

                if (shutdownTriggered.compareAndSet(false, true)) {

                    appFailureDialog.setContent("Audit logging failure in " + logger.getName()
                            , list(
                                    "Please check with your system administrator regarding logging configuration and source of failure."
                                    , "Application shutting down for security ensurance."
                            )
                            , FailurePanel.Style.Error);

                    appFailureDialog.addWindowListener(new Shutdown(LOGGING_SHUTDOWN, ex));

                    Optional.ofNullable(frame).ifPresent(f -> f.setVisible(false));
                    appFailureDialog.setVisible(true);
                }
            } else if (frame != null && frame.isVisible()) {
                String message = "Audit logging failure in " + logger.getName() + ". Please check with your system administrator regarding logging configuration and source of failure. Audit logging for this logger may not result in the desired output.";
                LoggingManager.getDefault().standard().log(LevelInfo.SEVERE, message, new Object[]{ex, LoggingManager.class});
            } else {
                appFailureDialog.setContent("Audit logging failure in " + logger.getName()
                        , list(
                                "Please check with your system administrator regarding logging configuration and source of failure."
                                , "Audit logging for this logger may not result in the desired output."
                        )
                        , FailurePanel.Style.Error);

                appFailureDialog.setVisible(true);
            }
        }

        /**
         * Puts two line breaks after each item. For example, list("a", "b") returns
         * "a<br><br>b<br><br>".
         */
        static String list(String... items) {
            StringBuilder sb = new StringBuilder();
            for (String item : items) {
                sb.append(item).append("<br><br>");
            }
            return sb.toString();
        }

        /**
         * Synchronized because both the scheduler thread and accept's caller can call it. One
         * failure is logged with its message only. A larger count adds that count, so five
         * failures give "…, skipped 5 messages". The counter and lastLogged change only when
         * something was reported.
         */
        synchronized void throttleMessages() {
            int i = numFailuresDuringPeriod.get();
            if (i > 0) {
                if (i == 1) {
                    LoggingManager.getDefault().standard().log(LevelInfo.WARNING, "Audit logging failure: {0}", new Object[]{lastError.getLocalizedMessage(), LoggingManager.class});
                } else {
                    LoggingManager.getDefault().standard().log(LevelInfo.WARNING, "Audit logging failure: {0}, skipped {1} messages", new Object[]{lastError.getLocalizedMessage(), i, LoggingManager.class});
                }
                numFailuresDuringPeriod.set(0);
                lastLogged = Instant.now();
            }
        }
    }

    /**
     * Runs on the main thread: arguments, splash, consent, process-wide handlers, look and feel,
     * then the asynchronous frame-building chain. Finally it blocks until shutdownImpl completes
     * the lifecycle future.
     */
    private static void application(Updater.LogUpgradeResult upgradeResult, String... args) throws Exception {
        LoggingManager lm = LoggingManager.getDefault();

        System.setProperty("application.missionview", "true");

        // install support
        System.setProperty("DesktopApplicationSupport", DesktopSupportImpl.class.getName());

        String bootClasspath = System.getProperty("sun.boot.class.path");
        LogMessageBuilder.create().add("bootclasspath", bootClasspath);

        processApplicationArgs(args);

        EventDispatchThreadHangMonitor.install();

        // invokeAndWait makes sure splash is set and painted once before the consent check reads
        // it.
        EventQueue.invokeAndWait(() -> {
            splash = SplashScreen.getSplashScreen();
            Optional.ofNullable(splash).ifPresent(sp -> DesktopUtils.safely(() -> {
                sp.createGraphics();
                sp.update();
            }));
        });

        // should we display the startup dialog?
        if (StartupAcceptDialog.isConsentEnabled()) {

            // display splash screen longer if consent is needed
            Optional.ofNullable(splash).ifPresent(sp -> DesktopUtils.safely(() -> TimeUnit.SECONDS.sleep(2)));

            // Any dialog result other than OK_OPTION throws ConsentException out of application to
            // main.
            final AtomicInteger result = new AtomicInteger(JOptionPane.CANCEL_OPTION);

            EventQueue.invokeAndWait(() -> result.set(StartupAcceptDialog.startup()));

            if (JOptionPane.OK_OPTION == result.get()) {
                LogMessageBuilder.create(LevelInfo.SECURITY).operation("consent").add("result", "accept").log();
            } else {
                throw new MVSecurityManager.ConsentException();
            }
        }

        // Turns off the SSL layer's automatic hostname-verifier installation; MVHostnameVerifier
        // is set explicitly as the default below.
        System.setProperty("com.sybero.net.ssl.HostnameVerifier.Install", Boolean.FALSE.toString());
        System.setProperty("com.sybero.net.ssl.certificateVerifier", MVCertificatePanel.class.getName());

        // reconfigure constantly aggregating authentication cache
        AuthCacheImpl.getDefault().setMap(new HashMap<String, LinkedList<AuthCacheValue>>() {
            @Override
            public LinkedList<AuthCacheValue> put(String s, LinkedList<AuthCacheValue> authCacheValues) {
                // does nothing, so no entry ever exists
                return null;
            }
        });

        // These defaults are JVM-wide and apply to every URL connection opened afterwards.
        java.net.Authenticator.setDefault(Authenticator.getDefault());
        HttpsURLConnection.setDefaultHostnameVerifier(MVHostnameVerifier.getSingleton());
        NaURL.setDefaultAuthConnectionSetupHandler(Authenticator.getDefaultAuthConnectionSetupHandler());
        NaURL.setDefaultConnectionSetupHandler(NetworkUtils.getDefaultConnectionSetupHandler());

        ProxySelector defaultProxySelector = ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(defaultProxySelector);

        SSLManager.setDefaultAliasSelector(CertSelector.getDefault());

        // configure defaults for ui
        Application.configureLAF();

        // Installs the executor services in the main thread's context. The block passed to
        // executeSwing repeats the install and sets the uncaught-exception handler on the thread
        // it runs on.
        ExecutorServices executorServices = ExecutorServices.getDefault();
        executorServices.appContextInstall();
        DesktopUtils.executeSwing(() -> {
            executorServices.appContextInstall();

            // provide application exception handler
            Thread t = Thread.currentThread();
            t.setUncaughtExceptionHandler(new AWTUncaughtExceptionHandler());

        });

        // The JDK HTTP client sends this value in its User-Agent header.
        System.setProperty("http.agent", "MvEx " + DesktopUtils.getApplicationAgent());
        // ACCEPT_ALL leaves all filtering to MissionViewCookieStore.add.
        NACookieManager.setDefault(new CookieManager(new MissionViewCookieStore(), CookiePolicy.ACCEPT_ALL));
        FocusManager.setCurrentManager(DesktopUtils.getDefaultManager());

        // support jsobject
        JSHandler.setDefaultHandler(DesktopJSObject.class);
        System.setProperty(JSObject.class.getName(), DesktopJSObject.class.getName());

        System.setProperty("jxbrowser.force.dpi.awareness", "false");

        // A non-empty extBrowserPath sets extBrowser to true even when the path turns out to be
        // invalid. A missing file or a directory is logged and shown in a dialog, and startup
        // continues. frame is usually not built yet when the dialog runs, in which case the dialog
        // has no owner.
        String browser = DesktopUtils.getSystemProperty("extBrowserPath", "", Function.identity());
        if (!browser.isEmpty()) {
            System.setProperty("extBrowser", Boolean.TRUE.toString());

            try {
                File browserPath = Paths.get(browser).toFile();
                if (!browserPath.exists()) {
                    throw new IOException("Path to browser executable file [" + browser + "] does not exist.");
                } else if (browserPath.isDirectory()) {
                    throw new IOException("Path to browser [" + browser + "] is a directory, not an executable file.");
                }
            } catch (IOException ex) {
                LogMessageBuilder.create(LevelInfo.BROWSER.level(Level.SEVERE)).error(ex).log();
                SwingUtilities.invokeLater(() -> {
                    FailurePanel.ApplicationFailureDialog appFailureDialog;
                    if (frame == null || (frame != null && !frame.isVisible())) {
                        appFailureDialog = new FailurePanel.ApplicationFailureDialog();
                    } else {
                        appFailureDialog = new FailurePanel.ApplicationFailureDialog(frame);
                    }
                    appFailureDialog.setTitle("Browser Load Failed");
                    appFailureDialog.setContent("Browser Load Failed", ex);
                    appFailureDialog.setVisible(true);
                });

            }
        }

        // Runs the first, third and fourth stages; the second runs on the event thread.
        final ExecutorService service = ExecutorServices.getDefault().getService();

        try {

            // The first stage, on the worker pool, requires that the local host can be obtained
            // and that its hostname resolves through NetworkUtils. A failure is wrapped in
            // CompletableException, which skips the later stages and reaches the exceptionally
            // handler.
            CompletableFuture.runAsync(() -> {
                // resolve hostname
                InetAddress localHost;
                try {
                    localHost = InetAddress.getLocalHost();
                } catch (Exception ex) {
                    UnknownHostException ue = new UnknownHostException("Unable to get the local host address: " + ex.getLocalizedMessage());
                    // Gives the reworded exception the stack of the original failure.
                    ue.setStackTrace(ex.getStackTrace());
                    throw new CompletableException(ue);
                }

                try {
                    NetworkUtils.getByName(localHost.getHostName());
                } catch (UnknownHostException ex) {
                    UnknownHostException ue = new UnknownHostException("Unable to resolve the local hostname \"" + localHost.getHostName() + "\"");
                    ue.setStackTrace(ex.getStackTrace());
                    throw new CompletableException(ue);
                }
            }, service).thenRunAsync(() -> {
                // The second stage runs on the event thread because SwingUtilities::invokeLater
                // serves as its executor.
                Optional<SplashScreen> open = Optional.ofNullable(SplashScreen.getSplashScreen());
                open.ifPresent(sp -> DesktopUtils.safely(sp::update));

                final Package appPackage = Application.class.getPackage();
                title = appPackage.getSpecificationTitle();

                MVSecurityManager msm = MVSecurityManager.getDefault();
                // For CouldNotUpgrade and Failure, the Updater's dialog is shown if one exists.
                // Under isDisaStig without availability overriding, closing it exits with
                // SECURITY_SHUTDOWN.
                switch (upgradeResult.Result) {
                    case CouldNotUpgrade:
                    case Failure:
                        upgradeResult.Dialog.ifPresent(failurePanel -> {
                            if (msm.isDisaStig() && !msm.isAvailabilityOverriding()) {
                                failurePanel.addWindowListener(new Shutdown(SECURITY_SHUTDOWN));
                            }

                            failurePanel.setVisible(true);
                        });
                        break;
                    default:
                        break;
                }

                // inform engine manager
                if (DesktopUtils.isChromiumBrowser()) {
                    // Engine creation is submitted to the browser executor rather than run on the
                    // event thread.
                    ExecutorServices.getDefault().getBrowserService().submit(() -> EngineManager.getDefault().ensureEngine());
                }

                frame = new GenesisFrame(
                        Optional.ofNullable(title).orElse("SybeRo MissionView")
                        , splash
                );

                // The activity monitor starts when the frame first opens and is disposed when the
                // user closes the frame.
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                        // start activity monitor
                        ActivityMonitor.getDefault().operate();
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                        ActivityMonitor.getDefault().dispose();
                    }

                });

                // Makes the frame the parent for dialogs raised by the SSL layer.
                SSLManager.setDefaultGraphicContext(frame);

                SSLManager.setDefaultCertificateAcceptor(DesktopTrustStoreInfo.getDefault().getCertificatePanel());

                CORBAUtils.setDefaultKeyHandler(new DesktopHostKeyHandler());

                // The demo listener waits for the first change from Deserializing to Idle, which
                // the layout load in the execution handlers produces. It then removes itself and
                // schedules DemonstrationLoader on the event thread. It is registered in this
                // stage, which ends before the handlers run, so that change cannot be missed.
                boolean demo = (Boolean) params.getOrDefault("demo", false);
                if (demo) {
                    PropertyChangeListener demoStart = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            SerializationHandler.State olds = (SerializationHandler.State) evt.getOldValue();
                            SerializationHandler.State news = (SerializationHandler.State) evt.getNewValue();
                            if (olds.is(SerializationHandler.State.Deserializing) && news.is(SerializationHandler.State.Idle)) {
                                SerializationHandler.getDefault().removePropertyChangeListener("propertySerializationState", this);
                                SwingUtilities.invokeLater((new DemonstrationLoader(Application.frame))::run);
                            }
                        }
                    };
                    SerializationHandler.getDefault().addPropertyChangeListener("propertySerializationState", demoStart);
                }
            }, SwingUtilities::invokeLater).thenRunAsync(() -> Optional.ofNullable(SplashScreen.getSplashScreen()).ifPresent(s -> {
                Duration duration = Duration.between(start, Instant.now());
                final long delta = SPLASH_TIMEOUT.minus(duration).toMillis();
                if (delta > 0) {
                    DesktopUtils.safely(() -> TimeUnit.MILLISECONDS.sleep(delta));
                }
            }), service).thenRunAsync(() -> executionHandlers.forEach(x -> x.accept(frame)), service).exceptionally(wx -> {
                if (wx instanceof MVSecurityManager.SecurityShutdownException || wx.getCause() instanceof MVSecurityManager.SecurityShutdownException) {
                    failure("Security Startup Failure", (MVSecurityManager.SecurityShutdownException) extractFrom(wx));
                } else {
                    failure("Application Startup Failure", extractFrom(wx));
                }
                return null;
            });
        } catch (Throwable ex) {
            failure("Application Startup Failure", ex);
        }

        try {
            // Blocks the main thread until shutdownImpl completes the future, just before
            // System.exit.
            lifecycle.get();
        } catch (Exception ex) {
            lm.standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Removes a single ExecutionException or CompletionException layer when it has a cause. Any
     * other throwable, or a wrapper without a cause, is returned unchanged, and deeper wrappers
     * stay in place.
     */
    private static Throwable extractFrom(Throwable wx) {
        if (wx instanceof ExecutionException) {
            ExecutionException ee = (ExecutionException)wx;
            if (ee.getCause() != null) {
                wx = ee.getCause();
            }
        }
        else if (wx instanceof CompletionException) {
            CompletionException ce = (CompletionException) wx;
            if (ce.getCause() != null) {
                wx = ce.getCause();
            }
        }
        return wx;
    }

    /**
     * Always shows a dialog with no owner on the event thread. Closing it shuts down with a code
     * picked by the first matching check: LoggingExceptionEx shows its HTML and uses
     * LOGGING_SHUTDOWN, ConsentException uses CONSENT_SHUTDOWN, SecurityException uses
     * SECURITY_SHUTDOWN, and anything else uses ERROR_SHUTDOWN.
     */
    private static void failure(String message, Throwable throwable) {

        DesktopUtils.scheduleSwing(() -> {
            FailurePanel.ApplicationFailureDialog appFail = new FailurePanel.ApplicationFailureDialog();
            appFail.setTitle("Application Failure");
            if (throwable instanceof LoggingExceptionEx) {
                appFail.addWindowListener(new Shutdown(LOGGING_SHUTDOWN, throwable));
                appFail.setContent(message, ((LoggingExceptionEx) throwable).getHtml(), FailurePanel.Style.Error);
            } else {
                appFail.setContent(message, throwable);
                if (throwable instanceof MVSecurityManager.ConsentException) {
                    appFail.addWindowListener(new Shutdown(CONSENT_SHUTDOWN, throwable));
                } else if (throwable instanceof LoggingExceptionEx) {
                    appFail.addWindowListener(new Shutdown(LOGGING_SHUTDOWN, throwable));
                } else if (throwable instanceof SecurityException) {
                    appFail.addWindowListener(new Shutdown(SECURITY_SHUTDOWN, throwable));
                } else {
                    appFail.addWindowListener(new Shutdown(ERROR_SHUTDOWN, throwable));
                }
            }

            appFail.setVisible(true);
        });
    }

    /**
     * Schedules the close on the event thread and only when a splash screen was obtained.
     */
    private static void endSplash() {
        Optional.ofNullable(splash).ifPresent(sp -> DesktopUtils.scheduleSwing(() -> {
            try {
                if (sp.isVisible()) {
                    sp.close();
                }
            } catch (RuntimeException ex) {
                // ignored - end splash ASAP
            }
        }));
    }

    /**
     * The package-visible entry point. It must pass the security manager's access check for a
     * frame-closing operation before shutting down; internal paths call shutdownImpl directly.
     */
    static void shutdown(int code, Optional<Throwable> thrown) {
        MVSecurityManager.checkAccess(new DeadlockUtils.Explicit(GenesisFrame.class, "closing"));
        shutdownImpl(code, thrown);
    }

    /**
     * protectedRun logs a failing close step as a warning, and the next step still runs, so the
     * process always reaches System.exit. Persistent state is flushed or stored before the frame
     * is disposed. The shutdown record is written after the URL log manager closes and before
     * logging is marked disabled. The browser engine, timers and executors are released after
     * that.
     */
    private static void shutdownImpl(int code, Optional<Throwable> thrown) {

        stoppingApplication.set(true);

        endSplash();

        BiConsumer<String,AutoCloseable> protectedRun = (name, c) -> {
            try {
                c.close();
            }
            catch (Exception ex) {
                LogMessageBuilder.create(Level.WARNING).operation("shutdown").add("task", name).error(ex).log();
            }
        };

        StagedRunnableHelper.getCurrent().ifPresent(srh -> protectedRun.accept("shutdownhelper.dispose", srh::dispose));

        DesktopCookieManager.getCurrent().ifPresent(dcm -> protectedRun.accept("cookiemanager.flush", dcm::flush));

        DesktopTrustStoreInfo.getCurrent().ifPresent(tsi -> protectedRun.accept("truststore.store", tsi::store));

        GenesisServerManager.getCurrent().ifPresent(gsm -> protectedRun.accept("servermanager.dispose", gsm::dispose));

        if (frame != null && !frame.isDisposed()) {
            try {
                frame.dispose();
            }
            catch (Exception ex) {
                // generic exception handler to guaranteed shutdown of process
            }
        }

        URLLogManager.current().ifPresent(umgr -> protectedRun.accept("urlmanager.dispose", umgr::close));

        LogMessageBuilder lmb =
                LogMessageBuilder.create(LevelInfo.APPLICATION)
                        .operation("shutdown")
                        .add("code", code);
        // Only codes listed in CODE_LOOKUP get a description. For example, code 4 adds "security
        // consent not accepted".
        Optional.ofNullable(CODE_LOOKUP.get(code)).ifPresent(s -> lmb.add("description", CODE_LOOKUP.getOrDefault(code, s)));
        // Any throwable is attached to the record. Other than a SecurityException, it also raises
        // the level to SEVERE; a SecurityException keeps the default level.
        thrown.ifPresent(ex -> {
            lmb.error(ex);
            if (!(ex instanceof SecurityException)) {
                lmb.level(LevelInfo.APPLICATION.level(Level.SEVERE));
            }
        });
        lmb.log();

        // startingApplication is already false by now, so isLoggingEnabled returns false from here
        // on.
        loggingEnabled.set(false);

        EngineManager.getCurrent().ifPresent(em -> {
            // Waits at most 10 s for the engine to close. A timeout or failure becomes a logged
            // warning and shutdown continues.
            protectedRun.accept("enginemanager.dispose", () -> em.close().get(10, TimeUnit.SECONDS));
        });

        TimerManager.getCurrent().forEach(tm -> tm.ifPresent(t -> protectedRun.accept("timermanager.dispose", t::dispose)));

        ExecutorServices.getCurrent().ifPresent(es -> protectedRun.accept("executorservices.dispose", es::dispose));

        // Releases the main thread blocked in application before the process exits.
        lifecycle.complete(frame);

        // final System.exit to force application to shutdown all resources.
        System.exit(code);
    }

    /**
     * True once shutdownImpl has started, or when the frame reports that it is shutting down. Any
     * exception from querying the frame is treated as false.
     */
    public static boolean isShuttingDown() {
        try {
            return stoppingApplication.get() || (frame != null && frame.isShuttingDown());
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * A one-shot latch that carries the frame; only shutdownImpl completes it.
     */
    private static class AppLifecycle extends CompletableFuture<GenesisFrame> {

    }

    /**
     * Reads the specification version from the package manifest and falls back to a fixed
     * placeholder string when the manifest has none.
     */
    public static ServerVersion getVersion() {
        String version = Application.class.getPackage().getSpecificationVersion();
        if (version == null) {
            version = "Specifcation.Version";
        }
        return new ServerVersion(version);
    }

    /**
     * Does nothing when the system property "<UIUtils class name>.configureLAF" is false.
     * Otherwise it selects the installed look and feel named "Windows" if there is one, applies
     * gray defaults for any other look and feel, and overrides shared keys. Finally it locks all
     * UI defaults against later changes.
     */
    private static void configureLAF() {
        boolean windows = false;

        if (DesktopUtils.getSystemProperty(UIUtils.class.getName() + ".configureLAF", true, Boolean::parseBoolean)) {
            try {
                String windowsLaf = null;
                for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    if ("Windows".equals(info.getName())) {
                        windowsLaf = info.getClassName();
                        windows = true;
                        break;
                    }
                }

                if (windowsLaf != null) {
                    UIManager.setLookAndFeel(windowsLaf);
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                // keep the current look and feel
            }

            // instantiated early for their initialization side effects
            JXLoginPane lp = new JXLoginPane();

            ParserDelegator pd = new ParserDelegator();

            // set the dismissal delay to 1 minute
            ToolTipManager.sharedInstance().setDismissDelay(60000);

            // windows reflects whether the Windows look and feel was found, not the operating
            // system. The overrides therefore apply to any other installed look and feel.
            if (!windows) {
                UIManager.put("ComboBox.disabledBackground", new ColorUIResource(DisabledBackground));
                UIManager.put("ComboBox.disabledForeground", new ColorUIResource(Color.gray));
                UIManager.put("ComboBox.buttonBackground", new ColorUIResource(VeryLightGray));
                UIManager.put("ComboBox.background", new ColorUIResource(VeryLightGray));
                UIManager.put("ComboBox.font", (new JTextField()).getFont());
                UIManager.put("TitledBorder.titleColor", new ColorUIResource(Color.BLACK));
                UIManager.put("Label.foreground", new ColorUIResource(Color.black));
                UIManager.put("TextField.inactiveBackground", new ColorUIResource(VeryLightGray));
                UIManager.put("TextField.inactiveForeground", new ColorUIResource(Color.darkGray));
                UIManager.put("TextField.disabledForeground", new ColorUIResource(Color.darkGray));
                UIManager.put("TextField.disabledBackground", new ColorUIResource(DisabledBackground));
                UIManager.put("TextArea.inactiveBackground", new ColorUIResource(LighterGray));
                UIManager.put("TextArea.inactiveForeground", new ColorUIResource(Color.darkGray));
                UIManager.put("TextArea.disabledForeground", new ColorUIResource(Color.darkGray));
                UIManager.put("TextArea.disabledBackground", new ColorUIResource(LighterGray));
                UIManager.put("FormattedTextField.inactiveBackground", new ColorUIResource(VeryLightGray));
                UIManager.put("FormattedTextField.inactiveForeground", new ColorUIResource(Color.darkGray));
                UIManager.put("FormattedTextField.disabledForeground", new ColorUIResource(Color.darkGray));
                UIManager.put("FormattedTextField.disabledBackground", new ColorUIResource(DisabledBackground));
                UIManager.put("TabbedPane.contentAreaColor", UIManager.getColor("Panel.background"));
            }

            // A custom key, not one the look and feel defines.
            UIManager.put("Generic.pausedBackground", new ColorUIResource(0xcccccc));

            // Remove create folder and show hidden file options from file chooser
            UIManager.put("FileChooser.readOnly", Boolean.TRUE);

            UIManager.put("Tree.leafIcon", new IconUIResource(DesktopUtils.document));
            UIManager.put("Tree.openIcon", new IconUIResource(DesktopUtils.openFolder));
            UIManager.put("Tree.closedIcon", new IconUIResource(DesktopUtils.closedFolder));

            UIManager.put("Tree.rowHeight", 18);

            {
                // Scales each classpath image to 22 by 22 pixels before wrapping it as a UI
                // resource.
                Function<URL, IconUIResource> urlIconConverter = (u) -> {
                    return new IconUIResource(DesktopUtils.scale(new ImageIcon(u), new Dimension(22, 22)));
                };
                UIManager.put("Table.ascendingSortIcon", urlIconConverter.apply(Application.class.getResource("/com/sybero/desktop/resources/bullet_arrow_up.png")));
                UIManager.put("Table.descendingSortIcon", urlIconConverter.apply(Application.class.getResource("/com/sybero/desktop/resources/bullet_arrow_down.png")));
            }

            // These checks test the operating system, unlike the windows flag above.
            if (DesktopUtils.isWindows()) {
                UIManager.put("Table.selectionBackground", new ColorUIResource(new java.awt.Color(0x7eb6ff)));
            }
            UIManager.put("TextArea.font", new Font("Monospaced", Font.PLAIN, 12));

            if (DesktopUtils.isWindows()) {
                UIManager.put("Table.selectionForeground", java.awt.Color.black);
            }

            // promulgate the LAF to popups
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);

            // prevent all ui default changes
            PropertyChangeListener pcl = new PropertyChangeListener() {
                private final AtomicBoolean changing = new AtomicBoolean(false);
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (changing.compareAndSet(false, true)) {
                        try {
                            UIManager.put(evt.getPropertyName(), evt.getOldValue());
                        } finally {
                            changing.set(false);
                        }
                    }
                }
            };
            // Registered last so the defaults set above are kept.
            UIManager.getDefaults().addPropertyChangeListener(pcl);
        }
    }

    /**
     * Acts on windowClosed, which fires after the dialog is disposed, not when the user starts
     * closing it. A null throwable becomes an empty Optional.
     */
    static class Shutdown extends WindowAdapter {
        private final int code;
        private final Optional<Throwable> error;

        private Shutdown(int code) {
            this(code, null);
        }

        private Shutdown(int code, Throwable thrown) {
            this.code = code;
            this.error = Optional.ofNullable(thrown);
        }

        @Override
        public void windowClosed(WindowEvent e) {
            Application.shutdownImpl(code, error);
        }

    }

    public static final Color VeryLightGray = new Color(0xfafafa);
    public static final Color DisabledBackground = new Color(0xe3e3e3);
    public static final Color LightGray = new Color(0xDBDBDB);

    public static final Color LighterGray = new Color(0xebebeb);


    /**
     * Options are hidden from the usage text. Unannotated arguments are collected into arguments.
     */
    @Option(name = "-demo", hidden = true)
    private boolean demo = false;
    @Option(name = "-kiosk", hidden = true)
    private boolean kiosk = false;
    @Option(name = "-undecorated", hidden = true)
    private boolean undecorated = false;
    @Argument
    private List<String> arguments = new ArrayList<>();

    /**
     * Parses into a temporary instance. A parse error is logged with usage printed to standard
     * error, and startup continues. undecorated is recorded only together with kiosk. The first
     * argument ending in ".mv" selects the layout: the path as given, else the same name in the
     * configuration directory, else the default layout. For example, "ops.mv" missing from the
     * working directory but present in the configuration directory resolves there.
     */
    private static void processApplicationArgs(String[] args) {
        Application application = new Application();
        // Seeds the keys with the pre-parse defaults, so they exist even when parsing fails.
        params.put("demo", application.demo);
        params.put("kiosk", application.kiosk);

        CmdLineParser suppliedArgs = new CmdLineParser(application);
        try {
            suppliedArgs.parseArgument(args);
        } catch (CmdLineException ex) {
            LogMessageBuilder.create(Level.WARNING).operation("process.args").error(ex).log();
            suppliedArgs.printUsage(System.err);
        }

        if (application.demo) {
            params.put("demo", true);
        }

        if (application.kiosk) {
            params.put("kiosk", true);
            System.setProperty("kiosk", Boolean.TRUE.toString());
            if (application.undecorated) {
                params.put("undecorated", true);
                System.setProperty("undecorated", Boolean.TRUE.toString());
            }
        }

        Path layoutFile = FileManager.getDefault().getDefaultLayoutPath();
        for (String argument : application.arguments) {
            if (argument.endsWith(".mv")) {
                layoutFile = Paths.get(argument);
                if (!Files.exists(layoutFile)) {
                    layoutFile = FileManager.getDefault().getConfigPath().resolve(argument);
                    if (!Files.exists(layoutFile)) {
                        LogMessageBuilder.create(Level.WARNING).operation("process.args").add("layout", argument).message("file absent, using default").log();
                        layoutFile = FileManager.getDefault().getDefaultLayoutPath();
                    }
                }

                // only the first layout argument is used
                break;
            }
        }

        params.put("layout", layoutFile);

        // with known parameters, add stage for later
        executionHandlers.add(gf -> {
            Path p = (Path) params.get("layout");
            if (p != null && frame != null) {

                SerializationHandler sh = SerializationHandler.getDefault();
                sh.setPath(p);
                sh.setRedirect(SerializationHandler.Redirect.Follow);

                // Blocks the worker thread until the layout finishes loading. An interrupt is
                // ignored, and a failed load is logged at SEVERE as a debug record.
                CompletableFuture<?> result = sh.deserialize();
                try {
                    result.get();
                } catch (InterruptedException ix) {
                    // ignored
                } catch (CompletionException | ExecutionException ex) {
                    LogMessageBuilder.create(Level.SEVERE).debug().error(ex).log();
                }
            }
        });
    }

    /**
     * Filters cookies by exact, case-sensitive name before storing them. "session" and "cred" are
     * always refused. "sessionid" is kept only with a non-empty value, and "cockpit" only when its
     * value is not "deleted" in any case. Any other name is kept, so a cookie named "Session"
     * would be stored.
     */
    private static class MissionViewCookieStore extends DelegatingMemoryCookieStore {

        private final Map<String,Predicate<HttpCookie>> cookieAcceptance;

        MissionViewCookieStore() {
            Map<String,Predicate<HttpCookie>> tmap = new HashMap<>();
            tmap.put("session", this::no);
            tmap.put("cred", this::no);
            tmap.put("sessionid", cookie -> !Optional.ofNullable(cookie.getValue()).orElse("").isEmpty());
            tmap.put("cockpit", cookie -> !Optional.ofNullable(cookie.getValue()).orElse("").equalsIgnoreCase("deleted"));

            this.cookieAcceptance = Collections.unmodifiableMap(tmap);
        }

        @Override
        public void add(URI uri, HttpCookie httpCookie) {
            // A cookie without a name is dropped silently.
            if (httpCookie.getName() != null) {
                if (cookieAcceptance.getOrDefault(httpCookie.getName(), this::yes).test(httpCookie)) {
                    // Errors from the underlying store are logged at debug level and swallowed, so
                    // adding a cookie never throws to the caller.
                    try {
                        super.add(uri, httpCookie);
                    } catch (RuntimeException ex) {
                        LogMessageBuilder.create(LevelInfo.COOKIESTORE).debug().operation("add").error(ex).log();
                    }
                }
            }
        }

        private boolean no(HttpCookie cookie) {
            return false;
        }

        private boolean yes(HttpCookie cookie) {
            return true;
        }

    }

    /**
     * Runs on the event thread once the layout has loaded. It opens two sample drawings from the
     * user data directory against the demo server at fixed sizes. A licensing failure skips the
     * drawings not yet opened.
     */
    static class DemonstrationLoader {

        private final GenesisFrame frame;

        public DemonstrationLoader(GenesisFrame frame) {
            this.frame = frame;
        }

        public void run() {
            GenesisServer server = GenesisServerManager.getDefault().getDemoServer(true);
            try {

                JInternalFrame jif = openDrawingFile(server, FileManager.getDefault().getUserDataPath().resolve("Satellite.g"));
                jif.setSize(new Dimension(857,694));

                jif = openDrawingFile(server, FileManager.getDefault().getUserDataPath().resolve("Avionics.g"));
                jif.setSize(new Dimension(890, 728));
                jif.setLocation(new Point(369, 224));
            }
            catch (LicensingException lx) {
                // ignored for the demonstration
            }

            // Places the help frame at the top right with a 20-pixel margin and clamps it at zero.
            // For example, a frame 1600 wide and a help frame 500 wide give x = 1080.
            JInternalFrame drawings = frame.openHelpFrame("NAMV4_7_DRAWINGS");
            if (drawings != null) {
                Dimension frameDim = frame.getSize();
                Dimension dim = drawings.getSize();

                Point origin = new Point(Math.max(0, frameDim.width - dim.width - 20), 0);
                drawings.setLocation(origin);
            }
        }

        /**
         * The drawing frame joins the desktop before its target is set, and the one-shot listener
         * is attached first, so the load events are not missed. When loading finishes, the drawing
         * connects to the server, or completes its load without one when the server is null. The
         * listener removes itself on either success or failure. A vetoed selection is ignored.
         */
        private GlgDrawingInternalFrame openDrawingFile(GenesisServer server, Path file) throws LicensingException {
            // new drawing
            GlgDrawingInternalFrame idf = new GlgDrawingInternalFrame();
            idf.setVisible(true);
            frame.getDesktop().add(idf);
            idf.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    if ("drawingLoaded".equals(propertyName)) {
                        if (server == null) {
                            idf.completeLoad();
                        }
                        else {
                            idf.setServer(server);
                        }
                        idf.removePropertyChangeListener(this);
                    }
                    else if ("drawingFailed".equals(propertyName)) {
                        idf.removePropertyChangeListener(this);
                    }
                }
            });
            idf.setTarget(file);

            try {
                idf.setSelected(true);
                idf.moveToFront();
            }
            catch (PropertyVetoException ignored) {

            }
            return idf;
        }
    }

    /**
     * Reuses the failure dialog as a progress dialog. Closing it by any means runs the cancel
     * callback given to the constructor.
     */
    private static class WaitingDialog extends FailurePanel.ApplicationFailureDialog {

        private final WindowListener wl;

        public WaitingDialog(Runnable cancel) {
            setButtonText("Cancel");
            setTitle("MissionView Waiting for Logging");

            ComponentUtils.OpaquePanel op = new ComponentUtils.OpaquePanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets.left = 20;
            op.add(new JLabel("<html>Waiting for logging to connect..."), gbc);
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            op.add(new JLabel(ResourceUtils.ajaxLoader), gbc);
            setContent(op);
            setSize(new Dimension(400, 175));

            wl = new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    cancel.run();
                }
            };
            addWindowListener(wl);
        }

        /**
         * Shows the dialog later on the event thread, so the main thread can go on waiting for
         * logging.
         */
        void display() {
            SwingUtilities.invokeLater(() -> {
                setVisible(true);
            });
        }

        /**
         * Detaches the cancelling listener before hiding, so a later close of this dialog does not
         * call the cancel callback. Interruption and errors during the hand-off are ignored.
         */
        void cancel() {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    removeWindowListener(wl);
                    setVisible(false);
                });
            } catch (InterruptedException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Carries a plain message for logs and the exception's own text, plus an HTML version for the
     * failure dialog.
     */
    static class LoggingExceptionEx extends LoggingException {

        private final String html;

        public LoggingExceptionEx(String s, String html) {
            super(s);
            this.html = html;
        }

        public String getHtml() {
            return html;
        }
    }

}
