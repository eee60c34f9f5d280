/*
 * Holds the state that a layout file records and moves it between the live desktop, JSON and back
 * again. Serializer gathers the live state into a new instance, getJsonValue writes it out, and
 * the JsonObject constructor reads it in, skipping entries it cannot parse so that the rest of a
 * layout still loads. compare builds an Analysis that checks a saved instance against a live one
 * field by field, and an instance made by invalid() makes that analysis not valid. Servers are
 * kept in an insertion-ordered hostname-to-type map, so each hostname appears once and creation
 * requests follow the saved order.
 */
package com.sybero.desktop.serialization;

import com.sybero.desktop.FavoriteItem;
import com.sybero.desktop.FavoriteManager;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.DiscoveryManager;
import com.sybero.desktop.util.DiscoverySettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.Window;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.JInternalFrame;

/**
 * Everything a layout file holds: the application window, the windows on the desktop and in
 * their own frames, favorites, servers, alarm filters, discovery settings and cached window
 * positions. Written as JSON; older layouts were Java-serialized (version 1).
 */
public class ApplicationInfo implements Serializable, JsonSupplier {

    /**
     * Part of the Java serialization form; changing it makes instances serialized earlier
     * unreadable through ObjectInputStream.
     */
    private static final long serialVersionUID = 2L;

    /**
     * These are the keys of the top-level JSON object. The Analysis summary also uses the windows,
     * favorites, servers and discovery names to label its entries.
     */
    public static final String VERSION = "version";
    public static final String LAYOUT = "layout";
    public static final String APPLICATION = "application";
    public static final String WINDOWS = "windows";
    public static final String FAVORITES = "favorites";
    public static final String SERVERS = "servers";
    public static final String ALARM_FILTERS = "alarmfilters";
    public static final String DISCOVERY = "discovery";
    public static final String POSITIONS = "positions";

    /**
     * The layout file format version.
     */
    public static final class SerializationVersion implements Serializable, Comparable<SerializationVersion> {

        private static final long serialVersionUID = 1L;
        private final int version;

        private SerializationVersion(int version) {
            this.version = version;
        }

        public static SerializationVersion of(int version) {
            return new SerializationVersion(version);
        }

        public int intValue() {
            return version;
        }

        @Override
        public int compareTo(SerializationVersion o) {
            // Orders by the plain integer, so version 1 sorts before CURRENT, which is 2.
            return Integer.compare(version, o.version);
        }

        @Override
        public boolean equals(Object o) {
            // Equal only to another SerializationVersion holding the same number, and hashCode
            // returns that same number, so equal versions hash alike.
            return o instanceof SerializationVersion && ((SerializationVersion) o).version == version;
        }

        @Override
        public int hashCode() {
            return version;
        }

        @Override
        public String toString() {
            return String.valueOf(version);
        }
    }

    /**
     * This is the version that new instances and their JSON carry, unless a layout that is read
     * gives a different one.
     */
    private static final SerializationVersion CURRENT = SerializationVersion.of(2);

    public static SerializationVersion getCurrentLayoutVersion() {
        return CURRENT;
    }

    /**
     * @return an info that is not a layout (for instance taken while a layout is loading); an
     * analysis against it is not valid.
     */
    public static ApplicationInfo invalid() {
        // Built with the default constructor, so it still carries the Demo server. Only the
        // transient flag marks it, and Analysis is the only shown code that reads that flag.
        ApplicationInfo info = new ApplicationInfo();
        info.invalid = true;
        return info;
    }

    /**
     * The JSON constructor replaces this only when the object has a version number.
     */
    private SerializationVersion version = CURRENT;
    private String layout = null;
    /**
     * Not part of the JSON form; getJsonValue writes only layout.
     */
    private String layoutPath = null;
    private WindowInfo application = null;
    private List<WindowInfo> windows = new ArrayList<>();
    private List<FavoriteItem> favorites = new ArrayList<>();
    private LinkedHashMap<String, String> servers = new LinkedHashMap<>();
    private LinkedHashSet<AlarmManager.Filter> alarmFilters = new LinkedHashSet<>();
    private DiscoverySettings discovery = null;
    /**
     * Stays null unless the JSON held a positions object or Serializer filled it. getJsonValue
     * writes the positions key only when this is non-null.
     */
    private HashMap<String, PositioningInfo> positions = null;
    /**
     * Keyed by class name; legacy(String) also treats a null map as empty.
     */
    private HashMap<String, Serializable> legacy = new HashMap<>();
    /**
     * Because it is transient, this reads back as false from Java serialization; only invalid()
     * sets it.
     */
    private transient boolean invalid = false;

    /**
     * A layout of its own: the Demo server and no windows.
     */
    public ApplicationInfo() {
        // Every instance built here, invalid() ones included, starts with the Demo server.
        // Serializer.serialize clears the map before it puts in the live servers.
        servers.put(GenesisServerManager.DEMO_SERVER, GenesisServerManager.TYPE_DEMO);
    }

    public ApplicationInfo(WindowInfo application) {
        this();
        this.application = application;
    }

    /**
     * Does not call the no-argument constructor, so the Demo server appears only if the JSON lists
     * it. Every key is optional, and a missing key leaves its field at the default: version
     * CURRENT, empty collections, and null application, discovery and positions.
     */
    public ApplicationInfo(JsonObject json) throws JsonSerializationException {
        JsonUtils.asNumber(json, VERSION).ifPresent(n -> version = SerializationVersion.of(n.intValue()));
        JsonUtils.asString(json, LAYOUT).ifPresent(s -> layout = s.getString());
        // A window object that the factory cannot make leaves application null, and
        // getApplicationWindowInfo then puts the default window in its place.
        JsonUtils.asObject(json, APPLICATION).ifPresent(o -> application = WindowInfoFactory.factory(o).orElse(null));
        JsonUtils.forEach(json, WINDOWS, v -> {
            try {
                WindowInfoFactory.factory(v).ifPresent(windows::add);
            } catch (RuntimeException e) {
                // a window that cannot be read is left out, the others are restored
                LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
            }
        });
        JsonUtils.forEach(json, FAVORITES, v -> {
            try {
                favorites.add(new FavoriteItem(v));
            } catch (RuntimeException e) {
                LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
            }
        });
        // Entries without a hostname string are dropped, and a missing type becomes TYPE_STANDARD.
        // A repeated hostname keeps the place of its first entry but takes the type of its last
        // entry.
        JsonUtils.forEach(json, SERVERS, v -> JsonUtils.asObject(v).ifPresent(o -> {
            JsonUtils.asString(o, "hostname").ifPresent(h -> servers.put(h.getString(), o.getString("type", GenesisServerManager.TYPE_STANDARD)));
        }));
        // Skips entries that are not strings. Names must match a constant exactly for
        // Enum.valueOf, and the set drops any duplicates.
        JsonUtils.forEach(json, ALARM_FILTERS, v -> JsonUtils.asString(v).ifPresent(s -> {
            try {
                alarmFilters.add(AlarmManager.Filter.valueOf(s.getString()));
            } catch (IllegalArgumentException e) {
                // unknown filter
            }
        }));
        JsonUtils.asObject(json, DISCOVERY).ifPresent(o -> discovery = new DiscoverySettings(o));
        JsonUtils.asObject(json, POSITIONS).ifPresent(o -> {
            positions = new HashMap<>();
            // Each value goes to PositioningInfo as it is. Unlike windows and favorites, an
            // exception thrown while reading an entry here is not caught and leaves the
            // constructor.
            o.forEach((k, v) -> positions.put(k, new PositioningInfo(v)));
        });
    }

    public SerializationVersion getVersion() {
        return version;
    }

    public void setVersion(SerializationVersion version) {
        this.version = version;
    }

    /**
     * @return the layout file this one points at (the default layout points at the layout that
     * was open), or null
     */
    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    /**
     * @param layoutPath the file this info is read from or written for
     */
    public void setLayoutPath(String layoutPath) {
        this.layoutPath = layoutPath;
    }

    /**
     * Fills in WindowInfo.getDefault() on the first call, so getJsonValue always writes an
     * application entry, even for an instance that never had one.
     */
    public WindowInfo getApplicationWindowInfo() {
        if (application == null) {
            application = WindowInfo.getDefault();
        }
        return application;
    }

    public Collection<WindowInfo> getWindows() {
        // Returns the field itself, so callers that add or remove windows change this info.
        return windows;
    }

    public void remove(WindowInfo info) {
        windows.remove(info);
    }

    public void clearWindows() {
        windows.clear();
    }

    public Collection<FavoriteItem> getFavorites() {
        return favorites;
    }

    public void clearFavorites() {
        favorites.clear();
    }

    /**
     * Builds a new list on each call, with one request per hostname in map order. The false flag
     * and the "layout" tag are passed to CreationRequest unchanged.
     */
    public Collection<GenesisServerManager.CreationRequest> getServerRequests() {
        List<GenesisServerManager.CreationRequest> requests = new ArrayList<>();
        servers.forEach((hostname, type) -> requests.add(new GenesisServerManager.CreationRequest(
            hostname, GenesisServerManager.typeOf(type), false, "layout")));
        return requests;
    }

    public Collection<AlarmManager.Filter> getAlarmFilters() {
        return alarmFilters;
    }

    public Optional<DiscoverySettings> discovery() {
        return Optional.ofNullable(discovery);
    }

    public Optional<Map<String, PositioningInfo>> cachedPositions() {
        return Optional.ofNullable(positions);
    }

    /**
     * @param key the class name of the part that kept its data in a Java-serialized layout
     * @return that data, as read from a version 1 layout
     */
    public Optional<Serializable> legacy(String key) {
        return Optional.ofNullable(legacy == null ? null : legacy.get(key));
    }

    @Override
    public JsonObject getJsonValue() {
        // Keys are written in a fixed order. layout and discovery go to JsonUtils.add as they are,
        // which may be null, while the positions key is left out entirely when positions is null.
        JsonObjectBuilder builder = JsonUtils.createObjectBuilder()
            .add(VERSION, version.intValue());
        JsonUtils.add(LAYOUT, layout, builder);
        // Goes through the getter so that a missing application window is written as the default
        // one.
        builder.add(APPLICATION, getApplicationWindowInfo().getJsonValue());
        JsonArrayBuilder array = Json.createArrayBuilder();
        windows.forEach(w -> array.add(w.getJsonValue()));
        builder.add(WINDOWS, array);
        JsonArrayBuilder favs = Json.createArrayBuilder();
        favorites.forEach(f -> favs.add(f.getJsonValue()));
        builder.add(FAVORITES, favs);
        JsonArrayBuilder srv = Json.createArrayBuilder();
        // Each server becomes an object with hostname and type, the shape that the JSON
        // constructor reads back.
        servers.forEach((hostname, type) -> srv.add(Json.createObjectBuilder().add("hostname", hostname).add("type", type)));
        builder.add(SERVERS, srv);
        JsonArrayBuilder filters = Json.createArrayBuilder();
        // Stored as enum names, which valueOf in the JSON constructor parses back.
        alarmFilters.forEach(f -> filters.add(f.name()));
        builder.add(ALARM_FILTERS, filters);
        JsonUtils.add(DISCOVERY, discovery, builder);
        if (positions != null) {
            JsonObjectBuilder pos = Json.createObjectBuilder();
            positions.forEach((k, v) -> pos.add(k, v.getJsonValue()));
            builder.add(POSITIONS, pos);
        }
        return builder.build();
    }

    /**
     * @param live the info taken from the desktop as it is now
     * @return the differences between this (saved) info and the live one
     */
    public Analysis compare(ApplicationInfo live) {
        return new Analysis(this, live);
    }

    /**
     * The differences between a saved layout and the live desktop.
     */
    public static class Analysis {

        private final boolean valid;
        private final List<String> differences = new ArrayList<>();

        /**
         * A null or invalid side gives an analysis that is not valid and has no differences, so
         * equal() returns true for it; check valid() first. The application window, layout,
         * version and positions are never compared.
         */
        Analysis(ApplicationInfo saved, ApplicationInfo live) {
            valid = saved != null && live != null && !saved.invalid && !live.invalid;
            if (valid) {
                if (!sameElements(saved.windows, live.windows)) {
                    // Produces entries such as "windows (3 -> 4)", with the saved count first and
                    // the live count second.
                    differences.add(WINDOWS + " (" + saved.windows.size() + " -> " + live.windows.size() + ")");
                }
                if (!sameElements(saved.favorites, live.favorites)) {
                    differences.add(FAVORITES + " (" + saved.favorites.size() + " -> " + live.favorites.size() + ")");
                }
                // LinkedHashMap equality ignores order, so the same servers in a different order
                // count as equal, but a changed type does not.
                if (!saved.servers.equals(live.servers)) {
                    differences.add(SERVERS + " (" + saved.servers.size() + " -> " + live.servers.size() + ")");
                }
                // Set equality, so the order of the filters does not matter.
                if (!saved.alarmFilters.equals(live.alarmFilters)) {
                    differences.add("alarm filters");
                }
                // Compared through their JSON form, and only when both sides have settings; when
                // either side is null, no difference is reported.
                if (saved.discovery != null && live.discovery != null
                    && !Objects.equals(saved.discovery.getJsonValue(), live.discovery.getJsonValue())) {
                    differences.add(DISCOVERY);
                }
            }
        }

        /**
         * Compares by equals regardless of order, so lists [a, b] and [b, a] match.
         */
        private static boolean sameElements(List<?> a, List<?> b) {
            return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
        }

        public boolean valid() {
            return valid;
        }

        public boolean equal() {
            return differences.isEmpty();
        }

        /**
         * Uses the list's toString, for example "[windows (3 -> 4), alarm filters]", or "[]" when
         * nothing differs.
         */
        public String summarize() {
            return differences.toString();
        }
    }

    /**
     * Takes the live state of the application as a layout.
     */
    public static class Serializer {

        private final GenesisFrame frame;
        private final Path path;

        public Serializer(GenesisFrame frame, Path path) {
            this.frame = frame;
            this.path = path;
        }

        public ApplicationInfo serialize() {
            // Starts from the frame's own window data. The servers are cleared next so that the
            // Demo server added by the constructor stays only if it is live.
            ApplicationInfo info = new ApplicationInfo(frame.getSerializationData());
            info.servers.clear();
            if (path != null) {
                info.setLayoutPath(path.toAbsolutePath().toString());
                // The default layout path stores no layout reference. Any other path is stored
                // normalized, so a/./b.json becomes a/b.json, while layoutPath always gets the
                // absolute form.
                if (!SerializationHandler.getDefault().isDefaultLayoutPath(path)) {
                    info.setLayout(path.normalize().toString());
                }
            }
            // Visible internal frames are taken first, then visible top-level windows other than
            // the main frame, each in the order that Swing and AWT return them.
            for (JInternalFrame jif : frame.getDesktop().getAllFrames()) {
                if (jif.isVisible()) {
                    add(info, jif);
                }
            }
            for (Window window : Window.getWindows()) {
                if (window != frame && window.isVisible()) {
                    add(info, window);
                }
            }
            info.favorites.addAll(FavoriteManager.getDefault().getFavorites());
            for (GenesisServer server : GenesisServerManager.getDefault().getServers()) {
                // Keyed by hostname, so two servers that share a hostname leave a single entry
                // with the type of the later one.
                info.servers.put(server.getHostname(), GenesisServerManager.nameOf(server.getClass()));
            }
            info.alarmFilters.addAll(List.of(AlarmManager.getDefault().getFilters()));
            info.discovery = DiscoveryManager.getDefault().getConfiguration();
            info.positions = CachedPositioningHandler.getDefault().getRepository();
            return info;
        }

        /**
         * Takes a component only if it implements WindowSerializationSupport and its class has
         * either no WindowSerialization annotation or one that reports support. A null result is
         * skipped, and a RuntimeException is logged so that one window that fails does not stop
         * the others.
         */
        private static void add(ApplicationInfo info, Object component) {
            WindowSerialization ws = component.getClass().getAnnotation(WindowSerialization.class);
            if (component instanceof WindowSerializationSupport && (ws == null || ws.isSupported())) {
                try {
                    Optional.ofNullable(((WindowSerializationSupport) component).getSerializationData())
                        .ifPresent(info.windows::add);
                } catch (RuntimeException e) {
                    LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
                }
            }
        }
    }
}
