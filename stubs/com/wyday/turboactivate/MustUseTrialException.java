// Stand-in for the TurboActivate licensing library (com.wyday.turboactivate): no trial has been started.
package com.wyday.turboactivate;

public class MustUseTrialException extends TurboActivateException {

    private static final long serialVersionUID = 1L;

    public MustUseTrialException() {
        super("No trial has been started.");
    }
}
