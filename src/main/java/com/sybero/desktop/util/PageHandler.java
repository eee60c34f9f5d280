/*
 * Fetches one server page, trimmed to its <PRE> block when present, and pushes the text to
 * listeners, with a subclass naming the page in getPage. update reads only while the handler is
 * enabled by a reservation or reserved listener, or forced by expire; it skips the read when the
 * interval since the last read has not passed, and the updating flag lets one thread through at a
 * time. schedule runs a forced update on the server's thread pool. LogHandler picks the log page
 * by server version and can ask the server to clear it.
 */
package com.sybero.desktop.util;

import com.sybero.SybeRo.SybeRo;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.SecurityRequirementException;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;

/**
 * Reads a server page at most once per interval and passes its contents to the registered consumers. Only one thread
 * reads through the page handler at a time.
 * <p>
 */
public abstract class PageHandler
{

  /**
   * Weakly held keys; any entry keeps isEnabled true.
   */
  private final WeakUtils.WeakCache<Object> reservations = new WeakUtils.WeakCache<>();
  /**
   * Weakly held listeners that are notified like the others and also keep the handler enabled;
   * changed under the listeners lock.
   */
  private final WeakUtils.WeakCache<Consumer<String>> reservedListeners = new WeakUtils.WeakCache<>();
  /**
   * Strongly held listeners; they are notified but do not enable the handler.
   */
  private final List<Consumer<String>> listeners = new LinkedList<>();
  private final GenesisServer server;
  /**
   * Set while an update runs; a second caller finds it set and returns without waiting.
   */
  private final AtomicBoolean updating = new AtomicBoolean( false );
  /**
   * Forces the next update to read even when disabled; cleared at the end of every update that got
   * past the updating check.
   */
  private boolean once = false;
  private String contents = "";
  private Duration interval = Duration.ofSeconds( 10 ); // minimum time between reads
  /**
   * Instant.MIN makes the first update treat the interval as elapsed; last and age are set
   * together just before each read.
   */
  private Instant last = Instant.MIN;
  private Instant age = Instant.MIN;
  private final static String OpenPreTag = "<PRE>";
  private final static String ClosePreTag = "</PRE>";

  public PageHandler( GenesisServer server )
  {
    this.server = server;
  }

  public Instant getAge()
  {
    return age;
  }

  public boolean isFectched()
  {
    // age is set before readImpl runs, so a read that throws still counts as fetched.
    return getAge().compareTo( Instant.MIN ) != 0;
  }

  public boolean isEnabled()
  {
    // Plain listeners do not count; with no reservations or reserved listeners, only expire or
    // schedule makes update read.
    return reservations.size() > 0 || reservedListeners.size() > 0;
  }

  /**
   * Keeps the page handler enabled so that updates read new information. The reservations are a weak hash cache.
   * <p>
   * @param key the reserving object
   */
  public void addReservation( Object key )
  {
    synchronized (reservations)
    {
      reservations.add( key );
    }
  }

  /**
   * Allows for removal of reserved slots on this handler. Reservations are a weak hash cache.
   * <p>
   * @param key the reserving object
   */
  public void removeReservation( Object key )
  {
    synchronized (reservations)
    {
      reservations.remove( key );
    }
  }

  public Duration getInterval()
  {
    return this.interval;
  }

  public void setInterval( Duration minimum )
  {
    this.interval = minimum;
  }

  public GenesisServer getServer()
  {
    return server;
  }

  public String getContents()
  {
    return contents;
  }

  @Override
  public String toString()
  {
    return getContents();
  }

  /**
   * Forces the next update to read the page regardless of the interval.
   * <p>
   */
  public void expire()
  {
    this.once = true;
  }

  /**
   * The reserved listeners are like any other listeners but are held in a weak hash cache and also keep the handler
   * enabled.
   * <p>
   * @param listener the listener to add
   */
  public void addReservedListener( Consumer<String> listener )
  {
    synchronized (listeners)
    {
      reservedListeners.add( listener );
    }
  }

  public void addListener( Consumer<String> listener )
  {
    synchronized (listeners)
    {
      this.listeners.add( listener );
    }
  }

  public void removeListener( Consumer<String> listener )
  {
    synchronized (listeners)
    {
      listeners.remove( listener );
      reservedListeners.remove( listener );
    }
  }

  public CompletableFuture<Void> schedule()
  {
    return CompletableFuture.runAsync( () ->
    {
      expire();
      update();
    }, server.getThreadPoolExecutor() );
  }

  public void update()
  {
    if( ( once || isEnabled() ) && updating.compareAndSet( false, true ) )
    {
      try
      {
        // Example: with the 10-second default and a read 4 seconds ago, elapsed is false and
        // nothing is read unless once is set. The comparison is strict, so exactly the interval
        // does not count.
        boolean elapsed = Duration.between( last, Instant.now() ).compareTo( interval ) > 0;
        if( once || elapsed )
        {
          // Stamped before reading, so the interval runs from the attempt and a failing read is
          // not retried until it passes again.
          age = last = Instant.now();
          // If readImpl or process throws, contents keeps its previous value and no listener is
          // called; the outer catch logs the failure.
          contents = process( readImpl() );

          synchronized (listeners)
          {
            for( Consumer<String> listener : listeners )
            {
              // Each listener is isolated: a RuntimeException is logged and the remaining
              // listeners still get the contents.
              try
              {
                listener.accept( contents );
              }
              catch( RuntimeException ex )
              {
                LogMessageBuilder.create( Level.SEVERE ).operation( "pagehandler.update" ).add( server ).error( ex ).log();
              }
            }

            for( Consumer<String> listener : reservedListeners )
            {
              try
              {
                listener.accept( contents );
              }
              catch( RuntimeException ex )
              {
                LogMessageBuilder.create( Level.SEVERE ).operation( "pagehandler.update" ).add( server ).error( ex ).log();
              }
            }
          }

        }
      }
      catch( Exception ex )
      {
        LogMessageBuilder.create( Level.WARNING ).debug().add( server ).operation( "pagehandler.update" ).error( ex ).log();
      }
      finally
      {
        // Clearing once here uses up a forced update even when the read failed.
        once = false;
        updating.set( false );
      }
    }
  }

  protected String readImpl()
      throws AuthenticationType.AuthenticationFailureException, PageReader.HttpException, IOException, SybeRo.NAServiceUnavailableException, TimeoutException, InterruptedException, SecurityRequirementException
  {
    String page = getPage();
    // Reads asynchronously, with the server's ping timeout as the limit.
    return server.readAsynchronously( new PageReader( server, page ), server.getPingTimeout() );
  }

  abstract protected String getPage();

  /**
   * Returns the trimmed text between the first <PRE> and the following </PRE>, with tags matched
   * case-sensitively, or else the input unchanged. Example: "<html><PRE>\n a\n</PRE>" gives "a".
   */
  private static String process( String input )
  {
    String result = input;
    int openPreIndex = result.indexOf( OpenPreTag );
    if( openPreIndex > 0 )
    {
      int closePreIndex = result.indexOf( ClosePreTag, openPreIndex );
      if( closePreIndex > 0 )
      {
        String formatted = result.substring( openPreIndex + OpenPreTag.length(), closePreIndex ).trim();
        result = formatted;
      }
    }
    return result;
  }

  /**
   * Reads and clears the server log page.
   */
  public static class LogHandler extends PageHandler
  {

    public LogHandler( GenesisServer server )
    {
      super( server );
    }

    public void clear()
    {
      try
      {
        String page = getPage();
        // Asks the server to clear the log, then forces a re-read so listeners see the cleared
        // page. Any failure, including an undefined version from getPage, is logged and not
        // thrown.
        getServer().readPage( page + "?Clear=Clear+Log" );
        expire();
        update();
      }
      catch( Exception ex )
      {
        getServer().getLogger().log( Level.SEVERE, "{0}, {1}", new Object[]
        {
          this, ex.getLocalizedMessage(), ex
        } );
      }
    }

    @Override
    protected String getPage()
    {
      ServerVersion ver = getServer().getVersion();
      String page;
      if( ver.isDefined() )
      {
        // Version 8 and later serve the log at /nalog.html, earlier versions at /status/nalog.htm.
        // An undefined version throws; inside update that exception is caught and logged as a
        // warning.
        page = ver.compareTo( ServerVersion.of( 8 ) ) >= 0 ? "/nalog.html" : "/status/nalog.htm";
      }
      else
      {
        throw new UnsupportedOperationException( "Unable to determine URL based on version info " + ver );
      }
      return page;
    }
  }
}
