/*
 * Static helpers for slash-separated UNC strings, plus filter and editor classes built on the
 * NaUNC beans. The string helpers turn backslashes into forward slashes and collapse repeated
 * slashes before splitting or joining. CompositeFilter concatenates the results of several
 * filters. ExInFilter keeps or drops UNCs by device after DefaultFilter's direction filtering. The
 * editors install a NaUNCFriendlyFormat for their provider.
 */
package com.sybero.util;

import com.sybero.unc.NaUNC;
import com.sybero.unc.beans.DefaultFilter;
import com.sybero.unc.beans.NaUNCSelector;
import com.sybero.unc.beans.NaUNCTable;
import com.sybero.util.ui.Editable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UncUtil
{

    public static final String NORMALIZED_SLASH = "/";

    public static String cleanUnc(String unc)
    {
        return cleanUncImpl(unc);
    }

    /**
     * Repeats until a pass changes nothing, because one pass can leave doubled slashes. For
     * example, "a///b" becomes "a//b" and then "a/b", and "\\a\b" becomes "/a/b".
     */
    private static String cleanUncImpl(String unc)
    {
        String result = unc.replaceAll("\\\\", NORMALIZED_SLASH).replaceAll("//", NORMALIZED_SLASH);
        return result.equals(unc)
                ? result
                : cleanUnc(result);
    }

    public static String trimStart(String unc)
    {
        return trimStartImpl(unc);
    }

    /**
     * Strips every leading slash, so "//x" gives "x" and "/" alone gives "".
     */
    private static String trimStartImpl(String unc)
    {
        return unc.length() == 1
                ? (NORMALIZED_SLASH.equals(unc) ? "" : unc)
                : unc.startsWith(NORMALIZED_SLASH) ? trimStartImpl(unc.substring(1)) : unc;
    }

    /**
     * Trailing empty segments are dropped by split, so "/a/b/" gives "b". A path of only slashes
     * cleans to "/", splits to an empty array and gives "".
     */
    public static String getDir(String unc)
    {
        String[] brk = cleanUnc(unc).split(NORMALIZED_SLASH);
        return brk.length == 0 ? "" : brk[brk.length - 1];
    }

    public static String[] getDirs(String[] uncs)
    {
        String[] dirs = new String[uncs.length];
        for (int i = 0; i < dirs.length; i++)
        {
            dirs[i] = getDir(uncs[i]);
        }

        return dirs;
    }

    /**
     * A leading slash keeps an empty first element, so "/a/b" gives "", "a", "b".
     */
    public static String[] split(String unc)
    {
        return cleanUnc(unc).split(NORMALIZED_SLASH);
    }

    /**
     * Joins with slashes and then cleans, so "a/" and "/b" give "a/b".
     */
    public static String buildUnc(String... children)
    {
        final StringBuilder build = new StringBuilder();
        for (Iterator<String> iter = Arrays.asList(children).iterator(); iter.hasNext();)
        {
            build.append(iter.next());
            if (iter.hasNext())
            {
                build.append(NORMALIZED_SLASH);
            }
        }

        return cleanUnc(build.toString());
    }

    /**
     * deliminator is a regex, as String.split requires. An empty split result returns unc
     * unchanged.
     */
    public static String getLast(String unc, String deliminator)
    {
        final String[] brk = unc.split(deliminator);
        return brk.length == 0 ? unc : brk[brk.length - 1];
    }

    /**
     * Both "x" and "/x" give "/netacq/server/x" after cleaning.
     */
    public static String fullyQualify(String unc)
    {
        return buildUnc("/netacq/server", unc);
    }

    public static String[] makeRelative(String... uncs)
    {
        final String[] childUncs = new String[uncs.length];
        for (int i = 0; i < uncs.length; i++)
        {
            childUncs[i] = UncUtil.getDir(uncs[i]);
        }

        return childUncs;
    }

    public static String[] toLines(String text)
    {
        return clean(text.split("\n"));
    }

    /**
     * Removes blank or whitespace-only lines, keeps the others untrimmed and in order.
     */
    public static String[] clean(String[] lines)
    {
        List<String> cleaned = new LinkedList<String>(Arrays.asList(lines));
        for (Iterator<String> iter = cleaned.iterator(); iter.hasNext();)
        {
            String ln = iter.next();
            if (ln.trim().isEmpty())
            {
                iter.remove();
            }
        }

        return cleaned.toArray(new String[cleaned.size()]);
    }

    public static class CompositeFilter implements NaUNC.Filter
    {

        private final List<NaUNC.Filter> filters = new LinkedList<NaUNC.Filter>();

        public CompositeFilter()
        {
        }

        public CompositeFilter(NaUNC.Filter... filters)
        {
            this.filters.addAll(Arrays.asList(filters));
        }

        public int size()
        {
            return filters.size();
        }

        public boolean isEmpty()
        {
            return filters.isEmpty();
        }

        public boolean add(NaUNC.Filter filter)
        {
            return filters.add(filter);
        }

        public boolean remove(NaUNC.Filter filter)
        {
            return filters.remove(filter);
        }

        public void clear()
        {
            filters.clear();
        }

        /**
         * Concatenates in filter order without removing duplicates. An empty composite returns an
         * empty array.
         */
        @Override
        public NaUNC[] getUncs(NaUNC.Provider provider)
        {
            List<NaUNC> uncs = new LinkedList<NaUNC>();
            for (NaUNC.Filter filter : filters)
            {
                uncs.addAll(Arrays.asList(filter.getUncs(provider)));
            }

            return uncs.toArray(new NaUNC[uncs.size()]);
        }

    }

    public static class ExInFilter extends DefaultFilter
    {

        public enum Type
        {

            Inclusive,
            Exclusive;
        }

        /**
         * Matching devices are kept when inclusive and removed when exclusive.
         */
        private final Set<NaUNC.Device> includes = new HashSet<NaUNC.Device>();
        private final boolean inclusive;

        public ExInFilter(ExInFilter.Type type, NaUNC.Direction direction, NaUNC.Device... includesDevices)
        {
            super(direction);
            includes.addAll(Arrays.asList(includesDevices));
            inclusive = type == Type.Inclusive;
        }

        public ExInFilter(ExInFilter.Type type, NaUNC.Direction direction, String... deviceChildren)
        {
            super(direction);
            for (String deviceChild : deviceChildren)
            {
                includes.add(new NaUNC.Device(deviceChild));
            }

            inclusive = type == Type.Inclusive;
        }

        @Override
        public NaUNC[] getUncs(NaUNC.Provider provider)
        {
            // Copied into an ArrayList because the list Arrays.asList returns does not support
            // iterator removal.
            final List<NaUNC> uncs = new ArrayList<NaUNC>(Arrays.asList(super.getUncs(provider)));
            NaUNC unc;
            for (Iterator<NaUNC> iter = uncs.iterator(); iter.hasNext();)
            {
                unc = iter.next();
                if (!include(unc))
                {
                    iter.remove();
                }
            }

            return uncs.toArray(new NaUNC[uncs.size()]);
        }

        public boolean isInclusive()
        {
            return inclusive;
        }

        public boolean include(NaUNC unc)
        {
            final NaUNC.Device dev = unc.getDevice();
            final boolean include = includes.contains(dev);
            return isInclusive()
                    ? include
                    : !include;
        }

    }

    public static class UNCEditor extends NaUNCSelector implements Editable
    {

        public UNCEditor()
        {
        }

        public UNCEditor(boolean warningEnabled)
        {
            setWarningEnabled(warningEnabled);
        }

        /**
         * Installs the friendly format before handing the provider to the superclass.
         */
        @Override
        public void setProvider(NaUNC.Provider prov)
        {
            setFormat(new NaUNC.NaUNCFriendlyFormat(prov));
            super.setProvider(prov);
        }

        /**
         * A value that fails to parse is dropped by cancelEdit instead of raising.
         */
        @Override
        public void stopEditing() throws RuntimeException
        {
            try
            {
                commitEdit();
            }
            catch (ParseException e)
            {
                cancelEdit();
            }
        }

    }

    public static class UNCCellEditor extends NaUNCTable.UNCTableCellEditor
    {

        public UNCCellEditor(NaUNC.Filter permittedUNCs, NaUNC.Provider prov)
        {
            super(permittedUNCs, prov);
            setFormat(new NaUNC.NaUNCFriendlyFormat(prov));
        }

        /**
         * The order is reversed from UNCEditor: the superclass gets the provider first, then the
         * format is replaced.
         */
        @Override
        public void setProvider(NaUNC.Provider prov)
        {
            super.setProvider(prov);
            setFormat(new NaUNC.NaUNCFriendlyFormat(prov));
        }

    }

    private UncUtil()
    {
    }

}
