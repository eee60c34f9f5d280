/*
 * Parses, caches, orders and displays server version strings such as "5.2.1b.1234": major, minor
 * and micro numbers, optional letters, then an optional build. The of factories and getVersion
 * share a static map keyed by the raw or joined string, so equal keys give the same instance.
 * getVersion reads the full version from the server's HTTP registry and returns NotApplicable on
 * empty input. It also logs a warning and returns NotApplicable when matching fails or throws.
 * getMatcherFor picks a regular expression, parse walks its groups into a VersionInfo, and
 * ordering and equality go field by field through VersionInfo.
 */
package com.sybero.desktop;

import com.sybero.RemotingException;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerVersion implements Comparable<ServerVersion> {

    public static final ServerVersion Lightweight = new ServerVersion("Lightweight", Integer.valueOf(-1));

    public static final ServerVersion NotApplicable = new ServerVersion("---", Integer.valueOf(-1));

    static { NotApplicable.defined = false; }

    private final ServerVersion.VersionInfo ver;

    private final String fullVersion;

    private boolean defined = true;

    /**
     * Text shown by toString. It comes from VersionInfo.toString for parsed strings, the joined
     * numbers for part lists, and the fixed label for sentinels; setDisplay can replace it.
     */
    private String display;

    /**
     * Cache for the factories, keyed by raw string or by joined integer parts.
     */
    private static final Map<String, ServerVersion> versions = new HashMap<>();

    protected ServerVersion(String version) {
        this.fullVersion = version;
        this.ver = parse(version);
        this.display = ver.toString();
    }

    protected ServerVersion(Number...parts){
        // Fills up to four parts as major, minor, micro and build; later parts are ignored but
        // still appear in fullVersion. E.g. (5, 2, 1, 1234) gives "5.2.1.1234" with build "1234"
        // and empty beta.
        fullVersion = version(parts);
        display = fullVersion;
        ver = new VersionInfo();
        for(int i = 0; i < parts.length; i++){
            final Number part = parts[i];
            switch(i){
                case 0:
                    ver.major = part.intValue();
                    break;
                case 1:
                    ver.minor = part.intValue();
                    break;
                case 2:
                    ver.micro = part.intValue();
                    break;
                case 3:
                    ver.build = part.toString();
                    break;
            }
        }
    }

    /**
     * Sentinel form: fullVersion is "0", major 0, the other fields stay at their defaults, and the
     * display is the given label; the Number only selects this overload.
     */
    @SuppressWarnings("unused")
    protected ServerVersion(String display, Number ignored){
        fullVersion = version(0);
        ver = new VersionInfo();
        ver.major = 0;
        this.display = display;
    }

    @Override
    public String toString() {
        return getDisplay();
    }

    public String getDisplay(){
        return display;
    }

    public void setDisplay(String display){
        this.display = display;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is decided by compareTo on the parsed fields, not by fullVersion or display
        // text.
        return o instanceof ServerVersion ? equals((ServerVersion)o) : false;
    }

    public boolean equals(ServerVersion other) {
        return this.compareTo(other) == 0;
    }

    @Override
    public int compareTo(ServerVersion other) {
        // The same instance short-circuits; otherwise ordering comes entirely from VersionInfo.
        if (other == this) {
            return 0;
        }
        return ver.compareTo(other.ver);
    }

    @Override
    public int hashCode() {
        return 7 * 59 + Objects.hashCode(this.ver);
    }

    protected ServerVersion.VersionInfo getVersionInfo(){
        return ver;
    }

    public final String getFullVersion() {
        return fullVersion;
    }

    public boolean isDefined(){
        return defined;
    }

    /**
     * Group values fill major, minor, micro, beta and build in turn, and the category advances
     * only for non-null groups. So for "5.2", where the first pattern leaves the minor group
     * unmatched, "2" becomes the minor. Blank input, or a matcher that does not match, leaves all
     * defaults.
     */
    protected ServerVersion.VersionInfo parse(String version) {
        final ServerVersion.VersionInfo rv = new ServerVersion.VersionInfo();
        if (!ComponentUtils.isBlank(version)) {
            final Matcher matcher = getMatcherFor(version);
            if (matcher.matches()) {
                int category = 0;
                for (int i = 0; i < matcher.groupCount(); ++i) {
                    String originalvalue = matcher.group(i + 1);
                    if (originalvalue == null) {
                        continue;
                    }
                    // Empty groups still advance the category but keep the field's default.
                    final String currentvalue = originalvalue.trim();
                    try {
                        switch (category) {
                            case 0:
                                if (!currentvalue.isEmpty()) {
                                    rv.major = ComponentUtils.NumberUtils.parseInteger(currentvalue);
                                }
                                ++category;
                                break;
                            case 1:
                                if (!currentvalue.isEmpty()) {
                                    rv.minor = ComponentUtils.NumberUtils.parseInteger(currentvalue);
                                }
                                ++category;
                                break;
                            case 2:
                                if (!currentvalue.isEmpty()) {
                                    rv.micro = ComponentUtils.NumberUtils.parseInteger(currentvalue);
                                }
                                ++category;
                                break;
                            case 3:
                                if (!currentvalue.isEmpty()) {
                                    rv.beta = currentvalue;
                                }
                                ++category;
                                break;
                            case 4:
                                if (!currentvalue.isEmpty()) {
                                    rv.build = currentvalue;
                                }
                                ++category;
                                break;
                        }
                    } catch (IllegalArgumentException iae) {
                        if (rv.beta.isEmpty()) {
                            rv.beta = currentvalue;
                        } else if (rv.build.isEmpty()) {
                            rv.build = currentvalue;
                        }
                    }
                }
            }
        }
        return rv;
    }

    public static ServerVersion of(String version){
        // Each exact string is parsed once and then the cached instance is returned.
        return versions.computeIfAbsent(version, ServerVersion::new);
    }

    public static ServerVersion of(Number...parts){
        // The key is the dotted integer form, so (5.9, 2) and (5, 2) share "5.2". That key is also
        // the one of("5.2") uses, so whichever call comes first decides the cached instance.
        final String vers = version(parts);
        return versions.computeIfAbsent(vers, (s) -> new ServerVersion(parts));
    }

    public static ServerVersion getVersion(GenesisServer server, String raw) {
        // A null raw string is treated like an empty one, giving NotApplicable.
        final ServerVersion NA = ServerVersion.NotApplicable;
        if (raw == null) {
            raw = "";
        }
        if (raw.isEmpty()) {
            return NA;
        } else {
            try {
                final Matcher matcher = getMatcherFor(raw);
                if (matcher.matches()) {
                    return versions.computeIfAbsent(raw, ServerVersion::new);
                } else {
                    server.getLogger().log(Level.WARNING, "{0} unable to parse server version {1}", new Object[]{server, raw});
                    return NA;
                }
            } catch (final IllegalStateException | IndexOutOfBoundsException | NumberFormatException t) {
                server.getLogger().log(Level.WARNING, t.toString(), t);
                return NA;
            }
        }
    }

    public static ServerVersion getVersion(GenesisServer server) throws RegistryException, RemotingException, AuthenticationType.AuthenticationFailureException {
        // The empty default maps to NotApplicable; registry, remoting and authentication failures
        // propagate to the caller.
        return getVersion(server, readOrDefault(server.getHttpRegistry(), "/netacq/server/build/full_version", ""));
    }

    static String readOrDefault(final Registry reg, final String path, final String defaultValue) throws RegistryException {
        Registry.KeyValue[] kv = reg.read(new String[] {path}, true, true);
        // Only the first entry is used; a null value becomes the text "null" through
        // String.valueOf.
        return kv == null || kv.length < 1 ? defaultValue : String.valueOf(kv[0].getValue());
    }

    /**
     * Building blocks for the patterns: a captured number, an uncaptured literal dot, and a
     * captured run of letters that may be empty.
     */
    static final String NUM = "(\\d+)", DOT = "(?:\\.)", CHARS = "([a-zA-Z]*)";

    static String version(Number...parts){
        // Joins integer parts with dots, dropping fractions; no parts gives "". E.g. (5, 2.7)
        // gives "5.2".
        String vers = "";
        for(int i = 0; i < parts.length; i++){
            final Number part = parts[i];
            vers += part.intValue();
            if (i + 1 < parts.length) {
                vers += ".";
            }
        }
        return vers;
    }

    static String compose(String...args){
        String r = "";
        for(String arg : args){
            r += arg;
        }
        return r;
    }

    static Matcher getMatcherFor(final String version) {
        Pattern pattern;
        Matcher matcher;
        // Patterns are compiled on every call and tried from the most detailed to looser ones. The
        // first pattern that matches the whole string supplies the matcher. E.g. "5.2.1b.1234"
        // matches this first pattern with groups 5, 2, 1, b, 1234 and an empty tail.
        pattern = Pattern.compile(compose(NUM, DOT, "?", NUM, "?", DOT, NUM, "?", DOT, "?", CHARS, "?", DOT, "?", NUM, "?", "(.*)"));
        matcher = pattern.matcher(version);
        if (!matcher.matches()) {
            pattern = Pattern.compile(compose(NUM, DOT, NUM, DOT, CHARS, "?", DOT, NUM, "?(.*)$"));
            matcher = pattern.matcher(version);
            if (!matcher.matches()) {
                pattern = Pattern.compile(compose(NUM, DOT, CHARS, "?", DOT, NUM, "?(.*)$"));
                matcher = pattern.matcher(version);
                if (!matcher.matches()) {
                    pattern = Pattern.compile(compose(NUM, DOT, CHARS, "?(.*)$"));
                    matcher = pattern.matcher(version);
                    if (!matcher.matches()) {
                        pattern = Pattern.compile(compose(NUM, "?(.*)$"));
                        matcher = pattern.matcher(version);
                        if (!matcher.matches()) {
                            pattern = Pattern.compile(compose(NUM));
                            matcher = pattern.matcher(version);
                        }
                    }
                }
            }
        }
        return matcher;
    }

    /**
     * Numbers default to -1 and texts to empty, marking parts the string did not supply.
     */
    public static final class VersionInfo implements Comparable<VersionInfo> {

        /**
         * Read once at class load; switches toString to the full form with every field.
         */
        private static boolean debug = DesktopUtils.isDebug();

        private Integer major = -1;

        private Integer minor = -1;

        private Integer micro = -1;

        private String beta = "";

        private String build = "";

        @Override
        public String toString() {
            if (debug) {
                // Debug form shows every field, e.g. major 5, minor 2, micro -1 and beta "b" give
                // "5.2.-1b".
                return major + "." + minor + "." + micro + this.beta + (build.isEmpty() ? "" : "." + build);
            } else {
                // Major 0 or below shows "---". Negative minor or micro are left out and build is
                // not shown, so the fields above give "5.2b".
                if (major <= 0) {
                    return "---";
                }
                String rv = "";
                rv += Integer.toString(major);
                if (minor >= 0) {
                    rv += "." + Integer.toString(minor);
                    if (micro >= 0) {
                        rv += "." + Integer.toString(micro);
                    }
                }
                rv += beta;
                return rv;
            }
        }

        @Override
        public int compareTo(ServerVersion.VersionInfo other) {
            // Orders by major, minor and micro, then beta ignoring case, then build. A missing
            // part (-1) sorts before 0, so "5.2" comes before "5.2.0".
            int r = major.compareTo(other.major);
            if (r == 0) {
                r = minor.compareTo(other.minor);
                if (r == 0) {
                    r = micro.compareTo(other.micro);
                    if (r == 0) {
                        r = beta.compareToIgnoreCase(other.beta);
                        if (r == 0) {
                            try {
                                // Builds are compared as numbers, e.g. "9" before "10", and fall
                                // back to text order when parseLong throws NumberFormatException.
                                r = Long.valueOf(ComponentUtils.NumberUtils.parseLong(build)).compareTo(ComponentUtils.NumberUtils.parseLong(other.build));
                            } catch (NumberFormatException nfe) {
                                r = build.compareTo(other.build);
                            }
                        }
                    }
                }
            }
            return r;
        }

        public Integer getMajor() {
            return major;
        }

        public Integer getMinor() {
            return minor;
        }

        public Integer getMicro() {
            return micro;
        }

        public String getBuild() {
            return build;
        }

        public String getBeta() {
            return beta;
        }

        /**
         * Log message carrying all five fields by name.
         */
        public LogMessageBuilder template() {
            return LogMessageBuilder.create()
                    .add("major", getMajor())
                    .add("minor", getMinor())
                    .add("micro", getMicro())
                    .add("beta", getBeta())
                    .add("build", getBuild());
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 37 * hash + Objects.hashCode(this.major);
            hash = 37 * hash + Objects.hashCode(this.minor);
            hash = 37 * hash + Objects.hashCode(this.micro);
            hash = 37 * hash + Objects.hashCode(this.beta);
            hash = 37 * hash + Objects.hashCode(this.build);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            // Unlike compareTo, this compares beta and build exactly, including case.
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ServerVersion.VersionInfo other = (ServerVersion.VersionInfo) obj;
            if (!Objects.equals(this.beta, other.beta)) {
                return false;
            }
            if (!Objects.equals(this.build, other.build)) {
                return false;
            }
            if (!Objects.equals(this.major, other.major)) {
                return false;
            }
            if (!Objects.equals(this.minor, other.minor)) {
                return false;
            }
            return Objects.equals(this.micro, other.micro);
        }

    }
}
