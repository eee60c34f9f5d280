/*
 * Parses a version string into numeric or text parts plus milestone labels, and orders versions by
 * them. The string is split on runs of '-', '_' or '.'. The third piece is split into its digits
 * (a part) and its letters (a milestone), and pieces after the fourth become milestones. compareTo
 * compares the first getVersionCheckLength parts, then the part counts, then the milestones. The
 * package-level main runs a self-check that prints each comparison.
 */
package com.sybero.util;

import java.util.LinkedList;
import java.util.List;

public class SoftwareVersion implements Comparable<SoftwareVersion>
{
    /**
     * Holds up to four parts, each an Integer or a String as parsePart decides.
     */
    private final List<Comparable> version = new LinkedList<>();
    private final List<Comparable> milestone = new LinkedList<>();
    private boolean milestonesEnabled = true;
    /**
     * Number of leading parts compareTo looks at; later parts are ignored.
     */
    private int elementCount = 4;
    private final String versionString;

    public SoftwareVersion(String version)
    {
        this.versionString = version == null ? "" : version.trim();
        if(!this.versionString.isEmpty()) {
            // For example, "7.5.0b.3446" splits into "7", "5", "0b" and "3446", giving parts 7, 5,
            // 0 and 3446 and milestone "b".
            String parts[] = this.versionString.split("[-_.]+\\s*");

            for(int i = 0; i < parts.length; i++) {
                String part = parts[i].trim();
                switch(i) {
                    default:
                        // Indices 0, 1 and 3 become parts and indices 4 and up become milestones;
                        // index 2 is handled below.
                        if(i > 3) {
                            milestone.add(part);
                        }
                        else {
                            this.version.add(parsePart(part));
                        }
                        break;
                    case 2:
                        {
                            // Removing non-digits joins scattered digits: "1rc2" gives patch 12
                            // and milestone "rc".
                            String patch = part.replaceAll("\\D", "").trim();
                            if(!patch.isEmpty()) {
                                this.version.add(parsePart(patch));
                            }

                            String milestoneName = part.replaceAll("\\d", "").trim();
                            if(!milestoneName.isEmpty()) {
                                milestone.add(milestoneName);
                            }
                        }
                        break;
                }
            }

        }
    }

    @Override
    public int compareTo(SoftwareVersion other)
    {
        int elmentCheckCount = getVersionCheckLength();
        Comparable[] otherValue = truncate(elmentCheckCount, other.getVersion());
        Comparable[] thisValue = truncate(elmentCheckCount, this.getVersion());
        // compare looks only up to the shorter length, so 0 here can still mean different part
        // counts.
        int result = compare(thisValue, otherValue);
        
        // With milestones disabled a 0 is final, so "7.5" and "7.5.0" compare equal.
        if(result == 0 && isMilestoneEnabled()) {

            if(thisValue.length == otherValue.length) {

                // milestones
                String[] ml = other.getMilestones();
                String[] tml = getMilestones();

                // A version without a milestone sorts after one with a milestone, so "7.5.0" is
                // greater than "7.5.0b".
                if(tml.length == 0 && ml.length > 0) {
                    return 1;
                }
                else if(tml.length > 0 && ml.length == 0) {
                    return -1;
                }

                result = compare(tml, ml);
                if(result == 0) {
                    if(tml.length != ml.length) {
                        // When the leading labels match, the version with fewer labels sorts
                        // higher.
                        return tml.length < ml.length ? +1 : -1;
                    }
                    return 0;
                }
                else {
                    return result;
                }
            }
            else {
                // With the same leading parts, more parts sort higher. For example, "7.5.0a" (3
                // parts) is below "7.5.0b.3446" (4 parts) without milestones being checked.
                return thisValue.length > otherValue.length ? +1 : -1;
            }
        }
        else {
            return result;
        }
    }

    public boolean isMilestoneEnabled()
    {
        return milestonesEnabled;
    }

    public void setMilestoneEnabled(boolean milestonesEnabled)
    {
        this.milestonesEnabled = milestonesEnabled;
    }

    public int getVersionCheckLength() {
        return elementCount;
    }

    public void setVersionCheckLength(int count) {
        elementCount = count;
    }
    
    public int size()
    {
        return version.size();
    }
    
    public boolean isMilestonePresent()
    {
        return !milestone.isEmpty();
    }

    private int compare(Comparable[] thisValue, Comparable[] otherValue)
    {
        int limit = otherValue.length < thisValue.length ? otherValue.length : thisValue.length;

        for(int j = 0; j < limit; j++) {
            // When the types differ a number sorts below text, and the result is reduced to -1, 0
            // or +1.
            int result = thisValue[j].getClass() == otherValue[j].getClass()
                    ? thisValue[j].compareTo(otherValue[j])
                    : (thisValue[j] instanceof Integer ? -1 : +1);
            if(result != 0) {
                return result > 0 ? +1 : -1;
            }
        }

        return 0;
    }
    
    private Comparable[] getVersion()
    {
        return version.toArray(new Comparable[version.size()]);
    }

    private String[] getMilestones()
    {
        return milestone.toArray(new String[milestone.size()]);
    }

    @Override
    public String toString()
    {
        return versionString;
    }

    private static Comparable parsePart(String part)
    {
        try {
            // Integer.valueOf reads the part as decimal, so leading zeros are ignored: "010" is 10
            // and "08" is 8.
            return Integer.valueOf(part);
        }
        catch(NumberFormatException ex) {
            return part;
        }
    }

    private static Comparable[] truncate(int limit, Comparable[] comparables)
    {
        // Returns the same array, not a copy, when it already fits within the limit.
        Comparable[] retval = comparables;

        if(limit < comparables.length) {
            retval = new Comparable[limit];
            for(int i = 0; i < retval.length; i++) {
                retval[i] = comparables[i];
            }
        }

        return retval;
    }


    static void main(String[] args)
    {
        try {
            // handle null or empty strings without throwing an exceptions
            compare(null, "", 0);
            compare("", "", 0);

            // milestone versions come before main version
            compare("", "7", -1);
            compare("7", "7.5", -1);
            compare("7.5.0", "7.5.0", 0);
            compare("7.5.0b", "7.5.0", -1);

            // same version, different milestone
            compare("7.5.0a", "7.5.0b.3446", -1);
            compare("7.5.0a.2168", "7.5.0b.3446", -1);
            compare("7.5.0b.4168", "7.5.0b.3446", +1);


            // different version, same milestone
            compare("7.5.7.2168", "7.5.0b.3446", +1);
            compare("7.5.7.2168", "7.5.0.3446", +1);

            // different version, different milestone
            compare("8.0.0c.2168", "7.5.0.3446", +1);
        }
        catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Checks both directions, expecting the reversed sign the second time.
     */
    static void compare(String thisValue, String otherValue, int expectedResult)
    {
        SoftwareVersion one = new SoftwareVersion(thisValue);
        SoftwareVersion two = new SoftwareVersion(otherValue);

        print(one, two, expectedResult);
        print(two, one, -1 * expectedResult);

        System.out.println();
    }

    static void print(SoftwareVersion one, SoftwareVersion two, int expectedResult)
    {
        int result = one.compareTo(two);
        // Every comparison is printed; only mismatches are marked.
        if(result != expectedResult) {
            System.out.print("ERROR: ");
        }
        
        if(result == 0) {
            System.out.println(one + " == " + two);
        }
        else {
            System.out.println(result > 0 ? one + " > " + two : one + " < " + two);
        }
    }

}
