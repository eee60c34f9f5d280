/*
 * Checks that a map name can serve as a file name. It must be non-blank, start and end with a
 * character that isLetterOrNumber accepts, and hold only those or period, dash, underscore or
 * space in between. The first rule that fails comes back as a message; otherwise the shared
 * Success result is returned.
 */
package com.sybero.util.decom;

import com.sybero.config2.properties.PropertyValidator;

public class CharacterValidator
{

    public static boolean isLetter(char c)
    {
        return c >= 97 && c <= 122 || c >= 65 && c <= 90;
    }

    public static boolean isLetterOrNumber(char c)
    {
        return isLetter(c) || isNumber(c);
    }

    public static boolean isNumber(char c)
    {
        return c >= 48 && c <= 57;
    }

    public static boolean isOtherValidFilenameChar(char c)
    {
        return c == 46 || // period
               c == 45 || // dash
               c == 95 || // underscore
               c == 32;   // space
    }

    public static PropertyValidator.ValidationResult validateFileName(String name)
    {
        // validate filename
        if (name == null || name.trim().length() < 1)
        {
            // The trim makes names such as "   " fail here, but later checks use the untrimmed
            // name, so " a" fails on its first character.
            return new PropertyValidator.ValidationResult("Empty map name");
        }
        else
        {
            char first = name.charAt(0);
            char last = name.charAt(name.length() - 1);
            if (!isLetterOrNumber(first))
            {
                return new PropertyValidator.ValidationResult("Must start with a letter ot number");
            }
            else if (!isLetterOrNumber(last))
            {
                return new PropertyValidator.ValidationResult("Must end with a letter ot number");
            }
            else
            {
                PropertyValidator.ValidationResult validationResult = PropertyValidator.ValidationResult.Success;
                char[] c_array = name.toCharArray();
                // Stops at the first bad character once Valid turns false: "a#b!c" reports index 1
                // only.
                for (int i = 0; i < c_array.length && validationResult.Valid; i++)
                {
                    if (!isLetterOrNumber(c_array[i]) && !isOtherValidFilenameChar(c_array[i]))
                    {
                        validationResult = new PropertyValidator.ValidationResult("Invalid character at " + i + " '" + c_array[i]
                            + "'. Must start and end with number/letter and internally use [numbers, letters, space, period, dash, underscore]");
                    }
                }
                return validationResult;
            }
        }
    }
}
