package com.sybero.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * {@link Address} wraps an {@link InetAddress} when it is resolved and keeps
 * state whether it is resolved/resolvable. Instances are cached by name. All
 * interrogation and lookup is done internally.
 */
public class Address
{
	/**
	 * Shared by all threads and keyed by name, so callers asking for the same name share one
	 * instance and its resolve state.
	 */
	private static final Map<String,Address> addresses = Collections.synchronizedMap(
			new HashMap<String,Address>());

	public static Address of(final String hostname)
	{
		return addresses.computeIfAbsent(hostname, Address::new);
	}

	public static Address of(final String hostname, final InetAddress address)
	{
		// An existing entry is kept only if already resolved; an unresolved or failed one is
		// replaced by the given resolved address.
		return addresses.merge(hostname, new Address(hostname, address), (addr1, addr2)
				-> (addr1.isResolved()?addr1:addr2));
	}

	public static Address of(final InetAddress address)
	{
		// The key comes from getHostName, which may do a reverse lookup when the address was built
		// without a name.
		return addresses.merge(address.getHostName(), new Address(address),
				(addr1, addr2)
						-> (addr1.isResolved()?addr1:addr2));
	}

	/** Lookup name */
	private final String name;

	/** Resolved address */
	private InetAddress address;

	/** Has the address been resolved */
	private volatile boolean resolved = false;

	/** False once a lookup has failed */
	private volatile boolean resolvable = true;

	private Address(final String name)
	{
		this.name = name;
	}

	private Address(final String name, final InetAddress address)
	{
		this.address = address;
		resolved = true;
		this.name = name;
	}

	private Address(final InetAddress address)
	{
		this.address = address;
		resolved = true;
		name = address.getHostName();
	}

	/**
	 * Try to resolve the address.
	 * @return true if resolvable
	 */
	public synchronized boolean tryResolve()
	{
		// A failed lookup is never retried on this instance; it has left the cache, so
		// Address.of(name) builds a fresh one.
		if(!isResolvable())
		{
			return false;
		}
		if(!isResolved())
		{
			try
			{
				// Blocking DNS lookup, made while holding this instance's lock.
				address = InetAddress.getByName(name);
				resolved = true;
			}
			catch(final UnknownHostException e)
			{
				resolved = false;
				resolvable = false;
				// Removes the entry only while it still maps to this instance, so one registered
				// meanwhile stays.
				addresses.remove(name, this);
				return false;
			}
		}
		return true;
	}

	/**
	 * Never triggers a lookup; empty until resolved.
	 */
	public Optional<String> hostAddress()
	{
		if(address == null)
		{
			return Optional.empty();
		}
		else
		{
			return Optional.of(address.getHostAddress());
		}
	}

	/**
	 * Try to force a resolution, return or throw.
	 * @return address
	 * @throws UnknownHostException on unable to resolve
	 */
	public synchronized InetAddress getAddress()
			throws UnknownHostException
	{
		if(tryResolve())
		{
			return address;
		}
		else
		{
			throw new UnknownHostException(name);
		}
	}

	/**
	 * Is resolved currently.
	 * @return true - resolved
	 */
	public boolean isResolved()
	{
		return resolved;
	}

	/**
	 * Is resolvable, i.e. no lookup has failed so far.
	 * @return true - can resolve
	 */
	public boolean isResolvable()
	{
		return resolvable;
	}

	/**
	 * Compare underlying addresses.
	 * @param address address
	 * @return true equal
	 */
	public boolean equals(final Address address)
	{
		// Only like states compare: both resolved by InetAddress, both unresolved by name ignoring
		// case.
		final boolean resolved = isResolved();
		if(resolved == address.isResolved())
		{
			try
			{
				if(resolved)
				{
					return getAddress().equals(address.getAddress());
				}
				else
				{
					return getName().equalsIgnoreCase(address.getName());
				}
			}
			catch(final UnknownHostException e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Compare addresses to internal InetAddress as well.
	 * @param address address
	 * @return true equal
	 */
	public boolean equals(final InetAddress address)
	{
		return toString().equals(address.getHostAddress())
				|| hostAddress().map(address.getHostAddress()::equals).orElse(false);
	}

	@Override
	public boolean equals(final Object o)
	{
		if(o instanceof Address)
		{
			return equals((Address)o);
		}
		else if(o instanceof InetAddress)
		{
			return equals((InetAddress)o);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		if(isResolvable() && isResolved())
		{
			return address.hashCode();
		}
		else
		{
			return name.hashCode();
		}
	}

	@Override
	public String toString()
	{
		return name == null?address.getHostAddress():name;
	}

	public String getName()
	{
		return name;
	}
}
