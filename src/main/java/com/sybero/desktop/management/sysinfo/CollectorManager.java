/*
 * Gathers diagnostic data from a list of servers and turns it into a support bundle folder, which
 * is then zipped. collect() starts one asynchronous chain for each configured CollectionInfo on
 * that server's own thread pool: first system information, then an optional log, then an optional
 * snapshot. Each chain fills a CollectionResults, which is stored on the server as a hint under a
 * key built from the collection time. Application log files can also be copied in parallel. After
 * waiting up to the timeout, collect() reads the hints back and clears them. It then writes
 * report.json and the per-server log and snapshot files, zips the folder and opens its parent
 * directory. The fluent setters configure the run and must be called before collect().
 */
package com.sybero.desktop.management.sysinfo;

import static com.sybero.desktop.util.JsonUtils.createObjectBuilder;

import com.sybero.RemotingException;
import com.sybero.desktop.Application;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.logging.ui.Log4jConfiguration;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.JsonUtils.SafeJsonObjectBuilder;
import com.sybero.desktop.util.TimeUtils;
import com.teamdev.jxbrowser.VersionInfo;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Each setter returns this, so configuration calls can be chained before collect().
 */
public class CollectorManager {
    
    /**
     * A request for one server. With the one-argument constructor both flags start false, so only
     * system information is gathered unless logfile() or snapshot() is set.
     */
    public static class CollectionInfo {
        
        private boolean logfile = false;
        private boolean snapshot = false;
        private GenesisServer server;
        
        public CollectionInfo(final GenesisServer server) {
            this.server = server;
        }
        
        public CollectionInfo(final boolean logfile, final boolean snapshot, final GenesisServer server) {
            this(server);
            this.logfile = logfile;
            this.snapshot = snapshot;
        }
        
        public boolean snapshot() {
            return snapshot;
        }
        
        public CollectionInfo snapshot(final boolean snapshot) {
            this.snapshot = snapshot;
            return this;
        }
        
        public boolean logfile() {
            return logfile;
        }
        
        public CollectionInfo logfile(final boolean logfile) {
            this.logfile = logfile;
            return this;
        }
        
        public GenesisServer server() {
            return this.server;
        }
    }
    
    /**
     * A holder filled in by the asynchronous stages in collect() and read back after the wait. A
     * value that was never set comes back as an empty Optional, which is how later steps skip
     * missing logs, snapshots or information.
     */
    public static class CollectionResults {
        
        private final GenesisServer server;
        private CompletableFuture<Void> task = null;
        
        private JsonObject systemInfo = null;
        private String logfile = null;
        private String snapshot = null;
        
        public CollectionResults(final GenesisServer server) {
            this.server = server;
        }
        
        public GenesisServer server() {
            return this.server;
        }
        
        public CollectionResults task(final CompletableFuture<Void> task) {
            this.task = task;
            return this;
        }
        
        public Optional<CompletableFuture<Void>> task() {
            return Optional.ofNullable(this.task);
        }
        
        public Optional<JsonObject> info() {
            return Optional.ofNullable(systemInfo);
        }
        
        public void info(final JsonObject systemInfo) {
            this.systemInfo = systemInfo;
        }
        
        public Optional<String> log() {
            return Optional.ofNullable(logfile);
        }
        
        public void log(final String logfile) {
            this.logfile = logfile;
        }
        
        public Optional<String> snapshot() {
            return Optional.ofNullable(this.snapshot);
        }
        
        public void snapshot(final String snapshot) {
            this.snapshot = snapshot;
        }
    }
    
    /**
     * The default bundle location is a "support" folder under the user data path.
     */
    public static Path getDefaultPath() {
        return FileManager.getDefault().getUserDataPath().resolve("support");
    }
    
    /**
     * Insertion order is kept, so servers appear in report.json in the order they were supplied.
     */
    private final List<CollectionInfo> infos = new LinkedList<>();
    /**
     * collect() waits only whole seconds via getSeconds(). For example, 1.5 s waits 1 s, and
     * anything under one second gives a zero wait that times out unless every task has already
     * finished.
     */
    private Duration timeout = Duration.ofSeconds(60);
    private Path path = getDefaultPath();
    private boolean appLogs = false;
    private boolean minimal = false;
    
    private final String identifier;
    
    public CollectorManager(final String identifier) {
        this.identifier = identifier;
    }
    
    public CollectorManager collection(final Collection<CollectionInfo> collection) {
        // Clearing first means this call replaces the list rather than adding to it. If addAll
        // fails on a null argument, the list is left empty.
        this.infos.clear();
        this.infos.addAll(collection);
        return this;
    }
    
    public Collection<CollectionInfo> collection() {
        // A read-only view, not a copy, so later calls to collection(...) show through it.
        return Collections.unmodifiableCollection(this.infos);
    }
    
    public CollectorManager path(final Path path) {
        this.path = path;
        return this;
    }
    
    public CollectorManager appLogs(final boolean appLogs) {
        this.appLogs = appLogs;
        return this;
    }
    
    public CollectorManager minimal(final boolean minimal) {
        this.minimal = minimal;
        return this;
    }
    
    public Path path() {
        return this.path;
    }
    
    public String id() {
        return this.identifier;
    }
    
    public boolean appLogs() {
        return this.appLogs;
    }
    
    public boolean minimal() {
        return this.minimal;
    }
    
    public CollectorManager timeout(final Duration timeout) {
        this.timeout = timeout;
        return this;
    }
    
    public Duration timeout() {
        return this.timeout;
    }
    
    public Path collect() throws IOException {
        
        // The same instant is used for the hint key and the report's "Created" field, so separate
        // runs get separate keys.
        final Instant collectionTime = Instant.now();
        
        /* Results are stored on each server as a transient hint so that system information
         * can be fetched for all requested servers at once, then gathered into one zipped bundle. */
        final String hintKey = "_temp_fetch_" + collectionTime.toString() + "_";
        
        // Holds every server chain and, if enabled, the app-log copy task, so a single allOf can
        // wait for all of them.
        final List<CompletableFuture<Void>> worker = new LinkedList<>();
        for (final CollectionInfo info : this.infos) {
            final GenesisServer server = info.server();
            final ThreadPoolExecutor pool = server.getThreadPoolExecutor();
            // The Collector is kept in the server's hint store under a fixed key, which is
            // separate from the per-run results key built above.
            final Collector collector = server.computeHint("_data_mining_util_", () -> new Collector(server));
            final CollectionResults results = new CollectionResults(server);
            
            // Copied into a local so that every stage of this chain sees the same value.
            final boolean minimal = minimal();
            // The first stage runs on the server's own pool. Checked failures are wrapped in
            // CompletionException so that they skip the later thenRun stages and reach
            // exceptionally.
            worker.add(CompletableFuture.runAsync(() -> {
                try {
                    final JsonObject systemInformation = collector.getSystemInformation();
                    // In minimal mode, a missing "Serial Number" leaves info unset, so this server
                    // adds nothing to "Servers" and gets no folder. "Version" falls back to
                    // server.getVersion() when absent. For example, {"Serial Number":"S1","Build
                    // Number":"7","Uptime":…} is reduced to Serial Number, Version and Build
                    // Number.
                    if (minimal) {
                        // for minimal, set info to a smaller object with serial number, version, and build number set. 
                        Optional.ofNullable(systemInformation.getString("Serial Number", null)).ifPresent(sN -> {
                            final SafeJsonObjectBuilder infoBuilder = createObjectBuilder();
                            infoBuilder.add("Serial Number", sN);
                            infoBuilder.add("Version", systemInformation.getString("Version", server.getVersion().toString()));
                            Optional.ofNullable(systemInformation.getString("Build Number", null)).ifPresent(bN -> infoBuilder.add("Build Number", bN));
                            results.info(infoBuilder.build());
                        });
                    } else {
                        results.info(systemInformation);
                    }
                } catch (final RuntimeException
                        | LoginException
                        | IOException
                        | TimeoutException
                        | InterruptedException
                        | SecurityRequirementException failure) {
                    throw new CompletionException(failure);
                }
            }, pool).thenRun(() -> {
                /* as well as the minimal logic... log file will be skipped
                 * if minimal is set to true */
                if (!minimal && info.logfile()) {
                    // This stage and the next run only if every earlier stage completed normally.
                    collector.getLog().ifPresent(results::log);
                }
            }).thenRun(() -> {
                if (!minimal && info.snapshot()) {
                    try {
                        collector.getSnapshot().ifPresent(results::snapshot);
                    } catch (final RemotingException failure) {
                        // A remoting failure is stored as the snapshot text, so snapshot.xml will
                        // hold the error message instead of being omitted.
                        results.snapshot(failure.getLocalizedMessage());
                    }
                }
            }).exceptionally(failure -> {
                /* regardless of minimal or not, we need some sort of information... That way in the final section
                 * of this method in which we create our report script, there is something to work with. */
                results.info(createObjectBuilder().add("failed", failure.getLocalizedMessage()).build());
                // Returning null makes the chain complete normally, so one failing server does not
                // fail the allOf wait.
                return null;
            }));
            
            // Stored right away, before the chain finishes. The stages fill this same object, and
            // the report step reads it back through the key.
            server.setHint(hintKey, results);
        }
        
        final String id = id();
        final String bundleName = "SybeRo Support Bundle " + id;
        // The folder name comes from the id, so running again with the same id writes into a
        // folder with the same name.
        final Path bundleFolder = FileManager.openOrCreate(path().resolve(bundleName), Files::createDirectory);
        
        // Copying runs on the shared default executor. Copy failures are logged as warnings and
        // swallowed by exceptionally, and a failure to locate the log files is logged without
        // stopping the collection.
        if (appLogs()) {
            final Path logsTarget = bundleFolder;
            try {
                Log4jConfiguration.findApplicationLogFiles()
                        .ifPresent(logFiles -> worker.add(CompletableFuture.runAsync(() ->
                                logFiles.forEach(logFile -> {
                                    // Copies go flat into the bundle root under their file names
                                    // only, so two log files with the same name from different
                                    // directories land on the same target.
                                    final Path logCopy = logsTarget.resolve(logFile.getFileName());
                                    try {
                                        FileManager.copy(logFile, logCopy);
                                    } catch (final IOException failure) {
                                        throw new CompletionException(failure);
                                    }
                                }),
                                ExecutorServices.getDefault().getService()
                        ).exceptionally(failure -> {
                            LoggingManager.getDefault().standard().log(Level.WARNING, failure.getLocalizedMessage(), failure);
                            return null;
                        })));
            } catch (final IOException
                    | ParserConfigurationException
                    | SAXException e) {
                LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
            }
        }
        
        // A timeout or failure here does not stop the unfinished tasks. The report is built from
        // whatever results have been filled in so far.
        final CompletableFuture<?> future = CompletableFuture.allOf(worker.toArray(new CompletableFuture[0]));
        try {
            future.get(timeout().getSeconds(), TimeUnit.SECONDS);
        } catch (final InterruptedException failure) {
            // Restores the interrupt flag and carries on building the bundle with partial data.
            Thread.currentThread().interrupt();
        } catch (final TimeoutException
                | ExecutionException failure) {
            // A timeout or an execution failure is reported both visually and in the standard log,
            // and then assembly continues instead of aborting.
            VisualLogBuilder.create().message(
                    "Collection timed out",
                    failure.getLocalizedMessage()).error(failure).log(Level.SEVERE
            );
            LogMessageBuilder.create(Level.WARNING).error(failure).add("bundle", "collection").log();
        }
        
        /* This code handles data
         * assembly for the report
         * that is about to
         * be created. For the most part,
         * we will simply populate information
         * with some JSON objects, to be written
         * to the disk via FileManager. */
        final JsonArrayBuilder servers = Json.createArrayBuilder();
        // Only entries that have a string "Serial Number" add to this array. Entries marked failed
        // never have one.
        final JsonArrayBuilder serialNumbers = Json.createArrayBuilder();
        final Path bundleDir = bundleFolder;
        final List<CollectionResults> collectedResults = new LinkedList<>();
        for (final CollectionInfo info : this.infos) {
            final GenesisServer server = info.server();
            // A missing hint (null) means the server is left out of the report and its folders,
            // but its hint is still cleared below.
            final CollectionResults hint = (CollectionResults) server.getHint(hintKey);
            if (hint != null) {
                collectedResults.add(hint);
                hint.info().ifPresent(object -> {
                    Optional.ofNullable(object.getString("Serial Number", null)).ifPresent(serialNumbers::add);
                    servers.add(object);
                });
            }
            
            // Clear the transient hint from the server.
            server.setHint(hintKey, null);
        }
        
        // These come from the package manifest and are null when the manifest does not define
        // them.
        final Package pkg = Application.class.getPackage();
        final String specificationVersion = pkg.getSpecificationVersion();
        final String implementationVersion = pkg.getImplementationVersion();
        
        final JsonObjectBuilder reportBuilder = createObjectBuilder()
                .add("Name", bundleName)
                .add("Created", TimeUtils.getISO8601Format().format(Date.from(collectionTime)))
                .add("Serial Numbers", serialNumbers);
        
        final SafeJsonObjectBuilder missionViewBuilder = createObjectBuilder();
        // Adds only system properties that are set, so unset keys are left out of the
        // "MissionView" object instead of being written as null.
        final Consumer<String> consumer = key -> Optional.ofNullable(System.getProperty(key)).ifPresent(value -> missionViewBuilder.add(key, value));
        missionViewBuilder.add("mv.version", specificationVersion);
        missionViewBuilder.add("mv.build", implementationVersion);
        missionViewBuilder.add("jxbrowser.version", VersionInfo.version());
        missionViewBuilder.add("chromium.version", VersionInfo.chromiumVersion());
        consumer.accept("java.vendor");
        consumer.accept("java.version");
        consumer.accept("java.runtime.version");
        consumer.accept("os.arch");
        consumer.accept("os.name");
        consumer.accept("os.version");
        consumer.accept("user.dir");
        consumer.accept("user.home");
        consumer.accept("exe4j.launchName");
        consumer.accept("install4j.appDir");
        consumer.accept("install4j.exeDir");
        consumer.accept("log4j2.configurationFile");
        consumer.accept("mv.log4j2.configurationFilePresent");
        
        reportBuilder.add("MissionView", missionViewBuilder.build());
        reportBuilder.add("Servers", servers);
        
        // CREATE with TRUNCATE_EXISTING overwrites a report.json left by an earlier run with the
        // same id.
        final String reportJson = JsonUtils.prettyPrint(reportBuilder.build());
        FileManager.getDefault().write(
                bundleDir.resolve("report.json"),
                reportJson,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING
        );
        
        // IOExceptions raised inside the lambdas below travel out as CompletionIOException. The
        // catch turns them back into the IOException that collect() declares.
        try {
            for (final CollectionResults results : collectedResults) {
                // Results with no info are skipped entirely, even when a log or snapshot was
                // gathered.
                results.info().ifPresent(object -> {
                    // Servers with neither a log nor a snapshot get no folder.
                    if (results.log().isEmpty() && results.snapshot().isEmpty()) {
                        return;
                    }
                    
                    final var server = results.server();
                    // The friendly name is used if present, otherwise the hostname, with reserved
                    // characters replaced. For example, "lab:1/a" becomes "lab_1_a". Two servers
                    // that map to the same name share a folder, and the later one overwrites the
                    // earlier one's files.
                    final String folderName = toFolderName(Optional.ofNullable(server.getFriendlyName()).orElse(server.getHostname()));
                    
                    // The calls to process are nested. An IOException from an inner write is
                    // wrapped once, and the wrapper passes through the outer process unchanged
                    // because it is unchecked rather than an IOException.
                    process(() -> {
                        
                        final Path serverFolder = FileManager.openOrCreate(bundleDir.resolve(folderName), Files::createDirectory);
                        results.log().ifPresent(content -> process(() ->
                                FileManager.getDefault().write(
                                        serverFolder.resolve("systemlog.log"),
                                        content,
                                        StandardOpenOption.CREATE,
                                        StandardOpenOption.TRUNCATE_EXISTING
                                )
                        ));
                        results.snapshot().ifPresent(content -> process(() ->
                                FileManager.getDefault().write(
                                        serverFolder.resolve("snapshot.xml"),
                                        content,
                                        StandardOpenOption.CREATE,
                                        StandardOpenOption.TRUNCATE_EXISTING
                                )
                        ));
                    });
                });
            }
            
            // The bundle is zipped first, and then the parent directory path() is opened on the
            // desktop, not the zip itself. An IOException from opening it propagates to the
            // caller.
            final Path zipped = FileManager.zipFolder(bundleDir);
            Desktop.getDesktop().open(path().toFile());
            return zipped;
        } catch (final CompletionIOException failure) {
            throw failure.getCause();
        }
    }
    
    /**
     * An unchecked carrier that lets an IOException pass through lambdas that may not throw
     * checked exceptions.
     */
    static class CompletionIOException extends CompletionException {
        CompletionIOException(final IOException cause) {
            super(cause);
        }
        
        @Override
        public synchronized IOException getCause() {
            // The cast always holds because the only constructor accepts an IOException. The
            // method is synchronized to match Throwable.getCause.
            return (IOException) super.getCause();
        }
    }
    
    @FunctionalInterface
    interface IORunnable {
        /**
         * Like Runnable, but allowed to throw IOException, so file writes can be passed to
         * process().
         */
        void run() throws IOException;
    }
    
    /**
     * Characters that are replaced when building
     * a folder name from a server name.
     */
    final static Collection<Character> badFolderChars = Collections.unmodifiableCollection(new HashSet<>(Arrays.asList(
            '#', '%', '&', '{', '}', '\\', '<', '>', '*', '?',
            '/', '$', '!', '\'', '"', ':', '@', '+', '`',
            '|', '='))
    );
    
    /**
     * Filters out bad characters from a folder path name.
     *
     * @param original The original folder name with potential characters we need to
     * be coming in and cleaning up.
     * @return Our safe folder name alternative with each bad character replaced by '_'.
     */
    static String toFolderName(final String original) {
        // A null name throws NullPointerException. Spaces, dots and characters outside the set are
        // kept. For example, "A&B #2" becomes "A_B _2".
        String result = original;
        // The order of iteration over the set does not matter, because every listed character is
        // replaced with the same '_'.
        for (final char badChar : badFolderChars) {
            result = result.replace(badChar, '_');
        }
        return result;
    }
    
    /**
     * Runs the given action, wrapping any IOException
     * in a CompletionIOException so it can pass
     * through lambdas in collect().
     */
    static void process(final IORunnable runnable) throws CompletionIOException {
        try {
            runnable.run();
        } catch (final IOException exc) {
            // Unchecked, so it can leave lambda bodies. collect() catches it and rethrows the
            // cause.
            throw new CompletionIOException(exc);
        }
    }
}
