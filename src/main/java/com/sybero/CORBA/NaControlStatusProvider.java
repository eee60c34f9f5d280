/*
 * Turns a remote NA_DynamicStatus object for one slot into a list of StatusValue entries, taking
 * the remote object from the supplier on each use. Values are requested against a cached
 * generation number. When the server reports NA_WrongGeneration, the descriptions and generation
 * are refreshed and the request is retried once. Each value is paired with the description at the
 * same index and stamped with its fetch time. Inner status objects reset themselves through the
 * same shared descriptions array and generation.
 */
package com.sybero.CORBA;

import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus;
import com.sybero.CORBA.NA_CONTROL.NA_StatusDescription;
import com.sybero.CORBA.NA_CONTROL.NA_StatusValue;
import com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.status.AbstractStatusProvider;
import com.sybero.config2.status.AbstractStatusValue;
import com.sybero.config2.status.Direction;
import com.sybero.config2.status.StatusValue;
import com.sybero.config2.status.Type;
import com.sybero.desktop.logging.LogMessageBuilder;

import java.util.LinkedList;
import java.util.List;

import org.omg.CORBA.IntHolder;

/**
 * Represents a setup that supports status.
 *
 */
public class NaControlStatusProvider extends AbstractStatusProvider {
	/**
	 * Shared empty array used whenever no descriptions are known, so descriptions is never null in
	 * the shown code.
	 */
	private static final NA_StatusDescription[] NO_STATUS = new NA_StatusDescription[0];
	private NA_StatusDescription[] descriptions = NO_STATUS;
	/**
	 * Holds this starting value until updateDescriptions stores the generation that the server
	 * returns.
	 */
	private int generation = Integer.MIN_VALUE;
	private final ObjectSupplier<NA_DynamicStatus> supplier;
	
	public NaControlStatusProvider(final ObjectSupplier<NA_DynamicStatus> supplier) {
		super(null);
		this.supplier = supplier;
	}
	
	@Override
	public List<StatusValue> getStatus(final int slot) throws NA_Exception
	{
		// When hintDefaultEnabled is true, no remote call is made and hintDefaultStatus is
		// returned as is, which may be null. It is also what gets returned if a RuntimeException
		// is thrown before the new list is built.
		List<StatusValue> values = (List<StatusValue>) getValue("hintDefaultStatus");
		final Boolean excluded = (Boolean) getValue("hintDefaultEnabled");
		if (excluded == null || !excluded) {
			long time = System.currentTimeMillis();
			try {
				// Stays empty if the retry also hits NA_WrongGeneration, so the method then
				// returns an empty list.
				NA_StatusValue[] status = new NA_StatusValue[0];
				final NA_DynamicStatus naStatus = getSupplier().get();
				try {
					status = naStatus.GetStatusValues(slot, generation);
					// The time is taken after the call returns. If both attempts fail, it keeps
					// the time from before the request.
					time = System.currentTimeMillis();
				} catch (final NA_WrongGeneration gone) {
					try {
						// Refreshes the descriptions and the generation together, then retries
						// exactly once.
						descriptions = updateDescriptions(slot);
						status = naStatus.GetStatusValues(slot, generation);
						time = System.currentTimeMillis();
					}
					catch (final NA_WrongGeneration failed) {
						// Couldn't handle it, but that's okay!
					}
				}
		    	
		    	
		    	values = new LinkedList<StatusValue>();
				// Stops at the shorter array. For example, 5 descriptions and 3 values give 3
				// entries.
				for (int i = 0; i < descriptions.length && i < status.length; ++i) {
					final StatusValue value = new NaControlStatus(descriptions[i], status[i], slot, time);
					values.add(value);
				}
			} catch (final RuntimeException e) {
				// Runtime failures are logged at debug level and swallowed. The caller gets
				// whatever values held at that point.
				LogMessageBuilder.create()
					.operation("getStatus")
					.debug()
					.error(e)
					.log();
			} catch (final RemotingException ne) {
				// Passes an underlying NA_Exception straight through. Any other remoting failure
				// becomes an NA_Exception carrying its error code and text.
				final Throwable cause = ne.getCause();
				if (cause instanceof NA_Exception) {
					throw (NA_Exception)cause;
				}
				throw new NA_Exception(ne.getErrorCode(), ne.toString());
			}
		}
		
		return values;
	}
	/**
	 * Sets this.generation as a side effect through the IntHolder out parameter. Callers store the
	 * returned array in descriptions. If the remote call throws, the generation is left unchanged.
	 */
	private NA_StatusDescription[] updateDescriptions(final int slot) throws NA_Exception {
		NA_StatusDescription[] descriptions = NO_STATUS;
		
		try {
			final IntHolder generationHolder = new IntHolder();
			descriptions = getSupplier().get().GetStatusDescriptions(slot, generationHolder);
			if (descriptions == null)
				descriptions = NO_STATUS;
			this.generation = generationHolder.value;
		}
		catch (final RemotingException ne) {
			final Throwable cause = ne.getCause();
			if (cause instanceof NA_Exception) {
				throw (NA_Exception)cause;
			}
			throw new NA_Exception(ne.getErrorCode(), ne.toString());
		}
		return descriptions;
	}
	
	/**
	 * A non-static inner class, so reset reads the provider's current descriptions and generation
	 * rather than the ones from when the value was created.
	 */
	private class NaControlStatus extends AbstractStatusValue {
		
		private final int slot;
		private final long time;
		
		NaControlStatus(final NA_StatusDescription description, final NA_StatusValue value, final int slot, final long time) {
			super(description.Name, NaControlStatusProvider.getValue(value), Type.toType(description.Type), Direction.toDirection(description.Direction), description.SupportsReset);
			this.slot = slot;
			this.time = time;
		}
		@Override
		public void reset() throws com.sybero.config2.RemotingException {
			try {
				// Looks up the index by name and direction in the current descriptions, because
				// the position can differ after a refresh.
				for (int i = 0; i  < descriptions.length; ++i) {
					final NA_StatusDescription description = descriptions[i];
					if (description.Name.equals(getName()) && Direction.toDirection(description.Direction).equals(getDirection())) {
						final NA_DynamicStatus status = getSupplier().get();
						try {
							status.ResetStatusValues(slot, generation, new int[] { i });
							break;
						} catch (final NA_WrongGeneration ne) {
							// After the refresh it searches the fresh array again. The outer loop
							// then ends whether or not a match was found.
							descriptions = updateDescriptions(slot);
							for (int j = 0; j < descriptions.length; ++j) {
								final NA_StatusDescription fresh = descriptions[j];
								if (fresh.Name.equals(getName()) && Direction.toDirection(fresh.Direction).equals(getDirection())) {
									try {
										status.ResetStatusValues(slot, generation, new int[] { j });
									}
									catch (final NA_WrongGeneration again) {
										// A second wrong generation ends the reset without error.
									}
									break;
								}
							}
							break;
						}
					}
				}
			} catch (final RemotingException ne) {
				throw new com.sybero.config2.RemotingException(ne);
			} catch (final NA_Exception ne) {
				// Converts the CORBA error into the config2 exception, keeping its code and
				// message in the text.
				final String message = "Code (" + ne.lErrorCode + ") Message: " +
		           ne.sMsg;
				throw new com.sybero.config2.RemotingException(message, ne);
			}
		}
		@Override
		public long getTime() {
			return time;
		}
		@Override
		public String getId() {
			return ConfigurationUtilities.getDynamicStatusId(this);
		}
		
	}
	
	protected ObjectSupplier<NA_DynamicStatus> getSupplier() {
		return supplier;
	}
}
