// Stand-in for the TurboActivate licensing library (com.wyday.turboactivate): the licence server could not be reached.
package com.wyday.turboactivate;

public class InternetException extends TurboActivateException {

    private static final long serialVersionUID = 1L;

    public InternetException() {
        super("Connection to the licence server failed.");
    }
}
