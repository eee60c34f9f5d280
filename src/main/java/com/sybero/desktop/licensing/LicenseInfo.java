package com.sybero.desktop.licensing;

import java.time.Duration;

/**
 * Read-only view of a license's activity, expiry, remaining time and type.
 */
public interface LicenseInfo {

    boolean isActive();
    boolean isExpired();
    Duration getRemaining();
    LicenseType getType();

}
