package com.sybero.util;

/**
 * Holds a string and a search copy, lower cased when case is ignored, and bounds searches by an
 * inclusive index range.
 */
public class TextManager {

    String exactValue;
    String searchableValue;
    int rangeStart;
    int rangeEnd;
    boolean caseSensitive;

    /**
     * Construct a searchable text holding the exact value and a copy used for searching.
     *
     * @param exactValue the String to search, NOT NULL
     * @param caseSensitive TRUE searches match the exact case, otherwise the searched text and
     * the text to find are both lower cased.
     */
    public TextManager(String exactValue, boolean caseSensitive) {
        this.exactValue = exactValue;
        this.caseSensitive = caseSensitive;

        if (!caseSensitive) {
            this.searchableValue = exactValue.toLowerCase();
        } else {
            this.searchableValue = exactValue;
        }

        // full range
        resetRange();
    }

    /**
     * Resets the range to the entire string.
     */
    public void resetRange() {
        this.rangeStart = 0;
        // Both range ends are inclusive. An empty string gives the range 0 to -1.
        this.rangeEnd = this.exactValue.length() - 1;
    }

    /**
     * All search and match methods use the range to constrain them, by default the range is
     * the entire string. By explicitly setting the <code>inclusive</code> flag the range,
     * inclusive exclusion can be managed.
     *
     * @param start     the index into <code>exactValue</code>.
     * @param inclusive true, include this index, false exclude the requested start.
     * @throws StringIndexOutOfBoundsException start is off either end of the actual string index
     *                                         range.
     */
    public void setRangeStart(int start, boolean inclusive) throws StringIndexOutOfBoundsException {
        // The check runs before the exclusive adjustment, so excluding the last index leaves
        // rangeStart equal to the length.
        if (start < 0 || start >= this.exactValue.length()) {
            throw new StringIndexOutOfBoundsException();
        }

        this.rangeStart = start;
        if (!inclusive) {
            this.rangeStart += 1;
        }
    }

    /**
     * All search and match methods use the range to constrain them, by default the range is
     * the entire string. By explicitly setting the <code>inclusive</code> flag the range,
     * inclusive exclusion can be managed.
     *
     * @param end       the index into <code>exactValue</code>.
     * @param inclusive true, include this index, false exclude the requested end.
     * @throws StringIndexOutOfBoundsException end is off either end of the actual string index
     *                                         range.
     */
    public void setRangeEnd(int end, boolean inclusive) {
        if (end < 0 || end >= this.exactValue.length()) {
            throw new StringIndexOutOfBoundsException();
        }

        this.rangeEnd = end;
        if (!inclusive) {
            // Excluding index 0 leaves rangeEnd at -1.
            this.rangeEnd -= 1;
        }
    }

    /**
     * Searches the entire text. When case sensitive is false, the text to find is lower cased
     * (using toLowerCase()) and compared with the lower cased content.
     *
     * @param matchValue the text to find
     * @param start      TRUE, then position of text found, FALSE one char beyond the end of text
     * @return index of a match or -1 if no match found.
     */
    public int findGlobal(String matchValue, boolean start) {
        // Full-text search ignores the current range.
        return find(matchValue, start, 0, this.exactValue.length() - 1);
    }

    /**
     * Searches the text within the current range. When case sensitive is false, the text to find
     * is lower cased (using toLowerCase()) and compared with the lower cased content.
     *
     * @param matchValue the text to find
     * @param returnStart      TRUE, then position of text found, FALSE one char beyond the end of text
     * @return index of a match or -1 if no match found.
     */
    public int findInRange(String matchValue, boolean returnStart) {
        return find(matchValue, returnStart, this.rangeStart, this.rangeEnd);
    }

    public boolean containsGlobal(String sequence) {
        return find(sequence, true, 0, this.exactValue.length() - 1) >= 0;
    }

    public boolean containsInRange(String sequence) {
        return find(sequence, true, this.rangeStart, this.rangeEnd) >= 0;
    }

    /**
     * Searches the text from <code>fromIndex</code>; a match must start no later than
     * <code>toIndex</code>. When case sensitive is false, the text to find is lower cased
     * (using toLowerCase()) and compared with the lower cased content.
     *
     * @param matchValue the text to find
     * @param start      TRUE, then position of text found, FALSE one char beyond the end of text
     * @return index of a match or -1 if no match found.
     */
    protected int find(String matchValue, boolean start, int fromIndex, int toIndex) {
        if (!this.caseSensitive) {
            matchValue = matchValue.toLowerCase();
        }

        // Only the start of a match is bounded by toIndex; the match may run past it. Example: in
        // "abcdef", searching "cde" with toIndex 2 returns 2.
        int index = this.searchableValue.indexOf(matchValue, fromIndex);
        // A match starting after toIndex is outside the range
        if (index == -1 || index > toIndex) {
            return -1;
        }

        if (start) {
            return index;
        } else {
            // Example: "cd" found at 2 in "abcdef" returns 4.
            return index + matchValue.length();
        }
    }

    public void trimToRange() {
        // Reversed ends are swapped so substring gets an ordered pair; a start one past the end
        // is an empty range and is kept.
        if (this.rangeStart > this.rangeEnd + 1) {
            int temp = this.rangeStart;
            this.rangeStart = this.rangeEnd;
            this.rangeEnd = temp;
        }

        // Nothing to do if range is entire string
        if (this.rangeStart == 0 && this.rangeEnd == this.exactValue.length() - 1) {
            return;
        }

        // substring takes an exclusive end
        this.rangeEnd += 1;

        // Both copies are cut at the same indices so they stay aligned. Example: "abcdef" with
        // range 1 to 3 becomes "bcd", and the range resets to 0 to 2.
        this.exactValue = this.exactValue.substring(this.rangeStart, this.rangeEnd);
        this.searchableValue = this.searchableValue.substring(this.rangeStart, this.rangeEnd);

        resetRange();
    }

    @Override
    public String toString() {
        return this.exactValue;
    }

}
