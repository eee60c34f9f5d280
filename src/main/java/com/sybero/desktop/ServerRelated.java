/*
 * Marks a type belonging to a GenesisServer; by default it offers no server-window menu item.
 */
package com.sybero.desktop;

import java.util.Optional;

import javax.swing.JMenuItem;

public interface ServerRelated {

    public GenesisServer getServer();

    public default Optional<JMenuItem> openServerWindowMenu(){
        return Optional.empty();
    }
}
