// Stand-in for the TurboActivate licensing library (com.wyday.turboactivate): the trial has expired.
package com.wyday.turboactivate;

public class TrialExpiredException extends TurboActivateException {

    private static final long serialVersionUID = 1L;

    public TrialExpiredException() {
        super("The trial has expired.");
    }
}
