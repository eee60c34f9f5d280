/*
 * Comparable object reachable under several names; NamedMap keys an object by each of them.
 */
package com.sybero.desktop.util;

import java.util.Set;

public interface Named extends Comparable
{
    Set<String> getNames();
}
