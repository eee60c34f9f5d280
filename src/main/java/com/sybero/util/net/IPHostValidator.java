/*
 * Checks whether a string is an IPv4 address, an IPv6 address or a host name, and accepts it when
 * any one of the three checks passes. The IPv4 and IPv6 checks each strip an optional "/prefix"
 * suffix, require that suffix to parse as an integer, and then test the remaining address literal.
 * When all three fail, the combined validator chooses which failure message to report by guessing
 * from the characters whether the input was meant as an IP address. A nested adapter exposes the
 * same check through the string-returning validator interface.
 */
package com.sybero.util.net;

import com.sybero.net.IPAddressUtil;
import com.sybero.config.StringProperty;
import com.sybero.config2.properties.PropertyValidator;

/**
 * Validates IP-v4, IP-v6, and host-names.
 */
public class IPHostValidator
		implements PropertyValidator<String>
{
	public interface IPAddressValidator
			extends PropertyValidator<String>
	{
		@Override
		ValidationResult validate(String value);
	}

	private final IPAddressValidator ipv4 = new IPv4Validator();

	private final IPAddressValidator ipv6 = new IPv6Validator();

	private final DomainNameValidator dnv = new DomainNameValidator();

	@Override
	public ValidationResult validate(final String value)
	{
		// All three checks run before any result is inspected, so each failure message is
		// available to the reporting branch.
		final ValidationResult v4 = ipv4.validate(value);
		final ValidationResult v6 = ipv6.validate(value);
		final ValidationResult h = dnv.validate(value);

		if(!v4.Valid && !v6.Valid && !h.Valid)
		{
			final StringBuilder builder = new StringBuilder();
			builder.append("\"")
					.append(value)
					.append("\" ");
			if(IPv4Validator.isLikelyIPAddress(value) || IPv6Validator.isLikelyIPAddress(value))
			{
				// Only one guess can hold, since a colon fails the IPv4 digit-and-dot test, so
				// this picks the message of the matching family.
				builder.append("is not a valid IP Address: ")
						.append(IPv6Validator.isLikelyIPAddress(value) ? v6.Message : v4.Message);
			}
			else
			{
				builder.append("is not a valid Domain Name: ")
						.append(h.Message);
			}
			return new ValidationResult(builder.toString());
		}
		else return ValidationResult.Success;
	}


	public static class Config1Validator
			implements StringProperty.Validator
	{
		private final IPHostValidator hostValidator = new IPHostValidator();

		@Override
		public String validate(final String value)
		{
			final ValidationResult result = hostValidator.validate(value);

			if(result.Valid)
			{
				// Valid values map to null and invalid ones to the failure message.
				return null;
			}
			else return result.Message;
		}
	}

	public static class IPv6Validator
			implements IPAddressValidator
	{
		/**
		 * When true, an address part that is empty once the prefix is removed passes, e.g. "/24"
		 * or "".
		 */
		private boolean emptyValid = false;

		public boolean isEmptyValid()
		{
			return emptyValid;
		}

		public void setEmptyValid(final boolean emptyValid)
		{
			this.emptyValid = emptyValid;
		}

		public IPv6Validator()
		{
			this(false);
		}

		public IPv6Validator(final boolean emptyValid)
		{
			this.emptyValid = emptyValid;
		}

		@Override
		public ValidationResult validate(final String value)
		{
			String v = value;
			if(value.contains("/"))
			{
				// Everything from the first "/" on is dropped, so "fe80::1/64" leaves "fe80::1".
				// The "64" must then decode via Integer.decode, which also takes forms such as
				// "0x40".
				v = value.replaceAll("/.*", "");
				final String[] pieces = value.split("/");
				// A trailing "/" with nothing after it splits into one piece, so no prefix is
				// checked and "fe80::1/" is tested as "fe80::1".
				if(pieces.length > 1)
				{
					try
					{
						Integer.decode(pieces[1]);
					}
					catch(final Exception e)
					{
						return new ValidationResult("Invalid IPv6 address: " + value);
					}
				}
			}

			if((isEmptyValid() && v.isEmpty()) || IPAddressUtil.isIPv6LiteralAddress(v))
			{
				return ValidationResult.Success;
			}

			return new ValidationResult("Invalid IPv6 address: " + value);
		}

		public static boolean isLikelyIPAddress(final String hostname)
		{
			return hostname.contains(":") && hostname.length() >= 2;
		}
	}

	public static class IPv4Validator
			implements IPAddressValidator
	{
		private boolean emptyValid = false;

		public boolean isEmptyValid()
		{
			return emptyValid;
		}

		public void setEmptyValid(final boolean emptyValid)
		{
			this.emptyValid = emptyValid;
		}

		public IPv4Validator()
		{
			this(false);
		}

		public IPv4Validator(final boolean emptyValid)
		{
			this.emptyValid = emptyValid;
		}

		@Override
		public ValidationResult validate(final String value)
		{
			String v = value;
			if(value.contains("/"))
			{
				v = value.replaceAll("/.*", "");
				final String[] pieces = value.split("/");
				if(pieces.length > 1)
				{
					try
					{
						Integer.decode(pieces[1]);
					}
					catch(final Exception e)
					{
						return new ValidationResult("Invalid IPv4 address: " + value);
					}
				}
			}

			if((isEmptyValid() && v.isEmpty()) || IPAddressUtil.isIPv4LiteralAddress(v))
			{
				return ValidationResult.Success;
			}

			return new ValidationResult("Invalid IPv4 address: " + value);
		}

		public static boolean isLikelyIPAddress(final String value)
		{
			if(value.contains("."))
			{
				boolean fail = false;
				final char[] chars = value.toCharArray();
				for(int i = 0;i < chars.length && !fail;i++)
				{
					fail = chars[i] != '.' && !DomainNameValidator.isNumber(chars[i]);
				}
				return !fail;
			}
			return false;
		}
	}
}
