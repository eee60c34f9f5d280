package com.sybero.desktop.ui;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * User-defined custom key mapping handler targeted to JComponent key mapping handling.
 */
public class KeyMappingHandler {
	/**
	 * Creates new handler instance for specified component
	 *
	 * @param mappingOwner - component to handle key mapping
	 */
	public KeyMappingHandler(final JComponent mappingOwner) {
		super();
		this.mappingOwner = mappingOwner;
	}

	/**
	 * Adds new key mapping to the handler
	 *
	 * @param mappers - mappings to add
	 */
	public void addMappings(final KeyMapper...mappers) {
		this.mappers.addAll(Arrays.asList(mappers));
	}


	/**
	 * Installs all added mappings to the owner component
	 */
	public void install() {
		// Every added mapper is applied each time, even if already installed. Mappings added later
		// take effect only on the next install.
		synchronized(Lock) {
			mappers.forEach(mapper -> mapper.key(mappingOwner));
			installed = true;
		}
	}

	/**
	 * Uninstalls all added mappings from the owner component
	 */
	public void uninstall() {
		synchronized(Lock) {
			// Uninstalling twice is harmless. The second call finds installed false and does
			// nothing.
			if (installed) {
				mappers.forEach(mapper -> mapper.unkey(mappingOwner));
				installed = false;
			}
		}
	}


	/**
	 * Beyond this handler's mappings, close clears every action and input map of the owner,
	 * including bindings added by anyone else.
	 */
	public void close() {
		uninstall();
		mappingOwner.getActionMap().clear();
		mappingOwner.getInputMap()								.clear();
		mappingOwner.getInputMap(JComponent.WHEN_FOCUSED)		.clear();
		mappingOwner.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).clear();
		mappingOwner.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)		   .clear();
	}


	/****************************** Static Helpers  ***************************************/

	/**
	 * Maps key type event on given component using passed action
	 * @param component	component to map
	 * @param name		unique key to identify key mapping
	 * @param action	action to execute on key event
	 * @param stroke	key event to handle
	 */
	public static void keyWhenFocused(final JComponent component, final String name, final Action action, final KeyStroke stroke) {
		component.getInputMap(JComponent.WHEN_FOCUSED)	.put(stroke, name);
		component.getActionMap()						.put(name, action);
	}

	/**
	 * Maps key type event on given component using passed action
	 * @param component	component to map
	 * @param name		unique key to identify key mapping
	 * @param action	action to execute on key event
	 * @param stroke	key event to handle
	 */
	public static void keyAll(final JComponent component, final String name, final Action action, final KeyStroke stroke) {
		// Registers for focus on the component or any descendant, but not WHEN_IN_FOCUSED_WINDOW.
		component.getInputMap(JComponent.WHEN_FOCUSED)	.put(stroke, name);
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, name);
		component.getActionMap()						.put(name, action);
	}

	/**
	 * The action is removed by name. Another mapping that shares the name loses its action too.
	 */
	public static void unkeyAll(final JComponent component, final String name, final KeyStroke stroke) {
		component.getInputMap(JComponent.WHEN_FOCUSED)	.remove(stroke);
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(stroke);
		component.getActionMap()						.remove(name);
	}


	/*****************************   Additional types  ************************************/

	public static class KeyMapper
	{
		/**
		 * Modifiers 0 means the key without Shift, Ctrl or similar.
		 */
		public KeyMapper(final Action action, final String key, final int event) {
			this(action, key, event, 0);
		}

		public KeyMapper(final Action action, final String key, final int event, final int modifiers) {
			Key			= key;
			Event		= event;
			Modifiers	= modifiers;
			this.action = action;
		}


		private final String 	Key;
		private final int 		Event;
		private final int		Modifiers;
		private final Action	action;

		public void key(final JComponent component) {
			// Event is a virtual key code, and getKeyStroke(int, int) yields its key-pressed
			// stroke.
			keyAll(component, Key, action, KeyStroke.getKeyStroke(Event, Modifiers));
		}

		public void unkey(final JComponent component) {
			unkeyAll(component, Key, KeyStroke.getKeyStroke(Event, Modifiers));
		}
	}


	/**************************		Members			*******************************/

	private final List<KeyMapper>	mappers		= new LinkedList<KeyMapper>();
	private final	Object			Lock		= new Object();
	private final	JComponent 		mappingOwner;
	private 		boolean 		installed	= false;
}
