package com.sybero.config2.status;

import com.sybero.config2.RemotingException;

/**
 * A value that is grouped in the {@link StatusModel}, and given a {@link Type}.
 * If resettable, a {@link StatusValue} should maintain its state on the
 * server-layer.
 * <p>
 * {@code StatusValues} should obtain/maintain their {@link #isResetSupported()}
 * and {@link #getType()} status/type at initialization, and should also
 * encapsulate any implementation/state-specific information that cannot be
 * evaluated by the appropriate API on the client-layer, i.e.
 * {@link StatusRenderer}.
 * 
 * @param <T>
 */
public interface StatusValue<T> extends StatusItem {

	/**
	 * @return the indicated type of this {@link StatusValue}.
	 */
	Type getType();

	/**
	 * Returns the value held by this {@link StatusValue}.
	 * 
	 * @return The value of type {@code T}
	 */
	T getValue();

	/**
	 * The {@link StatusValue} record time.
	 * 
	 * @return the record time
	 */
	long getTime();

	/**
	 * @return True if the value can be reset.
	 */
	boolean isResetSupported();

	/**
	 * Resets this status value if it is resettable.
	 * 
	 * @throws RemotingException subject to support.
	 */
	void reset() throws RemotingException;
}
