package com.sybero.desktop.ui;

/**
 * The exception class provided to centralize various exception catches
 * related to the current state of the EDT and Swing code.
 *
 * <p>
 * NOTE: Unlike most exceptions within the code base, this exception does
 * NOT provide an I18N adaptable message for reasons of between I18N and
 * a simple state message, the latter was used.
 */
public class SwingViolationException extends IllegalStateException {

    /**
     * true means the caller had to be on the EDT and was not; false means it was on the EDT where
     * it must not be.
     */
    public SwingViolationException(boolean edt) {
        super(edt ? "EDT required" : "EDT not permitted");
    }
}
