/*
 * Static helpers for splitting, joining, comparing and trimming slash-separated paths, with a raw
 * form that uses the plain slash and a formatted form that goes through UncUtil.
 */
package com.sybero.desktop.util;

import com.sybero.util.UncUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NaPathUtils
{

    public enum PathType
    {
        Raw, Formatted
    }
    public static final String NORMALIZED_SLASH = "/";


    public static String normalize(CharSequence seq)
    {
        return UncUtil.cleanUnc(seq.toString());
    }


    public static String dir(String uri)
    {
        return uri == null ? "" : UncUtil.getDir(uri);
    }


    public static String[] split(PathType type, String uri)
    {
        if( type == PathType.Formatted )
        {
            return split(uri);
        }
        // Raw splits on the literal slash with String.split, which drops trailing empty segments
        // ("a/b/" gives a and b) and throws on a null uri, while the Formatted form returns an
        // empty array for null.
        return uri.split(NORMALIZED_SLASH);
    }


    public static String[] split(String uri)
    {
        return uri == null ? new String[0] : UncUtil.split(uri);
    }


    /**
     * A null or single-segment path counts as unary, since split returns fewer than two parts.
     */
    public static boolean isUnary(String uri)
    {
        final String[] split = split(uri);
        return split.length < 2;
    }


    public static String build(PathType type, Collection<String> collection)
    {
        StringBuilder b = new StringBuilder();
        for (Iterator<String> it = collection.iterator(); it.hasNext();)
        {
            String current = it.next();
            // Null items add no text, but the slash follows each non-null item that has any item
            // after it, so a, null gives "a/" and a, b gives "a/b".
            if (current != null)
            {
                b.append(current);
                if (it.hasNext())
                {
                    b.append(NORMALIZED_SLASH);
                }
            }
        }
        return type == PathType.Raw ? b.toString() : normalize(b);
    }


    public static String build(PathType type, String... items)
    {
        return build(type, Arrays.asList(items));
    }


    /**
     * Builds a formatted path from the given items.
     */
    public static String build(String... items)
    {
        return build(PathType.Formatted, items);
    }


    /**
     * Lowercases both sides before comparing; a null argument throws.
     */
    public static int compareCaseInsensitive(String o1, String o2)
    {
        return o1.toLowerCase().compareTo(o2.toLowerCase());
    }


    /**
     * Removes every segment equal to name, wherever it appears, and rebuilds the rest as a
     * formatted path; a null name matches only null segments.
     */
    public static String getParentPath(final String path, String name)
    {
        final List<String> split = new ArrayList(Arrays.asList(split(path)));
        for (Iterator<String> it = split.iterator(); it.hasNext();)
        {
            String next = it.next();
            if (Objects.equals(name, next))
            {
                it.remove();
            }
        }
        return build(split.toArray(new String[split.size()]));
    }


    private NaPathUtils()
    {
        // not meant for instantiation
    }
}
