package com.sybero.desktop.util;

import com.sybero.desktop.config.HintType;

import java.awt.Container;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JInternalFrame;

/**
 * An interface of functions provided to external clients for plugin purposes
 */
public interface DesktopSupport {

    /**
     * Name of a system property. As an interface field it is implicitly public, static and final,
     * so code that reads the property by this name depends on the exact string.
     */
    static final String SYSTEM_PROPERTY = "DesktopApplicationSupport";

    /**
     * Client property key whose value is a Boolean, as the HintType annotation declares. The
     * implementation's createAppletView puts true under this key on every frame it builds around
     * an applet or container.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_DELEGATE_APPLET = "delegateApplet";
    
    /**
     * Opens a URL within an internal frame
     * @param url the URL to open
     * @return the internal frame open the URL
     */
    JInternalFrame open(URL url);
    
    /**
     * Opens a chart for the named DataFeatures
     * @param hostname the genesis server to use when creating the chart - note that if the names are from multiple
     *  servers, the named server will be used most-likely resulting in "no value" on one or more
     * @param names the names of the DataFeatures to load
     * @return the internal frame holding the chart
     */
    JInternalFrame openChart(String hostname, Collection<String> names);
    
    /**
     * Adds an Applet to the desktop inside its own internal frame
     * @param hostname the genesis server to associate with the newly-added Container
     * @param applet the applet to add to the desktop
     * @return the internal frame holding the applet
     */
    JInternalFrame add(String hostname, JApplet applet);
    
    /**
     * Adds a Container to the desktop inside its own internal frame
     * @param hostname the genesis server to associate with the newly-added Container
     * @param container the container to add to the desktop
     * @return the internal frame holding the container
     */
    JInternalFrame add(String hostname, Container container);

    /**
     * Collects the known networking data
     * @param map the map to collect the networking information into, the key being the network and the value being
     *  all of the known addresses of that network
     */
    void collectNetworking(Map<InetAddress, Collection<String>> map);

    /**
     * Issues a power-related system command
     * @param command one of "shutdown", "reboot" or "restart"
     */
    void issueSystemCommand(String hostname, String command);
    
    /**
     * Boots the PBA and then sends the browser to the PBA upon completion
     */
    void pbaBoot(String hostname);
    
    /**
     * Gets the Logger that should be used for the app
     * @return the Logger that should be used for the app
     */
    Logger getLogger();
    
    /**
     * Adds a listener for the connected UNC
     * @param hostname the hostname to add to
     * @param listener the listener to add - which will be notified with the runtime UNC as their value
     */
    void addUncListener(String hostname, Consumer<String> listener);
    
    /**
     * Removes a UNC listener
     * @param hostname the hostname to remove from
     * @param listener the listener have already been added 
     */
    void removeUncListener(String hostname, Consumer<String> listener);
    
    /**
     * Adds a listener for the server log
     * @param hostname the hostname to add to
     * @param listener the listener to add - which will be notified with the server log contents as their value
     */
    void addServerLogListener(String hostname, Consumer<String> listener);
    
    /**
     * Removes a server log listener
     * @param hostname the hostname to remove from
     * @param listener the listener have already been added 
     */
    void removeServerLogListener(String hostname, Consumer<String> listener);
    
    /**
     * Issues a query request to the internal API
     * @param query the query as a JSON object
     * @return the JSON-serialized result or error object
     */
    String query(String query);
}
