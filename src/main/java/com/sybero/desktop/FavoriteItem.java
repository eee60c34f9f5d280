/*
 * Holds one saved window favorite: a custom title, a native title, a flag for showing the custom
 * title, and an optional serialized window description. Instances are made by copying, from
 * explicit values, or from a JSON object, and getJsonValue writes back the keys that the JSON
 * constructor reads. build turns the window description into a live component through
 * WindowInfo.Deserializer, then applies the title through apply and raises the result. It then
 * attaches servers through loadHost, which probes asynchronously. Equality, ordering and hashing
 * treat both titles without regard to case.
 */
package com.sybero.desktop;

import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.text.TitleProvider;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.awt.Component;
import java.awt.Window;
import java.io.Serializable;
import java.util.Objects;
import java.util.Observable;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.JInternalFrame;

public class FavoriteItem extends Observable implements TitleProvider, Serializable, Comparable<FavoriteItem>, JsonSupplier {

	private static final long serialVersionUID = -1028619096159616946L;

	/**
	 * Starts empty rather than null, so a JSON object with neither "friendly" nor "customName"
	 * still yields a string title.
	 */
	private String sFriendlyName = "";
    
    private final String sCanonicalName;

    /**
     * True by default; the three-argument constructor clears it for multi-tab windows whose two
     * names match.
     */
    private boolean bUseFriendlyNameTitle = true;

    private WindowInfo winfo = null;

    // ----------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------

    public FavoriteItem(FavoriteItem item)
    {
    	sFriendlyName = item.getCustomTitle();
    	sCanonicalName = item.getNativeTitle();
    	bUseFriendlyNameTitle = item.isTitleEnabled();
		// The copy receives the same WindowInfo reference that window() exposes, so the copy and
		// the original share one window description.
		winfo = item.window().orElse(null);
    }
    
    public FavoriteItem(FavoriteItem item, String name)
    {
    	sCanonicalName = item.getNativeTitle();
    	sFriendlyName = name;
    	bUseFriendlyNameTitle = item.isTitleEnabled();
    	winfo = item.window().orElse(null);
    }

    public FavoriteItem(String friendlyName, String canonicalName, WindowInfo winfo)
    {
    	this.sFriendlyName = friendlyName;
    	this.sCanonicalName = canonicalName;
    	this.winfo = winfo;
		// Example: friendly "Pumps", canonical "Pumps", a window with 2 tabs sets the flag to
		// false, so apply passes null to setCustomTitle; with 1 tab, or with differing names, the
		// flag stays true.
		if(this.winfo != null && this.winfo.getTabs().size() > 1 && Objects.equals(friendlyName, canonicalName)) {
			this.bUseFriendlyNameTitle = false;
		}
    }

    public FavoriteItem(JsonValue v) throws JsonSerializationException
    {
    	final JsonObject o = JsonUtils.requireObject(v);

		/*
		 * The native title may be stored as "canonical" or as "nativeTitle";
		 * "nativeTitle" wins when both are present.
		 */
		final DesktopUtils.Wrapper<String> wrapper = DesktopUtils.Wrapper.create();
		
		JsonUtils.asString(o, "canonical").ifPresent((nativeTitle) -> {
			wrapper.accept(nativeTitle.getString());
		});
		JsonUtils.asString(o, "nativeTitle").ifPresent((nativeTitle) -> {
			wrapper.accept(nativeTitle.getString());
		});
		// Fails with JsonSerializationException when neither key supplied a native title, so a
		// deserialized favorite always carries one.
		sCanonicalName = Optional.ofNullable(wrapper.get())
			.orElseThrow(() -> new JsonSerializationException(v, "missing native title"));

		JsonUtils.asString(o, "friendly").ifPresent((friendly) -> {
			sFriendlyName = friendly.getString();
		});

		// Read after "friendly", so "customName" (the key getJsonValue writes) overrides it when
		// both are present.
		JsonUtils.asString(o, "customName").ifPresent((name) -> {
			sFriendlyName = name.getString();
		});
		
        // Only JSON true or false changes the flag; a string, number or null value leaves the
        // default of true.
        Optional.ofNullable(o.get("usefriendly")).ifPresent((usefriendly) -> {
			if(usefriendly.getValueType() == JsonValue.ValueType.FALSE) {
				bUseFriendlyNameTitle = false;
			} else if(usefriendly.getValueType() == JsonValue.ValueType.TRUE) {
				bUseFriendlyNameTitle = true;
			}
        });

        // If the factory returns empty, winfo stays null, so getTabs is empty and build produces
        // nothing.
        JsonUtils.asObject(o, "window").ifPresent((window) -> {
			WindowInfoFactory.factory(window).ifPresent((w) -> {
		        winfo = w;			
			});
        });
    }
    
    /**
     * Copies every field, including the shared window reference, then replaces only the custom
     * title.
     */
    public FavoriteItem withName(String friendlyName)
    {
    	FavoriteItem f = new FavoriteItem(this);
    	f.sFriendlyName = friendlyName;
    	return f;
    }

    /**
     * Returns the empty array when there is no window; the menu item uses this emptiness to pick
     * its icon.
     */
    public JsonArray getTabs()
    {
		if(winfo != null) {
			return winfo.getTabs();
		}
		return JsonArray.EMPTY_JSON_ARRAY;
    }
    
    

	public boolean isTitleEnabled()
	{
		return bUseFriendlyNameTitle;
	}

	public void setTitleEnabled(boolean enable)
	{
		bUseFriendlyNameTitle = enable;
	}

	@Override
	public String getCustomTitle()
	{
		return sFriendlyName;
	}
	
	@Override
	public String getNativeTitle()
	{
		return sCanonicalName;
	}

	
    public Optional<WindowInfo> window()
    {
    	return Optional.ofNullable(winfo);
    }

    @Override
    public String toString()
    {
        return getCustomTitle();
    }

    @Override
    public int compareTo(FavoriteItem o)
    {
        // Orders by custom title without regard to case, e.g. "apple" sorts before "Banana".
        return getCustomTitle().compareToIgnoreCase(o.getCustomTitle());
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) {
            return true;
        }
        else if(!(o instanceof FavoriteItem)) {
            return false;
        }

        FavoriteItem other = (FavoriteItem) o;

        // Because equalsIgnoreCase returns false for any null, two favorites with null titles are
        // unequal unless they are the same object.
        if(!equalsIgnoreCase(sFriendlyName, other.sFriendlyName)) {
            return false;
        }
        else if(!equalsIgnoreCase(sCanonicalName, other.sCanonicalName)) {
            return false;
        }
        else if(winfo != null && other.winfo != null) {
        	return Objects.equals( isTitleEnabled(), other.isTitleEnabled())
        		&& Objects.equals(winfo.getContent(), other.winfo.getContent());
        }
        else if(winfo == null && other.winfo == null) {
        	return true;
        }
        else {
        	return false;
        }
    }
    
    private static boolean equalsIgnoreCase(String a, String b)
    {
        if(a == null || b == null) {
            return false;
        }
        else {
            return a.equalsIgnoreCase(b);
        }
    }

    private static int hashIgnoreCase(String s)
    {
        if(s == null) {
            return 0;
        }
        int h = 0;
        for(int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            // Upper-then-lower folding of each code point makes case variants hash alike; for
            // "Ab": h = 97 after 'a', then 31*97 + 98 = 3105, the same as for "aB".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            // Stepping by charCount reads a surrogate pair as one code point instead of two
            // halves.
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 67 * hash + hashIgnoreCase(this.sFriendlyName);
        hash = 67 * hash + hashIgnoreCase(this.sCanonicalName);

        // Only the window's classname and hostname are mixed in, and only when a window exists.
        if(winfo != null) {
        	hash = 67 * hash + Objects.hashCode(winfo.getClassname());
        	hash = 67 * hash + Objects.hashCode(winfo.getHostname());
        }
        return hash;
    }	

	@Override
	public JsonObject getJsonValue()
	{
		// Writes the newer key names, which the JSON constructor accepts, so the output can be
		// read back by FavoriteItem(JsonValue).
		JsonObjectBuilder builder = JsonUtils.createObjectBuilder()
			.add("customName", getCustomTitle())
			.add("nativeTitle", getNativeTitle())
			.add("usefriendly", isTitleEnabled());
		window().ifPresent((w) -> {
			builder.add("window", w.getJsonValue());
		});

		return builder.build();
	}

	/**
	 * The favorite has a name for the Favorite menu item, and then there is the title
	 * the user wants displayed which may be different. 
	 */
	public void apply(DynamicTitleProvider target)
	{
		final String customTitle = getCustomTitle();
		// The custom title reaches the target only when it is not blank and the flag is enabled;
		// otherwise null is passed, and updateTitle runs in both cases.
		if( ! ComponentUtils.isBlank(customTitle) && isTitleEnabled()) {
			target.setCustomTitle(customTitle);
		}
		else {
			target.setCustomTitle(null);
		}
		target.updateTitle();
	}
    
    public Optional<Component> build(WindowInfo.BuildContext context)
    {
            Optional<Component> o = Optional.empty();
            WindowInfo window = this.window().orElse(null);
            if(window != null) {
                
                final GenesisServerManager sm = GenesisServerManager.getDefault();
                    
                    /*
                     * Determine if the hostname exists and if this would be a new server to be added
                     * to the system.
                     */
                    final String hostname = window.getHostname();
                    // Decided before the window is built: true only for a non-blank hostname that
                    // the server manager cannot find.
                    boolean bNewServer = false;
                    if( ! ComponentUtils.isBlank(hostname)) {
                        bNewServer = sm.find( GenesisServerManager.LookupOptions.byNameOrURL(hostname) ) == null;
                    }

                    o = new WindowInfo.Deserializer().build(window, context);
                    
                    // Copied into a final local so the lambda below can read it.
                    final boolean fNewServer = bNewServer;
                    o.ifPresent((Component f) -> {

                        DesktopUtils.<DynamicTitleProvider>forType(f, DynamicTitleProvider.class, this::apply);

                        DesktopUtils.<JInternalFrame>forType(f, JInternalFrame.class, JInternalFrame::moveToFront);
                        DesktopUtils.<Window>forType(f, Window.class, Window::toFront);

                        // A host component checks each of its internal frames and loads any
                        // non-blank frame hostname, whether or not that server is known; a plain
                        // ServerContext is loaded only when its host was new.
                        if(f instanceof InternalFrameHost) {
                            for(JInternalFrame k : ((InternalFrameHost)f).getInternalFrames()) {
                                if(k instanceof WindowSerializationSupport) {
                                    WindowInfo winfo = ((WindowSerializationSupport)k).getSerializationData();
                                    String frameHostname = winfo.getHostname();
                                    if( ! ComponentUtils.isBlank(frameHostname) && k instanceof ServerContext) {
                                        loadHost(frameHostname, (ServerContext)k);
                                    }
                                }
                            }
                        }
                        else if(fNewServer && f instanceof ServerContext) {
                            loadHost(hostname, (ServerContext) f);
                        }
                    });
            }
            return o;
    }
    
	private void loadHost(String hostname, ServerContext sc)
	{
            final GenesisServerManager sm = GenesisServerManager.getDefault();
            
		// The demo server is set at once, but the probe below still runs for "Demo" and, if
		// reachable, sets a created server afterwards.
		if("Demo".equals(hostname)) {
		    sc.setServer(sm.getDemoServer(true));
		}
		// The probe runs on the default executor, so setServer may happen after build has already
		// returned.
		sm.isServerAsync( GenesisServerManager.LookupOptions.byNameOrURL(hostname).probe(true).executor(ExecutorServices.getDefault().getService()) )
                        .thenAccept((reachable) -> {
                            try {
                                if(reachable) {
                                    GenesisServer server = sm.createServer(hostname, GenesisServer.class, "addedByOpeningFavorite");
                                    sc.setServer(server);
                                }
                            }
                            catch(Exception ex) {
                                // Errors from creating or setting the server are logged as SEVERE
                                // instead of failing the future.
                                LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                            }
                        });
	} 

	/**
	 * Reads the host from "hostname", falling back to "target", and describes it;
	 * "none" when neither is present.
	 */
	static String extractTarget(JsonObject o)
	{
		final String target;
		final JsonString t = JsonUtils.asString(o, "hostname").orElse(null);
		if(t == null) {
			final JsonString legacyTarget = JsonUtils.asString(o, "target").orElse(null);
			if(legacyTarget != null) {
				target = legacyTarget.getString();
			}
			else {
				target = "none";
			}
		}
		else {
			// DNS and probing are off, so only servers the manager already knows can match; an
			// unmatched hostname is returned as written.
			GenesisServerManager.LookupOptions options = GenesisServerManager.LookupOptions.byNameOrURL(t.getString()).dns(false).probe(false);
			GenesisServer server = GenesisServerManager.getDefault().find(options);
			if(server == null) {
				target = t.getString();
			}
			else {
				target = host(server);
			}
		}
		return target;
	}

	static String host(GenesisServer server)
	{
		String alias = server.getFriendlyName();
		String host = server.getHostname();
		// Example: alias "Plant A", host "srv1" gives "Plant A (srv1)"; a null alias gives just
		// "srv1".
		return (alias == null) ? host : (alias + " (" + host + ")");
	}
	
	static String tag(String name, String value)
	{
		StringBuilder b = new StringBuilder();
		b.append("<").append(name).append(">");
		b.append(value);
		b.append("</").append(name).append(">");
		// Example: tag("b", "x") returns "<b>x</b>".
		return b.toString();
	}
	
}
