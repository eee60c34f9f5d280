package com.sybero.desktop.ui;

/**
 * This interface allows implementors to declare their participation in orderly
 * shutdown processing.
 */
public interface ShutdownHandler {

    /**
     * Declares a pre-shutdown events.
     */
    public void preShutdown();

    /**
     * Return <b>true</b> if a pending change state operation should proceed.
     * @return If <b>true</b>, allow the pending change state operation to
     *  complete.
     */
    public boolean handleChangedState();
}
