/*
 * Converts Cookie objects to and from lines of the form name=content;expires=date. One shared
 * SimpleDateFormat is used under a lock on itself, as that class is not thread-safe. format writes
 * a deleted cookie's expiry a month back and others five years ahead, and parse sets delete when
 * the expiry is already past. main reads a file and prints each parsed line.
 */
package com.sybero.util.cookies;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CookieFormat extends Format {

    public static void main(String[] args) {
        try {
            CookieFormat format = new CookieFormat();
            String s[] = readFile("c:\\users\\sampleuser\\.nacookie");
            Cookie c;

            for (String line: s) {
                c = format.parse(line);
                System.out.println(c);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace(System.err);
        }
    }

    /**
     * The reader is closed in finally even when reading fails; the IOException still reaches the
     * caller.
     */
    private static String[] readFile(String fileName) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        String line;
        List<String> list = null;

        list = new LinkedList<String>();
        try {
            while ((line = br.readLine()) != null) {
                list.add(line);
            }
        } finally {
            br.close();
        }

        return list.toArray(new String[list.size()]);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer buffer, FieldPosition field) {
        // Null appends nothing and leaves the FieldPosition unset; any other non-Cookie type is
        // rejected.
        if (obj instanceof Cookie) {

            // begin of content
            field.setBeginIndex(buffer.length());
            Cookie cookie = (Cookie)obj;

            // A null content is written as the text null.
            buffer.append(cookie.getName()).append('=').append(cookie.getContent()).append(';');

            boolean delete = cookie.isDelete();

            buffer.append("expires=");
            Calendar calendar = Calendar.getInstance();

            if (delete) {
                calendar.add(Calendar.MONTH, -1);
            } else {
                calendar.add(Calendar.YEAR, 5);
            }
            synchronized (CookieDateFormat) {
                buffer.append(CookieDateFormat.format(calendar.getTime()));
            }

            // end of content
            field.setEndIndex(buffer.length());
        } else {
            if (obj != null) {
                throw new IllegalArgumentException("Unsupported type: " + obj.getClass());
            }
        }

        return buffer;
    }

    public Cookie parse(String in) {
        Cookie instance = null;

        int index;

        // The name ends at the first '=', so index > 0 requires a non-empty name; otherwise null
        // is returned.
        index = in.indexOf('=');
        if (index > 0) {

            // the last ; marks the end of the content

            int iexpires;
            int cBound = in.lastIndexOf(';');

            if (cBound > 0) {
                String name = in.substring(0, index);
                // Content runs from after the first '=' to the last ';', so a=b=c;expires=x gives
                // name a and content b=c.
                String content = in.substring(name.length() + 1, cBound);
                Cookie cookie = instance = new Cookie(name, content);

                // The expiry runs to the end of the line with quotes removed.
                iexpires = in.indexOf("expires=", cBound);
                if (iexpires > 0) {
                    String date = in.substring(iexpires + "expires=".length());

                    date = date.replaceAll("\"","");

                    try {
                        Date age;
                        synchronized (CookieDateFormat) {
                            age = CookieDateFormat.parse(date);
                        }
                        Date today = Calendar.getInstance().getTime();

                        if (today.after(age)) {
                            cookie.setDelete(true);
                        }

                    } catch (ParseException ex) {
                        ex.printStackTrace(System.err);
                    }
                }
            }
        }

        return instance;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        Cookie object = parse(source);

        // On success, consume the whole source
        if (object != null) {
            // On failure the position stays unchanged, which Format.parseObject(String) reports as
            // a ParseException.
            pos.setIndex(source.length()); // processing is all or none
        }

        return object;
    }

    /**
     * The pattern has no time zone, so dates are written and read in the default zone.
     */
    private static final SimpleDateFormat CookieDateFormat
            = new SimpleDateFormat("E, d-MM-yyyy HH:mm:ss");
}
