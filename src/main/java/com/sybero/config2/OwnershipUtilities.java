package com.sybero.config2;

import com.sybero.config.CO;

import java.util.Optional;

/**
 * Utility class providing convenience static utility methods for Object ownership.
 */
public final class OwnershipUtilities {

    private OwnershipUtilities() {
    }
    /**
     * Answers whether a CO instance is owned for logic purposes, i.e. if there is an ownership not
     * overridden by the caller provided override hint.
     *
     * @param co target CO to query
     * @param overrideHint an override hint
     * @return true if an ownership is effectively in effect, false otherwise
     */
    public static boolean isOwnerConstrained(CO co, boolean overrideHint) {
        // A null CO is never constrained. An owned CO is constrained unless the hint asks to
        // override.
        if (co != null && co.isOwned()) {
            boolean actualOverrideHint = overrideHint;
            return !actualOverrideHint;
        }
        return false;
    }
    /**
     * Answers whether a CO instance is owned for logic purposes, i.e. if there is an ownership not
     * overridden by the CO hint.
     *
     * @param co target CO to query
     * @return true if an ownership is effectively in effect, false otherwise
     */
    public static boolean isOwnerConstrained(CO co) {
        // The hint is the CO's "hintOwnerOverride" value, which must be a Boolean. A null CO or a
        // missing value counts as no override.
        return isOwnerConstrained(co, Optional.ofNullable(co)
                .map(target -> (Boolean) target.getValue("hintOwnerOverride"))
                .orElse(Boolean.FALSE));
    }
}
