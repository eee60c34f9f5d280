package com.sybero.desktop.serialization;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerRelated;
import com.sybero.desktop.glg.GlgDrawingInternalFrame;
import com.sybero.desktop.glg.SimpleGlgChartInternalFrame;
import com.sybero.desktop.licensing.LicensingException;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.ui.BasicFrame;
import com.sybero.desktop.ui.BasicInternalFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

@PersistInfo(type = "window")
/**
 * A WindowInfo contains all the information required to display a window that
 * needs to be serialized, restored, or updated
 */
public class WindowInfo implements Serializable, JsonSupplier {
    /**
     * Changing this stops previously Java-serialized instances from being read.
     */
    private static final long serialVersionUID = 3L;
    public static final String         POSITIONING        = "positioning";
    public static final String         MAXIMIZED          = "maximized";
    public static final String         ICONIFIED          = "iconified";
    public static final String         GRAPHICS_DEVICE_ID = "graphicsDeviceId";

    private PositioningInfo positioning                   = new PositioningInfo();
    private String          classname                     = null;
    private boolean         maximized, iconified;
    /**
     * The deprecated fields are only set while reading older JSON but remain part of the Java
     * serialized form.
     */
    @Deprecated
    private String          title                         = null;
    private String          hostname                      = null;
    @Deprecated
    private Boolean         customTitle                   = false;
    @Deprecated
    private String          canonicalTitle                = null;
    private String          metadata                      = null;
    private transient WeakReference<Component> componentRef                 = null;
    
    /**
     * Allow WindowInfo objects to hold onto general information
     */
    private transient Map<String, Object> hints              = null;
    private transient String              type;
    private transient BuildContext        context            = BuildContext.Desktop;
    private transient String nativeTitle = null;
    private transient String customName = null;

    /**
     * The graphics device the window should be drawn on, recorded for maximized frames
     */
    private transient String              graphicsDeviceId = null;
    // process-space JsonSerialization
    private static final transient Map<Class<?>, String> verifiedTypes  = new HashMap<>();
    /**
     * Both maps are only written inside deriveType, under the verifiedTypes monitor.
     */
    private static final transient Map<String, String>  verifiedTypesByName = new HashMap<>();
    static {
        // WindowInfo is registered up front so its own construction never runs the reflective
        // checks.
        verifiedTypes.put(WindowInfo.class, "window");
        verifiedTypesByName.put(WindowInfo.class.getName(), "window");
    }

    /**
     *
     * @param c the class to retrieve the type for
     * @return the serialization type of the class, which may be null
     */
    public static String getVerifiedType(Class<?> c) {
        return verifiedTypes.get(c);
    }
    /**
     *
     * @param c the String class name to retrieve the type for
     * @return the serialization type of the class, which may be null
     */
    public static String getVerifiedType(String c) {
        return verifiedTypesByName.get(c);
    }

    /**
     * Every constructor chains here, so type always follows the runtime class, including a
     * subclass annotation.
     */
    WindowInfo() {
        type = deriveType();
    }

    /**
     * Enhances ObjectInputStream readObject to ensure deserialization type lookup works correctly
     * @param stream the stream to read
     * @throws IOException any problem related to the stream reading
     * @throws ClassNotFoundException any problem related to class reflection
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // type is transient and Java deserialization skips constructors, so it is re-derived here.
        // The other transient fields keep Java defaults until set again: context is null, and
        // hints, componentRef, nativeTitle, customName and graphicsDeviceId are null.
        stream.defaultReadObject();
        type = deriveType();
    }

    /**
     * Returns the derived type or throws an IllegalArgumentException if one
     * cannot be derived.
     * @return the type string for the serialization type described by the implementation.
     * @throws IllegalArgumentException if a type cannot be derived
     */
    private String deriveType() {
        // Both type caches are written only here, under the verifiedTypes monitor, so a class is
        // checked and registered once even with concurrent construction.
        synchronized (verifiedTypes) {
            Class<?> clazz = getClass();
            String type = getVerifiedType(clazz);

            if (type == null) {
                Class<?>      c = clazz;
                List<String> missingRequirements = new ArrayList<>();

                PersistInfo   info = clazz.getAnnotation(PersistInfo.class);
                // getDeclaredMethod only sees methods declared on this exact class, so a subclass
                // that inherits equals and hashCode still counts as missing them unless its
                // annotation sets requireExplicitEquality to false.
                if (info == null || info.requireExplicitEquality()) {
                    try {
                        c.getDeclaredMethod("equals", Object.class);
                    } catch (ReflectiveOperationException roe) {
                        missingRequirements.add("equals(Object)");
                    }
                    try {
                        c.getDeclaredMethod("hashCode");
                    } catch (ReflectiveOperationException roe) {
                        missingRequirements.add("hashCode");
                    }
                }
                try {
                    // getConstructor only finds public constructors, so a non-public JsonValue
                    // constructor is reported as missing.
                    c.getConstructor(JsonValue.class);
                } catch (ReflectiveOperationException roe) {
                    missingRequirements.add("<init>(JsonValue)");
                }
                String foundType = null;
                PersistInfo    typeInfo = c.getAnnotation(PersistInfo.class);
                if (typeInfo == null) {
                    missingRequirements.add("no annotation for " + PersistInfo.class);
                } else {
                    foundType = typeInfo.type();
                    if (foundType == null || foundType.trim().isEmpty()) {
                        missingRequirements.add("empty type for " + PersistInfo.class);
                    }
                }

                // Missing requirements are logged, not thrown; the class is still cached below, so
                // the message appears once per class and construction goes on.
                if (!missingRequirements.isEmpty()) {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, "{0} missing requirements {1}", new Object[] {clazz, Arrays.toString(missingRequirements.toArray())});
                }
                // A class without a PersistInfo annotation falls back to "window".
                type = Optional.ofNullable(foundType).orElse("window");
                verifiedTypes.put(c, type); 
                verifiedTypesByName.put(c.getName(), type);
            }
            return Optional.ofNullable(type).orElseThrow(() -> new IllegalArgumentException("Unable to interpret type for " + clazz));
        }
    }

    /**
     * Restores window information from its JSON representation
     *
     * @param value the JSON object describing the window
     * @throws JsonSerializationException if the value is not a JSON object
     */
    public WindowInfo(JsonValue value) throws JsonSerializationException {
        this();

        JsonObject json = JsonUtils.requireObject(value);

        JsonUtils.asString(json, "classname").ifPresent(s -> setClassname(s.getString()));
        JsonUtils.asObject(json, POSITIONING).ifPresent(p -> setPositioning(new PositioningInfo(p)));
        maximized = json.getBoolean(MAXIMIZED, false);
        iconified = json.getBoolean(ICONIFIED, false);
        JsonUtils.asString(json, "hostname").ifPresent(s -> setHostname(s.getString()));
        JsonUtils.asString(json, "nativeTitle").ifPresent(s -> setNativeTitle(s.getString()));
        JsonUtils.asString(json, "customName").ifPresent(s -> setCustomTitle(s.getString()));
        JsonUtils.asString(json, GRAPHICS_DEVICE_ID).ifPresent(s -> setGraphicsDeviceId(s.getString()));

        // older content stored the title fields separately
        customTitle = json.getBoolean("customName", false);
        JsonUtils.asString(json, "title").ifPresent(s -> {
            title = s.getString();
            // canonicalTitle is only read after this block, so for content read here it is still
            // null and any legacy title flagged custom becomes the custom name.
            if (customTitle && !Objects.equals(title, canonicalTitle)) {
                customName = title;
            }
        });
        JsonUtils.asString(json, "canonicalTitle").ifPresent(s -> {
            // A legacy canonical title only fills in the native title when the current
            // "nativeTitle" key was absent.
            if (nativeTitle == null) {
                nativeTitle = canonicalTitle = s.getString();
            }
        });
    }

    /**
     * Constructor requires an origin window
     *
     * @param jif the origin window
     */
    public WindowInfo(JInternalFrame jif) {
        this();

        classname = jif.getClass()
                .getName();

        maximized = jif.isMaximum();
        iconified = jif.isIcon();

        positioning = new PositioningInfo(jif);

        // Server-related frames take the hostname from their server; frames without a server fall
        // back to the "hintSerializedMetaData" client property that Deserializer.load writes after
        // building a window.
        if (jif instanceof ServerRelated) {
            GenesisServer server = ((ServerRelated) jif).getServer();

            if (server == null) {
                tryLookupHostname(jif);
            } else {
                hostname = server.getHostname();
            }
        } else {
            tryLookupHostname(jif);
        }
        DesktopUtils.forType(jif, DynamicTitleProvider.class, provider -> {
            nativeTitle = provider.getNativeTitle();
            customName = provider.getCustomTitle();
        });
    }

    /**
     * Copy constructor
     *
     * @param other an existing WindowInfo object to copy
     */
    public WindowInfo(WindowInfo other) {
        // The type comes from this class, not from other, and classname, metadata and the graphics
        // device ID are not copied; positioning gets its own PositioningInfo instance so later
        // edits to it stay on the copy.
        this();

        maximized = other.isMaximized();
        positioning = new PositioningInfo(other.getPositioning());
        iconified = other.isIconified();

        hostname = other.getHostname();
        customName = other.customName;
        nativeTitle = other.nativeTitle;
    }

    /**
     * Constructor for BasicFrame instances
     *
     * @param bf basic frame instance
     */
    public WindowInfo(BasicFrame bf) {
        this();

        classname = bf.getClass().getName();

        int state = bf.getExtendedState();

        // Extended state is a bit mask; MAXIMIZED_BOTH combines both axes, so a frame maximized on
        // either axis counts as maximized.
        maximized = (state & Frame.MAXIMIZED_BOTH) != 0;

        PositioningInfo positioningInfo = new PositioningInfo();
        // Normal bounds are stored apart from the current bounds so a maximized frame can return
        // to its prior size.
        positioningInfo.setNormalBounds(bf.getNormalBounds());
        Rectangle bounds = bf.getBounds();
        positioningInfo.setSize(bounds.getSize());
        positioningInfo.setLocation(bounds.getLocation());
        positioning = positioningInfo;
        // The device ID is recorded only for maximized frames; otherwise it stays null and is left
        // out of the JSON.
        if (maximized) {
            graphicsDeviceId = bf.getGraphicsConfiguration().getDevice().getIDstring();
        }
        iconified = (state & Frame.ICONIFIED) != 0;

        DesktopUtils.forType(bf, DynamicTitleProvider.class, provider -> {
            nativeTitle = provider.getNativeTitle();
            customName = provider.getCustomTitle();
        });
    }

    /**
     * Returns default window information sized to three quarters of the screen.
     *
     * @return the default window information
     */
    public static WindowInfo getDefault() {
        Toolkit  toolkit   = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        // Three quarters of the toolkit screen size, truncated: a 1920x1080 screen gives 1440x810,
        // placed at the origin.
        Dimension newSize = new Dimension((int) (screenSize.getWidth() * .75), (int) (screenSize.getHeight() * .75));

        WindowInfo info = new WindowInfo();
        info.setMaximized(false);
        info.setIconified(false);

        PositioningInfo positioningInfo = new PositioningInfo();

        positioningInfo.setSize(newSize);
        positioningInfo.setLocation(new Point());
        info.setPositioning(positioningInfo);

        return info;
    }

    /**
     *
     * @return the graphics device ID that this should be drawn on
     */
    public String getGraphicsDeviceId() {
        return graphicsDeviceId;
    }

    /**
     * Sets the graphics device
     *
     * @param id the ID of a graphics device to target this for
     */
    public void setGraphicsDeviceId(String id) {
        graphicsDeviceId = id;
    }

    /**
     * Defaults to owners title if available; otherwise empty
     *
     * @return the default title, an empty title for which no title is known
     */
    public String getNativeTitle() {
        // Never returns null, so getJsonValue always writes a "nativeTitle" string, and a missing
        // title comes back as an empty string after a JSON round trip.
        return Optional.ofNullable(nativeTitle).orElse("");
    }

    /**
     * Sets the native title for non-custom situations
     *
     * @param title the title to use
     */
    public void setNativeTitle(String title) {
        nativeTitle = title;
    }

    /**
     * Returns null if no custom title exists
     *
     * @return the custom title, null if no custom title exists
     */
    public String getCustomTitle() {
        return customName;
    }

    /**
     * Sets a custom title for the window
     *
     * @param title the title to use as a custom title
     */
    public void setCustomTitle(String title) {
        customName = title;
    }

    /**
     *
     * @return the serialization type
     */
    public final String getType() {
        return type;
    }

    /**
     * Gets the content data that was passed to the SerializationData strategies
     *
     * @return the serialized content, which may be null
     */
    public String getMetadata() {
        return metadata;
    }

    /**
     * Sets content data for the SerializationData strategies
     *
     * @param metadata the serialized content data
     */
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Provides the hostname, which may be null
     *
     * @return the hostname
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Sets the hostname
     *
     * @param hostname the hostname for the window
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Returns the classname of the JInternalFrame represented by this object.
     *
     * @return the classname of the underlying JInternalFrame
     */
    public String getClassname() {
        return classname;
    }

    /**
     * Sets the class of the source that will be created
     *
     * @param clazz the classname to use for creating this source
     */
    public void setClass(Class<?> clazz) {
        setClassname(clazz.getName());
    }

    /**
     * Sets the Class name for this source JInternalFrame
     *
     * @param classname a String naming the underlying implementation
     */
    public void setClassname(String classname) {
        this.classname = classname;
    }

    /**
     * Returns true if the window is maximized
     *
     * @return true if the window is maximized, false otherwise
     */
    public boolean isMaximized() {
        return maximized;
    }

    /**
     * Sets the maximized boolean value
     *
     * @param maximize true if the window should be maximized
     */
    public void setMaximized(boolean maximize) {
        this.maximized = maximize;
    }

    /**
     * Returns the iconified setting
     *
     * @return true if the source window is in an iconic state
     */
    public boolean isIconified() {
        return iconified;
    }

    /**
     * Sets the iconified flag
     *
     * @param iconified true to indicate that the window should be started in an
     * iconified state
     */
    public void setIconified(boolean iconified) {
        this.iconified = iconified;
    }

    /**
     * Returns the bounds and positioning information for the underlying
     * JInternalFrame.
     *
     * @return the bounds and positioning information
     */
    public PositioningInfo getPositioning() {
        return positioning;
    }

    /**
     * Sets the bounds and positioning information for the source window
     *
     * @param positioning the positioning information for the source window
     */
    public void setPositioning(PositioningInfo positioning) {
        this.positioning = positioning;
    }
    /**
     * @return the build context for the WindowInfo
     */
    public BuildContext getBuildContext() {
        return context;
    }
    /**
     * 
     * @param hint the build context hint
     * @return restores the build context afterwards
     */
    DesktopUtils.SafeCloseable build(BuildContext hint) {
        // Returns a closeable that puts back the previous context; with try-with-resources, nested
        // calls unwind in reverse order.
        BuildContext previous = getBuildContext();
        context = hint;
        return () -> context = previous;
    }
    
    /**
     * Should be called typically after successful restoration. Sets the properties of
     * the component as fully as is knowable
     *
     * @param component the component to apply this to
     * @throws java.beans.PropertyVetoException any property veto exception
     */
    public void apply(Component component) throws PropertyVetoException {
        String customTitle = getCustomTitle();
        String nativeTitle = getNativeTitle();
        // Basic internal frames keep native and custom titles apart; a plain JInternalFrame just
        // shows the custom title when set, otherwise the native one.
        if (component instanceof BasicInternalFrame) {
            if (customTitle == null) {
                ((BasicInternalFrame) component).setNativeTitle(nativeTitle);
            } else {
                ((BasicInternalFrame) component).setCustomTitle(customTitle);
            }
        } else if (component instanceof JInternalFrame) {
            ((JInternalFrame) component).setTitle(Optional.ofNullable(customTitle).orElse(nativeTitle));
        }
        // Layout runs after the titles are set and sees this object, including any context set
        // through build().
        DesktopUtils.forType(component, LayoutSupport.class, support -> support.doLayout(this));
    }

    @Override
    public int hashCode() {
        int hash = 5;

        if (!maximized && !iconified) {
            hash = 59 * hash + Objects.hashCode(positioning);
        }
        hash = 59 * hash + Objects.hashCode(classname);
        hash = 59 * hash + (iconified ? 1 : 0);
        hash = 59 * hash + Objects.hashCode(hostname);
        if (customName != null) {
            hash = 59 * hash + Objects.hashCode(customName);
        }
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Exact class match, so a subclass instance never equals a base instance even when the
        // shared fields match.
        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }

        final WindowInfo other = (WindowInfo) object;
        if (!Objects.equals(classname, other.getClassname())) {
            return false;
        }
        // Null and blank hostnames count as equal to each other.
        if (!Objects.equals(hostname, other.getHostname()) && !(ComponentUtils.isBlank(hostname) && ComponentUtils.isBlank(other.getHostname()))) {
            return false;
        }
        if (iconified != other.isIconified()) {
            return false;
        }
        if (maximized != other.isMaximized()) {
            return false;
        }
        // The custom titles must match, including both being absent.
        if (!Objects.equals(getCustomTitle(), other.getCustomTitle())) {
            return false;
        } 
        if (!Objects.equals(metadata, other.getMetadata())) {
            return false;
        }
        // Positioning only matters for windows in their normal state, neither maximized nor
        // iconified.
        if (!maximized && !iconified && !Objects.equals(positioning, other.getPositioning())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return getJsonValue().toString();
    }

    /**
     * Associates arbitrary data with this window
     *
     * @param key the key to associate the value with
     * @param value the value to store
     */
    public void setValue(String key, Object value) {
        // hints is created lazily under this object's monitor; it is transient and not part of the
        // JSON, so values last only as long as this instance.
        synchronized (this) {
            if (hints == null) {
                hints = new HashMap<>();
            }

            hints.put(key, value);
        }
    }

    /**
     * Retrieve arbitrary data associated with this window
     *
     * @param key the key the object was associated with, null otherwise
     *
     * @return null if no value is associated with the key
     */
    public Object getValue(String key) {
        Object value;

        synchronized (this) {
            value = (hints == null) ? null : hints.get(key);
        }

        return value;
    }

    /**
     * Returns the JSON value that represents this WindowInfo
     *
     * @return the JsonValue representing this object
     */
    @Override
    public JsonObject getJsonValue() {
        // Keys match those the JSON constructor reads, apart from "type", which comes from the
        // class annotation.
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder()
                .add("type", getType())
                .add("classname", getClassname())
                .add("positioning", getPositioning().getJsonValue())
                .add("maximized", isMaximized())
                .add("iconified", isIconified())
                .add("hostname", getHostname())
                .add("nativeTitle", getNativeTitle());

        // The graphics device and custom title are written only when set; the JSON constructor
        // leaves them null when the keys are absent.
        Optional.ofNullable(getGraphicsDeviceId()).ifPresent(s -> builder.add(GRAPHICS_DEVICE_ID, s));
        Optional.ofNullable(getCustomTitle()).ifPresent(t -> builder.add("customName", t));

        return builder.build();
    }
    


    /**
     * Return trivial traits about this category of object. This should
     * fail-fast and only use information available from the persistence data.
     *
     * @return the contents of this object that can be calculated rapidly
     */
    public JsonObject getContent() {
        // Only the type and, when set, the hostname; subclasses add their own cheap fields on top.
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder();

        builder.add("type", getType());
        Optional.ofNullable(getHostname()).ifPresent(s -> builder.add("hostname", s));

        return builder.build();
    }

    /**
     * Returns the "tabs" array only when the classname maps to a tabbed frame type, looked up
     * first in this class's cache and then in WindowInfoFactory; every other case gives an empty
     * array.
     */
    public JsonArray getTabs() {
        DesktopUtils.Wrapper<JsonArray> result = DesktopUtils.Wrapper.create();
        JsonObject         json   = getJsonValue();

        JsonUtils.asString(json, "classname").ifPresent(value -> {
            String classname = value.getString();
            String type      = Optional.ofNullable(WindowInfo.getVerifiedType(classname)).orElseGet(() -> WindowInfoFactory.getVerifiedType(classname));

            if ((type != null) ) {
                switch (type) {
                    case "tabbedinternalframe":
                    case "tabbedexternalframe": {
                        result.accept(json.getJsonArray("tabs"));
                        break;
                    }
                }
            }
        });

        return result.optionally().orElse(JsonArray.EMPTY_JSON_ARRAY);
    }

    protected final void tryLookupHostname(JInternalFrame jif) {
        // Leaves the hostname untouched when the client property is absent; when present without a
        // "hostname" key the hostname becomes an empty string. The property must hold a JsonObject
        // or the cast throws ClassCastException.
        Optional.ofNullable((JsonObject) jif.getClientProperty("hintSerializedMetaData")).ifPresent((JsonObject metadata) -> setHostname(metadata.getString("hostname", "")));
    }
    
    /**
     * Empty when no component was set or it has since been garbage collected.
     */
    Optional<Component> component() {
        return componentRef == null ? Optional.empty() : Optional.ofNullable(componentRef.get());
    }
    
    void clear() {
        if (componentRef != null) componentRef.clear();
    }
    
    /**
     * 
     * @param component for the lifecycle of this component.
     */
    void set(Component component) {
        // Held weakly so this info never keeps a closed window alive.
        componentRef = new WeakReference<>(component);
    }
    

    /**
     * @param jif a JInternalFrame
     * @return true if the bounding is suspended
     */
    public static boolean isBoundingSuspended(JInternalFrame jif) {
        // A frame counts as suspended if it, or for an InternalFrameHost any of its child frames,
        // has the "_suspended_" client property set to true; the loop stops at the first hit.
        boolean suspended = (boolean) Optional.ofNullable( (Boolean)jif.getClientProperty("_suspended_") ).orElse(false);

        if (suspended == false && jif instanceof InternalFrameHost) {
            JInternalFrame[] frames = ((InternalFrameHost) jif).getInternalFrames().toArray(new JInternalFrame[0]);
            for (int i = 0; i < frames.length && !suspended; i++) {
                suspended = (boolean) Optional.ofNullable( (Boolean)frames[i].getClientProperty("_suspended_") ).orElse(false);
            }
        }

        return suspended;
    }

    /**
     * Suspends bounding while the internal frame is not validated
     *
     * @param jif the internal frame to suspend the bounding on in order to support transient properties
     * @return a closeable that resumes the bounding
     */
    public static ComponentUtils.VoidClose suspendBounding(JInternalFrame jif) {
        jif.putClientProperty("_suspended_", true);
        // Closing sets the flag to false rather than to its earlier value, so nested suspensions
        // on one frame all end at the first close.
        return () -> jif.putClientProperty("_suspended_", false);
    }

    /**
     * Utility for bounding an internal frame in a desktop
     *
     * @param jif a JInternalFrame that needs to be bounded to the size of its
     * desktop, a problematic relocation would put off-screen or produce
     * scrollbars
     * @param location a point to test containment within the desktop
     * @param size a dimension of the bounded window, initially macthing the
     * size of the provided JInternalFrame
     * @return a rectangle within the bounds of the desktop
     */
    public static Rectangle bound(JInternalFrame jif, Point location, Dimension size) {
        JDesktopPane jdesk = jif.getDesktopPane();
        Rectangle    frame;

        frame = new Rectangle(location, size);

        // Only applies when the frame sits in a desktop and desktop scrollbars are off; otherwise
        // the requested rectangle comes back unchanged.
        if ((jdesk != null) && !GlobalSettings.getBoolean("Layout.desktopScrollbars")) {
            Rectangle desk = new Rectangle(jdesk.getSize());

            if (!desk.contains(frame)) {
                // Both coordinates move to the far corner even if only one edge overflowed, and
                // the size is kept. With a 1000x800 desktop, a 300x200 frame at (900,100) goes to
                // (700,600); a frame wider than the desktop gets x = 0 and still overflows.
                int x = Math.max(desk.width - frame.width, 0);
                int y = Math.max(desk.height - frame.height, 0);

                frame = new Rectangle(new Point(x, y), size);
            }
        }

        return frame;
    }

    /**
     * Utility for bounding an internal frame in a desktop, clamping the upper
     * left corner to the visible area a desktop. A rectangles location is
     * examined to ensure it does not require scrollbars (except when
     * desktop scrollbars are enabled).
     *
     * @param jif a JInternalFrame that needs to be bounded to the size of its
     * desktop, a problematic relocation would put off-screen or produce
     * scrollbars
     * @param location a point to test containment within the desktop
     * @param size a dimension of the bounded window, initially macthing the
     * size of the provided JInternalFrame
     * @param callback accepts the bounded rectangle. The callback will be
     * ignored if bounding is suspended.
     */
    public static void bound(JInternalFrame jif, Point location, Dimension size, Consumer<Rectangle> callback) {
        if (!isBoundingSuspended(jif)) {
            callback.accept(bound(jif, location, size));
        }
    }

    /**
     * Moves and resizes the frame to fit its desktop unless bounding is suspended
     *
     * @param jif the frame to bound
     */
    public static void bound(JInternalFrame jif) {
        // Compared with the normal bounds, not the current ones, so the frame is only moved when
        // the result differs from its normal bounds.
        final Rectangle normalBounds = jif.getNormalBounds();
        bound(jif, jif.getLocation(), jif.getSize(), rectangle -> {
            if (!normalBounds.equals(rectangle)) {
                jif.setLocation(rectangle.getLocation());
                jif.setSize(rectangle.getSize());
            }
        });
    }

    /**
     * Moves the frame incrementally on the Y axis so at least some amount of
     * the bottom of the frame is always visible, and an amount of the left or
     * right of the panel is always visible.
     *
     * @param jif the JInternalFrame te clamp in the bounds of it's desktop
     */
    public static void clampLocation(JInternalFrame jif) {
        // Only frames placed directly in a desktop pane are clamped.
        if (jif.getParent() instanceof JDesktopPane) {
            Point point = calculateClampBounds(jif);
            if (!point.equals(jif.getLocation())) {
                jif.setLocation(point);
            }
        }
    }

    /**
     * calculates the clamp bounds
     *
     * @param jif the frame to clamp bounds for
     * @return the bounds within the specific frames desktop pane
     */
    private static Point calculateClampBounds(JInternalFrame jif) {
        // getLocation and getSize already return copies, so the in-place edits in the overload
        // below never touch the frame itself.
        return calculateClampBounds(jif.getLocation().getLocation(), jif.getSize().getSize());
    }

    /**
     * Calculates bounds for an internal or external frame
     *
     * @param location the location in question
     * @param size the size of the space content of the rectangle
     * @return a location within the full display
     */
    public static Point calculateClampBounds(Point location, Dimension size) {
        // Clamps against the application's main desktop, not the desktop of any particular frame,
        // and edits and returns the caller's Point in place.
        JDesktopPane desktop = GenesisFrame.getContext()
                .getDesktop();
        Rectangle    bounds  = desktop.getBounds();

        // Integer.MIN_VALUE marks that y stays as given.
        int y = Integer.MIN_VALUE;

        // y is kept between 0 and Y_BUFFER above the desktop bottom: on an 800 high desktop, 780
        // becomes 750 and -10 becomes 0.
        if (location.y < 0) {
            y = 0;
        } else if (location.y > (bounds.height - Y_BUFFER)) {
            y = bounds.height - Y_BUFFER;
        }

        location.y = (y != Integer.MIN_VALUE) ? y : location.y;

        // At least X_BUFFER pixels stay visible horizontally: a 400 wide frame on a 1200 wide
        // desktop has x below -200 raised to -200 and x above 1000 lowered to 1000.
        if (((location.x + size.width) - X_BUFFER) < 0) {
            int x = -size.width + X_BUFFER;

            location.x = x;
        } else if ((location.x + X_BUFFER) > bounds.width) {
            int x = bounds.width - X_BUFFER;

            location.x = x;
        }

        return location;
    }

    public static boolean isSubstantial(Rectangle r) {
        // False for null and for any rectangle with zero or negative width or height.
        return (r != null && r.getWidth() > 0 && r.getHeight() > 0);
    }


    /**
     * Serialized as "drawing"; server is final, so every constructor must assign it.
     */
    @PersistInfo(type = "drawing")
    public static class LayoutWindowInfo extends WindowInfo implements WindowInfoFactory.ComponentBuilder {
        private static final long serialVersionUID = -4939932457647860971L;
        public static final String SERVER   = "server";
        public static final String DRAWING_PATH = "drawingpath";
        private transient URL url;
        private String drawingFilePath = null;
        private final String server;

        public LayoutWindowInfo( GlgDrawingInternalFrame jif) {
            super(jif);
            url = jif.getTarget();
            drawingFilePath = url == null ? null : url.toString();
            GenesisServer gs = jif.getServer();
            if (gs == null) {
                JsonObject data = (JsonObject) jif.getClientProperty("hintSerializedMetaData");
                // Without a live server the hostname comes from the hint metadata, or is empty
                // when there is none.
                server = data == null ? "" : data.getString("hostname", "");
            } else {
                server = gs.getHostname();
            }
            

        }

        /**
         * Uses the no-argument base constructor, so classname, hostname and positioning keep their
         * defaults; target must not be null.
         */
        public LayoutWindowInfo(String server, URL target) {
            this.server = server;
            this.drawingFilePath = target.toString();
        }

        /**
         * Initializer for the LayoutWindowInfo class that requires the JsonSerialization data be a JsonObject
         *
         * @param value the JsonSerialization data representing at least the LayoutWindowInfo SERVER field
         * @throws JsonSerializationException if the JSON data is not an object or is missing the server field
         */
        public LayoutWindowInfo(JsonValue value) throws JsonSerializationException {
            super(value);

            JsonObject json = JsonUtils.requireObject(value);

            // The server key is required and its absence makes the constructor throw; the drawing
            // path is optional.
            server = JsonUtils.requireString(json, SERVER).getString();
            JsonUtils.asString(json, DRAWING_PATH)
                    .ifPresent(jsonString -> drawingFilePath = jsonString.getString());
        }

        /**
         * Resolves the drawing path into a Path object for an existing DRAWING_PATH String
         *
         * @return an optional Path that will be empty if the drawing path is a non-file URL
         */
        public Optional<Path> resolve() {
            try {
                // Overwrites the cached url on every call. A "file" URL becomes a Path, any other
                // scheme gives empty, and text that does not parse as a URL is taken as a plain
                // file path.
                url = new URL(drawingFilePath);

                if (url.getProtocol().equals("file"))
                    return Optional.of(Paths.get(url.toURI()));
                else
                    return Optional.empty();
            } catch (MalformedURLException | URISyntaxException use) {
                return Optional.of(Paths.get(drawingFilePath));
            }
        }

        /**
         * Resolves the drawing path into a URL object for an existing DRAWING_PATH String
         *
         * @return an optional URL that will be empty if the drawing path is unset
         */
        public Optional<URL> url() {
            // url is transient, so after Java deserialization it is rebuilt here from the stored
            // path; a path that does not parse as a URL gives empty.
            if (url == null) {
                try {
                    url = new URL(drawingFilePath);
                    return Optional.of(url);
                } catch (MalformedURLException use) {
                    return Optional.empty();
                }
            } else {
                return Optional.of(url);
            }
        }

        /**
         * Returns the target URL for this drawing info object
         *
         * @return the target URL
         */
        public String getTarget() {
            return drawingFilePath;
        }

        /**
         * Updates the target URL for this drawing
         *
         * @param target the new target for this drawing
         */
        public void setTarget(URL target) {
            drawingFilePath = target.toString();
            url = target;
        }

        /**
         * Returns the server hostname for this drawing information object
         *
         * @return the server hostname
         */
        public String getServer() {
            // getServer and getHostname fall back on each other, so either is null only when both
            // the server field and the base hostname are null.
            return Optional.ofNullable(server).orElseGet(() -> super.getHostname());
        }

        @Override
        public String getHostname() {
            return Optional.ofNullable(super.getHostname()).orElse(server);
        }

        @Override
        public int hashCode() {
            int hash = 7;

            hash = 79 * hash + Objects.hashCode(drawingFilePath);
            hash = 79 * hash + Objects.hashCode(server);
            // Adds the base hash so fields at both levels count.
            return hash + super.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object == null) {
                return false;
            }

            if (getClass() != object.getClass()) {
                return false;
            }

            LayoutWindowInfo other = (LayoutWindowInfo) object;

            if (!Objects.equals(this.drawingFilePath, other.getTarget())) {
                return false;
            }

            if (!Objects.equals(this.server, other.getServer())) {
                return false;
            }

            return super.equals(object);
        }

        @Override
        public JsonObject getJsonValue() {
            // Starts from the base JSON, so "type" already reflects this subclass's annotation.
            JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder(super.getJsonValue());
            builder.add(DRAWING_PATH, drawingFilePath);
            builder.add(SERVER, server);
            return builder.build();
        }

        @Override
        public JsonObject getContent() {
            JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder(super.getContent());
            Optional.ofNullable(drawingFilePath).ifPresent(f -> builder.add(DRAWING_PATH, f));
            return builder.build();
        }

        @Override
        public Supplier<Component> builder() {
            return GlgDrawingInternalFrame::new;
        }
    }

    /**
     * Used to indicate that the implementation is able to request publications
     */
    public interface PublicationRequestor {

        /**
         * @return the list of publications requested via this mechanism
         */
        public Collection<String> getRequestedPublications();
    }


    /**
     * Serialized as "chart"; builds a SimpleGlgChartInternalFrame instead of the drawing frame.
     */
    @PersistInfo(type = "chart")
    public static class DrawingWindowInfo extends WindowInfo.LayoutWindowInfo implements WindowInfo.PublicationRequestor {
        public static final String PUBLICATIONS = "publications";
        private static final long serialVersionUID = 4795625345636597L;
        private Collection<String> publications = Collections.emptyList();

        public DrawingWindowInfo(GlgDrawingInternalFrame jif) {
            super(jif);
            // A frame without publication names gives an empty list.
            Set<String> set = jif.getPublicationNames().orElse(Collections.emptySet());
            publications = new ArrayList<>(set);
        }

        public DrawingWindowInfo(String server, URL target) {
            super(server, target);
        }

        /**
         * Initializer for the DrawingWindowInfo class that requires the JsonSerialization data be a JsonObject
         *
         * @param value the JsonSerialization data, optionally holding the DrawingWindowInfo PUBLICATIONS field
         * @throws JsonSerializationException if the JSON data is not an object or is missing the server field
         */
        public DrawingWindowInfo(JsonValue value) throws JsonSerializationException {
            super(value);

            JsonUtils.asObject(value).ifPresent((JsonObject json) -> {
                // Publications are optional; non-string entries are skipped, and when the key is
                // absent the field stays the immutable empty list.
                JsonUtils.asArray(json, PUBLICATIONS).ifPresent((JsonArray array) -> {
                    publications = new ArrayList<>(array.size());
                    array.forEach((JsonValue v) -> {
                        JsonUtils.asString(v).ifPresent(s -> publications.add(s.getString()));
                    });
                });
            });
        }

        @Override
        public Collection<String> getRequestedPublications() {
            // Returns a copy so callers cannot change the stored list.
            return publications == null ? Collections.emptyList() : new ArrayList<>(publications);
        }

        public void setRequestedPublications(Collection<String> publications) {
            // Stores a copy; a null collection throws NullPointerException.
            this.publications = new ArrayList<>(publications);
        }

        @Override
        public JsonObject getJsonValue() {
            JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder(super.getJsonValue());
            builder.add(WindowInfo.DrawingWindowInfo.PUBLICATIONS, JsonUtils.toArray(publications));
            return builder.build();
        }

        @Override
        public JsonObject getContent() {
            JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder(super.getContent());
            builder.add(PUBLICATIONS, JsonUtils.toArray(publications));
            return builder.build();
        }

        @Override
        public int hashCode() {
            int hash = 7;

            hash = 79 * hash + new HashSet<>(getRequestedPublications()).hashCode();
            return hash + super.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object == null) {
                return false;
            }

            if (getClass() != object.getClass()) {
                return false;
            }

            final WindowInfo.DrawingWindowInfo other = (WindowInfo.DrawingWindowInfo) object;
            Collection<String> publicationSet = getRequestedPublications();
            Collection<String> otherPublicationSet = other.getRequestedPublications();

            // Compared as sets in both directions, so order and duplicates do not matter.
            if (!publicationSet.containsAll(otherPublicationSet) || !otherPublicationSet.containsAll(publicationSet)) {
                return false;
            }

            return super.equals(object);
        }

        @Override
        public Supplier<Component> builder() {
            return SimpleGlgChartInternalFrame::new;
        }
    }
    
    /**
     * A BuildContext describes the situation a window is being built for
     */
    public static enum BuildContext {

        /**
         * Windows which are about to be used on the desktop
         */
        Desktop,
        /**
         * Windows which are only being loaded
         */
        None
    }
    
    /**
     * Mechanism for initializing a window appropriately.
     */
    public static class Deserializer {
        /**
         * Polled before building, before loading, and again inside the task before the window is
         * configured.
         */
        private final Supplier<Boolean> cancellation;
        
        public Deserializer() {
            this(() -> false);
        }
        
        /**
         * cancellation must not be null; it is called without a check.
         */
        public Deserializer(Supplier<Boolean> cancellation) {
            this.cancellation = cancellation;
        }
       /**
         * Performs factory and child-overridable morphological operations on
         * the window based on it optimal desktop context type
         *
         * @param info the restoration source
         * @param context the hints to apply
         * @return returns an optional component
         */
        public Optional<Component> build(final WindowInfo info, BuildContext context) {
            Logger logger = LoggingManager.getDefault().standard();
            // Every failure is logged here and turned into an empty result; licensing problems
            // name the drawing target when the info has one, otherwise the native title.
            try {
                //Build the appropriate window on the SWING event thread as required by SWING
                if (cancellation.get() == false) {
                    Component component = load(info, context);
                    return Optional.ofNullable(component);
                }
            } catch (ReflectiveOperationException roe) {
                logger.log(Level.SEVERE, "Failed to load a window: {0} information: {1}", new Object[] {roe, info});
            } catch (PropertyVetoException pve) {
                logger.log(Level.WARNING, pve.getLocalizedMessage(), pve); //caught and thrown from awt thread
            } catch (NullPointerException npe) {
                logger.log(Level.SEVERE, npe.getLocalizedMessage(), npe); //caught and published on awt thread
            } catch (LicensingException le) {
                if (info instanceof LayoutWindowInfo) {
                    LayoutWindowInfo layoutInfo = (LayoutWindowInfo) info;
                    LoggingManager.getDefault().standard().log(Level.WARNING, "Licensing: '{0}' {1} window prevented from opening", new Object[] {layoutInfo.getTarget(), le.getLocalizedMessage()});
                } else {
                    LoggingManager.getDefault().standard().log(Level.WARNING, "Licensing: '{0}' {1} window prevented from opening", new Object[] {info.getNativeTitle(), le.getLocalizedMessage()});
                }
            } catch (Exception e1) {
                logger.log(Level.WARNING, e1.getLocalizedMessage(), e1);
            }
            
            return Optional.empty();
        }
        

        /**
         * Factory-based source construction
         *
         * @param info the source of information for the load
         * @param context when to perform certain window setup events calls
         * @return the built window
         * @throws java.lang.ReflectiveOperationException
         * @throws java.beans.PropertyVetoException
         * @throws com.sybero.desktop.licensing.LicensingException
         */
        private Component load(final WindowInfo info, BuildContext context) throws ReflectiveOperationException, PropertyVetoException, LicensingException {
            if (cancellation.get() == false) {
                Component                   component = null;
                // The factory and setup run on this executor; get() below blocks the calling
                // thread until they finish.
                Executor                    executor  = ExecutorServices.getDefault().getAWTEventQueue();

                CompletableFuture<Component> future    = CompletableFuture.supplyAsync(() -> {
                    Component  bif;
                    try {
                        bif = WindowInfoFactory.factory(info);
                    } catch (ReflectiveOperationException roe) {
                        Throwable cause = roe.getCause();
                        // A licensing failure arriving as the cause of a reflective exception is
                        // unwrapped so build() reports it as a licensing problem rather than a
                        // load failure.
                        if (cause instanceof LicensingException) throw new CompletionException(cause); //rethrow the licensing exception
                        throw new CompletionException(roe); //neuter and propagate the reflective operation exception
                    }
                    
                    // Registered before apply so the component is reachable through component()
                    // while layout runs.
                    info.set(bif);
                    
                    // When cancelled at this point the built component is still returned, just
                    // without titles, layout or serialization data.
                    if (cancellation.get() == false) {
                        try (DesktopUtils.SafeCloseable hints = info.build(context)) { //the build context applies only while applying
                            info.apply(bif); //sets the titles and layout
                        } catch (PropertyVetoException vetoed) {
                            throw new CompletionException(vetoed);
                        }
                        // This JSON is what tryLookupHostname and the LayoutWindowInfo frame
                        // constructor read back as "hintSerializedMetaData" when the window's info
                        // is captured again.
                        DesktopUtils.forType(bif, JComponent.class, jc -> jc.putClientProperty("hintSerializedMetaData", info.getJsonValue()));
                        DesktopUtils.forType(bif, WindowSerializationSupport.class, support -> {
                            // The hint metadata is already written above and keeps the hostname as
                            // it was; only the info handed to WindowSerializationSupport gets the
                            // value from NetworkUtils.extractIPv6, and only when that value is
                            // non-null.
                            String ipv6 = NetworkUtils.extractIPv6(info.getHostname());
                            if (ipv6 != null) info.setHostname(ipv6);
                            support.setSerializationData(info);
                        });
                    }
                    

                    return bif;
                }, executor);

                try {
                    component = future.get();
                } catch (ExecutionException ce) {
                    Throwable cause = ce.getCause();
                    
                    if (cause instanceof LicensingException) {
                        throw (LicensingException) cause;
                    } else if (cause instanceof ReflectiveOperationException) {
                        throw (ReflectiveOperationException) cause;
                    } else if (cause instanceof PropertyVetoException) {
                        throw (PropertyVetoException) cause;
                    } else {
                        // Any other failure inside the task is logged and null is returned.
                        LogMessageBuilder.create(Level.SEVERE).debug().error(ce).log();
                    }
                } catch (InterruptedException ee) {
                    LogMessageBuilder.create(Level.SEVERE).debug().error(ee).log();
                }

                return component;
            }
            // Null when already cancelled before loading started.
            return null;
        }
    }

    /**
     * Pixels of a frame that calculateClampBounds keeps inside the desktop, vertically and
     * horizontally.
     */
    private static final int Y_BUFFER = 50;
    private static final int X_BUFFER = 200;

}
