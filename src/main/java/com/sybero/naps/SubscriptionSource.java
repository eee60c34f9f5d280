/*
 * Carries every subscription that shares one UNC path of a connection over a single reader thread.
 * Callers register subscriptions with createSubscription and start reading with open. The
 * EventReader thread reads fixed-size frames from its own SybeRo handle, decodes each into a
 * SubscriptionUpdate, passes it through the Filter and hands a SubscriptionEvent to the
 * subscriptions registered under its id. The subscription map has its own lock, so delivery does
 * not hold the source's lock. When the last subscription is removed or the link fails, the source
 * deregisters from the connection once, guarded by alive.
 */
package com.sybero.naps;

import com.sybero.SybeRo.SybeRo;
import com.sybero.util.RTIException;
import com.sybero.util.Timestamp;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class SubscriptionSource implements Closeable
{
  /**
   * An update frame is a 4-byte subscription id, an 8-byte server timestamp and 8 data bytes, as
   * read() decodes it; continuation frames of an octet sequence are one marker byte and 19 payload
   * bytes. The buffer holds 10000 frames, 200000 bytes.
   */
  static final int UPDATE_FRAME_SIZE = 20;
  static final int UPDATE_BUFFER_COUNT = 10000;

  /**
   * One Filter instance sees every update in arrival order, so its count carries across updates.
   */
  private final Filter filter = new Filter();

  private final Connection conn;
  private final Connection.SubscriberAdminAdapter adapter;
  private final String unc;
  private final SubscriptionMap subscriptions = new SubscriptionMap();

  private EventReader eventReader = null;
  /**
   * alive makes deregistration from the connection happen at most once, whether it is triggered by
   * removing the last subscription or by a lost connection.
   */
  private boolean alive = true;
  /**
   * Set when an octet read stops on a frame that is not a continuation, so the next read() decodes
   * that same frame instead of advancing past it.
   */
  private boolean primed = false;
  private boolean open = false;

  SubscriptionSource(Connection c, String unc)
  {
    this.conn = c;
    this.adapter = conn.getSubscriberAdminAdapter();
    this.unc = unc;
  }

  synchronized void createSubscription(Subscription subscription,
                                       String publicationName,
                                       int subscriptionId,
                                       PublicationType publicationType,
                                       String engrUnits)
  {
    // The subscription is initialized before it enters the map, so the reader cannot deliver to it
    // before it has its adapter and type.
    subscription.initialize(adapter, this,
        publicationName, subscriptionId, publicationType, engrUnits);
    subscriptions.add(subscriptionId, subscription);
  }

  public String getUnc()
  {
    return unc;
  }

  void removeSubscription(Subscription subscription)
  {
    synchronized (this)
    {
      int id = subscription.getSubscriptionId();
      // Cancel is sent only if this exact subscription was still registered, so removing it a
      // second time does nothing.
      if (subscriptions.remove(id, subscription))
      {
        try
        {
          adapter.Cancel(subscription);
        }
        catch (Exception ignored)
        {
        }
      }
    }
    // The empty check runs later through the connection and retakes this lock, so a subscription
    // added in the meantime keeps the source alive.
    conn.executeSynchronized(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (SubscriptionSource.this)
        {
          if (subscriptions.isEmpty())
          {
            if (alive)
            {
              alive = false;
              conn.removeSubscriptionSource(unc);
              eventReader.close();
            }
          }
        }
      }
    });
  }

  public synchronized void open() throws CommunicationException
  {
    // The reader is created and started only once; later calls do nothing.
    if (eventReader == null)
    {
      eventReader = new EventReader();
      // open is set before the thread starts so that deliver does not drop the first updates.
      open = true;
      eventReader.start();
    }
  }

  @Override
  public void close()
  {
    // Cleared first so deliver stops handing out updates while the subscriptions are being
    // cancelled.
    open = false;
    Subscription[] subscriptions = this.subscriptions.getSubscriptions();
    // Legacy adapters unsubscribe one publication name at a time; otherwise all simple names go in
    // a single CancelSubscriptions call. Failures are ignored so a failed cancel does not stop the
    // rest of the cleanup.
    if (adapter.isLegacy())
    {
      for (Subscription subscription : subscriptions)
      {
        try
        {
          adapter.UnSubscribe(subscription.getPublicationName());
        }
        catch (Exception ignored)
        {
        }
      }
    }
    else
    {
      List<String> simpleNameList = new ArrayList<>();
      for (Subscription subscription : subscriptions)
      {
        simpleNameList.add(subscription.getSimpleName());
      }
      String[] simpleNames = simpleNameList.toArray(new String[simpleNameList.size()]);
      try
      {
        adapter.CancelSubscriptions(unc, simpleNames);
      }
      catch (Exception ignored)
      {
      }
    }
    // The reader is closed before the map is cleared because EventReader.close takes the snapshot
    // of subscriptions it will later notify.
    eventReader.close();
    this.subscriptions.clear();
  }

  private boolean isOpen()
  {
    return open;
  }

  private boolean isValidSubscription(int subscriptionId)
  {
    // Id 0 is accepted even with nothing registered under it, because its frames carry the filter
    // count.
    return subscriptionId == 0 || subscriptions.contains(subscriptionId);
  }

  private synchronized PublicationType typeOf(int subscriptionId)
  {
    // Updates for subscription id 0 are always int64.
    return subscriptionId == 0 ? PublicationType.INT64 : subscriptions.typeOf(subscriptionId);
  }

  private void deliver(SubscriptionUpdate update)
  {
    if (isOpen())
    {
      // Filtering runs before the lookup, so an id 0 update sets the count even when no
      // subscription is registered for id 0.
      filter.process(update);
      // get returns a copy, so subscriptions can be added or removed while this loop calls them
      // without the source's lock.
      for (Subscription subscription : subscriptions.get(update.id))
      {
        subscription.update(new SubscriptionEvent(subscription, update));
      }
    }
  }

  private void connectionLost()
  {
    // Deregistration is queued on the connection, while each subscription is told directly on the
    // calling thread from a snapshot of the map.
    conn.executeSynchronized(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (SubscriptionSource.this)
        {
          // Only do it if we are still "alive"
          if (alive)
          {
            conn.removeSubscriptionSource(unc);
            alive = false;
          }
        }
      }
    });
    Subscription[] subscriptionsSnapshot = subscriptions.getSubscriptions();
    for (Subscription subscription : subscriptionsSnapshot)
    {
      subscription.connectionLost();
    }
  }

  /**
   * Reader thread with its own SybeRo connection and handle.
   */
  private class EventReader extends Thread implements Closeable
  {
    /**
     * na is the reader's own SybeRo client and handle the handle opened on //endpoint/unc;
     * networkBufferPos marks the current frame and networkBufferCount the frames still unread
     * after it.
     */
    private final SybeRo na;
    private final int handle;
    private final byte[] networkBuffer;
    private int networkBufferPos;
    private int networkBufferCount;
    private boolean open = false;
    private boolean closing = false;
    /**
     * Filled by close() with the subscriptions to notify once the run loop has ended.
     */
    private Optional<Collection<Subscription>> listeners = Optional.empty();

    EventReader() throws CommunicationException
    {
      String endpoint = SubscriptionSource.this.conn.getEndPointName();
      String path = "//" + endpoint + "/" + unc;
      try
      {
        na = new SybeRo(endpoint, SubscriptionSource.this.conn.getEndPointPort());
        handle = na.NAOpenHandle(path);
        networkBuffer = new byte[UPDATE_FRAME_SIZE * UPDATE_BUFFER_COUNT];
        networkBufferCount = 0;
        open = true;
      }
      catch (RTIException e)
      {
        // A failure to connect or open the handle reaches the caller of SubscriptionSource.open as
        // a CommunicationException.
        throw new CommunicationException(e, "Unable to establish the network connection to the SybeRo: " + e);
      }
      try
      {
        // The thread name carries the handle and path; a failure to set it is ignored.
        setName(getClass().getSimpleName() + "-Thread-" + handle + ":" + path);
      }
      catch (Exception e)
      {
        // Ignore.
      }
    }

    public boolean isOpen()
    {
      return open;
    }

    @Override
    public synchronized void close()
    {
      if (isOpen())
      {
        // The snapshot is taken here because SubscriptionSource.close clears the map right after
        // calling this method.
        listeners = Optional.ofNullable(Arrays.asList(subscriptions.getSubscriptions()));
        // closing tells run() that the stop was requested rather than caused by a failed read.
        closing = true;
        open = false;
        try
        {
          na.NACloseHandle(handle);
        }
        catch (RTIException e)
        {
          // Ignore.
        }
      }
    }

    @Override
    public void run()
    {
      try
      {
        boolean lost = false;
        // The loop ends when close() clears open or when a read throws.
        while (isOpen() && !lost)
        {
          try
          {
            SubscriptionUpdate next = read();
            deliver(next);
          }
          catch (CommunicationException ignored)
          {
            lost = true;
          }
        }
      }
      finally
      {
        // After a requested close, the snapshot is told the connection was lost; after a read
        // failure, the reader closes itself and, if it was still open, reports through the
        // source's connectionLost, which also deregisters the source.
        if (closing)
        {
          listeners.ifPresent(l -> l.forEach(subscription -> subscription.connectionLost()));
        }
        else
        {
          // Captured before close(), which clears open.
          boolean open = isOpen();
          close();
          if (open)
          {
            connectionLost();
          }
        }
      }
    }

    private SubscriptionUpdate read() throws CommunicationException
    {
      int lastId = -1;
      int updateId;
      do
      {
        // A frame left over from a stopped octet read is reused here without advancing the
        // position.
        if (!primed)
        {
          if (networkBufferCount == 0)
          {
            // Refill: the available bytes become whole frames, at least 1 and at most 10000; for
            // example 65 bytes gives 3 frames, so 60 bytes are requested and the other 5 wait for
            // the next refill.
            networkBufferCount = na.NAGetAvail(handle);
            if (networkBufferCount < 0)
            {
              throw new CommunicationException(null, "SybeRo read failed");
            }
            networkBufferCount /= UPDATE_FRAME_SIZE;
            if (networkBufferCount == 0)
            {
              networkBufferCount = 1;
            }
            else if (networkBufferCount > UPDATE_BUFFER_COUNT)
            {
              networkBufferCount = UPDATE_BUFFER_COUNT;
            }
            int netCount = networkBufferCount * UPDATE_FRAME_SIZE;
            if (na.NAGetData(handle, netCount, networkBuffer) < 0)
            {
              throw new CommunicationException(null, "SybeRo read failed");
            }
            networkBufferPos = 0;
          }
          else
          {
            // Otherwise move to the next frame already in the buffer.
            networkBufferPos += UPDATE_FRAME_SIZE;
          }
          --networkBufferCount;
        }
        else
        {
          primed = false;
        }
        // Frames whose id is neither registered nor 0 are skipped by the loop condition.
        updateId = (int) extractValue(networkBuffer, networkBufferPos, 4);
      }
      while (!isValidSubscription(updateId));
      Timestamp serverTimestamp = new Timestamp(extractValue(networkBuffer, networkBufferPos + 4, 8));
      PublicationType type = typeOf(updateId);
      // The 8 data bytes are read big-endian and then narrowed according to the publication type.
      long data = formatData(extractValue(networkBuffer, networkBufferPos + 12, 8), type);
      SubscriptionUpdate update;
      if (type == PublicationType.OCTET_SEQUENCE)
      {
        // For octet sequences the data word holds the length and the first bytes; the rest comes
        // from the frames that follow.
        byte[] bytes = read(data);
        update = new SubscriptionUpdate(updateId, serverTimestamp, data, bytes);
      }
      else
      {
        update = new SubscriptionUpdate(updateId, serverTimestamp, data);
      }
      return update;
    }

    private byte[] read(long data) throws CommunicationException
    {
      // The upper 32 bits hold the byte count; a negative count yields null bytes.
      int length = (int) (data >> 32);
      if (length < 0)
      {
        return null;
      }
      else
      {
        // The first allocation is capped at 3 + 19 * 10000 = 190003 bytes; the copy loop below grows it as
        // needed.
        byte[] buffer = new byte[Math.min(length, 3 + (UPDATE_FRAME_SIZE - 1) * UPDATE_BUFFER_COUNT)];
        // Bits 24 to 30 hold the marker that each continuation frame must repeat in the low 7 bits
        // of its first byte.
        byte subsequent = (byte) ((data >> 24) & 127);
        if (length > 0)
        {
          // The three low bytes of the data word are the first three payload bytes.
          buffer[0] = (byte) (data >> 16);
        }
        if (length > 1)
        {
          buffer[1] = (byte) (data >> 8);
        }
        if (length > 2)
        {
          buffer[2] = (byte) data;
        }
        if (length > 3)
        {
          // Each continuation frame adds up to 19 bytes; for example length 50 takes 3 inline
          // bytes, then frames of 19, 19 and 9.
          int copyLen = length - 3;
          int copySize;
          for (int destPos = 3; destPos < length; destPos += copySize)
          {
            if (networkBufferCount == 0)
            {
              networkBufferCount = na.NAGetAvail(handle);
              if (networkBufferCount < 0)
              {
                throw new CommunicationException(null, "SybeRo read failed");
              }
              networkBufferCount /= UPDATE_FRAME_SIZE;
              if (networkBufferCount == 0)
              {
                networkBufferCount = 1;
              }
              else if (networkBufferCount > UPDATE_BUFFER_COUNT)
              {
                networkBufferCount = UPDATE_BUFFER_COUNT;
              }
              int netCount = networkBufferCount * UPDATE_FRAME_SIZE;
              if (na.NAGetData(handle, netCount, networkBuffer) < 0)
              {
                throw new CommunicationException(null, "SybeRo read failed");
              }
              networkBufferPos = 0;
            }
            else
            {
              networkBufferPos += UPDATE_FRAME_SIZE;
            }
            --networkBufferCount;
            // A continuation frame has the high bit of its first byte set.
            if (networkBuffer[networkBufferPos] < 0)
            {
              byte chainByte = (byte) (networkBuffer[networkBufferPos] & 127);
              if (chainByte == subsequent)
              {
                copySize = Math.min(copyLen, UPDATE_FRAME_SIZE - 1);
                if (destPos + copySize > buffer.length)
                {
                  // Grows to at least what this copy needs, or to double the current size when
                  // that is larger, but never past length.
                  buffer = Arrays.copyOf(buffer,
                      (int) Math.min(length, Math.max(destPos + copySize, 2L * buffer.length)));
                }
                System.arraycopy(networkBuffer, networkBufferPos + 1,
                    buffer, destPos, copySize);
                copyLen -= copySize;
              }
              else
              {
                // A frame with a different marker ends the sequence; it is kept for the next
                // read() and the bytes gathered so far are discarded.
                primed = true;
                return null;
              }
            }
            else
            {
              // Not a continuation frame; leave it for the next read().
              primed = true;
              return null;
            }
          }
        }
        return buffer;
      }
    }

    private long extractValue(byte[] buffer, int offset, int length) throws ArrayIndexOutOfBoundsException
    {
      long data = 0;
      for (int i = 0; i < length; ++i)
      {
        // Big-endian assembly: bytes 00 00 01 02 give 258.
        data = (data << 8) | (buffer[offset + i] & 0xFF);
      }
      return data;
    }

    /**
     * Narrow values sit in the high bytes of the 8-byte word; the arithmetic shift moves them down
     * and keeps the sign, so INT16 bytes FF FE followed by zeros give -2. Other types, including
     * octet sequences, keep all 64 bits.
     */
    private long formatData(long data, PublicationType type)
    {
      switch (type.value())
      {
        case PublicationType._INT8:
          data >>= 56;
          break;

        case PublicationType._INT16:
          data >>= 48;
          break;

        case PublicationType._INT32:
        case PublicationType._REAL32:
          data >>= 32;
          break;

        default:
          break;
      }
      return data;
    }
  }

  static class SubscriptionUpdate
  {
    /**
     * Set by Filter.process before the update is delivered.
     */
    private boolean filtered = false;
    final int id;
    final Timestamp timestamp;
    final long data;
    final byte[] bytes;

    SubscriptionUpdate(int id, Timestamp timestamp, long data)
    {
      this(id, timestamp, data, null);
    }

    SubscriptionUpdate(int id, Timestamp timestamp, long data, byte[] bytes)
    {
      this.id = id;
      this.timestamp = timestamp;
      this.data = data;
      this.bytes = bytes;
    }

    /**
     * Also false for an octet sequence whose length was negative or whose continuation chain
     * broke.
     */
    boolean isRaw()
    {
      return bytes != null;
    }

    boolean isFiltered()
    {
      return filtered;
    }

    @Override
    public String toString()
    {
      return "SubscriptionUpdate{" +
                 "filtered=" + filtered +
                 ", id=" + id +
                 ", data=" + data +
                 '}';
    }
  }

  static class Filter
  {
    /**
     * Number of updates still to mark; each id 0 update replaces it rather than adding to it. For
     * example, id 0 with data 2 marks itself and the next two updates.
     */
    private long size = 0;

    public void process(SubscriptionUpdate update)
    {
      if (update.id == 0)
      {
        // Id 0 carries the number of following updates to mark as filtered.
        size = update.data;
        update.filtered = true;
      }
      else
      {
        if (size > 0L)
        {
          update.filtered = true;
          --size;
        }
      }
    }
  }

  static class SubscriptionMap
  {
    /**
     * Each id maps to every subscription registered under it; all methods lock this map,
     * independently of SubscriptionSource's lock.
     */
    private final Map<Integer, List<Subscription>> map = new HashMap<>();

    public synchronized boolean isEmpty()
    {
      return map.isEmpty();
    }

    public synchronized void add(int subscriptionId, Subscription subscription)
    {
      List<Subscription> list = map.get(subscriptionId);
      if (list == null)
      {
        list = new ArrayList<>();
        map.put(subscriptionId, list);
      }
      list.add(subscription);
    }

    public synchronized boolean remove(int subscriptionId, Subscription subscription)
    {
      boolean removed = false;
      List<Subscription> list = map.get(subscriptionId);
      if (list != null)
      {
        removed = list.remove(subscription);
        // Empty lists are dropped so that contains and isEmpty see only ids that still have
        // subscriptions.
        if (list.isEmpty())
        {
          map.remove(subscriptionId);
        }
      }
      return removed;
    }

    public synchronized void clear()
    {
      map.clear();
    }

    public synchronized boolean contains(int subscriptionId)
    {
      return map.containsKey(subscriptionId);
    }

    /**
     * The first subscription registered under the id decides the type used to decode it.
     */
    public synchronized PublicationType typeOf(int subscriptionId)
    {
      List<Subscription> list = map.get(subscriptionId);
      // Unknown ids default to int32.
      return list == null ?
          PublicationType.INT32 :
          list.get(0).getPublicationType();
    }

    public synchronized List<Subscription> get(int subscriptionId)
    {
      List<Subscription> list = map.get(subscriptionId);
      List<Subscription> result;
      if (list == null)
      {
        result = Collections.emptyList();
      }
      else
      {
        // A copy, so callers can iterate after the lock is released.
        result = new ArrayList<>(list);
      }
      return result;
    }

    /**
     * A subscription added under several ids appears once for each id.
     */
    public synchronized Subscription[] getSubscriptions()
    {
      List<Subscription> subscriptions = new LinkedList<>();
      Iterator<Map.Entry<Integer, List<Subscription>>> iterator = map.entrySet().iterator();
      while (iterator.hasNext())
      {
        for (Subscription subscription : iterator.next().getValue())
        {
          subscriptions.add(subscription);
        }
      }
      return subscriptions.toArray(new Subscription[subscriptions.size()]);
    }
  }
}
