package com.sybero.util.decom;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.logging.LoggingSupport;

import java.awt.Component;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Provides conversion between {@link TelemetryMap} and {@link String}
 * representations for a specific format.
 * 
 */
public interface Serializer {
    /**
     * Reports errors encountered while loading a {@link TelemetryMap}: they
     * are logged as a warning through the logger found for the given
     * {@link Component} and shown in a dialog anchored to it.
     * 
     * @param result
     *            the {@link DeserlizationResult} just returned holding any
     *            errors encountered loading the {@link TelemetryMap}
     * @param anchor
     *            the {@link Component} on which a modal dialog should be placed
     * @throws NullPointerException
     *             when {@code anchor} is {@code null}
     */
    public static void logMapErrors(DeserlizationResult result, Component anchor) {
        // The anchor is checked before the error list, so a null anchor throws even when there are
        // no errors.
        Objects.requireNonNull(anchor, "Component anchor cannot be null");
        Collection<ParseException> errors = result.getErrors();
        TelemetryMap map = result.getMap();
        
        if (!errors.isEmpty()) {
            List<String> briefMessages = new ArrayList<>();
            // The logger is looked up only when there is something to report.
            Logger logger = ConfigurationUtilities.findLoggable(anchor).getLogger();
            // The log gets one text with a newline after each error. The dialog gets a header
            // entry, then one entry per error.
            StringBuilder sb = new StringBuilder("Telemetry map " + map.getName()
                    + " has the following issues on the indicated rows. ");
            briefMessages.add("Telemetry map " + map.getName() + " has the following issues");
            errors.forEach(e -> {
                briefMessages.add(e.getLocalizedMessage());
                sb.append(e.getLocalizedMessage()).append('\n');
            });
            
            // The same errors are logged at warning level but shown in the dialog at SEVERE.
            logger.warning(sb.toString());
            LoggingSupport.VisualLogOptions.build(anchor)
                    .title("Map parsing errors")
                    .message(briefMessages.toArray(new String[0]))
                    .log(Level.SEVERE);
        }
    }
    
    /*
     * Serialized map format versions.
     */
    public static final int V1 = 1;
    
    public static final int V2 = 2;
    
    public static final int V3 = 3;
    
    public static final int V4 = 4;
    
    public static final int V5 = 5;
    
    public static final int V6 = 6;
    
    public static final int V7 = 7;
    
    /**
     * 
     * Results of {@link Serializer#deserialize(String, String) deserialization}
     * of a {@link TelemetryMap}.
     * 
     */
    public static interface DeserlizationResult {
        /**
         * Returns the extracted {@link TelemetryMap}.
         * 
         * @return the extracted {@link TelemetryMap}
         */
        public TelemetryMap getMap();
        
        /**
         * Returns {@link ParseException}s generated from errors encountered
         * during reading.
         * 
         * @return {@link ParseException}s generated from errors encountered
         *         during reading
         */
        public Collection<ParseException> getErrors();
    }
    
    /**
     * 
     * Results of {@link Serializer#serialize(TelemetryMap) serialization} of a {@link TelemetryMap}.
     * 
     */
    public static interface SerializationResult {
        /**
         * Returns the serialized {@link String} representation of a
         * {@link TelemetryMap}.
         * 
         * @return the serialized {@link String} representation of a
         *         {@link TelemetryMap}
         */
        public String getMap();
        
        /**
         * Returns the version of the map for its serialized format as an
         * integer.
         * 
         * @return the version of the map for its serialized format as an
         *         integer
         */
        public int getVersion();
    }
    
    /**
     * Consumes the given {@link String} content and produces the {@link TelemetryMap}
     * identified by the given name along with any {@link ParseException}
     * generated during deserialization.
     * 
     * @param name
     *            the name to use as a map designator
     * @param content
     *            the content to consume
     * @return the {@link TelemetryMap} parsed from the content
     * @throws IOException
     *             when an IOException occurs
     * @throws TelemetryMap.FormatException
     *             when the content cannot be processed
     */
    public DeserlizationResult deserialize(String name, String content) throws IOException,
            TelemetryMap.FormatException;
    
    /**
     * Constructs the {@link String} content representing the given
     * {@link TelemetryMap} for the current format.
     * 
     * @param map
     *            the {@link TelemetryMap} to extract to serialized format
     * @return the {@link String} content representing the given
     *         {@link TelemetryMap}
     * @throws TelemetryMap.FormatException
     *             when a {@link Measurand} in the {@link TelemetryMap} cannot
     *             be serialized
     * @throws IOException
     *             for internal IOExceptions
     */
    public SerializationResult serialize(TelemetryMap map) throws TelemetryMap.FormatException, IOException;
}
