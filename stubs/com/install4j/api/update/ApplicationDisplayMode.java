// Stand-in for the install4j runtime API (com.install4j.api.update.ApplicationDisplayMode): how an update check may interact with the user.
package com.install4j.api.update;

public enum ApplicationDisplayMode {
    /**
     * Only UNATTENDED exists in this stub, unlike install4j, which also has GUI and CONSOLE.
     */
    UNATTENDED
}
