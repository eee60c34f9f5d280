package com.sybero.config;

import com.sybero.config2.Configurable;
import com.sybero.util.Authenticator;
import com.sybero.util.PreferenceSupport;

/**
 * Manages the numbered instances of a CO type, including their creation, deletion, duplication and
 * active state.
 */
public interface COManager extends PreferenceSupport, InstanceActionManager {
	CO[] getInstances();

	void createInstance(int instanceNum);

	/**
	 * <p>
	 * This should delete:<br />
	 * <b>All</b> instance paths,<br />
	 * <b>All</b> sub-instance paths, and also<br />
	 * The origin instance to the provided instance.<br />
	 * </p>
	 *
	 * <p>
	 * For example, given an origin path 10 (in addition to 0,1,2,3,4):<br />
	 * deleteInstance(3) will result in the deletion of:
	 * <ul>
	 * <li>10/[0 1 2 3 4]</li>
	 * <li>0 1 2 3 4 5 6 7 8 9 11 12 ...</li>
	 * </ul>
	 * </p>
	 *
	 * @param instance
	 *            Instance
	 */
	public void deleteInstance(CO instance);

	/**
	 * <p>
	 * This should duplicate (CO Copy) the origin item (including all
	 * subinstances) to a new instance.
	 * </p>
	 *
	 * <p>
	 * For example, origin instances instance (0, 1, 2, 3, 4):<br />
	 * duplicateInstance(10,2) will result in the duplication of:
	 * <ul>
	 * <li>0 1 2 [10 11] 3 4 &lt;-- Where origin instance is #2 and
	 * subinstance</li>
	 * <li>[0 1 2 10 11] 3 4</li>
	 * </ul>
	 * </p>
	 *
	 * <p>
	 * If duplicateToParent is <b>false</b> be sure that the new parameter is
	 * not actually found in the set of parent and sub-instance parameters, or
	 * this will fail.
	 * </p>
	 *
	 * @param origin
	 *            Instance
	 * @param newInstanceNum
	 *            New instance
	 * @param duplicateToParents
	 *            Whether sub-instances should be cloned too
	 */
	boolean duplicateInstance(CO origin, int newInstanceNum, boolean duplicateToParents);

	void setAuthenticator(Authenticator auth);

	int getAvailableInstanceNumber();

	boolean canActivate();

	boolean isActive();

	void setActive(boolean active);

	/**
	 * Whether defaults are supported is decided by Configurable, not by this interface.
	 */
	default boolean isDefaultSupported(){
		return Configurable.isDefaultSupported(this);
	}

	public interface COManagerEx extends COManager{
		/**
		 * Takes the same arguments as duplicateInstance, but returns a reconfiguration action
		 * instead of a success flag.
		 */
		Configurable.ReconfigurationAction copy(CO origin, int newInstanceNum, boolean duplicateToParents);

		/**
		 * Redeclared here only so that it is marked deprecated for COManagerEx implementations.
		 */
		@Deprecated
		boolean duplicateInstance(CO origin, int newInstanceNum, boolean duplicateToParents);
	}
}
