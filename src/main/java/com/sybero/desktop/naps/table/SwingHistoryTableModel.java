package com.sybero.desktop.naps.table;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.desktop.util.CircularArrayList;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.naps.PublicationType;
import com.sybero.util.Timestamp;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

/**
 * Table model that stores a history up to a certain size. Each row is a
 * timestamp, each further column a publication.
 * <P>
 * With <I>filling holes</I> set, a new row repeats the previous value of every
 * column; otherwise it holds <I>NO_NEW_VALUE</I> until the column is updated.
 */
public class SwingHistoryTableModel extends AbstractNapsTableModel {
	/**
	 * Special PublicationEvent that indicates there is no entry.
	 */
	private static final PublicationChangeEvent NO_NEW_VALUE = PublicationChangeEvent.getEmpty("Empty", PublicationType.INT64);
	/**
	 * One shared instance fills every empty cell, so an identity or class check is enough to
	 * recognise an empty cell.
	 */
	private static final PublicationChangeEventEx NO_NEW_VALUE_EX = new PublicationChangeEventEx(NO_NEW_VALUE.getOldValue(), NO_NEW_VALUE.getNewValue());
	/**
	 * Stands in for the newest timestamp when the timestamp list has none to offer.
	 */
	private static final Timestamp ZERO = new Timestamp(0L);
	private final CircularArrayList<Timestamp> timestamps;
	private final PublicationUpdateListener listener = new TablePublicationUpdateListener();
	/**
	 * Stays empty until the first rebuild, and getValueAt returns null for every cell until then.
	 */
	private DataList[] cellData = new DataList[0];
	private final Set<Integer> slots = new HashSet<>();
	private int historySize = 100;
	private boolean addAtTop = false;
	private boolean fillingHoles = true;
	public final static String TIMESTAMP = "Timestamp";
	
	public SwingHistoryTableModel() {
		super();
		// Read before the timestamp list is created, so the list is sized from this setting and
		// not from the field's initial 100.
		historySize = GlobalSettings.getInteger("Table.historySize");
		// Only sized here, not filled; the first rebuild pads it to the history size.
		timestamps = new CircularArrayList<>(getCapacity());
	}
	
	/**
	 * Creates a frozen copy.
	 * 
	 * @param table Source model.
	 */
	public SwingHistoryTableModel(final SwingHistoryTableModel table) {
		super(table);
		// Holding the source's lock keeps listener updates from landing between the timestamp copy
		// and the cell copy, so rows stay aligned.
		synchronized (table.getDataLock()) {
			this.timestamps = new CircularArrayList<>(table.getTimestamps());
			final List<List<PublicationChangeEventEx>> cellData = table.getCellData();
			this.cellData = new DataList[cellData.size()];
			for (int i = 0; i < this.cellData.length; i++) {
				this.cellData[i] = new DataList(cellData.get(i));
			}
			this.historySize = table.getHistorySize();
			this.addAtTop = table.isAddAtTop();
			this.fillingHoles = table.isFillingHoles();
			remap();
		}
	}
	
	/**
	 * Supports retrieving the history.
	 * 
	 * @param row
	 *            The 0-based row for which to retrieve the Timestamp
	 * @return The timestamp if any.
	 */
	@Override
	public Timestamp getTimestamp(final int row) {
		return timestamps.or(row);
	}
	
	@Override
	public ColumnProperties.Info getMapping(final int column) {
		// Column 0 is the timestamp column, so publication columns are shifted by one against the
		// column properties.
		if (column == 0) {
			return null;
		}
		return super.getMapping(column - 1);
	}
	
	@Override
	public PublicationUpdateListener getListener() {
		return listener;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Class getColumnClass(final int columnIndex) {
		return (columnIndex == 0 ? Timestamp.class : PublicationChangeEvent.class);
	}
	
	@Override
	public String getColumnName(final int column) {
		return (column == 0 ? TIMESTAMP : properties().getPublicationName(column - 1));
	}
	
	@Override
	public int getColumnCount() {
		return properties().size() + 1;
	}
	
	@Override
	public int getRowCount() {
		return getHistorySize();
	}
	
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		/*
		 * No cell data before the first rebuild.
		 */
		final Object value;
		if (cellData.length < 1) {
			value = null;
		}
		else if (columnIndex == 0) {
			value = getTimestamp(rowIndex);
		}
		else {
			final int idx = columnIndex - 1;
			if (idx < 0 || idx > cellData.length - 1) {
				throw new NoSuchElementException("[" + rowIndex + "," + columnIndex + "]");
			}
			final DataList list = cellData[idx];
			// A column slot left null before the next rebuild reads as an empty cell.
			value = (list == null ? null : list.or(rowIndex));
		}
		return value;

	}
	
	/**
	 * Get the maximum number of history entries to save.
	 * 
	 * @return History size
	 */
	public int getHistorySize() {
		return historySize;
	}
	
	/**
	 * Sets the maximum number of history entries to save.
	 * 
	 * @param size
	 *            Size.
	 * @throws SwingViolationException
	 *             When not invoked from the UI thread.
	 */
	public void setHistorySize(final int size) throws SwingViolationException {
		onSwingCheck();
		if (historySize != size) {
			int oldSize;
			synchronized (getDataLock()) {
				oldSize = getHistorySize();
				historySize = size;
				// Passing false keeps the existing rows; the lists only grow or shrink at their
				// oldest end.
				rebuild(false);
			}
			// Events are fired outside the data lock.
			if (oldSize > size) {
				fireTableRowsDeleted(size, oldSize - 1);
			}
			else {
				fireTableRowsInserted(oldSize, size - 1);
			}
		}
	}

	/**
	 * Clears all rows, rebuilding the data on the UI thread.
	 */
	@Override
	public void clear() {
		// Calls from other threads re-post themselves, so the rebuild and the event always run on
		// the UI thread.
		if (SwingUtilities.isEventDispatchThread()) {
			super.clear();
			synchronized (getDataLock()) {
				rebuild(true);
				fireTableDataChanged();
			}
		}
		else {
			SwingUtilities.invokeLater(this::clear);
		}
	}
	
	/**
	 * Order of entries for timestamps/parameters.
	 * 
	 * @return {@code FALSE} (<B>default</B>) when newest entries are added at the
	 *         bottom, or {@code TRUE} when newest entries are added at the top.
	 */
	public boolean isAddAtTop() {
		return addAtTop;
	}
	
	/**
	 * Sets the order of added entries, updating the table.
	 * 
	 * @param addAtTop
	 *            {@code FALSE} (<B>default</B>) to add newest entries at the
	 *            bottom, or {@code TRUE} to add newest entries at the top.
	 * @throws SwingViolationException
	 *             When not invoked from the UI thread.
	 */
	public void setAddAtTop(final boolean addAtTop) throws SwingViolationException {
		onSwingCheck();
		if (this.addAtTop != addAtTop) {
			synchronized (getDataLock()) {
				this.addAtTop = addAtTop;
				// Every list is reversed under the same lock so each row index still pairs a
				// timestamp with its cells.
				Collections.reverse(timestamps);
				for (DataList hcdl : cellData) {
					Collections.reverse(hcdl);
				}
			}
			fireTableDataChanged();
		}
	}
	
	/**
	 * When {@code TRUE}, {@link TablePublicationUpdateListener#update(PublicationChangeEvent)}
	 * repeats the previous value of each column in a new row; otherwise it adds a
	 * "no-value" entry.
	 * 
	 * @return Whether holes are filled.
	 */
	public boolean isFillingHoles() {
		return fillingHoles;
	}
	
	/**
	 * Sets the <I>fill holes</I> flag, which repeats the previous value in all
	 * columns that do not have a value for a new timestamp.
	 * 
	 * @param fillHoles
	 *            {@code TRUE} to repeat previous values, {@code FALSE} to insert
	 *            "no-value" entries.
	 */

	public void setFillingHoles(final boolean fillHoles) {
		// No rebuild or event follows, so only rows added after this call are affected.
		fillingHoles = fillHoles;
	}
	
	@Override
	public AbstractNapsTableModel freeze() {
		return new PausedModel(this);
	}
	
	@Override
	public void setColumnProperties(final ColumnProperties cp) throws SwingViolationException {
		setColumnPropertiesImpl(cp, () -> rebuild(false));
	}
	
	/**
	 * Copies the internal timestamp list.
	 * @return copy of the timestamps
	 */
	protected ArrayList<Timestamp> getTimestamps() {
		return new ArrayList<>(timestamps);
	}
	
	/**
	 * Copies the cell data for frozen copy.
	 * @return copy of the cell data, one list per column
	 */
	protected List<List<PublicationChangeEventEx>> getCellData() {
		final List<List<PublicationChangeEventEx>> copy = new ArrayList<>(cellData.length);
		for (final DataList list : cellData) {
			copy.add(new ArrayList<>(list));
		}
		return copy;
	}
	
	/**
	 * Gets the capacity of the history lists, which is the value of
	 * {@code SwingHistoryTableModel#getHistorySize()} + 1.
	 * 
	 * @return capacity
	 */
	private int getCapacity() {
		// The extra slot holds the new row between its add and the trim. Example: history 100
		// gives capacity 101.
		return getHistorySize() + 1;
	}
	
	/**
	 * Ensures the size of the internal data structures. Rebuilds them completely
	 * when {@code all} is set or the number of columns changed.
	 */
	private void rebuild(final boolean all) {
		final int capacity = getCapacity();
		final boolean topDown = isAddAtTop();
		// Pads with nulls, or drops entries, at the oldest end (the bottom when adding at the top,
		// otherwise the top).
		rebuild(timestamps, capacity, topDown, () -> null);
		final int size = properties().size();
		// A full rebuild, or a change in column count, discards all rows and the current-row
		// column set.
		if (all || cellData == null || cellData.length != size) {
			timestamps.clear();
			rebuild(timestamps, capacity, topDown, () -> null);
			cellData = new DataList[size];
			slots.clear();
		}
		for (int i = 0; i < size; i++) {
			// Slots are null after the array is reallocated or a column is added.
			if (cellData[i] == null) {
				cellData[i] = new DataList(capacity);
			}
			rebuild(cellData[i], capacity, topDown, () -> NO_NEW_VALUE_EX);
		}
	}
	
	/**
	 * Fills or drains the store for a timestamp (row). Takes the add at top
	 * property into consideration.
	 * 
	 * @param list
	 *            List
	 * @param capacity
	 *            Capacity; the list is kept at one element less.
	 * @param topDown
	 *            Whether adding at the top.
	 * @param factory
	 *            Supply empty object.
	 */
	private static <T> void rebuild(final CircularArrayList<T> list, final int capacity, final boolean topDown,
			final Supplier<T> factory) {
		list.ensureCapacity(capacity);
		/*
		 * Capacity minus 1 is the number of elements kept.
		 */
		final int limit = capacity - 1;
		// Example: capacity 101 keeps 100 entries.
		while (list.size() < limit) {
			if (topDown) {
				list.addLast(factory.get());
			}
			else {
				list.addFirst(factory.get());
			}
		}
		while (list.size() > limit) {
			if (topDown) {
				list.removeLast();
			}
			else {
				list.removeFirst();
			}
		}
	}
	
	private class TablePublicationUpdateListener implements PublicationUpdateListener {
		private final TableModelEvent headerRedo = new HeaderUpdateEvent(SwingHistoryTableModel.this);
		
		@Override
		public final void propertyChange(final PropertyChangeEvent evt) {
			// Exact class match; subclasses fall through to the property-name check.
			if (PublicationChangeEvent.class == evt.getClass()) {
				update((PublicationChangeEvent) evt);
			}
			else if (PublicationConnectionEvent.class == evt.getClass()) {
				update((PublicationConnectionEvent) evt);
			}
			else if (evt.getPropertyName().equals("structure")) {
				DesktopUtils.executeSwing(() -> {
					SwingHistoryTableModel.this.clear();
				});
			}
		}
		
		/**
		 * Updates the internal timestamps and publication list.
		 */
		@Override
		public void update(final PublicationChangeEvent event) {
			synchronized (getDataLock()) {
				final PublicationEvent pe = event.getNewValue();
				// Empty events never create or change a row.
				if (pe.getClass() == PublicationEvent.EmptyPublicationEvent.class) {
					return;
				}
				final String name = pe.getName();
				final int column = lookup(name);
				// A negative column means the publication is not shown, and the event is dropped.
				if (column >= 0) {
					final boolean topDown = isAddAtTop();
					final Timestamp actual = event.getNewValue().getTimestamp();
					/*
					 * Delimits a row, which is a timestamp.
					 */
					final Timestamp existing = topDown ? timestamps.orFirst(ZERO) : timestamps.orLast(ZERO);
					/*
					 * If timestamp the same, a new row is only needed when the column
					 * already has a value in the current row.
					 */
					boolean add = false;
					if (Objects.equals(actual, existing)) {
						// Same timestamp but this column already has a value: start a new row with
						// the same timestamp instead of overwriting.
						if (slots.add(column) == false) {
							add = true;
						}
					}
					/*
					 * A new timestamp starts a new row.
					 */
					else {
						add = true;
					}
					if (add == true) {
						if (topDown) {
							timestamps.addFirst(actual);
						}
						else {
							timestamps.addLast(actual);
						}
						// The new row starts with only this column occupied.
						slots.clear();
						slots.add(column);
						// Trimming before the cells are added keeps each cell list at the history
						// size. Example: history 100 gives 101 timestamps, trim leaves 100
						// timestamps and 99 cells per column, and the add brings the cells back to
						// 100.
						trim(topDown);
						final int count = properties().size();
						for (int i = 0; i < count; i++) {
							final DataList list = cellData[i];
							if (topDown) {
								// Filling holes repeats the reference of the previous newest
								// entry, so repeated rows share one object.
								list.addFirst(isFillingHoles() ? list.orFirst(NO_NEW_VALUE_EX) : NO_NEW_VALUE_EX);
							}
							else {
								list.addLast(isFillingHoles() ? list.orLast(NO_NEW_VALUE_EX) : NO_NEW_VALUE_EX);
							}
						}
					}
					// Overwrites the placeholder or repeated value in the newest row, not the
					// shared object itself.
					final DataList list = cellData[column];
					final PublicationChangeEventEx e =
							new PublicationChangeEventEx(event.getOldValue(), pe);
					if (topDown) {
						list.setFirst(e);
					}
					else {
						list.setLast(e);
					}
				}
			}
		}
		
		private int trim(final boolean topDown) {
			/*
			 * +1 because table's row count doesn't account for extra buffering space.
			 */
			final int rows = getRowCount() + 1;
			/*
			 * Drops the oldest rows beyond the history size.
			 */
			final int over = (rows - Math.min(rows, historySize));
			for (int i = 0; i < over; i++) {
				if (topDown) {
					timestamps.removeLast();
				}
				else {
					timestamps.removeFirst();
				}
				for (DataList list : cellData) {
					if (topDown) {
						list.removeLast();
					}
					else {
						list.removeFirst();
					}
				}
			}
			return over;
		}
		
		/**
		 * Updates the publication type and marks values stale on disconnect.
		 */
		@Override
		public void update(final PublicationConnectionEvent event) {
			boolean update = false;
			synchronized (getDataLock()) {
				final int c = lookup(event.getPropertyName());
				final int max = properties().size();
				// The bounds check also covers a negative result from the lookup.
				if (c >= 0 && c < max) {
					properties().setPublicationType(c, event);
					if (event.getCurrent() == PublicationState.Disconnected || event.getCurrent() == PublicationState.Zombie) {
						// Entries repeated by hole filling are shared, so marking one marks every
						// row that repeats it. Empty entries are skipped so the shared placeholder
						// is never marked.
						for (PublicationChangeEventEx epce : cellData[c]) {
							if (epce != null && epce.getNewValue().getClass() != PublicationEvent.EmptyPublicationEvent.class) {
								epce.setStale(true);
							}
						}
					}
					update = true;
				}
			}
			if (update) {
				// Fired on the UI thread after the data lock is released.
				DesktopUtils.scheduleSwing(() -> {
					fireTableChanged(headerRedo);
				});
			}
			// The handler runs for every connection event, including ones for columns that are not
			// shown.
			Optional.ofNullable(getConnectionEventHandler()).ifPresent(h -> h.accept(event));
		}
	}
	
	/**
	 * The assumption is the list is pre-filled with empty entries and maintains its
	 * full capacity.
	 */
	private static class DataList extends CircularArrayList<PublicationChangeEventEx> {
		public DataList(final int capacity) {
			super(capacity);
		}
		
		public DataList(final Collection<PublicationChangeEventEx> list) {
			super(list);
		}

	}
	
	/**
	 * Snapshot of the rows at freeze time. Its listener drops all events and its structural
	 * setters do nothing; order, fill and history settings are forwarded to the live source model.
	 */
	public static final class PausedModel extends SwingHistoryTableModel {
		private final SwingHistoryTableModel src;
		
		public PausedModel(final SwingHistoryTableModel source) {
			super(source);
			this.src = source;
		}
		
		@Override
		public void close() {}
		
		@Override
		public void subscribe() {}
		
		@Override
		public void setServer(final GenesisServer server) {}
		
		@Override
		public void setColumnProperties(final ColumnProperties cp) {}
		
		@Override
		public void setHistorySize(int size) throws SwingViolationException {
			// Changes the live model only; the frozen rows keep their size.
			src.setHistorySize(size);
		}
		
		@Override
		public boolean isAddAtTop() {
			return src.isAddAtTop();
		}
		
		@Override
		public void setAddAtTop(boolean topDown) throws SwingViolationException {
			src.setAddAtTop(topDown);
		}
		
		@Override
		public boolean isFillingHoles() {
			return src.isFillingHoles();
		}
		
		@Override
		public void setFillingHoles(boolean fillHoles) {
			src.setFillingHoles(fillHoles);
		}
		
		@Override
		public boolean isShowTimestamp() {
			return src.isShowTimestamp();
		}
		
		@Override
		public void setShowTimestamp(final boolean b) {
			src.setShowTimestamp(b);
			fireTableStructureChanged();
		}
		
		@Override
		public PublicationUpdateListener getListener() {
			return new PublicationUpdateListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {}
				@Override
				public void update(PublicationChangeEvent evt) {}
				@Override
				public void update(PublicationConnectionEvent evt) {}
			};
		}
	}
	
}
