/*
 * NaRegistry reads and writes entries in a server-side registry through a CORBA NA_RegistryService
 * object. Each public operation first obtains the service through getService, which checks the
 * credentials and looks the service up once, then caches it. Each operation then prefixes the
 * caller's relative key with BASE_NAME and forwards the call. A registry NA_Exception is rethrown
 * as an RTIException carrying its message and error code, and a CORBA SystemException becomes an
 * IOException. Binary values are kept as Base64 text, and main is a small command-line check that
 * reads one known leaf.
 */
package com.sybero.SybeRo;

import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryServiceHelper;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.util.Base64;
import com.sybero.util.RTIException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

// ===========================================================================
/**
 * Class NaRegistry is used to access SybeRo's registry, a hierarchical
 * data store on the SybeRo server that contains a wide variety of data
 * items.
 *
 */
// ===========================================================================

public class NaRegistry
{
	/**
	 * Exposed constants
	 */
	static final public String BASE_NAME = "/netacq/server/";
	static final public String DEFAULT_PASSWORD = "<DEFAULT_PASSWORD>";
	/**
	 * Leaf that main reads first to check that the connection works.
	 */
	static final public String TEST_LEAF = "network/0/IP";
	/**
	 * Fallback leaf that main reads only when reading TEST_LEAF throws.
	 */
	static final public String OLD_TEST_LEAF = "address/IP";
	
	/**
	 * Constructor: NaRegistry
	 */

	public NaRegistry(String host, ORB orb)
		throws RTIException
	{
		// Delegates to the three-argument constructor, passing NullCredentials.Singleton as the
		// credentials.
		this(host, NullCredentials.Singleton, orb);
	}

	/**
	 * Only checks its arguments and stores them; nothing contacts the registry until the first
	 * operation calls getService.
	 */
	public NaRegistry(String host, Credentials c, ORB orb)
		throws RTIException
	{
		// Only the ORB is null-checked; a null Credentials value is stored as given.
		if (orb == null)
			throw new RTIException("Null ORB argument");

		try
		{
			// The resolved address is thrown away, so this only rejects names that cannot be
			// resolved, and it may block on a DNS lookup; a null or empty host passes, since
			// getByName then returns the loopback address.
			InetAddress.getByName(host);
		}
		catch (UnknownHostException e)
		{
			// Keeps the UnknownHostException as the cause so the resolver's reason is not lost.
			throw new RTIException("Bad hostname [" + host + "]",e);
		}
		//  should be valid host
		this.credentials = c;
		// The host name is stored as the caller wrote it, not as a resolved address; Registry and
		// CORBAUtils.find receive this string later.
		this.host = host;
		this.orb = orb;
	}

	/**
	 * Used both by validateCredentials and by the CORBA lookup in getService.
	 */
	protected Credentials credentials;
	protected String host;

	/**
	 * Method:	setCredentials 
	 *
	 * Assign new credentials
	 *
	 */
	 
	public void setCredentials(Credentials c)
	{
		// Does not clear serviceObject, so a service that has already been found stays in use; the
		// new credentials only matter for later validateCredentials calls and for a lookup that
		// has not happened yet.
		this.credentials = c;
	}

	/**
	 * Method:	getCredentials 
	 *
	 * Retrieve current credentials.
	 *
	 */
	 
	public Credentials getCredentials()
	{
		return credentials;
	}

	/**
	 * Method:		validateCredentials 
	 *
	 * Checks the credentials against the server's registry, as Registry does.
	 *
	 */
	 
	public boolean validateCredentials()
		throws IOException, UnsupportedOperationException
	{
		try
		{
			// Builds a fresh Registry on every call, so each check repeats the connection to host.
			return new Registry(host, credentials).validateCredentials();
		}
		catch (RTIException e)
		{
			// Any RTIException, whether from building the Registry or from the check, is reported
			// as invalid credentials; an IOException still propagates to the caller.
			return false;
		}
	}
	 
	/**
	 * Method:		read
	 * 
	 * Read a String from the registry.
	 */

	public String read(String relativeName)
		throws IOException, RTIException
	{
		// Throws an RTIException with NA_NO_REGISTRY_ERR_NUM if the service cannot be found,
		// before any key is touched.
		NA_RegistryService http = getService();
		try
		{
			// Passes false for the same flag that getString exposes as bUseDefault.
			return http.GetString(fullyQualify(relativeName), false);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			debug("read ERROR reading[" + fullyQualify(relativeName) + "]");
			// Keeps the server's message and error code so callers can tell registry errors apart
			// by code.
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			// Only the text of the CORBA exception is kept; the original exception is not attached
			// as a cause.
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method: readBinary()
	 *
	 * Read binary data from the hash table and decode it.
	 *
	 */
	 
	public byte[] readBinary(String relativeName)
		throws IOException, RTIException
	{
		// Reads the stored text first, so a missing key fails here with the registry's
		// RTIException before any decoding.
		String data = read(relativeName);
		// Mirrors the byte[] forms of create and write, which encode with the same Base64 class.
		return Base64.decode(data);
	}

	/**
	 * Method:		create 
	 *
	 * Create a new registry key.
	 *
	 */
	 
	public void create(String relativeName, String data)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Makes the same remote call as createString; neither checks whether the key already
			// exists, so any clash is left to the server.
			http.CreateString(fullyQualify(relativeName), data);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 *  Method:	create() 
	 *	Create a registry key holding Base64-encoded binary data.
	 */
	 
	public void create(String relativeName, byte[] data)
		throws IOException, RTIException
	{
		// encode binary data, then write
		create(relativeName, Base64.encode(data));
	}

	/**
	 * Method:	write
	 * 
	 * Write to an existing key.
	 */
	 
	public void write(String relativeName, String data)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Checks existence first so that writing to a missing key fails here with a readable
			// message; this takes two remote calls where setString takes one.
			if (! http.DoesExist(fullyQualify(relativeName)))
			{
				// The message names the relative key, not the fully qualified one.
				throw new RTIException("Registry key[" + relativeName 
										+ "] does not exist");
			}
			http.SetString(fullyQualify(relativeName), data);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 *  Method: write() 
	 *	Write a Base64-encoded binary data.
	 */

	public void write(String relativeName, byte[] data)
		throws IOException, RTIException
	{
		// encode binary data, then write
		write(relativeName, Base64.encode(data));
	}

	/**
	 * Method:		delete
	 *
	 * Delete the associated registry key(s).
	 *
	 * BUGBUG check these semantics (can you delete a nonempty folder by deleting it?)
	 * 
	 */
	 
	public void delete(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Uses the same existence check as write; remove() skips it and calls Remove directly.
			if (! http.DoesExist(fullyQualify(relativeName)))
			{
				throw new RTIException("Registry key[" + relativeName 
										+ "] does not exist");
			}
			http.Remove(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	 
	/**
	 * Method:		list
	 * 
	 * Obtain a String[] of all the child keys or subfolders 
	 * owned by a given registry key (folder), as relative names.
	 *
	 */
	 
	public String[] list(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// The server returns fully qualified child names, and makeRelative trims each one to
			// its last path segment.
			return makeRelative(http.GetList(fullyQualify(relativeName)));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method:		doesExist
	 * 
	 * Determine if the associated key exists in the registry.
	 *
	 */
	 
	public boolean doesExist(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Both the lookup and the call can still fail, so a missing registry gives an
			// exception rather than false.
			return http.DoesExist(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method:  getString 
	 *
	 * Get a String from the registry. A lower-level call than read() 
	 * with slightly different semantics: the default value can be
	 * requested.
	 *
	 */

	public String getString(String relativeName, boolean bUseDefault)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Unlike read, the caller chooses the flag passed to the server's GetString.
			return http.GetString(fullyQualify(relativeName), bUseDefault);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}


	/**
	 * Method:  getInt
	 *
	 * Reads an int from the registry. A long is required by Java
	 * since included in that datatype is the full range of the 
	 * unsigned int...
	 */
	 
	public long getInt(String relativeName, int nDefault)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// nDefault is forwarded to the server unchanged; the result comes back as a long.
			return http.GetInt(fullyQualify(relativeName), nDefault);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}


	/**
	 * Method:  GetDouble
	 *
	 */
	 
	public double GetDouble(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			return http.GetDouble(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}


	/**
	 * Method:  setString
	 * 
	 * Alter an existing registry string.
	 */
	
	public void setString(String relativeName, String data)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Unlike write, there is no existence check; what happens with a missing key is left
			// to the server.
			http.SetString(fullyQualify(relativeName), data);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * Method:  setInt
	 *
	 * Alter an existing registry int
	 *
	 */
	
	public void setInt(String relativeName, int nData,
		int base, boolean bSigned)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// base and bSigned are forwarded unchanged for the server to use when storing the
			// value.
			http.SetInt(fullyQualify(relativeName), nData, base, bSigned);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * Method:  setDouble
	 *
	 */
	
	public void setDouble(String relativeName, double dData)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.SetDouble(fullyQualify(relativeName), dData);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * Method:  createString
	 *
	 * Create a registry string
	 *
	 */
	
	public void createString(String relativeName, String data)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.CreateString(fullyQualify(relativeName), data);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * Method:  createInt
	 *
	 * Create a registry int
	 */
	public void createInt(String relativeName, int nData,
		int base, boolean bSigned)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Same arguments as setInt, but calls the server's create operation instead.
			http.CreateInt(fullyQualify(relativeName), nData, base, bSigned);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}


	/**
	 * Method:  createDouble
	 *
	 * Create a registry double
	 */
	public void createDouble(String relativeName, double dData)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.CreateDouble(fullyQualify(relativeName), dData);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Method:	remove 
	 *
	 * Remove a registry entry.
	 *
	 */
	 
	public void remove(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Performs no existence check, unlike delete.
			http.Remove(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Method:  sync
	 *
	 */
	 
	public void sync(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Takes a relative key, qualified like every other per-key call.
			http.Sync(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	

	/**
	 * Method:  syncAll 
	 *
	 */
	 
	public void syncAll()
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Takes no key, so no BASE_NAME prefix is applied.
			http.SyncAll();
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	

	/**
	 * Method:  flush
	 *
	 */
	 
	public void flush(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.Flush(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	

	/**
	 * Method:  flushAll 
	 *
	 */
	 
	public void flushAll()
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Takes no key, like syncAll.
			http.FlushAll();
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	
	/**
	 * Method:  reset
	 *
	 * Reset the registry on the server.
	 *
	 */
	 
	public void reset()
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Takes no key; the call is made on the whole server-side registry service.
			http.Reset();
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	

	/**
	 * Method:  getMode
	 *
	 * Returns the mode for the supplied registry leaf. 
	 */
	 
	public int getMode(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Returns the server's int mode for the key; values are not interpreted here.
			return http.GetMode(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	

	/**
	 * Method:  setMode
	 *
	 */
	 
	public void setMode(String relativeName, int mode)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.SetMode(fullyQualify(relativeName), mode);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method:  getStore
	 *
	 *
	 */
	 
	public long getStore(String relativeName)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// The server's store value is returned as a long.
			return http.GetStore(fullyQualify(relativeName));
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	

	/**
	 * Method:  setModeAndStore 
	 *
	 *
	 */
	 
	public void setModeAndStore(String relativeName, int mode,
					int store, String sUserName, String sUserPass)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// The user name and password are passed as arguments and are separate from the
			// credentials held by this object.
			http.SetModeAndStore(fullyQualify(relativeName),
				mode, store, sUserName, sUserPass);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method:  getStringArray 
	 *
	 *
	 */
	 
	public String[] getStringArray(String relativeName,String delimiter)
			throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// The delimiter is passed to the server, which builds the array.
			return http.getStringSequence(
						fullyQualify(relativeName), delimiter);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method:  getIntArray 
	 *
	 *
	 */
	 
	public int[] getIntArray(String relativeName, String delimiter)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			return http.getIntSequence(
						fullyQualify(relativeName), delimiter);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Method:  getDoubleArray 
	 *
	 *
	 */
	 
	public double[] getDoubleArray(String relativeName,String delimiter)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			return http.getDoubleSequence(
						fullyQualify(relativeName), delimiter);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Method:  setStringArray 
	 *
	 *
	 */
	 
	public void setStringArray(String relativeName, String aStr[],
										   String sMode)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// sMode is forwarded unchanged; this class never reads or checks it.
			http.SetStringSequence(fullyQualify(relativeName),
											aStr, sMode);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method:  setIntArray 
	 *
	 *
	 */
	 
	public void setIntArray(String relativeName, int aInt[], 
										String sMode)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.SetIntSequence(fullyQualify(relativeName), 
											aInt, sMode);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Method:  setDoubleArray 
	 *
	 *
	 */
	 
	public void setDoubleArray(String relativeName, double aDouble[],
											String sMode)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.SetDoubleSequence(fullyQualify(relativeName),
											 aDouble, sMode);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Method:  createStringArray 
	 *
	 *
	 */
	 
	public void createStringArray(String relativeName, String aStr[],
										   String sMode)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			// Same arguments as setStringArray, but calls the create operation instead.
			http.CreateStringSequence(fullyQualify(relativeName),
											aStr, sMode);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Method:  createIntArray 
	 *
	 *
	 */
	 
	public void createIntArray(String relativeName, int aInt[], 
										String sMode)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.CreateIntSequence(
						fullyQualify(relativeName), aInt, sMode);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Method:  createDoubleArray 
	 *
	 *
	 */
	 
	public void createDoubleArray(String relativeName, double aDouble[],
											String sMode)
		throws IOException, RTIException
	{
		NA_RegistryService http = getService();
		try
		{
			http.CreateDoubleSequence(fullyQualify(relativeName),
											 aDouble, sMode);
		}
		catch (com.sybero.CORBA.NA_CORBA.NA_Exception e)
		{
			throw new RTIException(e.sMsg, e.lErrorCode);
		}
		catch (SystemException e)
		{
			throw new IOException(e.toString());
		}
	}


	/*********************************************************
	 *
	 * Protected I/O stuff
	 *
	 *********************************************************
	 */


	static private final String[] REGISTRY_CONTEXT = new String[]
	{
		"REGISTRY",
		"RegistryService"
	};

	/**
	 * Cached service reference, shared by every operation once it is set; it is never reset to
	 * null in this class.
	 */
	protected NA_RegistryService serviceObject = null;
	/**
	 * Required to be non-null by the constructor, and passed to CORBAUtils.find.
	 */
	protected ORB orb = null;
	 
	private NA_RegistryService getService()
		throws IOException, RTIException
	{
		try
		{
			// Validates and looks up only while nothing is cached; a failed validation leaves the
			// field null, so each later call validates again.
			if ((serviceObject == null) && 
					validateCredentials())
			{
				// REGISTRY_CONTEXT gives the two names CORBAUtils.find resolves on host; narrow
				// casts the result to the registry interface.
				serviceObject = NA_RegistryServiceHelper.narrow(
					CORBAUtils.find(host, REGISTRY_CONTEXT, orb, credentials));
			}
			// Reached with a null field when validation returns false or the lookup produces
			// nothing.
			if (serviceObject == null)
			{
				throw new RTIException("Unable to locate server's registry", 
										RTIErrors.NA_NO_REGISTRY_ERR_NUM);
			}
			return serviceObject;
		}
		catch (SystemException e)
		{
			// A CORBA failure during the lookup or narrowing becomes an IOException with a "CORBA
			// Failure" prefix.
			throw new IOException("CORBA Failure " + e.toString());
		}
	}

	/**
	 *   FULLY QUALIFY
	 *
	 *   turns a relative registry name [logger/...] into a
	 *   fully-qualified name [/netacq/server/logger/...] by
	 *   prefixing BASE_NAME.
	 */
	 
	static public String fullyQualify(String relativeName)
	{
		// Plain concatenation with no separator handling: "logger/level" gives
		// "/netacq/server/logger/level", "/x" gives "/netacq/server//x", and null gives
		// "/netacq/server/null".
		return BASE_NAME + relativeName;
	}

	/**
	 *   MAKE RELATIVE
	 *
	 *   turns all fully-qualified names into relative names.
	 *   Used by the list() function.
	 */
	 
	static public String[] makeRelative(String[] fullyQualified)
	{
		// Output has the same length and order as the input; a null array throws
		// NullPointerException.
		String[] relative = new String[fullyQualified.length];
		for (int nIndex = 0; nIndex < fullyQualified.length; nIndex++)
		{
			String n = fullyQualified[nIndex];
			// For "/netacq/server/network/0", i is the index of the last slash, so the result is
			// "0".
			int i = n.lastIndexOf('/');
			// With no slash, i is -1 and substring(0) keeps the whole name; a trailing slash gives
			// an empty string.
			relative[nIndex] = n.substring(i + 1);
		}
		return relative;
	}

	/*********************************************************
	 *
	 * Debugging stuff
	 *
	 *********************************************************
	 */

	private void debug(String sMsg)
	{
	}

	/**
	 *
	 *  TEST CODE
	 *
	 */
	
	public static void main(String[] args)
	{
		// The first argument is the host; all arguments are also handed to ORB.init.
		if (args.length < 1)
		{
			System.err.println("Usage: NaRegistry [host name].");
			// Exits with status -1 when no host is given.
			System.exit(-1);
		}

		try
		{
			// ORB.init may consume ORB-specific options from args, but args[0] is still used as
			// the host.
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args,null);
			// The two-argument constructor uses NullCredentials.Singleton, so this check runs with
			// those default credentials.
			NaRegistry na = new NaRegistry(args[0], orb);
			System.out.println("Initialized OK");

			try
			{
				// Any exception from this read, not only a missing key, leads to the fallback
				// read.
				System.out.println("Read [" + TEST_LEAF + "] as [" + 
					na.read(TEST_LEAF) + "]");
			}
			catch (Exception e)
			{
				// If this read also fails, the exception reaches the outer catch and its stack
				// trace is printed.
				System.out.println("Read [" + OLD_TEST_LEAF + "] as [" + 
					na.read(OLD_TEST_LEAF) + "]");
			}
		}
		catch (Exception x)
		{
			// Catches failures from ORB setup, the constructor and the fallback read; the program
			// then ends normally.
			x.printStackTrace();
		}
	}
}
