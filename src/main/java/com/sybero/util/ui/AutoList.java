package com.sybero.util.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

/**
 * This bean implements a chooser based on the {@link org.jdesktop.swingx.autocomplete.AutoCompleteDecorator}.
 * <p/>
 * The selection of a list element may be performed by the keyboard or mouse, and the selection may be
 * initialized using the text field.
 * Keyboard selection may be navigated in the list either using up/down arrow keys or by directly typing keys.
 * <p/>
 * <tt>AutoList</tt> defines two bean properties.
 * <ul>
 *     <li>selection (boolean): whether an entry in the list is currently selected
 *     <li>measurandSelection: this is a multi-cast event used to distribute selections from any source.
 * 			<p/>
 * 			For example, there are instances the user may double-click upon a list entry; this event is
 * 			distributed along with any subscribers interested in the choice. Similarly, hitting the enter
 * 			key when an entry is selected would also result in the propagation of the selection.
 * 			<p/>
 * 			The old value is set to null for this event.
 * </ul>
 */
public class AutoList<T> extends JPanel {
	/**
	 * This is fired with a null old value on a double-click or on Enter, and only when an entry is
	 * selected.
	 */
	public static final String PROPERTY_SELECTION = "measurandSelection";
	/**
	 * This is fired with the old value as the negation of the new one. The two always differ, so
	 * the change event is never suppressed as equal.
	 */
	public static final String PROPERTY_SELECTION_OCCURRED = "selection";

	private final ObjectToStringConverter converter;
	private JTextField field;
	private JList list;
	private JScrollPane scrollpane;

	/**
	 * This constructor creates an AutoList instance based on the converter.
	 * <p/>
	 * Upon instantiation this constructor decorates the intrinsic list and text field using
	 * {@link org.jdesktop.swingx.autocomplete.AutoCompleteDecorator AutoCompleteDecorator}.
	 */
	@SuppressWarnings("LocalVariableHidesMemberVariable")
	public AutoList(final ObjectToStringConverter converter) {
		this.converter = converter;

		initComponents();

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Intermediate events, for example during a mouse drag, are skipped, so one event
				// fires per settled change.
				if (!e.getValueIsAdjusting()) {
					boolean b = (AutoList.this.list.getSelectedValue() != null);
					firePropertyChange(PROPERTY_SELECTION_OCCURRED, !b, b);
				}
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getClickCount() == 2) {
					Object o = AutoList.this.list.getSelectedValue();
					boolean b = (o != null);
					if (b) {
						AutoList.this.firePropertyChange(PROPERTY_SELECTION, null, o);
					}
				}
			}
		});
		// Decoration needs both field and list, so it must follow initComponents().
		AutoCompleteDecorator.decorate(list, field, converter);
		key(this, "selectAction", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new AbstractAction("Select") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Object o = AutoList.this.list.getSelectedValue();
				boolean b = (o != null);
				if (b) {
					AutoList.this.firePropertyChange(PROPERTY_SELECTION, null, o);
				}
			}
		});
		key(this, "upAction", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), new AbstractAction("Up") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The action acts only when focus is elsewhere, such as in the text field. When
				// the list already has focus this does nothing, leaving arrow handling to the
				// list.
				if (!AutoList.this.list.isFocusOwner()) {
					AutoList.this.list.requestFocusInWindow();
					up();
				}
			}
		});
		key(this, "downAction", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), new AbstractAction("Down") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (!AutoList.this.list.isFocusOwner()) {
					AutoList.this.list.requestFocusInWindow();
					down();
				}
			}
		});
	}
	
	public void setCellRenderer(ListCellRenderer cellRenderer) {
		list.setCellRenderer(cellRenderer);
	}
	
	public ListCellRenderer getCellRenderer() {
		return list.getCellRenderer();
	}

	/**
	 * This method provides direct access to the intrinsic text field.
	 */
	public void setText(final String text) {
		field.setText(text);
	}

	/**
	 * This method provides direct access to the intrinsic text field.
	 */
	public String getText() {
		return field.getText();
	}

	/**
	 * Returns the selected item in the view (i.e. the user's choice that is shared
	 * by the text control and list control).
	 */
	public Object getSelectedItem() {
		return list.getSelectedValue();
	}
	
	/**
	 * Returns whether an item is currently selected in the list.
	 */
	public boolean isValidSelection() {
		return list.getSelectedValue() != null;
	}

	@Override
	public boolean requestFocusInWindow() {
		boolean b = super.requestFocusInWindow();
		if (field != null) {
			field.requestFocusInWindow();
		}
		return b;
	}

	/**
	 * The selection stops at the first entry. With no selection (-1) nothing happens.
	 */
	private void up() {
			int i = list.getSelectedIndex();
			if (i > 0) {
				list.setSelectedIndex(i - 1);
			}
		}

	/**
	 * With no selection the first entry is chosen. The selection stops at the last entry.
	 */
	private void down() {
			int i = list.getSelectedIndex();
			int j = list.getModel().getSize()-1;

			int k = i + 1;
			if (i < 0) {
				list.setSelectedIndex(0);
			} else if (i < j) {
				list.setSelectedIndex(k);
			}
		}

	/**
	 * Import the data model contents and instantiate the list of component entries.
	 */
		public void reload(final Collection<T> data) {
			// The input is copied so that removing duplicates leaves the caller's collection
			// unchanged. Entries are compared by their converter string and the first one wins:
			// "A", "B", "A" becomes "A", "B".
			final List<T> list = new LinkedList<T>(data);
			final Set<String> set = new HashSet<String>();
			// drop entries whose display string duplicates an earlier one
			for (final Iterator<T> li = list.iterator(); li.hasNext(); ) {
				final T e = li.next();
				final String s = converter.getPreferredStringForItem(e);
				if (set.contains(s)) {
					li.remove();
				}
				set.add(s);
			}
			DefaultListModel m = new DefaultListModel();
			for (final T e : list) {
				m.addElement(e);
			}
			// The new model replaces the old one, and the previous selection goes with it.
			this.list.setModel(m);
		}

	@SuppressWarnings("unchecked")
	public void reload(final T... data) {
		reload(Arrays.asList(data));
	}

	/**
	 * Builds the text field and the scrollable list.
	 */
	@SuppressWarnings("ALL")
	private void initComponents() {
		field = new javax.swing.JTextField();
		scrollpane = new javax.swing.JScrollPane();
		list = new javax.swing.JList();

		setOpaque(false);
		this.setLayout(new BorderLayout(0, 5));

		field.setName("field");
		// The width of 6 is nominal. BorderLayout.NORTH stretches the field to the panel width,
		// and only the height of 25 takes effect.
		field.setPreferredSize(new java.awt.Dimension(6, 25));
		this.add(field, BorderLayout.NORTH);

		scrollpane.setName("scrollpane");

		list.setName("list");
		scrollpane.setViewportView(list);

		this.add(scrollpane, BorderLayout.CENTER);
	}
	
	

	/**
	 * The keystroke goes into all three input maps, so the action fires whether the target, a
	 * descendant or anything in its window has focus.
	 */
	public static void key(final JComponent target, final String key, final KeyStroke keystroke, final Action action) {
		target.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keystroke, key);
		target.getInputMap(WHEN_FOCUSED).put(keystroke, key);
		target.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keystroke, key);
		target.getActionMap().put(key, action);
	}
}
