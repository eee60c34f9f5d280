/*
 * Checked exception carrying several validation messages at once. The exception message joins them
 * with a newline after each, while getExtendedMessage returns the entries separately.
 */
package com.sybero.config2.properties;

import com.sybero.config2.properties.PropertyValidator.ValidationResult;

public class ExtendedFieldValidationException extends Exception
{
    /**
     * One entry per input, in input order; for results each entry is its toString.
     */
    private final String[] inputMessage;

    public ExtendedFieldValidationException(ValidationResult[] results)
    {
        super(combine(results));
        inputMessage = new String[results.length];
        for (int i = 0; i < results.length; ++i)
        {
            ValidationResult res = results[i];
            inputMessage[i] = res.toString();
        }
    }

    public ExtendedFieldValidationException(ValidationResult[] results, Throwable cause)
    {
        super(combine(results), cause);
        inputMessage = new String[results.length];
        for (int i = 0; i < results.length; ++i)
        {
            ValidationResult res = results[i];
            inputMessage[i] = res.toString();
        }
    }

    public ExtendedFieldValidationException(String[] message)
    {
        super(combine(message));
        // The caller's array is stored as is, not copied.
        this.inputMessage = message;
    }

    public ExtendedFieldValidationException(String[] message, Throwable cause)
    {
        super(combine(message), cause);
        this.inputMessage = message;
    }

    /**
     * Returns a copy, so callers cannot change the stored entries.
     */
    public String[] getExtendedMessage()
    {
        String[] message = new String[inputMessage.length];
        System.arraycopy(inputMessage, 0, message, 0, message.length);
        return message;
    }
    
    /**
     * Each message is followed by a newline, the last included: ["a", "b"] gives "a\nb\n", no
     * messages gives "", and a null element appears as "null".
     */
    public static String combine(String... messages)
    {
        StringBuilder sb = new StringBuilder();
        for (String message : messages)
        {
            sb.append(message).append('\n');
        }
        return sb.toString();
    }
    
    /**
     * Same joining, using each result's toString.
     */
    public static String combine(ValidationResult... messages)
    {
        StringBuilder sb = new StringBuilder();
        for (ValidationResult message : messages)
        {
            sb.append(message).append('\n');
        }
        return sb.toString();
    }
}
