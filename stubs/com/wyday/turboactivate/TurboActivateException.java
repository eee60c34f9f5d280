// Stand-in for the TurboActivate licensing library (com.wyday.turboactivate): failure of a licensing call.
package com.wyday.turboactivate;

public class TurboActivateException extends Exception {

    private static final long serialVersionUID = 1L;

    public TurboActivateException(String message) {
        super(message);
    }
}
