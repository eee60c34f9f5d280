package com.sybero.config2.status;

import java.util.Date;
import java.util.TimeZone;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * A time series which, upon the first add, will automagically pre-fill
 * itself with the maximum number of data items back-dated at the specified
 * interval. 
 * <p>
 * <b>However</b>, If there is no status update on the first, do not
 * add it to the status cache, or the pre-filled values will remain
 * constant; an actual status datum must exist before an entry can be
 * added into the trend list, or the graph simply will not update
 * 
 */
public class AutoFillTimeSeries extends TimeSeries {

  private static final long serialVersionUID = 1L;

  /** the name of this time series */
  private final String name;

  /** the interval at which samples should be included in the trend */
  private final int intervalMillis;

  /** flag indicating whether the backfill has occurred */
  private boolean filled = false;
  /** flag indicating a backfill is in progress */
  private boolean filling = false;

  /**
   * create a time series which fills itself with 'maxItemCount' values
   * at the specified interval
   * 
   * @param name - the chart title
   * @param timeType - the time slice class (Second, Minute, or Millisecond)
   * @param intervalMillis - the milliseconds interval at which stati are retrieved
   */
  public AutoFillTimeSeries(final String name, final Class timeType, final int intervalMillis) {
    super(name, timeType);
    this.name = name;
    // One minute of history at the poll interval, with at least 100 items. Example: 500 ms gives
    // 120; 1000 ms gives 60, raised to 100. intervalMillis must be positive.
    int ts = 1 * 60 * 1000;
    int scrollBackItems = ts / intervalMillis;
    setMaximumItemCount(scrollBackItems > 100 ? scrollBackItems : 100);
    this.intervalMillis = intervalMillis;
  }

  /**
   * @param period - the time slice
   * @param value - the value for this time slice
   */
  public void add(RegularTimePeriod period, double value) {
    // Boxed so the call goes through the Number overload.
    add(period, new Double(value));
  }

  /**
   * this will inject the backdated values before adding the sample which triggers the event
   */
  @Override
  public void add(TimeSeriesDataItem item, boolean notify) {
    // The backfill's own adds come back through this method; filling stops them from starting a
    // second fill.
    if(!filled && !filling) {
      filling = true;
      fill(item.getValue().doubleValue());
    }
    filled = true;
    super.add(item, notify);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.jfree.data.time.TimeSeries#toString()
   */
  @Override
  public String toString() {
    return name;
  }

  /* auto-fill the data in at the appropriate offsets */
  protected void fill(double value) {
    // Writes maxItemCount points, oldest first, ending one interval before the current time,
    // which is left to the first real sample. Example: 500 ms and 120 items run from
    // now - 60000 ms to now - 500 ms.
    long ms = new Date().getTime();
    for(int t=getMaximumItemCount(); t>0; --t) {
      int advance = intervalMillis * t;
      super.add(RegularTimePeriod.createInstance(getTimePeriodClass(), new Date(ms - advance), TimeZone.getDefault()), value);
    }
  }
}
