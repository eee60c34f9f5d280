/*
 * Maps each publication type to a way of pulling a Java value out of a SubscriptionEvent, and to
 * the boxed class of that value. Octet sequences are treated as the text or bytes type, and every
 * other type as numeric.
 */
package com.sybero.desktop.naps;

import com.sybero.naps.PublicationType;
import com.sybero.naps.SubscriptionEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Converter {
	private static final 	Map<PublicationType, Function<SubscriptionEvent, Object>> conversions;
	static {
		Map<PublicationType, Function<SubscriptionEvent, Object>> cons = new HashMap<>();
		cons.put(PublicationType.INT8,            event -> event.asInt8());
		cons.put(PublicationType.INT16,           event -> event.asInt16());
		cons.put(PublicationType.INT32,           event -> event.asInt32());
		cons.put(PublicationType.INT64,           event -> event.asInt64());
		cons.put(PublicationType.REAL32,          event -> event.asReal32());
		cons.put(PublicationType.REAL64,          event -> event.asReal64());
		// Octet sequences are the only type whose extraction passes an argument.
		cons.put(PublicationType.OCTET_SEQUENCE,  event -> event.asOctetSequence(true));

		// Wrapped as unmodifiable so the shared static table cannot change after class
		// initialisation.
		conversions = Collections.unmodifiableMap(cons);
	}
	
	/**
	 * String and byte[] match only OCTET_SEQUENCE. Any other class, such as Integer, is accepted
	 * for every type except OCTET_SEQUENCE.
	 */
	public static boolean isConvertible(PublicationType type, Class clazz) {
		int value = type.value();
		// the octet sequence type is the text/bytes type
		if ((clazz == String.class) || (clazz == byte[].class))
			return value == PublicationType._OCTET_SEQUENCE;
		return value != PublicationType._OCTET_SEQUENCE;
	}
	
	public static Object valueOf(SubscriptionEvent event) {
		PublicationType type = event.getSubscription().getPublicationType();
		// The subscription's type must be one of the seven types put in the table above; get
		// returns null for any other type.
		Object result = conversions.get(type).apply(event);
		return result;
	}
	
	public static Class typeOf(SubscriptionEvent event) {
		PublicationType type = event.getSubscription().getPublicationType();
		Class retval;
		switch (type) {
		case INT8:
			retval = Byte.class;
			break;
			
		case INT16:
			retval = Short.class;
			break;
			
		case INT32:
			retval = Integer.class;
			break;
		
		case INT64:
			retval = Long.class;
			break;
			
		case REAL32:
			retval = Float.class;
			break;
			
		case REAL64:
			retval = Double.class;
			break;
			
		// OCTET_SEQUENCE and any type without a case above report String.
		default:
			retval = String.class;
			break;
		}
		
		return retval;
	}
	
	/**
	 * Only static members are used, so no instances are made.
	 */
	private Converter() {}
}
