/*
 * Describes a class to be loaded and shown as an applet-like component, with its class name, host,
 * page, title, size, named parameters and jar URLs. A descriptor is built from a parsed tag,
 * copied from another descriptor, or read from a live Container by reflection. Subclasses supply
 * loadClass. load wraps it and records a JSON report of the outcome and the sorted URLs. The class
 * loader comes from a replaceable Supplier, so it can change between calls. getJsonValue exports a
 * summary of the class name, size, title and URLs.
 */
package com.sybero.desktop.util.applet;

import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.desktop.util.Param;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.awt.Container;
import java.awt.Dimension;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Reduced reflection helper, imports a class and allows you to invoke it with a supplied loader.
 */
public abstract class AppletDescriptor implements JsonSupplier {

    /**
     * findParam is called with the dashed key first, so "-title" wins over "title" when both are
     * set.
     */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_DASH_TITLE = "-" + PARAM_TITLE;

    /**
     * Stays null until load has run once, and then holds the outcome of the latest attempt.
     */
    private JsonObject report = null;
    private final Dimension size;
    private final Map<String, Param> params;
    private final String host;
    private final String title;
    private final String relativePage;
    private final String className;
    private final List<URL> urls;
    /**
     * The default supplier yields null, so getClassLoader returns null until setClassLoader is
     * called.
     */
    private Supplier<LIFOClassLoader> loaderSupplier = () -> null;

    /**
     * Set only by the Container constructor or copied from a source; parsed descriptors leave it
     * null.
     */
    final Container content;

    //from config type jars
    AppletDescriptor(AppletParser.AppletTagStruct tagStruct) {
        this.host = tagStruct.host;
        this.className = tagStruct.main;
        this.relativePage = tagStruct.relativePage;
        // With no title in the tag, the class name stands in, which also lets getTitle look at the
        // parameters later.
        this.title = (tagStruct.title == null) ? this.className : tagStruct.title;
        // When the tag asks for maximum size, the size comes from CachedPositioningHandler.max()
        // instead of the tag's size.
        this.size = (tagStruct.maxSize) ? CachedPositioningHandler.max() : tagStruct.size;
        this.params = new HashMap<>();
        // The URLs are copied into a synchronized list so updateProtocol can swap them while other
        // threads read.
        this.urls = Collections.synchronizedList(new ArrayList<>(tagStruct.urls));

        // Parameters are keyed by Name, so a later duplicate replaces an earlier one.
        for (Param param : tagStruct.params) {
            params.put(param.Name, param);
        }

        //never set explicitly, solely parsed
        content = null;
    }

    //clone
    public AppletDescriptor(AppletDescriptor source) {
        // The map and the list are copied, but the Param objects, the Dimension and content are
        // shared with the source; report starts empty.
        this.size = source.size;
        this.params = new HashMap<>(source.params);
        this.urls = Collections.synchronizedList(new ArrayList<>(source.urls));
        this.relativePage = source.relativePage;
        this.title = source.title;
        this.className = source.className;
        this.host = source.host;

        this.content = source.content;
        // The copy asks the source for its loader at each call, so it follows later setClassLoader
        // calls on the source until it gets its own supplier.
        this.loaderSupplier = source::getClassLoader;
    }

    //from application, like main
    public AppletDescriptor(String host, String relativePage, Container content) {
        this.host = host;
        this.content = content;
        final Class<?> clazz = content.getClass();
        this.className = clazz.getName();
        this.relativePage = relativePage;

        //empty mapping if no 'getParameters'
        Map<String, String> params;

        try {
            // getMethod finds only public methods. Any failure here, including a thrown
            // invocation, falls back to an empty map after a debug log.
            Method getParams = clazz.getMethod("getParameters");
            getParams.setAccessible(true);
            // Each entry of the returned map becomes a Param with the same key and value.
            params = (Map<String, String>) getParams.invoke(content);
        } catch (Exception ex) {
            //assume method not present
            LogMessageBuilder.create().debug().error(ex)
                    .add("host", host).add("page", relativePage)
                    .message("getParameters method not present").log();

            params = Collections.emptyMap();
        }

        //if available or set later
        this.size = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

        //store the params for output support
        this.params = new HashMap<>();

        //add a new param per arg
        for (Map.Entry<String, String> arg : params.entrySet()) {
            final String key = arg.getKey();
            final String value = arg.getValue();
            this.params.put(key, new Param(key, value));
        }

        //param or default
        final Param title = findParam(PARAM_DASH_TITLE, PARAM_TITLE);
        // The title falls back to the class name. Size is unbounded in both dimensions, and the
        // URL list is empty and cannot be changed.
        this.title = (title == null) ? this.className : title.Value;

        //no way to detect
        this.urls = Collections.emptyList();
    }

    /**
     * Expires this descriptor according to the subclass policy.
     */
    public void expire() {
        //no-op
    }

    /**
     * The base descriptor never expires, and expire does nothing here.
     */
    public boolean isExpired() {
        return false;
    }

    public String getRelativePage() {
        return relativePage;
    }

    /**
     * Loaders change, especially for repeated instance of the same applet.
     *
     * @return the supplied loader
     */
    public LIFOClassLoader getClassLoader() {
        // The supplier is asked again at each call, so successive calls can return different
        // loaders.
        return loaderSupplier.get();
    }

    /**
     * Allows various clients to provide loaders in different ways.
     *
     * @param loaderSupplier A Supplier, vs. an explicit loader, allows loaders to change.
     */
    public void setClassLoader(Supplier<LIFOClassLoader> loaderSupplier) {
        this.loaderSupplier = loaderSupplier;
    }

    public String getHost() {
        return host;
    }

    public Dimension getSize() {
        return size;
    }

    public List<URL> getURLs() {
        // The view is unmodifiable, but it reflects later updateProtocol changes.
        return Collections.unmodifiableList(urls);
    }

    public URL[] toArray() {
        // Returns a snapshot array, so sorting or editing it leaves the list unchanged.
        return urls.toArray(new URL[0]);
    }

    /**
     * A URL whose protocol differs, ignoring case, is converted: to HTTPS when UrlUtils.isHttp
     * accepts its protocol, otherwise to HTTP. A URL whose conversion is malformed is dropped from
     * the list.
     */
    public void updateProtocol(String protocol) {
        List<URL> converted = new LinkedList<>();

        for (URL url : toArray()) {
            final String originalProtocol = url.getProtocol();

            if (!protocol.equalsIgnoreCase(originalProtocol)) {
                try {
                    converted.add((UrlUtils.isHttp(originalProtocol)) ? UrlUtils.toHttps(url) : UrlUtils.toHttp(url));
                } catch (MalformedURLException mue) {
                    //skip
                }
            } else {
                //already using the requested protocol
                converted.add(url);
            }
        }

        // Locking the synchronized list holds off its own synchronized methods, so a reader never
        // sees it between clear and addAll.
        synchronized (urls) {
            urls.clear();
            urls.addAll(converted);
        }
    }

    public List<Param> getParams() {
        // Returns a snapshot copy; the order follows the HashMap.
        return Collections.unmodifiableList(new ArrayList<>(params.values()));
    }

    public void setParams(Param... param) {
        // Each parameter replaces any existing one with the same Name, and among duplicates in one
        // call the last wins.
        for (Param p : param) {
            this.params.put(p.Name, p);
        }
    }

    /**
     * The parameters are consulted only while the title equals the class name. For example, with
     * class "a.B" and no tag title, a later setParams(new Param("title", "X")) makes this return
     * "X".
     */
    public String getTitle() {
        //alternate inspection setup if needed + override case
        if (Objects.equals(className, title)) {
            final Param title = findParam(PARAM_DASH_TITLE, PARAM_TITLE);
            return (title == null) ? this.title : title.Value;
        }
        return title;
    }

    public String getClassName() {
        return className;
    }

    public Container getContent() {
        return content;
    }

    @Override
    public JsonValue getJsonValue() {
        // Unlike the load report, the URLs here keep their list order instead of being sorted.
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder()
                .add("className", getClassName())
                .add("size", getSize())
                .add("title", getTitle());

        //transform Urls
        JsonArrayBuilder urls = Json.createArrayBuilder();

        getURLs().forEach(url -> {
            urls.add(url.toString());
        });

        builder.add("urls", urls);
        return builder.build();
    }

    @Override
    public String toString() {
        return getJsonValue().toString();
    }

    /**
     * Provides the most recent exercise details.
     *
     * @return a tracking of status and error, if any
     */
    final public Optional<JsonObject> report() {
        // Empty until load has run at least once.
        return Optional.ofNullable(report);
    }

    final public Class<?> load() throws ClassNotFoundException {
        final URL[] urls = toArray();
        final JsonObjectBuilder builder = JsonUtils.createObjectBuilder();

        try {
            // The finally block still builds the report before this value is returned.
            final Class<?> clazz = loadClass();
            builder.add("result", "success");
            return clazz;
        } catch (ClassNotFoundException cnf) {
            // A null exception message is replaced by the exception's class name.
            final String error = Optional.ofNullable(cnf.getLocalizedMessage())
                    .orElse(cnf.getClass().getName());

            builder.add("result", "failure")
                    .add("error", error);
            throw cnf;
        } finally {
            // The snapshot is sorted by URL text, ignoring case, so reports do not depend on list
            // order. If loadClass throws anything other than ClassNotFoundException, the report
            // holds only the URLs.
            Arrays.sort(urls, (a, b) -> {
                return a.toString().compareToIgnoreCase(b.toString());
            });

            final JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();

            for (URL jar : urls) {
                arrayBuilder.add(jar.toString());
            }

            builder.add("urls", arrayBuilder);
            report = builder.build();
        }
    }

    /**
     * Subclasses choose how and with which loader the class is resolved; load wraps this call.
     */
    public abstract Class<?> loadClass() throws ClassNotFoundException;

    public Param findParam(String... keys) {
        Param param = null;

        // Returns the first key that has a parameter, or null when none of the keys match or no
        // keys are given.
        for (int i = 0; i < keys.length && param == null; i++) {
            final String key = keys[i];
            param = params.get(key);
        }

        return param;
    }
}
