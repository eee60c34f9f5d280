package com.sybero.util.ui;

import com.sybero.util.ChangeSupport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A text field accompanied with a drop-down-button that via a menu allows to pick a selection from a list of items. Combines the look of a combo-box with the 
 * functionality of a menu. With this component, what position each menu item (or category) takes is of no importance and after selecting an item from the menu
 * the text field will simply show the text of the menu item. While this component will act or look like a combo box, it is rather a text field with a menu. 
 * 
 */
public class DropMenuBox
extends JComponent
implements Editable, ActionListener, ChangeListener {

	// ---------------------------------------------- FIELDS & DATA TYPES ---------------------------------------------
	/**
	 * String passed as the action command when the user makes a selection from the menu.
	 * @see #addActionListener(ActionListener) 
	 */
	public static final String SELECTION = "selection";
	
	/** Default width (in pixels) of the drop down button. */
	public static final int DEFAULT_POPUP_BUTTON_WIDTH = 22;
	
	/**
	 * Defines the contents of the drop menu. Stores items that can either be menu items or in turn be sub-menus. Provides {@link ChangeSupport}
	 * where all changes to the layout of the underlying menu must be notified i.e. using the {@link #setData(MenuItemDescription...)} mutator function.
	 */
	public static class DropMenuModel
	extends ChangeSupport {
		/** First layer of menu components for this menu. All sub-levels will be nested inside these. Not {@code null}.  */
		private final List<MenuItemDescription> baseLayer = new LinkedList<>();
		
		/** Creates an empty model. */
		public DropMenuModel() {}

		/**
		 * Constructs from the given description data of menu items.
		 * @param data the first level of menu items that can have sub-steps
		 * @see #setData(MenuItemDescription...)
		 */
		public DropMenuModel(MenuItemDescription... data) {
			// A null array throws here; an empty call leaves the model empty. Entries keep their
			// order and duplicates are kept.
			baseLayer.addAll(Arrays.asList(data));
		}
		
		/**
		 * Gets the first level of menu items used with this box.
		 * @return The data driving the drop down menu that appears when the user clicks the popup button.
		 * @see #setData(MenuItemDescription...)
		 */
		public MenuItemDescription[] getData() {
			// Returns a new array each call, so changing it does not change the model. Changes
			// must go through setData so that listeners are told.
			return baseLayer.toArray(new MenuItemDescription[baseLayer.size()]);
		}
		
		/**
		 * Sets the first level of sub menu items for this description of items that will make up a drop menu.
		 * @param data a set of descriptions that define the items in the drop menu
		 * @see #getData
		 * @apiNote this operation fires a change event to the registered listeners
		 */
		public void setData(MenuItemDescription ... data) {
			// The list is replaced completely before the event fires, so listeners only ever see
			// the new contents.
			baseLayer.clear();
			baseLayer.addAll(Arrays.asList(data));
			fireChangeEvent();
		}
	}

	/**
	 * Description of a layer of menu items. May contain a list of descriptions (folder) or be the actual item carrying
	 * selection data. Children cannot be modified from outside.
	 */
	public static class MenuItemDescription
	implements Iterable<MenuItemDescription> {
		/** Any nested description for this description. Empty when the item is not a folder. */
		private final List<MenuItemDescription> children = new LinkedList<>();
		/** Data associated with this item or {@code null}. */
		private Object selection = null;
		/** Label of this menu item. */
		private String name = null;

		/** Makes a branch description that is a folder with additional sub items within. */
		public MenuItemDescription(String name, MenuItemDescription... children) {
			// Delegates to the collection constructor, which copies the entries into this
			// description's own list.
			this(name, Arrays.asList(children));
		}
		
		/** Makes a branch description that is a folder with additional sub items within. */
		public MenuItemDescription(String name, Collection<MenuItemDescription> children) {
			this.name = name;
			// The entries are copied, so later changes to the caller's collection do not reach
			// this description.
			this.children.addAll(children);
		}
		
		/** Makes a selectable item. */
		public MenuItemDescription(Object selectionData) {
			this.selection = selectionData;
			// The label is fixed here from toString(); a null selection throws, and later changes
			// to the object do not update the label.
			this.name = selectionData.toString();
		}
		
		/**
		 * Gets the data attached to this description. This is not dependent on the name of the item but rather any ancillary data that was provided as the selectable option.
		 * @return {@code null} for a branch. Otherwise, the object attached to a selectable description. Use this to determine what the selection was.
		 */
		public Object getSelection() {
			return selection;
		}
		
		/** Gets whether this item is a menu item or a folder. */
		public boolean isLeaf() {
			// A folder built with no children counts as a leaf, so it is added as a selectable
			// item whose selection is null.
			return children.isEmpty();
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public Iterator<MenuItemDescription> iterator() {
			// The view is read-only: remove() on this iterator throws
			// UnsupportedOperationException.
			return Collections.unmodifiableList(children).iterator();
		}
	}

	// -------------------------------------------- CONSTRUCTOR & LIFECYLCE -------------------------------------------
	/**
	 * Constructs with the given model.
	 * @param model the model to use
	 */
	public DropMenuBox(DropMenuModel model) {
		// The no-arg constructor must run first because setModel uses the menu and the field that
		// it creates.
		this();
		setModel(model);
	}	
	
	/**
	 * Constructs this menu text box with an empty menu.
	 * 
	 * @see #setModel(DropMenuBox.DropMenuModel)
	 */
	public DropMenuBox() {
		// IMPORTANT: Initialize components before making any other settings
		initComponents();

		// Actually initialize components
		final Color normal = UIManager.getColor("ComboBox.background");
		// The colors are read once, so a later look-and-feel change does not update the focus
		// colors.
		final Color focused = UIManager.getColor("ComboBox.selectionBackground");
		field.setFont(UIManager.getFont("ComboBox.font"));
		field.setBackground(normal);
		// The outer line is the dark shadow color and the inner line is the selection color.
		field.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("ComboBox.buttonDarkShadow")), BorderFactory.createLineBorder(focused)));
		final FocusAdapter focusListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				field.setBackground(normal);
			}
			@Override
			public void focusGained(FocusEvent e) {
				field.setBackground(focused);
			}
		};
		field.addFocusListener(focusListener);
		
		// Keep clicking the button to close the menu from reopening it
		menu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {} 
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// Reset the show toggle shortly after a click elsewhere closed the menu
				new Thread(()-> {
					try {TimeUnit.MILLISECONDS.sleep(200);} catch (InterruptedException e1) {}
					// The click that closed the menu still reaches showMenu after this cancel.
					// Keeping the flag true for 200 ms makes that click close the menu instead of
					// opening it again; the next click after that opens it.
					pseudoShow = false;
				}).start();		
			}});
	}
	
	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// The field is null until initComponents runs, so calls made before that only affect this
		// component.
		if (field != null)
			field.setBackground(bg);
	}
	
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (field != null)
			field.setForeground(fg);
	}
	
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// The field is assigned before the button in initComponents, so a non-null button means
		// the field exists too.
		if (button != null) {
			button.setEnabled(enable);
			field.setEnabled(enable);
		}
	}
	
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		if (button != null) {
			button.setToolTipText(text);
			field.setToolTipText(text);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (field != null)
			field.setFont(font);
	}
	
	// --------------------------------------------------- SETTERS ---------------------------------------------------
	/**
	 * Associates the given listener with this drop down menu. Listeners will be notified when the user selects an item
	 * from the drop down menu.
	 */
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}
	
	/**
	 * Unhooks the given listener from further notifications of menu selections. May be called multiple times without error.
	 * @param l any menu listener
	 */
	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Gets the current user selection. This will be the object used in the selection see {@link MenuItemDescription#getSelection()}.
	 * @return The selection the user has chosen as shown in the top text box or {@code null} if a selection has not been made
	 */
	public Object getSelectedItem() {
		// The current selection is kept as a client property on the field under the SELECTION key,
		// not in a separate member.
		MenuItemDescription item = (MenuItemDescription) field.getClientProperty(SELECTION);
		return item == null ? null : item.getSelection();
	}
	
	/**
	 * Sets the selection shown in the text box.
	 * @param object the object to select or {@code null} to clear the selection
	 */
	public void setSelectedItem(Object object) {
		if (object == null) {			
			field.setText("");
			field.putClientProperty(SELECTION, null);
		} else {
			// The object is wrapped in a new description, so it need not be one of the menu
			// entries; the text shown is its toString().
			MenuItemDescription descriptor = new MenuItemDescription(object);
			field.setText(descriptor.toString());
			field.putClientProperty(SELECTION, descriptor);
		}
	}
	
	/** When a click away happens we need to flag it. Otherwise the click will cause the menu to pop up again. */
	private boolean pseudoShow = false;
	
	/** Opens the drop down menu. Similar to how combo boxes work or when clicking the pull down button. */
	public void dropMenu() {
		// The flag is set before showing, so the next click on the field or the button closes the
		// menu.
		pseudoShow = true;
		menu.setPreferredSize(null);
		Dimension size = menu.getPreferredSize();
		Dimension compSize = getSize();
		// The popup takes the width of this component but keeps its own preferred height.
		size.width = compSize.width;
		menu.setPreferredSize(size);
		// y equal to this component's height places the menu directly below it.
		menu.show(this, 0, compSize.height);
	}
	
	/**
	 * When a user selects from the drop down menu, this method will be called. In turn it will fire off events notifying the registered action listeners.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Set the label of the text box to the item in the menu the user clicked
		final JComponent item = (JComponent) e.getSource();
		// Only leaf items built by add() carry this property. With no description the text stays
		// as it was, but listeners are still notified.
		final MenuItemDescription selected = (MenuItemDescription) item.getClientProperty(SELECTION);
		if (selected != null) {
			field.setText(selected.toString());
			field.putClientProperty(SELECTION, selected);
		}
		
		// Hide the menu and reset the show toggle
		pseudoShow = false;
		// The flag is cleared here because closing the menu from code does not go through
		// popupMenuCanceled.
		menu.setVisible(false);
		
		// Return focus to the text field
		field.requestFocus();
		field.requestFocusInWindow();
		
		// Pass along the action event to the registered listeners
		ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        // Listeners get the menu item's own event: its source is the JMenuItem and its action
        // command is SELECTION.
        for (ActionListener l : listeners) {
        	l.actionPerformed(e);
        }
        	
	}
	
	// ----------------------------------------------- INTERFACE: EDITING ----------------------------------------------
	@Override
	public void stopEditing() throws RuntimeException {
		// This only hides the menu; it never throws.
		menu.setVisible(false);
	}
	
	// ---------------------------------------------- INTERFACE: CHANGES -----------------------------------------------
	@Override
	public void stateChanged(ChangeEvent e) {
		// Setting the same model again rebuilds the menu from its current data and clears the
		// text. Because the old listener is removed first, the model keeps a single registration.
		setModel(getModel());
	}
	
	// ---------------------------------------------- IMPLEMENTATION ---------------------------------------------------
	/** Model defining the contents of this drop menu or {@code null}. */
	private DropMenuModel model = null;
	
	/**
	 * Sets the model for the drop down menu. On the first call to this method or a change in the object returned by {@link #getModel()}, this method
	 * will register itself as a listener. In turn it will provide for reconstruction of the underlying menu when calls are issued to order changes.
	 * @param model adapter for the drop down menu
	 */
	public void setModel(DropMenuModel model) {
		// Detach from the old model
		if (this.model != null)
			this.model.removeChangeListener(this);
		
		// Clear the display and update model
		menu.setVisible(false);
		// The text is cleared before rebuilding. Models with zero entries or exactly one entry,
		// and a null model, leave the box blank.
		field.setText("");
		this.model = model;
		if (this.model != null)
			this.model.addChangeListener(this);
		
		// Destroy all previous entries in the menu first
		for (MenuElement item : menu.getSubElements())
			destroy(item);
		// Listeners are removed from the items above before the items are dropped.
		menu.removeAll();
		
		// A single entry does not make a menu
		if (model != null) {		
			final MenuItemDescription[] data = model.getData();
			// With exactly one top-level entry the menu stays empty and nothing is selected.
			if (data.length == 1)
				return;
			
			// Build the menu from the given data
			for (MenuItemDescription layer1 : data)
				add(layer1, menu);
			
			// Autoselect the first item
			if (data.length > 0) {
				field.setText(data[0].toString());
				field.putClientProperty(SELECTION, data[0]);
			}
		}
	}

	/**
	 * Gets the current model. This can be used to register updates to the menu contents.
	 * @return The current model set on the menu or {@code null} if none is set.
	 */
	public DropMenuModel getModel() { return model; }
	
	/**
	 * Cleans up after the given menu element (item or menu).
	 * @param item the element whose listeners to remove
	 */
	private void destroy(MenuElement item) {
		// JMenu extends JMenuItem, so folder menus pass this check as well.
		if (item instanceof JMenuItem) {
			JMenuItem it = (JMenuItem) item;
			it.removeActionListener(this);
			for (MenuElement kid : it.getSubElements())
				destroy(kid);
		}
	}
	
	/**
	 * Constructs and recursively populates the given menu or menu item with the given description.
	 * @param menuItem the item definitions. Not {@code null}.
	 * @param parent menu under which to put these items
	 */
	private void add(MenuItemDescription menuItem, JComponent parent) {
		// Base case: Leaf menu items do not have sub-items
		if (menuItem.isLeaf()) {
			// A leaf stores its description under SELECTION so that actionPerformed can read it
			// back. Folder menus get no action listener.
			JMenuItem item = new JMenuItem(menuItem.toString());
			item.setActionCommand(SELECTION);
			item.putClientProperty(SELECTION, menuItem);
			item.addActionListener(this);
			parent.add(item);
			
		// Folder holding additional layers
		} else {
			JMenu item = new JMenu(menuItem.toString());
			parent.add(item);				
			for (MenuItemDescription kid : menuItem)
				add(kid, item);
		}
	}
	
	/** Button painting a downward triangle as its icon. */
	static class DropDownButton
    extends JButton {	
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Polygon triangle = new Polygon();
			final int rightWidth = DEFAULT_POPUP_BUTTON_WIDTH;
			final int width = getWidth();
			final int height = getHeight();
			final int iconWidth = getIconWidth();
			final int iconHeight = getIconHeight();
	        
			// Draw the icon for the user by painting a graphical triangle
			int x = (width - rightWidth) + (rightWidth - iconWidth) / 2;
			int y = height / 2 - iconHeight / 2;
			triangle.addPoint(x, y);
			triangle.addPoint(x + iconWidth, y);
			triangle.addPoint(x  + iconWidth / 2, y + iconHeight);
			// Repeats the first point; fillPolygon would close the shape anyway.
			triangle.addPoint(x, y);
			// The color is restored so that later painting with this Graphics is not drawn in
			// black.
			Color prevColor = g.getColor();
			g.setColor(Color.black);
			g.fillPolygon(triangle);
			g.setColor(prevColor);						
		}
		/**
		 * Gets the triangle height, {@code 5 pixels}.
		 */
		public int getIconHeight()
		{ return 5; }

		/**
		 * Gets the triangle width, {@code 10 pixels}.
		 */
		public int getIconWidth()
		{ return 10; }	
	}
	
	/** JTextField containing the set value or acting as my own internal text field for input; readonly */
	private JTextField field;
	/** Underlying menu for the pop ups */
	private JPopupMenu menu;
	/** Popup button */
	private JButton button;
	
	private void initComponents() {

		menu = new JPopupMenu();
		field = new JTextField();
		button = new DropDownButton();

		menu.setName("menu"); // NOI18N

		setLayout(new GridBagLayout());

		// Not editable: the text only changes through a menu selection, setSelectedItem or
		// setModel.
		field.setEditable(false);
		field.setText("stuff n things");
		field.setBorder(BorderFactory.createCompoundBorder());
		field.setName("field"); // NOI18N
		field.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				doMouseClick(evt);
			}
		});
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		// The field takes all extra space. The button has weight 0, so it keeps its 21-pixel
		// width, and with the default relative gridx it sits to the right of the field.
		c.weightx = 1;
		c.weighty = 1;
		add(field, c);
		
		

		button.setFocusPainted(false);
		// The button never takes focus, so focus and its background color stay on the field.
		button.setFocusable(false);
		// The height of 0 is replaced by fill BOTH, which stretches the button to the row height
		// that the field sets.
		button.setMaximumSize(new Dimension(DEFAULT_POPUP_BUTTON_WIDTH - 1, 0));
		button.setMinimumSize(new Dimension(DEFAULT_POPUP_BUTTON_WIDTH - 1, 0));
		button.setName("button"); // NOI18N
		button.setPreferredSize(new Dimension(DEFAULT_POPUP_BUTTON_WIDTH - 1, 0));
		button.setRolloverEnabled(false);
		button.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				doClick(evt);
			}
		});
		
		c = new GridBagConstraints();
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		add(button, c);
	}

	private void doClick(ActionEvent evt) {
		showMenu();
	}
	
	private void doMouseClick(MouseEvent evt) {
		showMenu();
	}
	
	private void showMenu() {
		// If user clicks again, while the menu is shown, that should just be a toggle
		if (pseudoShow) {
			pseudoShow = false;
			menu.setVisible(false);
			
		// Now really stick it on the screen
		} else {
			dropMenu();
		}
	}
}
