package com.sybero.naps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Vector;

import jclass.chart.ChartDataModelUpdate;
import jclass.chart.Chartable;

/**
 * Cache of live values for use by graphs.
 */
public class GraphDataSource extends Observable implements Chartable, Serializable {
    /**
     * Constructor.
     */
    public GraphDataSource() {
	// Row 0 of each cache holds timestamps and row s+1 holds series s, so all rows always have the
	// same length. Defaults are 300 s of history and a 30 s window.
	windowData = new Vector();
	historySecs = 5 * 60;
	windowSecs = 30;
	initTransients();
    }

    /**
     * Initialize and/or ensure initialization of non-Serializable data.
     */
    private void initTransients() {
	frozen = false;
	subs = new Vector();
	pubs = new Vector();
	bConnectionClosed = false;
    }

    /**
     * Resets non-Serializable data.
     */
    private void readObject(ObjectInputStream stream)
	throws IOException, ClassNotFoundException	{
	stream.defaultReadObject();
	// Transient fields are not restored by defaultReadObject, so the freeze state and the
	// subscription lists start out empty again after deserialization. The cached rows are dropped
	// with them, so the next event primes the caches from scratch.
	initTransients();
	historyData.removeAllElements();
	windowData.removeAllElements();
    }

    /**
     * Returns the current history length.
     * @return the current history length in seconds.
     */
    public int getHistorySecs() {
	return historySecs;
    }

    /**
     * Sets the history length.
     * @param seconds the history length in seconds.
     */
    public synchronized void setHistorySecs(int seconds) {
	// Out-of-range lengths are ignored and the previous setting is kept.
	if (seconds <= 0 || seconds > Integer.MAX_VALUE / 2) {
	    return;
	}
	historySecs = seconds;
	// The window can never be longer than the history it is cut from.
	if (windowSecs > historySecs) { windowSecs = historySecs; }
    }

    /**
     * Returns the current window (visible) length.
     * @return the current window length in seconds.
     */
    public int getVisibleSecs() {
	return windowSecs;
    }

    /**
     * Sets the window (visible) length.
     * @param seconds the window length in seconds.
     */
    public synchronized void setVisibleSecs(int seconds) {
	if (seconds <= 0 || seconds > Integer.MAX_VALUE / 2) {
	    return;
	}
	// Asking for a window longer than the history grows the history to match.
	if (seconds > historySecs) { setHistorySecs(seconds); windowSecs = seconds; }
	else { windowSecs = seconds; }
	// Before any data has arrived, updateWindow throws on the empty history; the new length is
	// still kept.
	try {
	    updateWindow();
	    setChanged();
	    notifyObservers(new ChartDataModelUpdate(14, 0, 0));
	} catch (Exception ex) {}
    }

    /**
     * Indicates that the visible data should not be updated with changes.
     */
    public synchronized void freeze() {
	// Freezing before the first value arrives is ignored, so there is always data to show.
	if (!frozen && !isEmpty()) { frozen = true; }
    }

    /**
     * Indicates that the visible data should resume being updated with, 
     * updated immediately.
     */
    public synchronized void unfreeze() {
	if (frozen && !isEmpty()) {
	    frozen = false;
	    updateWindow();
	    setChanged();
	    notifyObservers(new ChartDataModelUpdate(14, 0, 0));
	}
    }

    /**
     * Sets the snapshot subset of data to display.  
     * @param time the oldest timestamp to display.
     */
    public synchronized void setVisibleStart(long time) {
	// Only has an effect while frozen. The time is in the same 100 ns units as the timestamps.
	if (frozen && !isEmpty()) {
	    frozenTime = time;
	    updateWindow();
	    setChanged();
	    notifyObservers(new ChartDataModelUpdate(14, 0, 0));
	}
    }

    /**
     * Returns true if there is currently no data.
     * @return true if no data received since creation, false  
     * if one or more values have been received.
     */
    public boolean isEmpty() {
	return historyData.size() == 0;
    }

    /**
     * Called when a value is received.
     * @param event the event containing the newly received data.
     */
    public synchronized void subscriptionReceived(SubscriptionEvent event) {
	// Each new publication gets its own series. Octet-sequence publications are never charted.
	if (!isKnown(event.getSubscription())) {
            if (event.getSubscription().getPublicationType() == PublicationType.OCTET_SEQUENCE)
                return;
	    newSubscription(event);
	}
	// History always takes the value. The window only takes it when not frozen, so a frozen view
	// stays still.
	addValue(historyData, 
	    event.getTimestamp().getValue(), 
	    event.asReal64(),
	    seriesOf(event.getSubscription())
	);
	if (!frozen) {
	    addValue(windowData, 
		event.getTimestamp().getValue(), 
		event.asReal64(),
		seriesOf(event.getSubscription())
	    );
	}
	checkHistorySize();
	// Only marks the change here; no notification is sent from this method.
	if (!frozen) {
	    checkWindowSize();
	    setChanged();
	}
    }

    /**
     * Adds a value to some part of the data cache.  This method
     * does some magic juggling to make non-synchronous updates 
     * line up correctly. 
     */
    private void addValue(
	Vector vect, 
	long timestamp, 
	double value,
	int series
    ) {
	// update all series only if this is the first point ever added,
	// or this value is newer than newest
	boolean bFirst = ((Vector)vect.elementAt(0)).size() == 0;
	// A timestamp not newer than the newest adds no column, and the value overwrites the newest
	// column instead. A new column carries each series' last value forward; for example, A=1.0 at
	// t=10 and then B=2.0 at t=12 gives the t=12 column A=1.0, B=2.0.
	long newest = getNewestTimestamp(vect);
	if (bFirst || newest < timestamp) {
	    ((Vector)vect.elementAt(0)).addElement(new Long(timestamp));
	    for (int i = 1; i < vect.size(); i ++) {
		Vector vRow = (Vector)vect.elementAt(i);
		if (!bFirst) { vRow.addElement(vRow.lastElement()); }
		else { vRow.addElement(HOLE_VALUE); }
	    }
	}
	// set the actual value
	Vector vRow = (Vector)vect.elementAt(series + 1);
	// Offset by one because row 0 holds the timestamps.
	vRow.setElementAt(new Double(value), vRow.size() - 1);
    }

    /**
     * Gets the timestamp of the newest data.
     * @return the timestamp.
     */
    public long getNewestTimestamp() {
	return getNewestTimestamp(historyData);
    }

    /**
     * Gets the timestamp of the newest data.
     * @param vect the vector (history or window).
     * @return the timestamp.
     */
    private long getNewestTimestamp(Vector vect) {
	try {
	    // An empty cache reports 0, so the first point is caught by bFirst rather than by this
	    // comparison.
	    return ((Number)((Vector)vect.firstElement()).lastElement()).longValue();
	} catch (NoSuchElementException ex) { return 0; }
    }

    /**
     * Gets the timestamp of the oldest data.
     * @return the timestamp.
     */
    public long getOldestTimestamp() {
	return getOldestTimestamp(historyData);
    }

    /**
     * Gets the timestamp of the oldest data.
     * @param vect the vector (history or window).
     * @return the timestamp.
     */
    private long getOldestTimestamp(Vector vect) {
	try {
	    return ((Number)((Vector)historyData.firstElement()).firstElement()).longValue();
	} catch (NoSuchElementException ex) { return Long.MAX_VALUE; }
    }

    /**
     * Removes older records from the history buffer if its size has 
     * exceeded the configured setting.  
     */
    private void checkHistorySize() {
	// check only every 25% over designated size
	if (getRange((Vector)historyData.firstElement()) > 1.25 * (historySecs * 10000000L)) {
	    // Timestamps are in 100 ns units, so 1 s is 10,000,000. With 300 s of history, trimming
	    // starts once the span passes 375 s and cuts it back to about 300 s.
	    long lastTime = getNewestTimestamp(historyData);
	    int offset = bsearch(
		((Vector)historyData.firstElement()),
		lastTime - historySecs * 10000000L
	    );
	    // Every row loses the same count so timestamps and series stay aligned.
	    if (offset > 0) {
		for (int i = 0; i < historyData.size(); i++) {
		    ((EVector)historyData.elementAt(i)).removeElementsAt(0, offset);
		}
	    }
	}
    }

    /**
     * Removes older records from the window buffer if its size has 
     * exceeded the configured setting.  
     */
    private void checkWindowSize() {
	// we can always aggresively trim window width to line up
	// with index series
	long lastTime = getNewestTimestamp(windowData);
	// Finds the point at or near 30 s (windowSecs) before the newest point.
	int offset = bsearch(
	    ((Vector)windowData.firstElement()),
	    lastTime - windowSecs * 10000000L
	);
	if (offset > 0) { offset --; } // need one extra point, for chart to calc. window start
	if (offset > 0) {
	    for (int i = 0; i < historyData.size(); i++) {
		((EVector)windowData.elementAt(i)).removeElementsAt(0, offset);
	    }
	}
    }

    /**
     * Returns the time interval between the oldest and newest data.
     * @param vect the vector to use.
     * @return the time (in 100ns units).
     */
    private long getRange(Vector vect) {
	return (((Number)vect.lastElement()).longValue() - 
	    ((Number)vect.firstElement()).longValue());
    }

    /**
     * Updates the visible window, based on the history data, 
     * current settings, and frozen state.
     */
    private void updateWindow() {
	long start;
	long end;
	if (frozen) {
	    start = frozenTime;
	    end = start + windowSecs * 10000000L;
	} else {
	    end = getNewestTimestamp(historyData);
	    start = end - windowSecs * 10000000L;
	}
	int startOffset = bsearch((Vector)historyData.firstElement(), start);
	int endOffset = bsearch((Vector)historyData.firstElement(), end);
	// One extra point on each side lets the chart draw lines up to both window edges.
	if (startOffset > 0) { startOffset --; }
	if (endOffset < ((Vector)historyData.firstElement()).size() - 1) { endOffset ++; }
	int length = endOffset - startOffset + 1;
	for (int i = 0; i < windowData.size(); i++) {
	    EVector dest = (EVector)windowData.elementAt(i);
	    EVector source = (EVector)historyData.elementAt(i);
	    dest.removeAllElements();
	    // Rebuilds each window row from the history's backing array, starting at startOffset.
	    dest.addElements(0, length, source.getRawData(), startOffset);
	}
    }

    /**
     * Finds the nearest index at time less than or equal to 
     * the given element.
     * @param vect the timestamp (assumed index) vector to search.
     * @param value the desired value.
     * @return the closest, but lower, index.
     */
    private int bsearch(Vector vect, long value) {
	// The vector must be non-empty. Values before the first point map to 0 and values after the
	// last map to the last index.
	if (((Number)vect.firstElement()).longValue() >= value) {
	    return 0;
	}
	if (((Number)vect.lastElement()).longValue() <= value) {
	    return vect.size() - 1;
	}
        int lowIndex = 0;
        int highIndex = vect.size() - 1;

        while (lowIndex < highIndex) {
            int midIndex = (lowIndex + highIndex) / 2;
	    long midVal = ((Number)vect.elementAt(midIndex)).longValue();

	    if (midVal == value)
		return midIndex;
	    else if (midVal > value)
		highIndex = midIndex - 1;
	    else
		lowIndex = midIndex + 1;
        }
        // With no exact match, returns the middle of the final bounds, which lies next to the
        // value.
        return ((lowIndex + highIndex) / 2);
    }

    // chartable interface
    public int getDataInterpretation() { return 
	0;
    }
    /**
     * Row 0 holds timestamps and rows 1.. hold series, so getNumRows counts the timestamp row too.
     */
    synchronized public Object getDataItem(int row, int series) { return 
	((Vector)windowData.elementAt(row)).elementAt(series);
    }
    synchronized public Vector getRow(int row) {
	return (Vector)windowData.elementAt(row);
    }
    synchronized public int getNumRows() {
	return windowData.size();
    }
    public String[] getPointLabels() { return null; }
    public String getName() { return name; }
    public void setName(String val) { name = val; }
    public String getSeriesName(int series) {
	Subscription sub = subscriptionOf(series);
	String szName;
	// While the connection is closed, each name is wrapped in "???" to mark the series as invalid.
	if (bConnectionClosed)
	    szName = "???" + sub.getPublicationName() + "???";
	else
	    szName = sub.getPublicationName();
	String units = sub.getEngineeringUnits();
	if (units != null && units.length() > 0)
	    return szName + '(' + units + ')';
	return szName;
    }
    public String getSeriesLabel(int pointNo) { return getSeriesName(pointNo); }
    /**
    * Clears all values and releases subscription.
    */
    public synchronized void clear() {
	// Series definitions are dropped as well, so the next event primes the caches from scratch.
	clearSubscriptions();
	frozen = false;
	historyData.removeAllElements();
	windowData.removeAllElements();
    }
    public void updateConnectionState(boolean bClosed)
    {
        // Not synchronized; observers are told at once.
        bConnectionClosed = bClosed;
        setChanged();
        notifyObservers(new ChartDataModelUpdate(19, 0, 0));
    }
    private void clearSubscriptions() {
	pubs.removeAllElements();
	subs.removeAllElements();
    }
    private boolean isKnown(Subscription sub) {
	return pubs.contains(sub.getPublicationName());
    }
    private int seriesOf(Subscription sub) {
	return pubs.indexOf(sub.getPublicationName());
    }
    private Subscription subscriptionOf(int series) {
	return (Subscription)subs.elementAt(series);
    }
    private void addSubscription(Subscription sub) {
	pubs.addElement(sub.getPublicationName());
	subs.addElement(sub);
    }
    private void newSubscription(SubscriptionEvent event) {
	addSubscription(event.getSubscription());
	// The timestamp row is only added when the first series arrives.
	if (isEmpty()) {
	    // prime history only if we add our first series
	    historyData.addElement(new EVector());
	    windowData.addElement(new EVector());
	}
	// A late series is back-filled with HOLE_VALUE for every existing column to keep rows equal in
	// length.
	int points = ((Vector)historyData.firstElement()).size();
	EVector vHistory = new EVector();
	EVector vRecent = new EVector();
	for (int i = points - 1; i >= 0; i--) {
	    vHistory.addElement(HOLE_VALUE);
	}
	for (int i = ((Vector)windowData.firstElement()).size() - 1; i >= 0; i--) {
	    vRecent.addElement(HOLE_VALUE);
	}
	historyData.addElement(vHistory);
	windowData.addElement(vRecent);
    }
    /** sentinel value used for times where any series has been invalidated **/
    static final Double HOLE_VALUE = new Double(java.lang.Double.MAX_VALUE);
    /** cache of long-term updates **/
    private Vector historyData = new Vector();
    /** cache of short-term updates, for faster graphables access **/
    private Vector windowData;
    /** length of long-term history in seconds **/
    private int historySecs;
    /** length of short-term window in seconds **/
    private int windowSecs;
    /** the text name of this data **/
    private String name;

    // non-serializable data
    /**
    * indicates that incoming data will not update the windowData, and
    * sets frozenTime as the time at which the window begins.
    */
    private transient boolean frozen;
    /** the time at which the visible window begins **/
    private transient long frozenTime;
    /** list of currently-active subscriptions **/
    private transient Vector subs; 
    /** list of series names, corresponding to subs **/
    private transient Vector pubs; 
    /** if true, all series are shown as invalid **/
    private transient boolean bConnectionClosed;

    /**
     * Subclass of Vector with bulk element operations on the raw data.
     */
    class EVector extends Vector {
	public EVector() { super(); }
	synchronized public void removeElementsAt(int start, int count) {
	    // The caller must keep start + count within the current size.
	    if (start >= elementCount) {
		return;
	    }
	    // don't bother where no elements exist at or after 'start'

	    int numToCopy = elementCount - start - count;
	    if (numToCopy > 0) { 
		System.arraycopy(elementData, start + count, elementData, 
			start, numToCopy);
	    }
	    elementCount -= count;
	}
	synchronized public Object[] getRawData() {
	    // Returns the backing array itself, not a copy; it may be longer than size().
	    return elementData;
	}
	synchronized public void addElements(int start, int count, 
	    Object[] values, int offset
	) {
	    // The source must hold count entries from offset onward.
	    if (offset + count > values.length) { 
		throw new ArrayIndexOutOfBoundsException();
	    }
	    // An out-of-range start appends at the end.
	    if (start < 0 || start > elementCount) { start = elementCount; }
	    int newElems = elementCount + count;
	    ensureCapacity(newElems);
	    int numToCopy = elementCount - start;
	    if (numToCopy > 0) {
		System.arraycopy(
		    elementData, start, 
		    elementData, start + count, 
		    numToCopy
		);
	    }
	    System.arraycopy(
		values, offset, 
		elementData, start, 
		count
	    );
	    elementCount = newElems;
	}
    }
}
