/*
 * Looks up dynamic stub instances by descriptor object or by index.
 */
package com.sybero.config;

import com.sybero.CORBA.recovery.Stub;

public interface StubSupport<StubType extends Stub> {
	StubType				getDynamicInstance (Object aDescriptor);
	StubType				getDynamicInstance (int aIndex);
}
