/*
 * Converts an object tree into JSON-P values. JsonValue instances pass through unchanged. Any
 * other object is classified by reflectively calling its own public getValueType method.
 * Collections and Maps are then converted element by element through convert again, and scalars
 * are read through getString, isIntegral, longValueExact or doubleValue called by name. Any class
 * that exposes these public methods can therefore be copied into JSON-P values.
 */
package com.sybero.desktop.serialization;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * converts JSON-like values to JsonValue by reflectively calling their accessor methods.
 */
public class JsonConverter {

    /**
     * Static methods only.
     */
    private JsonConverter() {
    }

    /**
     * A null bean, including a null element or map value reached by recursion, throws
     * NullPointerException.
     */
    public static JsonValue convert(Object bean) throws ReflectiveOperationException {
        JsonValue rval;
        switch (Objects.requireNonNull(bean)) {
            case JsonValue jv : {
                rval = jv;
                break;
            }
            default: {
                JsonValue.ValueType valueType = getValueType(bean);
                switch (valueType) {

                    case ARRAY : {
                        // An ARRAY-typed bean must be a Collection, otherwise a ClassCastException
                        // is thrown.
                        rval = toArray(bean);
                        break;
                    }

                    case OBJECT : {
                        // An OBJECT-typed bean must be a Map.
                        rval = toObject(bean);
                        break;
                    }

                    case STRING : {
                        rval = Json.createValue(getString(bean));
                        break;
                    }

                    case NUMBER : {
                        // An exception thrown inside the bean's accessor arrives wrapped in
                        // InvocationTargetException, which is a ReflectiveOperationException.
                        if (isIntegral(bean)) {
                            rval = Json.createValue(longValueExact(bean).longValue());
                        } else {
                            rval = Json.createValue(doubleValue(bean).doubleValue());
                        }
                        break;
                    }

                    case TRUE : {
                        rval = JsonValue.TRUE;
                        break;
                    }

                    case FALSE : {
                        rval = JsonValue.FALSE;
                        break;
                    }

                    // Reached for NULL, which is also what any unrecognised ordinal maps to.
                    default : {
                        rval = JsonValue.NULL;
                    }

                }
            }
        }
        return rval;
    }

    /**
     * reads the value type through the bean's own getValueType method.
     *
     * @param bean the bean
     * @return value as per bean's getValueType
     * @throws ReflectiveOperationException if property inaccessible
     */
    static JsonValue.ValueType getValueType(Object bean) throws ReflectiveOperationException {
        // Maps by ordinal, not by name: ordinals 0 to 5 become ARRAY, OBJECT, STRING, NUMBER, TRUE
        // and FALSE, and any other ordinal becomes NULL. The bean's enum must therefore declare
        // its constants in that same order. getMethod finds only public methods; setAccessible
        // lets invoke work when the declaring class is not public.
        Method m = Objects.requireNonNull(bean).getClass().getMethod("getValueType");
        m.setAccessible(true);
        JsonValue.ValueType rval;
        switch (((Enum) m.invoke(bean)).ordinal()) {

            case 0 : {
                rval = JsonValue.ValueType.ARRAY;
                break;
            }

            case 1 : {
                rval = JsonValue.ValueType.OBJECT;
                break;
            }

            case 2 : {
                rval = JsonValue.ValueType.STRING;
                break;
            }

            case 3 : {
                rval = JsonValue.ValueType.NUMBER;
                break;
            }

            case 4 : {
                rval = JsonValue.ValueType.TRUE;
                break;
            }

            case 5 : {
                rval = JsonValue.ValueType.FALSE;
                break;
            }

            default : {
                rval = JsonValue.ValueType.NULL;
            }

        }
        return rval;
    }

    static JsonArray toArray(Object bean) throws ReflectiveOperationException {
        JsonArrayBuilder builder = Json.createArrayBuilder();
        // Elements keep the Collection's iteration order.
        for (Object entry : (Collection<?>) bean) {
            builder.add(convert(entry));
        }
        return builder.build();
    }

    /**
     * String.valueOf of each key is used as field name
     *
     * @param bean the bean
     * @return json object
     * @throws ReflectiveOperationException if something goes wrong
     */
    static JsonObject toObject(Object bean) throws ReflectiveOperationException {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        Map<?, ?> map = (Map<?, ?>) bean;
        // String.valueOf turns a null key into "null"; when two keys share one string form, the
        // builder keeps the value added last.
        for (Map.Entry entry : map.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            builder.add(String.valueOf(key), convert(value));
        }
        return builder.build();
    }

    static String getString(Object bean) throws ReflectiveOperationException {
        Method m = Objects.requireNonNull(bean).getClass().getMethod("getString");
        m.setAccessible(true);
        return (String) m.invoke(bean);
    }

    static Boolean isIntegral(Object bean) throws ReflectiveOperationException {
        Method m = Objects.requireNonNull(bean).getClass().getMethod("isIntegral");
        m.setAccessible(true);
        return (Boolean) m.invoke(bean);
    }

    static Long longValueExact(Object bean) throws ReflectiveOperationException {
        Method m = Objects.requireNonNull(bean).getClass().getMethod("longValueExact");
        m.setAccessible(true);
        // Boxed result; the accessor must return a long or Long for the cast to succeed.
        return (Long) m.invoke(bean);
    }

    static Double doubleValue(Object bean) throws ReflectiveOperationException {
        Method m = Objects.requireNonNull(bean).getClass().getMethod("doubleValue");
        m.setAccessible(true);
        return (Double) m.invoke(bean);
    }

}
