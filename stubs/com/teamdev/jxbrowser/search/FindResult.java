// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.search.FindResult): the outcome of a search.
package com.teamdev.jxbrowser.search;

public final class FindResult {

    private final int numberOfMatches;
    private final int selectedMatch;

    FindResult(int numberOfMatches, int selectedMatch) {
        this.numberOfMatches = numberOfMatches;
        this.selectedMatch = selectedMatch;
    }

    public int numberOfMatches() {
        return numberOfMatches;
    }

    /** The selected match, counted from 1; 0 with no matches. */
    public int selectedMatch() {
        return selectedMatch;
    }
}
