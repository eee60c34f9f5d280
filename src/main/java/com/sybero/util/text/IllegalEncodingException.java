/*
 * Signals that a string holds characters outside a given Charset, carrying both the charset and
 * the rejected value; as an IllegalArgumentException it needs no throws clause.
 */
package com.sybero.util.text;

import java.nio.charset.Charset;

public class IllegalEncodingException
    extends IllegalArgumentException
{
    private final String   illegal;
    private final Charset  charset;

    public IllegalEncodingException(Charset cs, String illegal)
    {
        // The message names only the charset; the rejected value is reached through
        // getIllegalValue.
        super("Characters must conform to " + cs.displayName());

        this.charset  = cs;
        this.illegal  = illegal;
    }

    public IllegalEncodingException(Charset cs, String illegal, Throwable cause)
    {
        super("Characters must conform to " + cs.displayName(), cause);

        this.charset  = cs;
        this.illegal  = illegal;
    }

    public Charset getCharset()       { return charset; }
    public String getIllegalValue()   { return illegal; }
}
