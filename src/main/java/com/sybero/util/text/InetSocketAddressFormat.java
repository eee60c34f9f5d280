/*
 * Converts SocketEndpoint values to and from "address:port" text as a java.text.Format, and also
 * reads the bracketed "[address]:port" form used for IPv6 literals. Parsing returns null for blank
 * text and for unbracketed text without a valid port.
 */
package com.sybero.util.text;

import com.sybero.util.net.SocketEndpoint;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class InetSocketAddressFormat
    extends Format
{
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        SocketEndpoint   inaddr  = (SocketEndpoint) obj;

        pos.setBeginIndex(0);

        StringBuffer sb = toAppendTo.append(inaddr.getAddress()).append(':').append(inaddr.getPort());

        pos.setEndIndex(toAppendTo.length());

        return sb;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos)
    {
        // Setting the index to the end keeps Format.parseObject(String) from throwing
        // ParseException for non-empty input, so a failed parse shows up as a null result.
        pos.setIndex(source.length());

        return parseIPEndpoint(source);
    }


    public static SocketEndpoint parseIPEndpoint(String addr)
    {
        SocketEndpoint   endpoint = null;
        String           text     = addr.trim();

        if ( !text.isEmpty() )
        {
            int    b = text.indexOf('[');
            int    e = text.indexOf("]:");

            // Example: "[::1]:8080" gives b = 0 and e = 4, so address "::1" and port 8080;
            // Integer.decode also reads hex such as "0x1F90", and a bad port here throws
            // NumberFormatException.
            if ( b >= 0 &&  e > b )
            {
                String   a = text.substring(b + 1, e);
                Integer  p = Integer.decode(text.substring(e + 2));

                endpoint = new SocketEndpoint(a, p);
            }
            else
            {
                // Example: "host:80" gives ("host", 80), and "a:1:2" gives ("a", 1) because parts
                // after the second are ignored; a missing or non-numeric port leaves the result
                // null.
                String[]  ary = text.split(":");

                try
                {
                    endpoint = new SocketEndpoint(ary[0], Integer.decode(ary[1]));
                }
                catch ( NumberFormatException | ArrayIndexOutOfBoundsException nfe )
                {
                    // ignore
                }
            }
        }

        return endpoint;
    }


    /**
     * Falls back to the trimmed input when it does not parse, so "myhost" returns "myhost".
     */
    public static String getHost(String addr)
    {
        addr = addr.trim();

        SocketEndpoint  endpoint = parseIPEndpoint(addr);
        String          address  = endpoint == null ? addr : endpoint.getAddress();

        return address;
    }
}
