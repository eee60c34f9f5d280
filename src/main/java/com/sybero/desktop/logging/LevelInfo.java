/*
 * Defines logging categories as custom java.util.logging levels whose printed name is a category
 * label, not a severity. A category built with a system property name is active only when that
 * property reads as true; otherwise its value is Level.OFF, so it never passes a logger's
 * threshold. A category built without a property always keeps its base severity. Each instance
 * caches variants of itself at other severities, so a caller can change a category's severity
 * while its printed name stays the same.
 */
package com.sybero.desktop.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class LevelInfo extends Level {

    /**
     * Property-gated categories: PING has CONFIG's value 700 only when started with
     * -Dmv.ping=true, and OFF's Integer.MAX_VALUE otherwise; MDNS and MDNS_DEBUG share a printed
     * name but are switched separately.
     */
    public static final LevelInfo GLG               = new LevelInfo(Level.FINEST,   "com.genlogic",               "GLG");           //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo MDNS              = new LevelInfo(Level.FINEST,   "net.mdns",                   "MDNS");          //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo MDNS_DEBUG        = new LevelInfo(Level.FINEST,   "net.mdns.debug",             "MDNS");          //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo COMPOST           = new LevelInfo(Level.FINEST,   "mv.compost",                 "COMPOST");       //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo COMPONENT_SHUTDOWN= new LevelInfo(Level.FINEST,   "mv.component.shutdown",      "SHUTDOWN");      //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo EDT               = new LevelInfo(Level.FINEST,   "mv.edt",                     "EDT");           //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo CAUTH             = new LevelInfo(Level.FINER,    "mv.interceptor.auth",        "CORBA");         //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo COOKIES           = new LevelInfo(Level.FINE,     "mv.cookies",                 "COOKIE");        //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo COOKIESTORE       = new LevelInfo(Level.FINER,    "mv.cookiestore",             "COOKIE");        //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo PROXY             = new LevelInfo(Level.FINER,    "mv.proxy",                   "PROXY");         //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo AUTH              = new LevelInfo(Level.FINE,     "mv.auth",                    "AUTH");          //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo SSL               = new LevelInfo(Level.FINE,     "mv.ssl",                     "SSL");           //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo PING              = new LevelInfo(Level.CONFIG,   "mv.ping",                    "PING");          //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo JAVASCRIPT        = new LevelInfo(Level.FINER,    "mv.javascript",              "JAVASCRIPT");    //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo BROWSER_INTERCEPTOR
                                                    = new LevelInfo(Level.FINE,     "url.interceptor",            "BROWSER");       //$NON-NLS-1$ //$NON-NLS-2$
    public static final LevelInfo NAPS_DEBUG        = new LevelInfo(Level.FINE,     "naps.debug",                 "NAPS");          //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Categories without a property are always active at INFO's value.
     */
    public static final LevelInfo APPLICATION       = new LevelInfo(Level.INFO,                                   "APPLICATION");   //$NON-NLS-1$
    public static final LevelInfo SECURITY          = new LevelInfo(Level.INFO,                                   "SECURITY");      //$NON-NLS-1$
    public static final LevelInfo FILE              = new LevelInfo(Level.INFO,                                   "FILE");          //$NON-NLS-1$
    public static final LevelInfo DATA              = new LevelInfo(Level.INFO,                                   "DATA");          //$NON-NLS-1$
    public static final LevelInfo ALARM             = new LevelInfo(Level.INFO,                                   "ALARMS");        //$NON-NLS-1$
    public static final LevelInfo PRINT             = new LevelInfo(Level.INFO,                                   "PRINT");         //$NON-NLS-1$
    public static final LevelInfo BROWSER           = new LevelInfo(Level.INFO,                                   "BROWSER");       //$NON-NLS-1$
    public static final LevelInfo LIBRARY           = new LevelInfo(Level.INFO,                                   "LIBRARY");       //$NON-NLS-1$
    public static final LevelInfo CACHE             = new LevelInfo(Level.INFO,                                   "CACHE");         //$NON-NLS-1$
    public static final LevelInfo LICENSING         = new LevelInfo(Level.INFO,                                   "LICENSING");     //$NON-NLS-1$
    public static final LevelInfo APPLET            = new LevelInfo(Level.INFO,                                   "APPLET");        //$NON-NLS-1$

    /**
     * Each instance has its own cache. Keys compare by integer value because Level equality does.
     * The cache starts with this instance stored under the base level it was built from, even when
     * its own value was forced to OFF.
     */
    private final Map<Level, LevelInfo> infos = new HashMap<>();

    /**
     * Boolean.parseBoolean treats a missing property (defaulted to the text false) and any text
     * other than a case-insensitive true as false, which selects OFF.
     */
    private LevelInfo(final Level level, final String property, final String name) {
        super(          name,
                        property   == null ? level.intValue() :
                            !Boolean.parseBoolean(System.getProperty(property, Boolean.FALSE.toString()))
                                   ? Level.OFF.intValue()
                                   : level.intValue());
        // Field initializers run after super(), so infos already exists here; registering under
        // the base level makes level(base) return this instance.
        this.infos.put(level, this);
    }

    private LevelInfo(final Level level, final String name) {
        super(name, level.intValue());
        this.infos.put(level, this);
    }

    public Level level() { return this;             }

    /**
     * Returns a level with this category's name but the target's value, created on first request
     * and cached afterwards; for example SSL.level(Level.SEVERE) yields a level named SSL with
     * value 1000.
     */
    public Level level(final Level target)
                            {
        return find(target, getName());
    }

    /**
     * Falls back to base when the property is unset or Level.parse rejects it; Level.parse accepts
     * a standard name such as FINE or an integer such as 500.
     */
    public static Level level(final String property, final Level base)
                            {
        Level result = base;
        final String levelName = System.getProperty(property);
        if (levelName != null) {
        try { result = Level.parse(levelName); } catch (final Exception x) { /* ignore */ }
        }
        return result;
    }

    /**
     * New variants use the two-argument constructor, so their value is the target's even when this
     * category's property kept it OFF. Each variant starts its own cache, holding only itself.
     */
    private LevelInfo find(final Level target, final String name) {
        return this.infos.computeIfAbsent(target, level -> new LevelInfo(level, name));
    }

}
