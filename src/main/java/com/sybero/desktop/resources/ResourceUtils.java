/*
 * Supplies the desktop's image icons from classpath resources under one package folder. Most icons
 * are loaded eagerly as public constants when the class initializes. get and scale instead load
 * any resource path on demand and cache it in a shared map keyed by that path. Each cache entry
 * keeps the original icon strongly and its resized copies through weak references keyed by pixel
 * size, so scale reuses a copy while something still holds it and rebuilds it once it has been
 * collected. The resizing itself is done by DesktopUtils.scale.
 */
package com.sybero.desktop.resources;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Convenience methods for retrieving resource Files
 *
 */
public class ResourceUtils
{

    /**
     * Absolute classpath folder, with leading and trailing slash, that icon file names are
     * appended to; the leading slash makes getResource resolve from the classpath root whichever
     * class does the lookup. Every icon constant below is built during class initialization, so a
     * name that matches no resource makes getResource return null and the ImageIcon constructor
     * throw, which stops the whole class from loading.
     */
    public static final String RESOURCES = "/com/sybero/desktop/resources/";

    /**
     * Looked up through GenesisFrame rather than DesktopUtils; because the path is absolute, the
     * package of the lookup class plays no part in finding the file.
     */
    public static final ImageIcon SYBERO_LOGO = new ImageIcon(GenesisFrame.class.getResource
            (RESOURCES + "mvlogo.png"));
    /**
     * Must stay after SYBERO_LOGO, since static fields initialize in source order and this
     * reads the logo's image.
     */
    public static final ImageIcon SYBERO_ICON = new ImageIcon(SYBERO_LOGO.getImage().getScaledInstance(16, 16,
            Image.SCALE_SMOOTH));

    /**
     * Data source state icons for active, disconnected, linked and unlinked. Split string literals
     * such as "tick" + ".png" are joined at compile time, so the file is simply tick.png.
     */
    public static final ImageIcon dataSourceActive = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "tick" +
            ".png"));
    public static final ImageIcon dataSourceDisconnected = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "exit.png"));
    public static final ImageIcon dataSourceLink = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "link" +
            ".png"));
    public static final ImageIcon dataSourceUnlink = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "link_break.png"));

    public static final ImageIcon loadingIcon16 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "ajax-loader-small.gif"));
    /**
     * Unlike the other constants this path does not use RESOURCES; it points into the util package
     * folder instead.
     */
    public static final ImageIcon ajaxLoader = new ImageIcon(DesktopUtils.class.getResource(
            "/com/sybero/desktop/util/ajax-loader.gif"));

    public static final ImageIcon blackClose = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "black" +
            "-close.png"));

    public static final ImageIcon serverIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "server" +
            ".png"));
    public static final ImageIcon lightweightServerIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "server_lightning.png"));
    public static final ImageIcon qserverIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "quasonix_logo" +
            ".png"));
    public static final ImageIcon qserverTMoIPIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "quasonixtmoip_logo.png"));
    public static final ImageIcon dserverIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "demo_server.png"));
    public static final ImageIcon rserverIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "replay_server.png"));


    public static final ImageIcon lockIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "lock.png"));
    public static final ImageIcon encryptIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "exclamation-shield.png"));
    public static final ImageIcon lock32Icon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "lock32.png"));
    public static final ImageIcon unlockIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "lock_open.png"));
    public static final ImageIcon unlockIcon2 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "lock_go.png"));
    public static final ImageIcon addIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "add.png"));
    public static final ImageIcon removeIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "delete.png"));
    /**
     * Loads the same delete.png file as removeIcon, but as a separate ImageIcon instance.
     */
    public static final ImageIcon serversEditIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "delete.png"));
    public static final ImageIcon searchIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "system-search.png"));

    public static final ImageIcon tabIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "tabnavigator" +
            ".png"));
    public static final ImageIcon tabIcon32 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "tabnavigator32.png"));

    public static final ImageIcon windowIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "monitor_window_3d.png"));

    public static final ImageIcon chevronIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "chevron-expand.png"));
    public static final ImageIcon shield32Icon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "shield32.png"));
    public static final ImageIcon secure20Icon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "shield_s.png"));

    public static final ImageIcon audioIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "sound.png"));
    public static final ImageIcon audioMuteIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "sound_mute.png"));
    public static final ImageIcon config = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "gear--pencil" +
            ".png"));
    public static final ImageIcon info = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "information.png"));
    public static final ImageIcon help = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "help.png"));
    public static final ImageIcon trash = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "user-trash.png"));
    public static final ImageIcon sweep = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "sweep.png"));
    public static final ImageIcon numeric = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "counter.png"));
    public static final ImageIcon text = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "text.png"));
    public static final ImageIcon chartPlotterIcon = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "chartplotter.png"));
    public static final ImageIcon favorite = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "star.png"));
    public static final ImageIcon exclamation = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "exclamation.png"));
    public static final ImageIcon exclamation32 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "exclamation32.png"));
    public static final ImageIcon error16 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "error.png"));
    public static final ImageIcon error32 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "error32.png"));
    public static final ImageIcon colorChooser = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "color_management" +
            ".png"));

    public static final ImageIcon note = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "sticky-note-pin" +
            ".png"));
    public static final ImageIcon offline16 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "network-error_16.png"));
    public static final ImageIcon offline32 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "network-error.png"));

    public static final ImageIcon dialogWarn16 = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "dialog-warning.png"));

    public static final ImageIcon pencil = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "16px-Pencil" +
            ".png"));
    public static final ImageIcon plugConnected = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "plug-connect.png"));
    public static final ImageIcon plugDisconnected = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "plug-disconnect-prohibition.png"));

    public static final ImageIcon docInfo = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "document_info" +
            ".png"));

    public static final ImageIcon document = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "blue-document.png"));
    public static final ImageIcon openFolder = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "blue-folder-horizontal-open.png"));
    public static final ImageIcon closedFolder = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "blue-folder-horizontal.png"));
    public static final ImageIcon open = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "blue-folder-open.png"));
    public static final ImageIcon closed = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "blue-folder.png"));

    public static final ImageIcon redLED = new ImageIcon(DesktopUtils.class.getResource(RESOURCES + "bullet_red.png"));
    public static final ImageIcon greenLED = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "bullet_green.png"));
    public static final ImageIcon whiteLED = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "bullet_white.png"));
    public static final ImageIcon yellowLED = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "bullet_yellow.png"));
    public static final ImageIcon copy = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "blue-document-copy" +
            ".png"));
    public static final ImageIcon paste = new ImageIcon(DesktopUtils.class.getResource(RESOURCES +
            "clipboard-paste-document-text.png"));

    /**
     * Being protected rather than private, it still allows subclassing; all other members are
     * static and need no instance.
     */
    protected ResourceUtils()
    {
        // Utility class - no instantiation
    }

    /**
     * Cache keyed by the exact resource path string passed to get or scale. Each entry holds the
     * loaded original plus its scaled variants. Two different strings that name the same file get
     * separate entries.
     */
    private static final Map<String, ImageIconMap> icons = new HashMap<>();

    /**
     * Loads the icon on the first call for a path and afterwards returns the same cached ImageIcon
     * instance, so any change one caller makes to it is seen by all. The first load also seeds the
     * entry's size map, which scale then shares.
     */
    public static ImageIcon get(final String resource)
    {
        return icons.computeIfAbsent(resource, r -> new ImageIconMap(resource, new ImageIcon(DesktopUtils.class.getResource(r)))).getOriginal();
    }

    public static ImageIcon scale(final String resource, final int maxHeight)
    {
        // Uses the same cache lookup as get, so a path first seen here is loaded once and later
        // get calls reuse it.
        final ImageIconMap iconImages = icons.computeIfAbsent(resource, r -> new ImageIconMap(resource, new ImageIcon(DesktopUtils.class.getResource(r))));
        ImageIcon original = iconImages.getOriginal();
        // The width follows the original's aspect ratio and is truncated toward zero. For example,
        // a 30x20 icon at maxHeight 15 gives a ratio of 1.5 and a width of 22 (22.5 cut down), so
        // the size key becomes 22x15. Only the height is fixed, so a maxHeight above the original
        // enlarges the icon.
        final double aspectRatio = (double) original.getIconWidth() / (double) original.getIconHeight();
        final int width = (int) (maxHeight * aspectRatio);
        final Dimension size = new Dimension(width, maxHeight);
        // The scaled copy is cached under its exact size. Asking for the original's own size
        // returns the original itself, because the ImageIconMap constructor put it there. That
        // reference never clears, since the entry also holds the original in a field.
        ImageIcon scaled = iconImages.computeIfAbsent(size, dim -> {
            ImageIcon icon = DesktopUtils.scale(iconImages.getOriginal(), dim);
            return new WeakReference<>(icon);
        }).get();
        // computeIfAbsent does not run again once the key exists, so a reference whose icon has
        // been collected yields null here. The copy is then rebuilt from the original and replaces
        // the stale reference.
        if (scaled == null)
        {
            // the cached scaled icon was garbage collected, so rebuild it
            scaled = DesktopUtils.scale(original, size);
            iconImages.put(size, new WeakReference<>(scaled));
        }
        return scaled;
    }

    /**
     * Per-path cache entry that maps a pixel size to a weak reference to the icon at that size.
     * Dimension compares by width and height, so requests that work out to the same size share one
     * entry. The weak values let unused scaled copies be reclaimed, while the original stays held
     * by its field.
     */
    static class ImageIconMap extends HashMap<Dimension, WeakReference<ImageIcon>>
    {

        private final ImageIcon original;

        public ImageIconMap(final String resource, final ImageIcon icon)
        {
            original = icon;
            // Registers the original under its own reported size, so a scale request for exactly
            // that size returns it without resizing.
            this.put(new Dimension(original.getIconWidth(), original.getIconHeight()), new WeakReference<>(original));
        }

        public ImageIcon getOriginal()
        {
            return original;
        }
    }

}
