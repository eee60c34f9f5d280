/*
 * Keeps a rolling history table fed by subscription events: one Vector of formatted strings per
 * column plus a Vector of timestamps, with the newest row at index 0. subscribe creates one
 * SubscriptionHelper per configured publication name, with this model as listener.
 * subscriptionReceived either starts a new row for an unseen timestamp, trimming the oldest rows
 * past the history size, or overwrites the newest row. The column layout can only change while
 * subscriptions are inactive. Subclasses receive row counts through notifyDataUpdated and full
 * rebuilds through notifyReset.
 */
package com.sybero.naps;

import com.sybero.util.RTIException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * <H1>BaseHistoryTableModel</H1>
 *
 * This class provides the necessary infra-structure to assign columns and rows to a subscription to one 
 * or several publications. Each publication is shown in a column and each new timestamp adds a row;
 * subclasses are notified through notifyDataUpdated and notifyReset.
 */
public abstract class BaseHistoryTableModel implements SubscriptionListener, Serializable {
  /**
   * Filled into every column when a new timestamp starts a row, so columns without a value at that
   * time still have a cell.
   */
  static protected String NO_NEW_VALUE = "";

  /**
   * Starts with empty column properties and zero columns, so events find no matching column until
   * setColumnProperties supplies publication names.
   */
  public BaseHistoryTableModel() {
    /* set defaults */
    iHistorySize = 100;
    sDateFormat = "HH:mm:ss.SSS";
    columnProps = new ColumnProperties();

    /* initialize transients */
    initTransients();
  }

  public BaseHistoryTableModel(int iHistorySize, String sDateFormat,
      ColumnProperties propertyInitArrays) {
    /* set properties */
    this.iHistorySize = iHistorySize;
    this.sDateFormat = sDateFormat;
    this.columnProps = propertyInitArrays;

    /* initialize transients */
    initTransients();
    resetColumns();
  }

  public synchronized void setColumnProperties(ColumnProperties propertyInitArrays)
      throws IllegalStateException {
    synchronized (this) {
      // Replacing the columns discards all stored rows, so the change is refused while helpers can
      // still deliver events into them.
      if (bSubscriptionsActive)
        throw new IllegalStateException(
            "The table structure cannot be changed while its subscriptions are active");

      this.columnProps = propertyInitArrays;
      resetColumns();
    }

    notifyReset();
  }

  public ColumnProperties getColumnProperties() {
    return columnProps;
  }

  public void setHistorySize(int nHistory) {
    // Only reserves capacity; rows beyond a smaller size are dropped by the next new row. With 100
    // rows and a new size of 50, the next trim(1) removes 51 rows.
    ensureCapacity(nHistory);
    iHistorySize = nHistory;
  }

  public int getHistorySize() {
    return iHistorySize;
  }

  public String getDateFormat() {
    return sDateFormat;
  }

  public void setDateFormat(String sDateFormat) {
    this.sDateFormat = sDateFormat;
  }

  public synchronized void subscribe(Connection c) throws RTIException {
    if (bSubscriptionsActive)
      throw new RTIException("Subscriptions are already active");

    String[] sNames = columnProps.getPublicationName();
    RTIException rt = null;

    // create completely new sub-helpers
    subHelpers = new SubscriptionHelper[sNames.length];

    // subscribe all
    int i = 0;
    // i is declared outside the loop so the cleanup knows how many helpers were created before the
    // failure.
    for (; i < subHelpers.length; i++) {
      SubscriptionHelper sh = new SubscriptionHelper(this);
      subHelpers[i] = sh;
      sh.setPublicationName(sNames[i]);
      try {
        sh.subscribe(c);
      } catch (RTIException rt2) {
        rt = rt2;
        break;
      }
    }

    // cleanup (if nescessary)
    if (rt != null) {
      // Unsubscribes only the helpers before index i, skipping the one that failed. Their
      // exceptions are ignored so that the original failure is the one thrown, and
      // bSubscriptionsActive stays false.
      for (i = i - 1; i >= 0; i--)
        try {
          subHelpers[i].unsubscribe();
        } catch (Exception rt2) { // try to unsubscribe the others
      }
      throw rt; // throw original exception
    }

    bSubscriptionsActive = true; // we are up and running
  }

  public synchronized void unsubscribe() throws RTIException {
    if (!bSubscriptionsActive)
      throw new RTIException("Subscriptions are not active");

    RTIException exception = null;

    // unsubscribe all
    for (int i = 0; i < subHelpers.length; i++) {
      // Every helper is tried even after a failure. Only the last exception is kept, and it is
      // rethrown after the state is cleared, so the model counts as unsubscribed either way.
      try {
        subHelpers[i].unsubscribe();
      } catch (RTIException rt2) {
        exception = rt2;
      }
    }

    // reset subscription helpers
    bSubscriptionsActive = false;
    subHelpers = null;

    // throw exception that occurred above (if any)
    if (exception != null)
      throw exception;
  }

  private int trim(int extra) {
    int nNumExtra = getRowCount() + extra;
    // Counts the rows beyond iHistorySize once extra rows are added. With 100 rows, extra 1 and a
    // size of 100: 101 - 100 = 1 row is removed; with 5 rows: 6 - 6 = 0.
    nNumExtra -= Math.min(nNumExtra, iHistorySize);
    for (int i = 0; i < nNumExtra; i++) {
      // Removes from the end, which holds the oldest row because new rows are inserted at index 0.
      // The timestamps and every column shrink together.
      vTimestamps.removeElementAt(vTimestamps.size() - 1);
      for (int j = 0; j < vaCellData.length; j++)
        vaCellData[j].removeElementAt(vaCellData[j].size() - 1);
    }

    // The count is passed on as rowsRemoved to notifyDataUpdated.
    return nNumExtra;
  }

  private void ensureCapacity(int capacity) {
    vTimestamps.ensureCapacity(capacity);
    for (int i = 0; i < vaCellData.length; i++)
      vaCellData[i].ensureCapacity(capacity);
  }

  private int findColumn(String publicationName) {
    if ((columnProps == null) || (publicationName == null))
      return -1;

    String[] aPublicationName = columnProps.getPublicationName();
    if (aPublicationName == null)
      return -1;

    // Matching ignores case and returns the first match, so a duplicated name only ever feeds its
    // first column.
    for (int i = 0; i < aPublicationName.length; i++)
      if (publicationName.equalsIgnoreCase(aPublicationName[i]))
        return i;

    return -1;
  }

  private void newColumnValue(int nColumn, String sValue) {
    /* add new value to table at bottom */
    vaCellData[nColumn].insertElementAt(sValue, 0);
  }

  private void setColumnValue(int nColumn, String sValue) {
    /* replace value in table at bottom */
    vaCellData[nColumn].setElementAt(sValue, 0);
  }

  private void newTimestamp(Date ts) {
    vTimestamps.insertElementAt(ts, 0);
  }

  private Date getNewestTimestamp() {
    try {
      return (Date) vTimestamps.elementAt(0);
    } catch (Exception e) {
      return null;
    }
  }

  private String formatNumber(int nColumn, boolean bReal, long lValue, double dValue,
      int nBits) {
    String sResult;
    int nBase = columnProps.getNumberBase(nColumn);

    // Base-10 reals use the column's number format, and base-10 negative integers print with
    // Long.toString (-5 gives -5). Every other case goes to NaUtils with the base and the bit
    // width from the publication type.
    if ((nBase == 10) && bReal)
      sResult = NaUtils.format(dValue, columnProps.getNumberFormat(nColumn));
    else if ((nBase == 10) && (lValue < 0))
      sResult = Long.toString(lValue);
    else
      sResult = NaUtils.format(lValue, nBase, nBits);

    return sResult;
  }

  public void subscriptionReceived(SubscriptionEvent event) {
    int nColumn;
    Date ts;
    boolean bHasNew = true;
    boolean bTimestampsInserted = false;
    int nRemoved = 0;

    synchronized (this) {
      /* if publication change ignore update */
      nColumn = findColumn(event.getSubscription().getPublicationName());
      // Events for names not in the current columns are dropped before any row is touched.
      if (nColumn < 0)
        return;

      ts = new Date(event.getTimestamp().getMillis());

      /* detect new timestamp */
      if (ts.equals(getNewestTimestamp()))
        bHasNew = false;

      /* if new timestamp push a NO_NEW_VALUE onto all columns */
      if (bHasNew) {
        // Trimming runs before the insertion. For example, 100 rows with a size of 100 become 99
        // and then 100 again.
        nRemoved = trim(1);

        newTimestamp(ts);
        bTimestampsInserted = true;

        for (int i = 0; i < columnProps.getLength(); i++)
          newColumnValue(i, NO_NEW_VALUE);
      }

      boolean bReal = false;
      int nBits;
      // Type codes map to bit widths: INT8 to 8, INT16 to 16, INT32 and REAL32 to 32, INT64 and
      // REAL64 to 64; the REAL types are real.
      switch (event.getSubscription().getPublicationType().value()) {
      case PublicationType._INT8:
        nBits = 8;
        break;
      case PublicationType._INT16:
        nBits = 16;
        break;

      // Falls through on purpose: bReal is set, then the 32-bit width is shared with _INT32.
      case PublicationType._REAL32:
        bReal = true;
      case PublicationType._INT32:
        nBits = 32;
        break;

      case PublicationType._REAL64:
        bReal = true;
      case PublicationType._INT64:
        nBits = 64;
        break;

      case PublicationType._OCTET_SEQUENCE:
        // Octet sequences store no value and return before notifying, after any new row has
        // already been added.
        return; // just leave

      default:
        nBits = 32;
        break;
      }

      setColumnValue(nColumn, formatNumber(nColumn, bReal, event.asInt64(), event.asReal64(),
          nBits));
    }

    // Called outside the synchronized block, with one row added or none and the number of rows
    // trimmed.
    notifyDataUpdated(bTimestampsInserted ? 1 : 0, nRemoved);
  }

  public void listenerRemoved(Subscription sub) {
  }

  public void connectionLost(Subscription sub) {
  }

  protected int getRowCount() {
    if ((vaCellData == null) || (vaCellData.length == 0))
      return 0;
    // The row count comes from the first column, so a model with zero columns reports zero rows.
    return vaCellData[0].size();
  }

  protected int getColumnCount() {
    if ((vaCellData == null) || (vaCellData.length == 0))
      return 0;
    return vaCellData.length;
  }

  protected synchronized String getCellValue(int nRow, int nColumn)
      throws NoSuchElementException {
    try {
      return (String) vaCellData[nColumn].elementAt(nRow);
    } catch (Exception e) {
      throw new NoSuchElementException();
    }
  }

  /**
   * Leaves zero column vectors; they are built when resetColumns runs, from setColumnProperties or
   * the constructor taking column properties.
   */
  protected void initTransients() {
    iaChannelNumbers = null;
    vTimestamps = new Vector();
    vaCellData = new Vector[0];
  }

  protected String getTimestamp(int nRow) throws NoSuchElementException {
    try {
      return NaUtils.format((Date) vTimestamps.elementAt(nRow), sDateFormat);
    } catch (Exception e) {
      throw new NoSuchElementException();
    }
  }

  protected abstract void notifyDataUpdated(int rowsAdded, int rowsRemoved);

  protected abstract void notifyReset();

  /*******************************************************************************************************************************************
   Private Methods

   *******************************************************************************************************************************************/

  private void resetColumns() {
    iaChannelNumbers = null;

    if (columnProps == null) {
      vTimestamps = new Vector();
      vaCellData = new Vector[0];
    } else {
      vTimestamps = new Vector();
      // Drops all rows and builds one empty Vector per column. The column count is getLength, the
      // longest of the three property arrays.
      vaCellData = new Vector[columnProps.getLength()];

      for (int i = 0; i < columnProps.getLength(); i++)
        vaCellData[i] = new Vector();
    }

  }

  private void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    // Only columnProps, iHistorySize and sDateFormat are serialized. After reading, the transient
    // vectors are recreated empty with zero columns, and subscriptions are inactive.
    s.defaultReadObject();
    initTransients();
  }

  /*******************************************************************************************************************************************
   Local References
   
   *******************************************************************************************************************************************/

  /* properties */
  private ColumnProperties columnProps;
  private int iHistorySize;
  private String sDateFormat;

  /* transients */
  private transient int[] iaChannelNumbers;
  /**
   * Column i matches publication name i in columnProps; its cells run newest first, aligned with
   * vTimestamps.
   */
  private transient Vector[] vaCellData; // each column is stored as a vector of cells
  private transient Vector vTimestamps;
  private transient SubscriptionHelper[] subHelpers;
  private transient boolean bSubscriptionsActive;

}
