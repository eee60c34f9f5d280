package com.sybero.naps;

import com.sybero.util.RTIException;

/**
 * An exception which signals that the desired operation could not be performed because the referenced connection has been closed.
 */
public class ConnectionClosedException extends RTIException {
}
