// Stand-in for the install4j runtime API (com.install4j.api.update.UpdateDescriptor): the entries of an update descriptor.
package com.install4j.api.update;

import java.util.List;

public class UpdateDescriptor {

    private final List<UpdateDescriptorEntry> entries;

    UpdateDescriptor(List<UpdateDescriptorEntry> entries) {
        this.entries = entries;
    }

    /**
     * The entry with the highest version above the installed one (the compiler variable
     * sys.version, see Variables), or null when there is none. With no installed version known,
     * the highest entry.
     */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        String installed;
        try {
            installed = com.install4j.api.launcher.Variables.getCompilerVariable("sys.version");
        } catch (java.io.IOException e) {
            installed = null;
        }
        UpdateDescriptorEntry best = null;
        for (UpdateDescriptorEntry entry : entries) {
            if ((installed == null || compareVersions(entry.getNewVersion(), installed) > 0)
                    && (best == null || compareVersions(entry.getNewVersion(), best.getNewVersion()) > 0)) {
                best = entry;
            }
        }
        return best;
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers.
     */
    static int compareVersions(String a, String b) {
        final String[] pa = a.split("[.\\-_ ]");
        final String[] pb = b.split("[.\\-_ ]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            final String x = i < pa.length ? pa[i] : "0";
            final String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
