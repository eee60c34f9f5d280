package com.sybero.naps;

import com.sybero.beans.StringCollection;
import com.sybero.util.PrintfFormat;
import com.sybero.util.RTIException;
import com.sybero.util.Timestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.Beans;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import jclass.chart.ChartDataModelUpdate;
import jclass.chart.ChartDataView;
import jclass.chart.EventTrigger;
import jclass.chart.JCAxis;
import jclass.chart.JCChart;
import jclass.chart.JCChartStyle;
import jclass.chart.JCLabelGenerator;
import jclass.util.JCCache;

/**
 * A component for rendering the values of a Publication into a graphical
 * representation. The user can populate a graph with any publication in the
 * DataSpace and the component will add a new line in the graph to represent the
 * values of the publication over time. The component internally handles the
 * threading issues necessary to properly update the graph. Users need only
 * populate the underlying "PublicationNames" property in order to have data
 * available on the graph.
 * 
 * <p>
 * This component is useful for rendering dynamic data associated with publications
 * graphically. In its most simple form the component can be used to
 * graphically represent the values of a single publication over time. Using the
 * "secondary axis" the user can also graphically look at two publications of
 * interest together.
 * 
 * <p>
 * All user interaction with this component is done through a GUI.
 * 
 */
public class SwingSubscriptionGraph extends JPanel implements
        SubscriptionListener, SubscriptionComponent, Serializable, AdjustmentListener {
	/**
	 * Pause in milliseconds between refresh passes of the ChartUpdater thread, so the chart
	 * redraws at most about four times a second.
	 */
	private static final long REFRESH_PERIOD = 250L;

	private JCChart chart;
	private DataSet dataSet1;
	private DataSet dataSet2;
	private JScrollBar scroller;
	
	protected StringCollection publicationNames;
	protected TimeLabelGenerator labelGenerator;

	protected final JCLabelGenerator defaultYAxisLabelGenerator;
	
	protected transient boolean frozen;
	protected transient boolean paused;
	private transient long frozenTime;
	private transient boolean bConstructing;

	private transient SubscriptionHelper subHelpers[];
	private transient boolean bSubscriptionsActive = false;
	
	/**
	 * Constructs a new graphing component with default options and no
	 * publications populated.
	 */
	public SwingSubscriptionGraph() {
		super();
		// While this flag is true, the add, remove, removeAll and setLayout overrides below reach
		// JPanel; once it is cleared, they do nothing.
		bConstructing = true;
		
		publicationNames = new StringCollection();

		chart = new JCChart();
		// Adds a second data view: view 0 draws the subscribed publications, and view 1 backs
		// getSecondAxis().
		chart.addDataView(1);
		dataSet1 = new DataSet(chart.getDataView(0));
		dataSet2 = new DataSet(chart.getDataView(1));

		chart.setIsBatched(true);
		chart.setAllowUserChanges(false);

		// The trigger is set at the index equal to the current trigger count, so it is appended
		// after any existing triggers.
		EventTrigger td = new EventTrigger(4, 6);
		int type = chart.getNumTriggers();
		chart.setTrigger(type, td);

		Color lightGray = new Color(192,192,192);
		Color lightBlue13 = new Color(61,113,156);
		Color lightBlue23 = new Color(51,94,130);
		setBackground(lightGray);
		chart.setBackground(lightGray);
		chart.setBorderWidth(3);
		chart.setBorderType(2);
		chart.getHeader().setBackground(lightBlue13);
		chart.getHeader().setForeground(Color.white);

		chart.getChartArea().setBackground(lightBlue13);
		chart.getChartArea().getPlotArea().setBackground(lightBlue23);
		JCAxis axis = chart.getDataView(0).getYAxis();
		axis.setGridIsShowing(true);
		axis.getGridStyle().getLineStyle().setColor(lightBlue13);
		chart.getChartArea().setForeground(Color.white);
		chart.getLegend().setIsShowing(true);
		chart.getLegend().setAnchor(17);
		chart.getLegend().setBorderType(4);
		chart.getLegend().setBorderWidth(2);
		chart.setLineColorIndex(5);
		chart.getChartArea().setBorderType(4);
		chart.getChartArea().setBorderWidth(2);
		chart.getChartArea().setAxisBoundingBox(true);
		chart.getHeader().setBorderType(4);
		chart.getHeader().setBorderWidth(2);
		chart.getHeader().setFont(new Font("Serif", Font.PLAIN, 20));
		chart.getChartArea().setFont(new Font("Serif", Font.PLAIN, 12));
		axis = chart.getDataView(0).getXAxis();
		axis.setAnnotationMethod(0);
		labelGenerator = new TimeLabelGenerator();
		labelGenerator.setLabelFormatter(DateFormat.getTimeInstance());
		axis.setLabelGenerator(labelGenerator);

		// The second y axis starts hidden and is placed apart from the default axis. View 1 shares
		// view 0's x axis, so both traces scroll over the same time range.
		axis = new JCAxis();
		axis.setParent(chart);
		axis.setIsVertical(true);
		axis.setIsShowing(false);
		axis.setPlacementIsDefault(false);
		axis.setPlacement(2);
		chart.getChartArea().setYAxis(1, axis);
		chart.getDataView(1).setYAxis(axis);
		chart.getDataView(1).setXAxis(chart.getDataView(0).getXAxis());
		chart.setIsBatched(false);

		// Kept so subscribe() can restore the plain y labels after a subscription set that used
		// ValueLabelGenerator.
		defaultYAxisLabelGenerator = chart.getDataView(0).getYAxis().getLabelGenerator();

		setLayout(new BorderLayout());
		add(chart, BorderLayout.CENTER);
		
		// add a range component for back testing
		scroller = new JScrollBar(JScrollBar.HORIZONTAL,
				0, dataSet1.data.getVisibleSecs(), 0,
				dataSet1.data.getHistorySecs());
		scroller.addAdjustmentListener(this);
		add(scroller, BorderLayout.SOUTH);
		
		bConstructing = false;
		
		// Called after construction finishes, so the scroller thumb starts at the right end of the
		// history.
		updateScrollRange();
	}

	public boolean isCustomizerEnabled() {
		return chart.getAllowUserChanges();
	}
	public void setCustomizerEnabled(boolean enable) {
		chart.setAllowUserChanges(enable);
	}

	/**
	 * Returns the number of seconds of history retained by the graphing
	 * component.
	 */
	public int getHistorySecs() {
		return dataSet1.data.getHistorySecs();
	}
	public synchronized void setHistorySecs(int newCount) {
		dataSet1.data.setHistorySecs(newCount);
		dataSet2.data.setHistorySecs(newCount);
		updateScrollRange();
	}
	
	/**
	 * Returns the number of seconds visible at once in the graphing component.
	 */
	public int getVisibleSecs() {
		return dataSet1.data.getVisibleSecs();
	}
	public synchronized void setVisibleSecs(int newCount) {
		dataSet1.data.setVisibleSecs(newCount);
		dataSet2.data.setVisibleSecs(newCount);
		updateScrollRange();
		updateGraphRange();
	}

	/**
	 * Populates the names of all publications that this component subscribes to.
	 * For each publication name supplied an independent subscription will be
	 * opened. Each subscription will appear as its own line in the graphing
	 * component.
	 * 
	 * @param names
	 *            the name of all publications to subscribe to.
	 * @see com.sybero.beans.StringCollection
	 */
	public void setPublicationNames(String names[]) {
		publicationNames.setString(names);
	}
	public String[] getPublicationNames() {
		return publicationNames.getStrings();
	}
	public void setPublicationNames(int index, String name) {
		publicationNames.setString(index,name);
	}
	public String getPublicationNames(int index) {
		return publicationNames.getString(index);
	}

	/**
	 * Set to true to enable time labels on the x-axis, false to disable time
	 * labels. When this option is enabled, the x-axis will reflect the system
	 * time of updates.
	 */
	public void setUseTimeLabelsInXAxis(boolean use) {
		JCAxis xAxis = chart.getDataView(0).getXAxis();
		if (use) {
			xAxis.setLabelGenerator(labelGenerator);
		} else {
			// A null generator turns time labels off; getUseTimeLabelsInXAxis() depends on this
			// null test.
			xAxis.setLabelGenerator(null);
		}
	}
	public boolean getUseTimeLabelsInXAxis() {
		return chart.getDataView(0).getXAxis().getLabelGenerator() != null;
	}

	/** Clears all history for all traces. */
	public void clear() {
		dataSet1.data.clear();
		dataSet2.data.clear();
	}

	public synchronized void subscribe(Connection connection) throws RTIException {
		if (bSubscriptionsActive)
			throw new RTIException("Subscriptions are already active");

		String names[] = publicationNames.getStrings();

		subHelpers = new SubscriptionHelper[names.length];
		RTIException ex = null;

		// set the label generator to handle ValueLists 
		int mask = 0x00;
		int i;
		for (i = 0; i < subHelpers.length; ++i) {
			SubscriptionHelper helper = new SubscriptionHelper(this);
			subHelpers[i] = helper;
			helper.setPublicationName(names[i]);
			try {
				helper.subscribe(connection);
				
				int p = helper.miSubscription.getPublicationType().value();
				if (mask == 0x00)
					mask = (p == PublicationType._REAL32) || (p == PublicationType._REAL64) ? 0x01 : 0x00;
			} catch (RTIException rte) {
				ex = rte;
				break;
			}
		}
		JCLabelGenerator gen = (mask != 0x00) ? (JCLabelGenerator)new ValueLabelGenerator() : defaultYAxisLabelGenerator;
		chart.getDataView(0).getYAxis().setLabelGenerator(gen);

		if (ex == null) {
			bSubscriptionsActive = true;
			// Only the primary data set is told the connection is up.
			dataSet1.data.updateConnectionState(false);

			// One updater thread is started per successful subscribe. It stops after its next
			// sleep once bSubscriptionsActive turns false.
			ChartUpdater updater = new ChartUpdater();
			Thread th = new Thread(updater);
			th.start();
		} else {
			// i is the index of the helper that failed, so only the helpers before it are rolled
			// back. Their errors are dropped so the original exception is the one thrown.
			for (i = i - 1; i >= 0; --i) {
				try {
					subHelpers[i].unsubscribe();
				} catch (Exception exx) {
					// do nothing
				}
			}
			throw ex;
		}
	}

	public synchronized void unsubscribe() throws RTIException {
		if (!bSubscriptionsActive)
			throw new RTIException("Subscriptions are not active");

		RTIException ex = null;
		
		// Every helper is tried even after a failure. Only the last exception is rethrown, and the
		// active state is cleared either way.
		for (int i = 0; i < subHelpers.length; ++i) {
			try {
				subHelpers[i].unsubscribe();
			} catch (RTIException rte) {
				ex = rte;
			}
		}

		bSubscriptionsActive = false;
		subHelpers = null;
		
		if (ex != null)
			throw ex;
	}

	/**
	 * Returns a subscription listener that can be used to render a second graph
	 * on a second y axis.
	 */
	public SubscriptionListener getSecondAxis() {
		return dataSet2;
	}
	/** Sets the visibility of the second y-axis. */
	public void setSecondAxisVisible(boolean newValue) {
		chart.getDataView(1).getYAxis().setIsShowing(newValue);
	}
	public boolean getSecondAxisVisible() {
		return chart.getDataView(1).getYAxis().getIsShowing();
	}
	
	/**
	 * Returns the native Bean underlying the Swing component
	 */
	public JCChart getChart() {
		return chart;
	}

	//SubscriptionListener methods
	public void subscriptionReceived(SubscriptionEvent event) {
		dataSet1.subscriptionReceived(event);
	}
	public void listenerRemoved(Subscription source) {
		dataSet1.listenerRemoved(source);
	}
	public void connectionLost(Subscription source) {
		dataSet1.connectionLost(source);
	}

	//AdjustmentEvent methods
	public synchronized void adjustmentValueChanged(AdjustmentEvent e) {
		synchronized (this) {
			// Batching makes the chart apply both axis bounds in one redraw.
			chart.setIsBatched(true);
			updateGraphRange();
			chart.setIsBatched(false);
		}
	}
	
	/**
	 * The chart and scroller are the only children. Outside the constructor, add returns comp
	 * without adding it.
	 */
	public Component add(Component comp) {
		if (bConstructing) {
			return super.add(comp);
		}
		return comp;
	}
	public Component add(Component comp, int index) {
		if (bConstructing) {
			return super.add(comp,index);
		}
		return comp;
	}
	public void add(Component comp, Object constraints) {
		if (bConstructing) {
			super.add(comp,constraints);
		}
	}
	public void add(Component comp, Object constraints, int index) {
		if (bConstructing) {
			super.add(comp,constraints,index);
		}
	}

	public Component add(String name, Component comp) {
		if (bConstructing) {
			return super.add(name,comp);
		}
		return comp;
	}

	public void remove(Component comp) {
		if (bConstructing) {
			super.remove(comp);
		}
	}
	public void remove(int index) {
		if (bConstructing) {
			super.remove(index);
		}
	}
	public void removeAll() {
		if (bConstructing) {
			super.removeAll();
		}
	}
	public void setLayout(LayoutManager manager) {
		if (bConstructing) {
			super.setLayout(manager);
		}
	}

	public synchronized void setPaused(boolean bPaused) {
		paused = bPaused;
		updateGraphRange();
	} 
	public boolean isPaused() {
		return paused;
	} 

	class DataSet implements SubscriptionListener, java.io.Serializable {
		GraphDataSource data;
		private ChartDataView dataView;

		private int lastRowCount = -1;
		
		DataSet(ChartDataView dataView) {
			this.dataView = dataView;
			data = new GraphDataSource();

			dataView.setDataSource(data);
			dataView.setHoleValue(GraphDataSource.HOLE_VALUE);
		}
		public void subscriptionReceived(SubscriptionEvent event) {
			// Data sources are updated under the graph's lock, the same lock ChartUpdater and
			// updateGraphRange hold.
			synchronized (SwingSubscriptionGraph.this) {
				data.subscriptionReceived(event);
			}
		}
		public void listenerRemoved(Subscription source) {
		}
		public void connectionLost(Subscription source) {
			synchronized (SwingSubscriptionGraph.this) {
				data.updateConnectionState(true);
			}
		}
		private void resetTraces() {
			// Symbol shapes are reset only when the row count differs from the last recorded
			// count, which avoids restyling every trace on each refresh.
			if (lastRowCount != data.getNumRows()) {
				JCChartStyle[] styles = dataView.getChartStyle();
				for (int i = 0; i < styles.length; ++i) {
					styles[i].setSymbolShape(0);
				}
				lastRowCount = styles.length;
			}
		}
	}

	class ChartUpdater implements Runnable {
		public void run() {
			boolean b;

			do {
				synchronized (SwingSubscriptionGraph.this) {
					// While the view is live (not frozen), a pass runs even with no new data, so
					// the time window keeps advancing.
					boolean bRefresh = dataSet1.data.hasChanged() || dataSet2.data.hasChanged() || !frozen;
					
					if (bRefresh) {
						chart.setIsBatched(true);
						try {
							if (dataSet1.data.hasChanged()) {
								dataSet1.data.notifyObservers(new ChartDataModelUpdate(14,0,0));
								dataSet1.resetTraces();
							}
							if (dataSet2.data.hasChanged()) {
								dataSet2.data.notifyObservers(new ChartDataModelUpdate(14,0,0));
								dataSet2.resetTraces();
							}
							
							if (!frozen && !paused) {
								updateGraphRange();
							}
						} finally {
							chart.setIsBatched(false);
						}
					}
				}
				
				try {
					Thread.sleep(REFRESH_PERIOD);
				} catch (InterruptedException ie) {
					// An interrupt ends the thread immediately.
					break;
				}
				
				// The flag is read after the lock is released, so one more pass may run after
				// unsubscribe.
				b = bSubscriptionsActive;
			} while (b);
		}
	}
	/**
	 * Cache key for time labels. equals is false for any non-MyLong, and hashCode is folded to a
	 * non-negative value.
	 */
	static class MyLong {
		private Long l;
		public MyLong(long l) {
			this.l = new Long(l);
		}
		public String toString () {
			return l.toString();
		}
		public boolean equals(Object o) {
			try {
				return ((MyLong)o).l.equals(l);
			} catch (ClassCastException cce) {
				return false;
			}
		}
		public int hashCode() {
			int n = l.hashCode();
			if (n<0) n = -n;
			return n;
		}
	}
	protected class TimeLabelGenerator implements JCLabelGenerator, java.io.Serializable {
		transient DateFormat formatter;
		transient JCCache cache;

		public TimeLabelGenerator() {
			initTransients();
		}
		private void writeObject(java.io.ObjectOutputStream aOutput) throws IOException{
			aOutput.defaultWriteObject();
		}
		private void readObject(java.io.ObjectInputStream aInput) throws IOException, ClassNotFoundException {
			aInput.defaultReadObject();
			initTransients();
		}
		private void initTransients() {
			formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
			cache = new JCCache(101,100);
		}
		public void setLabelFormatter(DateFormat format) {
			formatter = format;
		}
		public Object makeLabel(double value, int index) {
			// The key is the converted time divided by 1000, so labels whose quotient matches
			// reuse one cached string. The text itself is formatted from the full value.
			MyLong l = new MyLong(Timestamp.toDateFromFileTime((long)value)/1000L);
			String ret = (String)cache.getFromCache(l);
			if (ret == null) {
				Timestamp ts = new Timestamp((long)value);
				ret = formatter.format(ts.getDate());
				cache.addToCache(l,ret);
			}
			return ret;
		}
	}
	class ValueLabelGenerator  implements JCLabelGenerator, Serializable   {
		private PrintfFormat format;

		public ValueLabelGenerator() {
			initTransients();
		}
		private void writeObject(java.io.ObjectOutputStream aOutput) throws IOException{
			aOutput.defaultWriteObject();
		}
		private void readObject(java.io.ObjectInputStream aInput) throws IOException, ClassNotFoundException {
			aInput.defaultReadObject();
			initTransients();
		}
		private void initTransients() {
			// Ten significant digits, in general-number form.
			format = new PrintfFormat("%.10g");
		}
		public Object makeLabel(double value, int index) {
			return format.sprintf(value);
		}
	}
	protected void updateGraphRange() {
		// In sync when the thumb touches the maximum or the visible span covers all history.
		// Example: history 600, visible 60, value 540 gives 600-540=60<=60, so the view is in
		// sync.
		boolean bSync = (scroller.getVisibleAmount() >= scroller.getMaximum()) ||
				(scroller.getMaximum()-scroller.getValue() <= scroller.getVisibleAmount());

		// Live drawing resumes only when scrolled to the end and not paused. Scrolling back or
		// pausing freezes the data and records the newest timestamp as the anchor.
		if (frozen && bSync && !paused) {
			dataSet1.data.unfreeze();
			dataSet2.data.unfreeze();
			frozen = false;
		} else if (!frozen && !bSync || paused && !frozen) {
			dataSet1.data.freeze();
			dataSet2.data.freeze();
			frozen = true;
			frozenTime = Math.max(dataSet1.data.getNewestTimestamp(),dataSet2.data.getNewestTimestamp());
		}
		
		long newest = Math.max(dataSet1.data.getNewestTimestamp(),dataSet2.data.getNewestTimestamp());
		
		long min;
		long max;

		if (!frozen) {
			max = newest;
			// Seconds are scaled by 10,000,000 timestamp units per second. Example: a 60 s window
			// spans 600,000,000 units.
			min = max-getVisibleSecs()*10000000L;
		} else {
			// Example: history 600, value 300 gives an offset of 300 s, so the window starts 300 s
			// before frozenTime and lasts getVisibleSecs().
			int secsOffset = getHistorySecs()-scroller.getValue();
			min = frozenTime-secsOffset*10000000L;
			max = min+getVisibleSecs()*10000000L;
			dataSet1.data.setVisibleStart(min);
			dataSet2.data.setVisibleStart(min);
		}
		
		JCAxis xAxis = chart.getChartArea().getXAxis(0);

		// Negative bounds, for instance while newest is smaller than the visible span, leave the
		// axis unchanged.
		if (min < 0 || max < 0)
			return;

		xAxis.setMinIsDefault(false);
		xAxis.setMaxIsDefault(false);
		double oldMin = xAxis.getMin();
		
		// The order of the two setters keeps min below max at each step: when moving wholly above
		// the old max, max is raised first; when moving wholly below the old min, min is lowered
		// first.
		if (min > xAxis.getMax()) {
			xAxis.setMax(max);
			xAxis.setMin(min);
		} else if (max < oldMin) {
			xAxis.setMin(min);
			xAxis.setMax(max);
		} else {
			xAxis.setMax(max);
			xAxis.setMin(min);
		}
	}	
	protected void updateScrollRange() {
		int historySecs = dataSet1.data.getHistorySecs();
		int visibleSecs = dataSet1.data.getVisibleSecs();
			
		// the scroll bar is left untouched at design time
		if (!Beans.isDesignTime()) {
			// Above 120 s the arrow step is a tenth of the window, for example 300 s gives a step
			// of 30; otherwise the step is 1 s.
			if (visibleSecs > 120) {
				scroller.setUnitIncrement((int)((float)visibleSecs*.1f));
			} else {
				scroller.setUnitIncrement(1);
			}

			// Places the thumb at the right end. Example: history 600, visible 60 gives a value of
			// 540.
			scroller.setValues(historySecs - visibleSecs, visibleSecs, 0, historySecs);
		}
	}
}
