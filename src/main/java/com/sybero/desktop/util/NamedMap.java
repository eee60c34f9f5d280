/*
 * HashMap that stores each Named value under all of its names, lowercased, so any alias finds it.
 * Lookups, containment checks and removal all lowercase the key first, and removing by one name
 * also removes the value's other aliases.
 */
package com.sybero.desktop.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class NamedMap<Stored extends Named> extends HashMap<String, Stored>
{
    public NamedMap() {}
    public NamedMap(NamedMap map) {super(map);}

    public void add( String name, Stored data )
    {
        // Keys come only from data.getNames(); a later value with the same lowercased name
        // replaces the earlier entry.
        for( String seek : data.getNames() )
        {
            super.put(normalize(seek), data);
        }
    }

    public Stored get( final String name )
    {
        return super.get(normalize(name));
    }

    @Override
    public Stored get(Object key)
    {
        // String.valueOf turns a null key into "null", which is then looked up like any other
        // name.
        return get(String.valueOf(key));
    }


    public void remove( Stored named )
    {
        for( String seek : named.getNames() )
        {
            super.remove(normalize(seek));
        }
    }

    public Stored remove( String name )
    {
        // Finds the value under the given name, then removes every alias it reports, returning the
        // value or null.
        final Stored seek = super.get(normalize(name));
        if( seek != null )
        {
            remove(seek);
        }
        return seek;
    }

    @Override
    public Stored remove( Object key )
    {
        return remove(String.valueOf(key));
    }

    public Collection<Stored> getServers()
    {
        // values() holds one entry per alias, so a value with two names appears twice in this
        // sorted list.
        final LinkedList<Stored> list = new LinkedList<>(values());
        list.sort(Named::compareTo);
        return list;
    }

    public boolean containsKey( final String name )
    {
        return super.containsKey(normalize(name));
    }

    @Override
    public boolean containsKey(Object key)
    {
        return containsKey(String.valueOf(key));
    }

    public int uniqueSize()
    {
        // some servers may be registered with aliases and thus appear more than once
        final Collection<Stored> servers = this.values();
        final HashMap<Integer, Stored> unique = new HashMap<>();
        for( Stored server : servers )
        {
            // Counts distinct objects by identity hash, so aliases of one value are counted once.
            unique.put(System.identityHashCode(server), server);
        }
        return unique.size();
    }

    public static String normalize( String name )
    {
        return name.toLowerCase();
    }
}
