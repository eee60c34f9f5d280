package com.sybero.desktop.ui.table;

/**
 * An enum to represent the state of a tri-state checkbox.
 */
public enum TriState {
	True(true), Partial(null), False(false);

	private final Boolean data;
	private TriState(Boolean b) {
		data = b;
	}
	public Boolean get() {
		return data;
	}

	/**
	 * Partial flips to False, so clicking a mixed column's header clears every row.
	 */
	public TriState flip() {
		TriState ret;
		if ( this == False ) {
			ret = True;
		} else if ( this == True ) {
			ret = False;
		} else {
			ret = False;
		}
		return ret;
	}

}
