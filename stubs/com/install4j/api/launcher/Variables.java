// Stand-in for the install4j runtime API (com.install4j.api.launcher.Variables). The stand-in has no
// installer-compiled variables: a compiler variable is read from the system property of the same name,
// e.g. -Dsys.updatesUrl=file:/path/updates.xml and -Dsys.version=1.2.3.
package com.install4j.api.launcher;

import java.io.IOException;

public final class Variables {

    private Variables() {
    }

    public static String getCompilerVariable(String name) throws IOException {
        final String value = System.getProperty(name);
        if (value == null) {
            throw new IOException("Compiler variable " + name + " is not defined (system property " + name + ")");
        }
        return value;
    }
}
