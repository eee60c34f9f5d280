package com.sybero.desktop.serialization;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.glg.GlgDrawingInternalFrame;
import com.sybero.desktop.naps.LogTableInternalPane;
import com.sybero.desktop.naps.TableInternalPane;
import com.sybero.desktop.naps.browser.NAPSBrowserGraphPane;
import com.sybero.desktop.ui.BasicFrame;
import com.sybero.desktop.ui.InternalAppletFrame;
import com.sybero.desktop.ui.InternalBrowserFrame;
import com.sybero.desktop.ui.InternalLogPane;
import com.sybero.desktop.ui.SingletonFrame;
import com.sybero.desktop.ui.TabbedFrame;
import com.sybero.desktop.ui.TabbedInternalPane;
import com.sybero.desktop.ui.replacements.ServerLogPane;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JInternalFrame;

public class WindowInfoFactory {
	
	public static final String WINDOW = "window";
	public static final String APPLET = "applet";
	public static final String BROWSER = "browser";
	public static final String CHART = "chart";
	public static final String DRAWING = "drawing";
	public static final String SYSTEMLOG = "systemlog";
	public static final String MESSAGES = "messages";
	public static final String GRAPH = "graph";
	public static final String LOGGER = "logger";
	public static final String TABLE = "table";
	public static final String TABBED_EXTERNAL_FRAME = "tabbedexternalframe";
	public static final String TABBED_INTERNAL_FRAME = "tabbedinternalframe";

	@FunctionalInterface
	public static interface ComponentBuilder {
		
		Supplier<Component> builder();
	}

	/**
	 * Transform the given window info JSON object into an actual
	 * WindowInfo object. If no type is given, the return
	 * WindowInfo object will be a default object.
	 * 
	 * @param json is JSON object to convert to a WindowInfo
	 * object.
	 * @return the given WindowInfo from JSON.
	 * @throws IllegalArgumentException if the JSON
	 * object is malformed.
	 * @throws JsonSerializationException is other
	 * errors related to JSON-P occurs.
	 */
	public static Optional<WindowInfo> factory(
			JsonValue json) throws IllegalArgumentException, JsonSerializationException {
		// A non-object value is treated as an empty object, so it has no type and becomes a
		// default WindowInfo.
		final JsonObject object = JsonUtils.asObject(json).orElse(JsonValue.EMPTY_JSON_OBJECT);
		final Optional<WindowInfo> info;
		Optional<JsonString> s = JsonUtils.asString(object, "type");
		// A type that is present but unregistered gives an empty result, not a default WindowInfo.
		if (s.isPresent()) {
			info = factory(s.get().getString(), object);
		} else {
			info = Optional.of(new WindowInfo(json));
		}
		return info;
	}

	/**
	 * Build a {@link WindowInfo} object based on the
	 * provided type paramater.
	 *
	 * @param type is the type of specific {@link WindowInfo}
	 * object to build.
	 * @param json is the JSON data used to create the object
	 * @return a {@link WindowInfo} object based on the incoming object,
	 * or empty if the type is not registered.
	 */
	public static Optional<WindowInfo> factory(String type, JsonObject json) {
		// Unregistered types map to a function that returns null, which becomes empty.
		return Optional.ofNullable(infoProviders.getOrDefault(type, (i) -> null).apply(json));
	}

	/**
	 * Using the specifed {@link Component} creates a corresponding {@link WindowInfo}
	 * object.
	 *
	 * @param comp is the {@link Component} used to create the corresponding {@link WindowInfo}
	 * object.
	 * @return a {@link WindowInfo} corresponding to the given component.
	 * @throws IllegalArgumentException if no window info exists for
	 * the provided component.
	 */
	public static WindowInfo factory(Component comp) throws IllegalArgumentException {
		// Lookup is by exact runtime class, so a subclass of a registered component is not matched
		// and throws.
		Function<Component, WindowInfo> c = componentProviders.get(
				Objects.requireNonNull(comp).getClass());
		if (c == null) {
			throw new IllegalArgumentException(comp + " has no registered " + JsonWindowInfo.class);
		} else {
			return c.apply(comp);
		}
	}

	/**
	 * Based on the specified serialization file, reconstruct the UIComponent.
	 *
	 * @param info is the serialization info used to reconstruct a User Interface
	 * component.
	 * @return a User Interface component based on the given parameters.
	 * @throws ReflectiveOperationException if the specified source file cannot
	 * be used to reconstruct the UI component.
	 */
	public static Component factory(WindowInfo info) throws ReflectiveOperationException {
		final Component comp;
		// An info that builds its own component takes precedence over the class name.
		if (Objects.requireNonNull(info) instanceof ComponentBuilder) {
			comp = ((ComponentBuilder) info).builder().get();
		} else {
			final String classname = info.getClassname();
			if (classname == null || classname.trim().isEmpty()) {
				throw new ClassNotFoundException("No class name provided, cannot create UI component");
			} else {
				final Class<?> cls = Class.forName(classname);
				Component component = null;
				// For singleton frame types, an instance already stored as a desktop client
				// property under the class name is reused. A new one is created only when none is
				// stored.
				if (cls.isAnnotationPresent(SingletonFrame.class)) {
					// Is this a single shot or multi instance frame type
					component = (Component) GenesisFrame.getContext().getDesktop().getClientProperty(cls.getName());
				}
				if (component == null) {
					try {
						// Requires a public no-argument constructor.
						component = (Component) cls.getConstructor().newInstance();
					} catch (NoSuchMethodError err) {
						throw new NoSuchMethodException(classname + " does not support default constructor");
					}
				}
				comp = component;
			}
		}

		return comp;
	}

	/**
	 * Return the valid string representation for this type.
	 *
	 * @param type is the class name representation of an object.
	 * @return the string equivalent for the type or null if it is
	 * not supported.
	 */
	public static String getVerifiedType(Class<?> type) {
		// Exact class match only; unregistered classes give null.
		return typeProviders.get(type);
	}

	/**
	 * Return the valid string representation for this type.
	 *
	 * @param className is the class name representation of an object.
	 * @return the string equivalent for the type or null if it is
	 * not supported.
	 */
	public static String getVerifiedType(String className) {
		return typeNameProviders.get(className);
	}

	/**
	 * Filled by the static block and by register(). A later registration for the same key replaces
	 * the earlier one.
	 */
	private static final Map<Class<? extends Component>, Function<Component, WindowInfo>> componentProviders = new HashMap<>();
	private static final Map<String, Function<JsonObject, WindowInfo>> infoProviders = new HashMap<>();
	private static final Map<String, String> typeNameProviders = new HashMap<>();
	private static final Map<Class<? extends Component>, String> typeProviders = new HashMap<>();

	static {
		// The Default, window values
		infoProviders.put(WINDOW, WindowInfo::new);

		// The applet and applet registeration
		register(APPLET, InternalAppletFrame.class, i -> {
			return new InternalAppletFrame.AppletWindowInfo((InternalAppletFrame) i);
		}, InternalAppletFrame.AppletWindowInfo::new);

		// The Browser and browser registeration
		register(BROWSER, InternalBrowserFrame.class, i -> {
			return new InternalBrowserFrame.BrowserWindowInfo((InternalBrowserFrame) i);
		}, InternalBrowserFrame.BrowserWindowInfo::new);

		// The drawing & chart drawing and registeration
		register(CHART, GlgDrawingInternalFrame.class, d -> {
			return new WindowInfo.DrawingWindowInfo((GlgDrawingInternalFrame) d);
		}, WindowInfo.DrawingWindowInfo::new);

		// Registers the same frame class as CHART. For component-based lookups this replaces
		// CHART, so such frames are saved as DRAWING, while CHART JSON can still be read.
		register(DRAWING, GlgDrawingInternalFrame.class, d -> {
			return new WindowInfo.LayoutWindowInfo((GlgDrawingInternalFrame) d);
		}, WindowInfo.LayoutWindowInfo::new);

		// The servers UI log registeration
		register(SYSTEMLOG, ServerLogPane.class, l -> {
			return new ServerLogPane.LogWindowInfo((ServerLogPane) l);
		}, ServerLogPane.LogWindowInfo::new);

		// The messages logs state
		register(MESSAGES, InternalLogPane.class, l -> {
			return new InternalLogPane.MessageWindowInfo((InternalLogPane) l);
		}, InternalLogPane.MessageWindowInfo::new);

		// The graph log state
		register(GRAPH, NAPSBrowserGraphPane.class, g -> {
			return new NAPSBrowserGraphPane.NAPSGraphInfo((NAPSBrowserGraphPane) g);
		}, NAPSBrowserGraphPane.NAPSGraphInfo::new);

		// The logger
		register(LOGGER, LogTableInternalPane.class, l -> {
			return new LogTableInternalPane.PlayableWindowInfo((LogTableInternalPane) l);
		}, LogTableInternalPane.PlayableWindowInfo::new);

		// The Table
		register(TABLE, TableInternalPane.class, l -> {
			return new TableInternalPane.TableWindowInfo((TableInternalPane) l);
		}, TableInternalPane.TableWindowInfo::new);
		
		register(TABBED_INTERNAL_FRAME, TabbedInternalPane.class, f -> {
			return new JsonWindowInfo.TabbedInternalFrameInfo((JInternalFrame) f);
		}, JsonWindowInfo.TabbedInternalFrameInfo::new);

		register(TABBED_EXTERNAL_FRAME, TabbedFrame.class, f -> {
			return new JsonWindowInfo.TabbedExternalFrameInfo((BasicFrame) f);
		}, JsonWindowInfo.TabbedExternalFrameInfo::new);

	}

	/**
	 * Updates all four maps together, so the type and class stay mapped both ways. Re-registering
	 * a type or class overwrites its previous entries.
	 */
	public static void register(String type, Class<? extends Component> clazz,
			Function<Component, WindowInfo> fromComponent, Function<JsonObject, WindowInfo> fromInfo) {
		componentProviders.put(clazz, fromComponent);
		infoProviders.put(type, fromInfo);
		typeNameProviders.put(clazz.getName(), type);
		typeProviders.put(clazz, type);
	}
}
