package com.sybero.config2.properties;

/** property store view that ignores writes and deletions */
public class ImmutablePropertyStore extends PropertyStore.AbstractDelegatePropertyStore
{
	/**
	 * Writes and deletions are dropped without error, leaving the wrapped store unchanged through
	 * this view.
	 */
	@Override
	public final void setPropertyValue(String displayName, String value) { }
	@Override
	public final void deleteProperty(String displayName) { }

	public ImmutablePropertyStore(PropertyStore store) { super(store); }
}
