/*
 * Checked exception for one failed field check; the two-argument form prefixes the field name and
 * keeps the result's Error as the cause.
 */
package com.sybero.config2.properties;

import com.sybero.config2.properties.PropertyValidator.ValidationResult;

public class FieldValidationException extends Exception
{
    public FieldValidationException(String message)
    {
        super(message);
    }
    
    public FieldValidationException(String field, ValidationResult result)
    {
        super(format(field, result));
        if (result.Error != null)
        {
            initCause(result.Error);
        }
    }
    
    
    /**
     * E.g. field "port" with message "out of range" gives "port: out of range".
     */
    public static String format(String field, ValidationResult result)
    {
        return field + ": " + result.Message;
    }
}
