/*
 * Stand-in for the NA server's user accounts (USER/UserManager, and the checks of its web login):
 * the users are held in the stand-in's registry under /netacq/server/security/users/N/ (name,
 * password, permission 0-3, expires: "true" while the user must change the password, as after
 * ResetPassword; its web login then answers the password change page, see StandInWeb).
 */
package com.sybero.standin;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_USER.NA_UserManagerOperations;

public class StandInUsers implements NA_UserManagerOperations {

	static final String USERS = "/netacq/server/security/users";

	private final StandInRegistry registry;

	public StandInUsers(StandInRegistry registry) {
		this.registry = registry;
	}

	/** @return the registry key of the user, or null */
	private synchronized String find(String user) {
		String[] indices = registry.list(USERS);
		if (indices != null)
			for (String index : indices)
				if (user.equals(registry.get(USERS + "/" + index + "/name")))
					return USERS + "/" + index;
		return null;
	}

	private String require(String user) throws NA_Exception {
		String key = find(user);
		if (key == null)
			throw new NA_Exception(StandInRegistry.NOT_FOUND, "No such user: " + user);
		return key;
	}

	/** @return the permission level (0-3) of the user with this password, or -1 if they do not match */
	public int authenticate(String user, String password) {
		String key = (user == null) ? null : find(user);
		return key == null || !String.valueOf(registry.get(key + "/password")).equals(password) ? -1 : permission(user);
	}

	/** @return the permission level (0-3) of the user, or -1 if there is none (a client certificate's user, see StandInWeb) */
	public int permission(String user) {
		String key = (user == null) ? null : find(user);
		if (key == null)
			return -1;
		try {
			return Integer.parseInt(registry.get(key + "/permission").trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	@Override
	public synchronized void NewUser(String sUserID, String sPassword, boolean bExpires, int nPermissions) throws NA_Exception {
		if (find(sUserID) != null)
			throw new NA_Exception(-13002, "User exists: " + sUserID);
		int index = 0;
		while (registry.get(USERS + "/" + index + "/name") != null)
			index++;
		String key = USERS + "/" + index;
		registry.put(key + "/name", sUserID);
		registry.put(key + "/password", sPassword);
		registry.put(key + "/expires", Boolean.toString(bExpires));
		registry.put(key + "/permission", Integer.toString(nPermissions));
	}

	/** Whether the user must change the password before working: set by ResetPassword, cleared by ChangePassword. */
	public boolean mustChange(String user) {
		String key = (user == null) ? null : find(user);
		return key != null && Boolean.parseBoolean(registry.get(key + "/expires"));
	}

	@Override
	public void ChangePassword(String sUserID, String sPassword) throws NA_Exception {
		String key = require(sUserID);
		registry.put(key + "/password", sPassword);
		registry.put(key + "/expires", "false");
	}

	@Override
	public void ResetPassword(String sUserID, String sPassword) throws NA_Exception {
		String key = require(sUserID);
		registry.put(key + "/password", sPassword);
		registry.put(key + "/expires", "true");
	}

	@Override
	public void ChangePermissions(String sUserID, int nPermissions) throws NA_Exception {
		registry.put(require(sUserID) + "/permission", Integer.toString(nPermissions));
	}

	@Override
	public synchronized void DeleteUser(String sUserID) throws NA_Exception {
		registry.remove(require(sUserID));
	}

	@Override
	public void AuthorizeUser(String sUserID, int nPermissions) throws NA_Exception {
		ChangePermissions(sUserID, nPermissions);
	}

	@Override
	public void ForgetUser(String sUserID) throws NA_Exception {
		DeleteUser(sUserID);
	}
}
