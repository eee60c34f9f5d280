package com.sybero.config2;

import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This class provides a translation layer for other PropertyStore
 * implementations that have data that needs to be translated.
 * 
 *
 */
public class TranslationPropertyStore extends PropertyStore.AbstractDelegatePropertyStore
{
    /**
     * encodeMap maps plain values to encoded values; decodeMap is its inverse, built in
     * setEncoding.
     */
    private Map encodeMap;
    private Map decodeMap;
    
    /**
     * Setup a translation property store.  The keys in the map are
     * the value usable from the data type's format.  The values
     * in the mapped keys are the encoded values.  That is a key K
     * will encode into value V.  The value V will decode into the
     * key K.
     * 
     * @param delegate  The value delegate.
     * @param valueMap  Map for encoding.  The valueMap is a Map of String keys
     *                  to String encoded values.  The key Ki is presumed not
     *                  to be encoded.  That is,
     *                  
     *                   Ki != valueMap.get(Ki)
     */
    public TranslationPropertyStore(final PropertyStore delegate,
                                    final Map valueMap)
    {
        super(delegate);
        encodeMap = Collections.EMPTY_MAP;
        decodeMap = Collections.EMPTY_MAP;
        setEncoding(valueMap);
    }
    
    /**
     * Adjust the value encoding to the input value map.  The keys are
     * the value usable from the data type's format.  The values
     * in the mapped keys are the encoded values.
     * 
     * @param valueMap
     */
    public void setEncoding(final Map valueMap)
    {
        // This is a view, not a copy. Later changes to the caller's map affect encode, but decode
        // only picks them up when setEncoding is called again.
        encodeMap = Collections.unmodifiableMap(valueMap);
        decodeMap = new HashMap();
        
        final Iterator keys = valueMap.entrySet().iterator();
        
        while(keys.hasNext())
        {
            final Map.Entry entry = (Map.Entry)keys.next();
            
            // When two keys share an encoded value, the last one iterated wins. For example, with
            // {"On"->"1", "Yes"->"1"}, "1" decodes to whichever key valueMap yields last.
            decodeMap.put(entry.getValue(), entry.getKey());
        }
        
        decodeMap = Collections.unmodifiableMap(decodeMap);
    }
    
    /**
     * Return a copy of the encoding map.  The map keys are the 
     * decoded values and the map values are the encoded values.
     * 
     * @return  The encoding map.
     */
    public Map getEncoding()
    {
        // A fresh HashMap, so changes by the caller do not reach this store.
        final Map result = new HashMap();
        
        result.putAll(encodeMap);
        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see com.sybero.config2.properties.PropertyStore#getPropertyValue(java.lang.String)
     */
    public String getPropertyValue(String key) throws Property.PropertyIOException
    {
        // Stored values without a mapping pass through unchanged. With {"Enabled"->"1"}, a stored
        // "1" reads as "Enabled" and a stored "2" reads as "2".
        return decode(getDelegate().getPropertyValue(key));
    }
    
    /*
     * (non-Javadoc)
     * @see com.sybero.config2.properties.PropertyStore#setPropertyValue(java.lang.String, java.lang.String)
     */
    public void setPropertyValue(String key, String value)
    {
        getDelegate().setPropertyValue(key, encode(value));
    }
    
    /**
     * Decode the input value with the provided encoding table.
     * 
     * @param value
     * @return  The decoded value, or the input value if it has no decoding.
     */
    public String decode(final String value)
    {
        final String result = (String)decodeMap.get(value);
        
        return result == null ? value : result; 
    }
    
    /**
     * Encode the input value with the provided encoding table.
     * 
     * @param key
     * @return  The encoded value, or the input value if it has no encoding.
     */
    public String encode(final String key)
    {
        final String result = (String)encodeMap.get(key);
        
        return result == null ? key : result; 
    }
}
