/*
 * Validates a TelemetryMap and wraps the findings in a Report. getRulesManager picks the
 * implementation from the map type: PublisherOnly maps get a manager that returns the shared
 * Success report without inspecting anything, and every other type gets one that walks the
 * measurands and collects one message per violation. A Report is valid exactly when no message was
 * collected. The private constructor means only the nested classes can extend RulesManager.
 */
package com.sybero.util.decom;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link RulesManager} creates a {@link Report} detailing the validity of a
 * {@link TelemetryMap} instance according to the rules of the map type.
 * 
 */
public abstract class RulesManager {
    /**
     * Publisher-only maps skip every check.
     */
    private static class PublisherOnlyRulesManager extends RulesManager {
        private PublisherOnlyRulesManager() {
            super();
        }
        
        @Override
        public Report getReport(TelemetryMap map) {
            return Report.Success;
        }
    }
    
    private static final class DefaultRulesManager extends RulesManager {
        private DefaultRulesManager() {
            super();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Report getReport(TelemetryMap map) {
            // Messages are appended in discovery order and become the Report's ErrorMessages at
            // the end.
            List<String> messages = new LinkedList<>();
            TelemetryMap.MapType type = map.getMapType();
            TelemetryMap.FirstBitOffset firstBit = map.getFirstBitOffset();
            TelemetryMap.FirstWordOffset firstWord = map.getFirstWordOffset();
            TelemetryMap.SubframeOffset firstFrame = map.getSubframeOffset();
            // True only for maps whose version is below Serializer.V2; it makes subframe-counter
            // checks run even when subcommutation is off.
            boolean newSubframeDefinition = (map.getVersion() < Serializer.V2);
            boolean usesSubcomm = map.isSubCommutated();
            int subframeCount = 0;
            // Largest subframe offset among measurands that are not treated as subframe counters,
            // used for the minor-frame check after the loop.
            int maxOffset = 0;
            
            if (map.getName().length() > 255) {
                messages.add("Map name cannot be longer than 255 characters.");
            }
            Measurand[] measurands = map.getMeasurands();
            for (int i = 0; i < measurands.length; i++) {
                Measurand measurand = measurands[i];
                // The broken check applies to every measurand, while the per-field checks below
                // run only for Standard maps.
                if (measurand.isBroken()) {
                    messages.add("Measurand " + i + " [" + measurand.getName()
                            + "] was loaded with errors. Please see "
                            + "error messages for details.");
                }
                if (TelemetryMap.MapType.Standard.equals(type)) {
                    try {
                        // Validation reports a problem by throwing IllegalArgumentException;
                        // catching it records the message and lets the remaining checks on this
                        // measurand still run.
                        Measurand.MeasurandType.validate(map, measurand);
                    }
                    catch (IllegalArgumentException e) {
                        // getName falls back to a 1-based label, so an unnamed fifth measurand (i
                        // = 4) is reported as "fragment (5)".
                        messages.add(getName(measurand, "fragment (" + (i + 1) + ")") + ": "
                                + e.getLocalizedMessage());
                    }
                    
                    if (TelemetryMap.FirstBitOffset.One.equals(firstBit)) {
                        if (measurand.getStartBit() < 1) {
                            messages.add(getName(measurand, "fragment (" + (i + 1) + ")")
                                    + ": 0 is invalid for start bit"
                                    + " (map uses 1-based bit offsets).");
                        }
                    }
                    if (TelemetryMap.FirstWordOffset.One.equals(firstWord)) {
                        if (measurand.getWordOffset() < 1) {
                            messages.add(getName(measurand, "fragment (" + (i + 1) + ")")
                                    + ": 0 is invalid for first word"
                                    + " (map uses 1-based word offsets).");
                        }
                    }
                    if (usesSubcomm && TelemetryMap.SubframeOffset.One.equals(firstFrame)) {
                        if (measurand.getSubframeOffset() < 1) {
                            messages.add(getName(measurand, "fragment (" + (i + 1) + ")")
                                    + ": 0 is invalid for first frame"
                                    + " (format uses 1-based subframe counter).");
                        }
                    }
                    
                    // Because && binds tighter than ||, a measurand is treated as the subframe
                    // counter when isSubframeId holds and either subcommutation is on or the map
                    // uses the older version.
                    if (usesSubcomm && map.isSubframeId(measurand)
                            || (newSubframeDefinition && map.isSubframeId(measurand))) {
                        // subframeCount holds the counters already seen, so the second and every
                        // later counter each add a duplicate message.
                        if (subframeCount != 0) {
                            messages.add(getName(measurand, "fragment (" + (i + 1) + ")")
                                    + ": Duplicate subframe counter field."
                                    + " Only 1 permitted per map.");
                        }
                        if (Measurand.MeasurandType.Array.equals(measurand.getType())) {
                            messages.add(getName(measurand, "fragment (" + (i + 1) + ")")
                                    + ": Subframe counter field using array data type.");
                        }
                        if (newSubframeDefinition && measurand.getSubframeOffset() < 1) {
                            messages.add(getName(measurand, "fragment (" + (i + 1) + ")")
                                    + ": Subframe offset field has subframe"
                                    + " count of 0 (number of subframes per major frame).");
                            
                        }
                        subframeCount++;
                    }
                    else if (measurand.getSubframeOffset() > maxOffset) {
                        maxOffset = measurand.getSubframeOffset();
                    }
                }
            }
            // With subcommutation on, a Standard or older-version map must have exactly one
            // counter; zero found here means none was marked.
            if ((newSubframeDefinition || TelemetryMap.MapType.Standard.equals(type))
                    && (subframeCount == 0) && usesSubcomm) {
                messages.add("Subcommutaion enabled but no subframe counter indicated.");
            }
            // The offset enum's ordinal is subtracted before comparing. With ordinal 1 and 8 minor
            // frames, a maxOffset of 8 gives 7, which passes, while 9 gives 8 >= 8 and is
            // reported.
            if (usesSubcomm
                    && ((maxOffset - map.getSubframeOffset().ordinal()) >= map.getMinorFrames())) {
                messages.add("Number of minor frames per major frame set too small.");
            }
            
            // The Report constructor sets Valid from whether this array is empty.
            return new Report(messages.toArray(new String[messages.size()]));
        }
        
        /**
         * Returns the fallback's string form when the measurand has no usable name.
         */
        private String getName(Measurand measurand, Object fallback) {
            String name = measurand.getName();
            if (name == null || name.isEmpty()) {
                name = String.valueOf(fallback);
            }
            return name;
        }
    }
    
    /**
     * 
     * Obtains {@link RulesManager} instances.
     *
     *
     */
    public static RulesManager getRulesManager(TelemetryMap.MapType type) {
        // Switching on a null type throws NullPointerException.
        switch (type) {
        case PublisherOnly:
            return new PublisherOnlyRulesManager();
        default:
            // Each call builds a new manager instance.
            return new DefaultRulesManager();
        }
    }
    
    private RulesManager() {
    }
    
    /**
     * Creates a {@link Report} detailing the validity of the given
     * {@link TelemetryMap}.
     * 
     * @param map
     *            {@link TelemetryMap} to inspect
     * @return {@link Report}
     */
    public abstract Report getReport(TelemetryMap map);
    
    /**
     * {@link Report} contains information about the validity of a
     * {@link TelemetryMap} instance according to its type.
     * 
     * 
     */
    public static class Report {
        protected Report(String[] messages) {
            // Valid is true only when no messages were given. ErrorMessages is a read-only list
            // view over the passed array.
            this.Valid = (messages.length < 1);
            this.ErrorMessages = Collections.unmodifiableList(Arrays.asList(messages));
        }
        
        /**
         * Contains messages for each requirement-violation detected in the
         * {@link TelemetryMap} inspected for this {@link Report}
         */
        public final Collection<String> ErrorMessages;
        
        /**
         * Indicates whether the inspected {@link TelemetryMap} passed all
         * requirements
         */
        public final boolean Valid;
        
        /**
         * Represents an instance of {@link Report} indicating that the
         * inspected {@link TelemetryMap} passed all requirements for its type.
         */
        public static final Report Success = new Report(new String[0]);
    }
    
}
