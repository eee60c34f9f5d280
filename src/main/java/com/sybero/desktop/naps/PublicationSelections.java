/*
 * Holds one server and an ordered list of publication names chosen on it, duplicates allowed.
 * merge leaves both inputs untouched and returns a new object for this object's server, with this
 * list's names followed by the other's.
 */
package com.sybero.desktop.naps;

import com.sybero.desktop.GenesisServer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Publication names selected on a single server.
 */
public class PublicationSelections {
    
	private final List<String> names = new LinkedList<String>();
	private final GenesisServer server;
	
	public PublicationSelections(final GenesisServer server) {
		this.server = server;
	}

	public void addNames(final Collection<String> names) {
		this.names.addAll(names);
	}

	public void addNames(final String ...names) {
		addNames(Arrays.asList(names));
	}

	public void addName(final String name) {
		this.names.add(name);
	}

	public List<String> getNames() {
		// Unmodifiable view backed by the live list, so later addName calls show through.
		return Collections.unmodifiableList(names);
	}

	public GenesisServer getServer() {
		return server;
	}
	public boolean isEmpty() {
		return names.isEmpty();
	}
	
	public PublicationSelections merge(final PublicationSelections selections) {
		PublicationSelections results = new PublicationSelections(getServer());
		results.addNames(getNames());
		results.addNames(selections.getNames());
		return results;
	}
	public String toString() {
		// Reports only how many names there are, not the names themselves.
		return getServer().getHostname() + ", selections: " + names.size(); 
	}
}
