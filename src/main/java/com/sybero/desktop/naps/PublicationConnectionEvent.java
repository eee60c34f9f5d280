/*
 * Holds a publication's previous and current PublicationState, with the publication identity
 * passed to the superclass. The name-only constructors have no Publication object, so they supply
 * fresh EmptyPublicationEvent placeholders, whose isValid returns false. isConnectionStateChange
 * first compares the connected flags of both states and only consults
 * PublicationState.isConnectionStateChange when those flags agree.
 */
package com.sybero.desktop.naps;

import com.sybero.naps.PublicationType;

/**
 * Event for a change of a publication's connection state.
 */
public final class PublicationConnectionEvent extends AbstractPublicationEvent
{
    private final PublicationState previous;
    private final PublicationState current;

    public PublicationConnectionEvent(Publication publication, PublicationState previous, PublicationState current)
    {
        super(publication);
        this.previous = previous;
        this.current = current;
    }

    public PublicationConnectionEvent(String publicationName, PublicationType type, PublicationState previous, PublicationState current)
    {
        // Both placeholders are separate instances carrying the given type, each stamped with the
        // current time when it is built.
        super(publicationName, new PublicationEvent.EmptyPublicationEvent(publicationName, type), new PublicationEvent.EmptyPublicationEvent(publicationName, type));
        this.previous = previous;
        this.current = current;
    }

    public PublicationConnectionEvent(String publicationName, PublicationState previous, PublicationState current)
    {
        // The one-argument EmptyPublicationEvent defaults its type to REAL64, so this form suits
        // callers that do not know the type.
        super(publicationName, new PublicationEvent.EmptyPublicationEvent(publicationName), new PublicationEvent.EmptyPublicationEvent(publicationName));
        this.previous = previous;
        this.current = current;
    }

    public PublicationState getPrevious()
    {
        return this.previous;
    }

    public PublicationState getCurrent()
    {
        return current;
    }

    /**
     * @return checks both the connected state and the connection state before
     * return
     */
    public boolean isConnectionStateChange()
    {
        final PublicationState current = getCurrent();
        final PublicationState previous = getPrevious();
        // Both states must be non-null here, because isConnected is called on each. The XOR is
        // true only when exactly one side is connected: previous connected and current not gives
        // true, while both connected gives false and falls through to the finer check.
        boolean changed = (current.isConnected() ^ previous.isConnected());

        if(!changed)
        {
            changed = PublicationState.isConnectionStateChange(previous, current);
        }

        return changed;
    }

    @Override
    public String toString()
    {
        return super.toString() + " state[" + getPrevious() + "]->[" + getCurrent() + "]";
    }
}
