package com.sybero.util.ui;

import com.sybero.util.ComponentUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list cell renderer that changes it's layout depending on the available space.
 * 
 * <p>This component is {@code dynamic primary/secondary renderer} that displays content using two line description.
 * The description will be displayed in the primary label {@code (single line) } only if the list is wide.
 * When the list is narrow - the secondary label will be displayed below the primary as subtitle. It will still
 * hide or appear below depending on the width of the viewport.
 * 
 * <p>To use - extend this class and implement {@link #getLines(String, String)} override method.
 * 
 */
public abstract class DynamicListCellRenderer<T> 
extends PanelListCellRenderer<T> {
	
	// ------------------------------------------- FIELDS & DATA TYPES -----------------------------------------------
	
	private final ComponentListener listener;
	
	/** Used by subclasses to provide the texts shown in single line or two line mode. */
	protected interface LineRenderer {
		/**
		 * Gets the text that needs to be displayed to the user on a single line.
		 * @return Non-{@code null} output.
		 */
		String singleLine();

		/**
		 * Gets the text of the primary label when displayed over two lines.
		 * @return Non-{@code null} output.
		 */
		String first();

		/**
		 * Gets the text of the secondary label when displayed over two lines.
		 * @return Non-{@code null} output.
		 */
		String second();
	}
	
	// ------------------------------------------- CONSTRUCTOR & LIFECYCLE -------------------------------------------
	/** Label showing the main part of the description. */
	private final JLabel primaryLabel = new JLabel();
	/** Label showing the details/notes of the this entry. */
	private final JLabel secondaryLabel = new JLabel();
	
	/** Viewport of the scroll pane holding the list. */
	private final JViewport viewport;
	/** Last monitored list. */
	private JList lastList = null;
	/** Fake event to generate to refresh contents. */
	private ListDataEvent forceLayout = null;

	/**
	 * Default constructor.
	 * @param scroll scroller holding the list
	 */
	public DynamicListCellRenderer(JScrollPane scroll) {
		// The viewport is captured once. Fit checks use its visible width, not the list's own
		// width.
		viewport = scroll.getViewport();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		primaryLabel.setHorizontalAlignment(JLabel.LEADING);
		secondaryLabel.setHorizontalAlignment(JLabel.LEADING);
		secondaryLabel.setFont(secondaryLabel.getFont().deriveFont(Font.PLAIN));
		secondaryLabel.setForeground(Color.GRAY);

		add(primaryLabel, c);
		// Row 0 holds the primary label, row 1 the secondary label, and row 2 a filler that takes
		// the extra width, so both labels stay at their preferred width on the left.
		c.gridy++;
		add(secondaryLabel, c);
		c.gridy++;
		c.weightx = 1;
		add(ComponentUtils.fill(), c);
		listener = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				refresh();
			}
		};
	}
	
	/** @return The icon displayed by the {@link #primaryLabel} component. */
	public Icon getIcon() {
		return primaryLabel.getIcon();
	}
	
	/**
	 * Set the icon displayed by the {@link #primaryLabel} component.
	 * <p>If the default (null) icon is applied the component will be rendered with no additional space for the icon i.e. icon=null, gap=0.
	 */
	public void setIcon(Icon icon) {
		primaryLabel.setIcon(icon);
	}	

	/**
	 * Construct component that displays a cell. See details in the class JavaDoc.
	 * @param list <b>*REQUIRED*</b> as list component is used to pull in required information about the current state of formatting.
	 * @param index index of the cell
	 * @param isSelected whether the cell at the given index has been selected by the user
	 * @param cellHasFocus whether the cell at the given index has the focus outline drawn around it
	 * @param name the title text of the cell
	 * @param description the description text of the cell
	 * @param trySingleLine whether to attempt single line mode
	 */
	protected Component populate(JList list, int index, boolean isSelected, boolean cellHasFocus, String name, String description, Boolean trySingleLine) {
		// If the list changed from what we have - reset the reference to the model from which to derive the layout
		if (lastList != list) {
			// Detach from current
			Optional.ofNullable(lastList).ifPresent(l-> l.removeComponentListener(listener));
			
			// Get hooked into the new list
			lastList = list;
			// The list must not be null. Each renderer follows only one list and detaches from the
			// previous one when the list changes.
			lastList.addComponentListener(listener);
			
			// Force refresh the list
			forceLayout = new ListDataEvent(lastList, ListDataEvent.CONTENTS_CHANGED, -1, -1);
			SwingUtilities.invokeLater(this::refresh);
		}
				
		/* Construct the current line configurations and evaluate whether they are all going to fit on a single line? Will we use single line mode?
		 * If the text is going to wrap then we want to detect this and force a title and details rendering.
		 */
		final LineRenderer lines = getLines(name, description);
		// ----------------- TITLE RENDERING -----------------
		final int columnWidth = viewport.getExtentSize().width;
		// Widths are measured with the list's font, not the labels' fonts.
		final FontMetrics metrics = list.getFontMetrics(list.getFont());
		final int nameWidth = metrics.stringWidth(name);
		final int descWidth = metrics.stringWidth(description);			
		final int textWidth = nameWidth + descWidth;
		
		// Do calculation for the size consumed by the image
		final Icon icon = primaryLabel.getIcon();
		final int iconGap = primaryLabel.getIconTextGap();
		final int iconWidth = icon == null ? 0 : icon.getIconWidth();
		// The gap is only counted when an icon of nonzero width is set.
		final int gapWidth = iconWidth == 0 ? 0 : iconGap;

		// Check whether text fits in
		final int compositeWidth = textWidth + getPadding() + iconWidth + gapWidth;
		// An empty name or description forces two lines. A null trySingleLine throws on unboxing.
		if (!trySingleLine || compositeWidth > columnWidth || nameWidth <= 0 || descWidth <= 0) {
			// Render on two lines
			primaryLabel.setText(lines.first());
			secondaryLabel.setText(lines.second());
		} else {
			// Render on single line
			primaryLabel.setText(lines.singleLine());
			secondaryLabel.setText("");
		}
		
		// ----------------- STYLING -----------------
		// Natural settings
		if (isSelected) {
			primaryLabel.setForeground(getForeground());
			secondaryLabel.setForeground(getForeground());
		} else {
			primaryLabel.setForeground(getForeground());
			// Selected cells draw both labels in the renderer foreground; only unselected cells
			// use description2Color. The gray set in the constructor is replaced on every call.
			secondaryLabel.setForeground(getDescription2Color());
		}
		
		// Check if we need to force a refresh on the UI
		final boolean haveSecondary = !secondaryLabel.getText().isEmpty();
		// A refresh is needed only when the visibility changes, because hiding or showing the
		// second row changes the cell height.
		if (haveSecondary ^ secondaryLabel.isVisible()) {
			secondaryLabel.setVisible(haveSecondary);
			refresh();
		}
		
		// Return object
		return this;
	}
	
	// ------------------------------------------------ GETTERS ----------------------------------------------------
	/**
	 * Derives display formatting lines from the inputs of name and description. See details at {@link DynamicListCellRenderer}.
	 * @param name title
	 * @param description description
	 * @return Rendering objects for the given content.
	 */
	protected abstract LineRenderer getLines(String name, String description);
	
	/** Color of the secondary label. */
	private Color description2Color = Color.darkGray;
	
	/** @return the {@link #description2Color} object that colors the secondary label when the cell is not selected. */
	public Color getDescription2Color() {
		return description2Color;
	}
	
	/** Sets the {@link #description2Color} object that colors the secondary label when the cell is not selected. */	
	public void setDescription2Color(Color description2) {
		this.description2Color = description2;
	}
	
	// ------------------------------------------ SETTERS & ADJUSTERS -------------------------------------------------
	/** Space width between entity name and description components, when they are not on multiple lines. Set to {@code 10 pixels by default.} */
	private int padding = 10;

	/** @return Space width between entity name and description components, when they are not on multiple lines. */
	public int getPadding() {
		return padding;
	}

	/** Set space width between entity name and description components, when they are not on multiple lines. */
	public void setPadding(int padding) {
		this.padding = padding;
	}
	
	/** Used to force a list refresh in order to correct rendering when the list size has changed. */
	private final AtomicBoolean refreshing = new AtomicBoolean(false);
	
	/** Goes to the list and asks it to refresh itself. This forces a recalculation of layout/too-tips. */
	@SuppressWarnings("unchecked")
	private void refresh() {
		// Nothing to refresh before the first populate call.
		if (lastList == null)
			return;
		
		// Refreshing can cause the cells to be rendered again which may call back here - take a lock on doing it. This prevents stack overflow
		if (refreshing.compareAndSet(false, true)) {
			// Notify the list UI directly so that it recomputes the cell sizes
			for (ListDataListener listener : ((AbstractListModel<T>)lastList.getModel()).getListDataListeners()) {
				// Judging by the name of the listener, is it a list UI
				if (listener.getClass().getName().contains("ListUI")) {
					// Only the list UI gets the event, so the model's other listeners never see
					// it.
					listener.contentsChanged(forceLayout);
					break;
				}
			}
			
			// Re-enable refreshing
			SwingUtilities.invokeLater(()-> refreshing.set(false));
		}
	}
}
