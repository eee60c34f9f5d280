package com.sybero.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Assigns global sequence numbers to the subinstances of several
 * {@link JCOSubinstanced} objects, numbering them consecutively across all of
 * them. Use {@link #apply} with the <code>JCOSubinstanced</code> objects to number.
 */
public class GlobalSubinstanceNumbering {

    /**
     * Applies <code>GlobalSubinstanceNumbering</code> to
     * the subinstances of the given <code>JCOSubinstanced</code> objects.
     * @param subs      the <code>JCOSubinstanced</code> objects to number across
     */
    public static void apply(final CO[] subs) {
        // The instance is not kept. It stays reachable through the listener registered on each
        // object, whose anonymous class refers to it.
        new GlobalSubinstanceNumbering(subs);
    }

    /**
     * Implemented by subinstances that receive a global sequence number.
     */
    public interface GloballyNumbered {

        /**
         * Sets the global subinstance index for the this object.
         * @param number        the global sequence number assigned
         */
        public void setGlobalSubinstanceNumber(final int number);
    }

    /*
     * Keep track of the base global index for each JCOSubinstanced
     */
    // <JCOSubinstanced, Number>
    private Map instanceBases = new HashMap();

    /**
     * Constructor.
     * @param subs      the <code>JCOSubinstanced</code> objects to number across
     */
    private GlobalSubinstanceNumbering(final CO[] subs) {

        /* Create a listener that renumbers the subinstances whenever they
         * are loaded
         */
        final JCOSubinstanced.SubinstanceLoadListener listener = new JCOSubinstanced.SubinstanceLoadListener() {
            public void subinstancesLoaded(final JCOSubinstanced.SubinstanceLoadEvent evt) {
                setSubinstanceNumbers((JCOSubinstanced)evt.getSource());
            }
        };

        // Bases are fixed here from the current counts: counts 3, 2 and 4 give bases 0, 3 and 5. A
        // later count change does not move the bases of the objects after it.
        int base = 0;
        for (int i = 0; i < subs.length; ++i) {
            // Every element must be a JCOSubinstanced, or the cast throws ClassCastException
            // partway through, after earlier objects already got the listener.
            final JCOSubinstanced subCO = (JCOSubinstanced)subs[i];
            instanceBases.put(subCO, new Integer(base));
            base += subCO.getSubinstanceCount();
            // Nothing is numbered here; numbers are assigned each time an object reports its
            // subinstances loaded.
            subCO.addSubinstanceLoadListener(listener);
        }
    }

    /**
     * Assigns sequence numbers to the subinstances managed by a
     * <code>JCOSubinstanced</code>.
     * @param subCO         the <code>JCOSubinstanced</code> to use
     */
    private void setSubinstanceNumbers(final JCOSubinstanced subCO) {
        // Ignores sources this instance did not register.
        if (instanceBases.get(subCO) == null) return;
        final int base = ((Number)instanceBases.get(subCO)).intValue();
        subCO.forEachSubinstance(new JCOSubinstanced.SubinstanceVisitor() {
            // A new visitor starts at zero for each pass, and every subinstance advances the
            // counter, so ones that are not GloballyNumbered still use up a number.
            int subinstanceNumber = 0;
            public void visit(final CO sub) {
                if (sub instanceof GloballyNumbered)
                    ((GloballyNumbered)sub)
                    .setGlobalSubinstanceNumber(base + subinstanceNumber);
                subinstanceNumber++;
            }
        });
    }
}
