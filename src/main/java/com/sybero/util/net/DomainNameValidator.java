package com.sybero.util.net;

import com.sybero.config2.properties.PropertyValidator;

public class DomainNameValidator
		implements PropertyValidator<String>
{
	@Override
	public ValidationResult validate(final String value)
	{
		return validateDomainName(value);
	}

	/**
	 * Validates a domain name based on the specifications in RFC 1034
	 *
	 * @param domainName Domain name to validate
	 * @return Success if domain name is a valid host-name based on RFC 1034; otherwise, the reason for
	 *         the invalid domain name is reported.
	 */
	public static ValidationResult validateDomainName(final String domainName)
	{
		ValidationResult validationResult = ValidationResult.Success;

		// These run before split, which drops trailing empty strings: "a.b." would split into
		// "a","b" and pass without the endsWith test.
		if(domainName.contains(".."))
		{
			validationResult = new ValidationResult("Hostname cannot contain an empty label (RFC 1034)");
		}
		else if(domainName.startsWith("."))
		{
			validationResult = new ValidationResult("Hostname must start with a letter or digit (RFC 1034)");
		}
		else if(domainName.endsWith("."))
		{
			validationResult = new ValidationResult("Hostname must end with a letter or digit (RFC 1034)");
		}
		else
		{
			String[] labels = domainName.split("\\.");
			// Stops at the first bad label, so only its reason is reported. An empty name yields
			// one empty label and fails the length rule.
			for(int i = 0;i < labels.length;i++)
			{
				if(validationResult.Valid)
				{
					validationResult = validateLabel(labels[i]);
				}
				else
				{
					break;
				}
			}
		}
		return validationResult;
	}

	/**
	 * Validate a host-name label based on RFC 1034
	 *
	 * @param label Host-name label
	 * @return Success if the host-name label is a valid; otherwise, the reasons for the invalid label is reported.
	 */
	public static ValidationResult validateLabel(final String label)
	{
		ValidationResult validationResult = ValidationResult.Success;
		char[] chars = label.toCharArray();

		int length = chars.length;

		// Labels may not start with a digit, so "3com" is rejected; a one-character label meets
		// the first and last checks with the same character.
		if(length > 63 || length < 1)
		{
			validationResult = new ValidationResult("Hostname labels must have a length between 1 - 63 characters (RFC 1034)");
		}
		else if(!isLetter(chars[0]))
		{
			validationResult = new ValidationResult("Hostname labels must start with a letter (RFC 1034)");
		}
		else if(!isLetter(chars[chars.length - 1]) && !isNumber(chars[chars.length - 1]))
		{
			validationResult = new ValidationResult("Hostname labels must end with a letter or digit (RFC 1034)");
		}
		else
		{
			// Interior characters only; both ends were checked above.
			for(int i = 1;i < chars.length - 1;i++)
			{
				if(validationResult.Valid)
				{
					if(!isHostnameChar(chars[i]))
					{
						validationResult = new ValidationResult("Hostname labels must only contain characters [a-z],[A-Z],[0-9][-] (RFC 1034)");
					}
				}
				else
				{
					break;
				}
			}
		}

		return validationResult;
	}


	static boolean isLetter(final char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	static boolean isNumber(final char c)
	{
		return (c >= '0' && c <= '9');
	}

	static boolean isHostnameChar(final char c)
	{
		return isLetter(c) || isNumber(c) || c == '-';
	}

	static boolean isHexadecimal(char c)
	{
		c = Character.toLowerCase(c);
		return (c >= '0' && c <= '9') ||
			(c >= 'a' && c <= 'f');
	}
}
