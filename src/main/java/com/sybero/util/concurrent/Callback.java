package com.sybero.util.concurrent;

/**
 * Deprecated; complete receives the action's result value.
 */
@Deprecated
public interface Callback<T> {

	/**
	 * Called by the completion agent to notify listeners the action completed normally.
	 *
	 * @param value the return value of the action
	 */
	public void complete(T value);

}
