/*
 * Sorts version strings, including the empty string, a bare major number, lettered milestones and
 * four-part builds, and checks SoftwareVersion's natural order. toString must give back each input
 * unchanged.
 */
package com.sybero.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class SoftwareVersionTest
{
    @Test
    void versionsSortByNumbersThenMilestones()
    {
        List<SoftwareVersion> versions = new ArrayList<>();
        for (String v : new String[] { "8.0.0c.2168", "7.5.0", "7.5.0b.4168", "7.5.7.2168", "7", "7.5.0a.2168", "7.5.0b.3446", "", "7.5.0b" }) {
            versions.add(new SoftwareVersion(v));
        }
        Collections.sort(versions);
        // a milestone comes before its release, and a build number after it
        assertEquals(Arrays.asList("", "7", "7.5.0b", "7.5.0", "7.5.0a.2168", "7.5.0b.3446", "7.5.0b.4168", "7.5.7.2168", "8.0.0c.2168"),
            versions.stream().map(SoftwareVersion::toString).toList());
    }
}
