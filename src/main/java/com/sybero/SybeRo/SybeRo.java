package com.sybero.SybeRo;

import com.sybero.net.HttpUtils;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.RTIException;
import com.sybero.util.TextManager;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * A SybeRo object represents a connection to a SybeRo server.
 * A SybeRo object opens/closes individual SybeRo communication
 * points that allow subsequent read/write operations to those communication points.
 * </p>
 */
@SuppressWarnings({"deprecation", "WeakerAccess", "unused", "UnusedReturnValue"})
public class SybeRo implements Closeable
{
  public static final Charset ASCII_CHARSET = Charset.forName("US-ASCII");

  /**
   * This constructor creates an instance of a SybeRo object. This object will represent
   * a connection to the SybeRo service on the specified server.<br>
   * 'iPoolSize' is ignored but provided for compatibility.<br>
   * @param szServerName The name or IP address of the server running the SybeRo service.
   * @param iPortNumber The port number used by the SybeRo service.
   * @param iPoolSize This parameter is no longer used.
   *
   * @throws RTIException If this constructor fails for any reason.
   */
  public SybeRo(String szServerName, int iPortNumber, int iPoolSize) throws RTIException
  {
    this(szServerName, iPortNumber, null, iPoolSize);
  }

  /**
   * This constructor creates an instance of a SybeRo object. This object will represent
   * a connection to the SybeRo service on the specified server.<br>
   * @param szServerName The name or IP address of the server running the SybeRo service.
   * @param iPortNumber The port number used by the SybeRo service.
   *
   * @throws RTIException If this constructor fails for any reason.
   */
  public SybeRo(String szServerName, int iPortNumber) throws RTIException
  {
    this(szServerName, iPortNumber, null, 0);
  }

  /**
   * Gets the {@link Logger} for {@link SybeRo}.
   * <p>
   * When using {@link java.util.logging.LogManager} SybeRo defines two properties:<br>
   * <b>"com.sybero.io.Logger"</b> which defines the name of the logger for SybeRo, default "com.sybero.io.Logger".<br>
   * <b>"com.sybero.io.Level"</b> which defines level the logger is set to for SybeRo, default "SEVERE"
   * </p>
   * @return The instance of the logger.
   */
  public Logger getLogger() {
    return logger;
  }

  /**
   * Instantiates a SybeRo object. The third and fourth parameters are not used.
   */
  public SybeRo(String szServerName, int iPortNumber, String obj, int iPoolSize) throws RTIException
  {
    super();

    //Fill Handle array
    for(int i = 0; i < MAX_NA_PIPES; i++) {
      // Every slot starts as null, so a handle is simply an index into this list. An ArrayList's
      // initial capacity gives no slots by itself, so get or set on 0..199 would otherwise throw.
      pipeList.add(null);
    }

    //The server name and port are internalized for future use as necessary.
    this.szNAServer = szServerName;
    this.iNAServerPort = iPortNumber;

    // Computed once. Errors are logged only if the logger's level is finer than INFO (CONFIG, FINE
    // and below). With the default SEVERE level nothing is logged, and changing the level later
    // has no effect on this instance.
    doLog = logger.getLevel().intValue() < Level.INFO.intValue(); //reduce log checks for performance
  }

  //***************************************************************************************

  /**
   * Create a pipe. <code>szUNC</code> is a "network path" specifying a physical network device,
   * a database alias, or a database table to connect to. Examples: "\TTYA\", "\DEM100", "\MYDATABASE\MYTABLE".<br>
   * Access modes are <code>NAOPEN_WRITE</code>, <code>NAOPEN_READ</code>, <code>NAOPEN_READWRITE</code>
   * (note that "read" means Get and "write" means Put). Without <code>NAOPEN_IOCTL</code>,
   * bit <code>NAOPEN_DATA</code> is implied.<br>
   *
   * @param szUNCName uNC name of the device to open
   * @param iOpenMode open mode
   * @param iPriority priority passed to the pipe
   * @return pipe number
   * @throws com.sybero.util.RTIException Thrown if the pipe couldn't be opened.
   *
   * @deprecated
   */
  @Deprecated
  public synchronized int NAOpenHandle(String szUNCName, int iOpenMode, int iPriority) throws RTIException
  {
    String           szIP = null;
    SybeRoPipe   pipe = null;
    String           szHash;
    NaProtocol       naip = null;
    ServerIoctlConnection iote = null;

    //check for nonsensical conditions
    if ((((iOpenMode & NAOPEN_READ) != 0) && ((iOpenMode & NAOPEN_WRITE) != 0) && ((iOpenMode & NAOPEN_IOCTL) == 0)) ||
      ((iOpenMode & NAOPEN_READWRITE) == 0) || (((iOpenMode & NAOPEN_DATA) != 0) && ((iOpenMode & NAOPEN_IOCTL) != 0)))
    {
      // Rejected with -2353: READ and WRITE together without IOCTL, neither READ nor WRITE, or
      // DATA together with IOCTL. So a data pipe carries one direction only, while an IOCTL pipe
      // may carry both.
      throw new RTIException(RTIErrors.getRTIErrorMsg(RTIErrors.NA_OPEN_MODE_ERR_NUM), RTIErrors.NA_OPEN_MODE_ERR_NUM);
    }

    //extract TCP address, TCP port, and server UNC
    SybeRoPipe.PipeEndpoint ie = SybeRoPipe.PipeEndpoint.parse(szUNCName, szNAServer, iNAServerPort);

    NaProtocol naipTemp = null;

    //make sure there is room to open the handle.
    int iReturn = -1;
    // The handle is the index of the first empty slot. The slot is filled only after the open
    // succeeds. This method and getImplicitIoctlPipe both synchronize on this object, so nothing
    // else claims the slot in between.
    for (int i = 0; i < MAX_NA_PIPES; i++)
    {
      if ((pipe = pipeList.get(i)) == null)
      {
        iReturn = i;
        break;
      }
    }

    //if a handle cannot be found, fail.
    if (iReturn == -1)
    {
      // All 200 slots are in use, counting implicit IOCTL pipes opened on behalf of data pipes.
      throw new RTIException(RTIErrors.getRTIErrorMsg(RTIErrors.NA_MAX_CPIPE_ERR_NUM), RTIErrors.NA_MAX_CPIPE_ERR_NUM);
    }

    //Determine if the user wants to create a data pipe or a background (IOCTL) pipe.
    if ((iOpenMode & NAOPEN_IOCTL) == NAOPEN_IOCTL)
    {
      //reuse an implicitly opened background pipe for the same endpoint
      SybeRoPipe tempPipe = null;
      // An IOCTL pipe opened implicitly for a data pipe of the same endpoint is adopted rather
      // than opening a second one. It loses its implicit flag, so closing the data pipe no longer
      // closes it, and its existing handle is returned. The free slot found above stays unused and
      // no connection user is added.
      for (int i = 0; i < MAX_NA_PIPES; i++)
      {
        if ((tempPipe = pipeList.get(i)) != null)
        {
          if (SybeRoIoctlPipe.class == tempPipe.getClass())
          {
            SybeRoIoctlPipe tempIoctlPipe = (SybeRoIoctlPipe) tempPipe;
            if ((tempIoctlPipe.equals(ie)) && (tempIoctlPipe.bImplicitOpen))
            {
              tempIoctlPipe.bImplicitOpen = false;
              return i;
            }
          }
        }
      }

      //A pipe was not found. Try to establish a connection to the SybeRo service
      szHash = ie.getHash();
      // IOCTL pipes to the same host and port share one ServerIoctlConnection, keyed by the
      // endpoint hash. iNumberOfUsers counts the pipes using it, and every failure or close path
      // takes one back.
      iote = htServerIoctlConnections.get(szHash);

      if (iote == null)
      {
        //If the socket to the SybeRo service cannot be created, fail.
        try
        {
          naipTemp = new NaProtocol(ie, true);
        }
        catch (Exception ex)
        {
          if(doLog)
          {
            getLogger().log(Level.SEVERE, "{0}, NAOpenHandle {1}: {2}", 
              args(szNAServer, szUNCName, ex.toString(), ex));
          }
          throw new RTIException(RTIErrors.getRTIErrorMsg(RTIErrors.NA_UNC_NEW_CONNECTION_ERR_NUM), RTIErrors.NA_UNC_NEW_CONNECTION_ERR_NUM, ex);
        }

        iote = new ServerIoctlConnection(ie, naipTemp);
        htServerIoctlConnections.put(szHash, iote);
      }
      else //this server ip is contained in ServerIoctlConnection hashtable, increment number of users
      {
        // An existing connection is reused. The count rises so that closing another pipe does not
        // tear it down under this one.
        iote.iNumberOfUsers++;
        naipTemp = iote.naip;
      }

      //at this point, "naipTemp" is the protocol to use for this connection, and "iote" is the connection entry.

      pipe = new SybeRoIoctlPipe(szUNCName, iOpenMode, iPriority, ie);
    }
    else //szUNCName does not indicate a background pipe.
    {
      //create a data pipe for this handle.
      pipe = new SybeRoDataPipe(szUNCName, iOpenMode | NAOPEN_DATA, iPriority, ie);
      // A data pipe registers no shared connection, so naipTemp stays null and the unwinding below
      // has no count to undo.
      szHash = null;
      iote = null;
    }

    //Before you can use this pipe it must be opened at the server level
    try
    {
      // The pipe is opened before it is stored, so a failed open leaves the chosen slot empty and
      // the handle unused.
      pipe.open(naipTemp);
    }
    catch (IOException e)
    {
      //if opening this pipe fails, unwind the operations completed up to this point:
      //  1.) If necessary, decrement iNumberOfUsers of the connection to the SybeRo service
      //  2.) If it has no users left, remove it from the Ioctl hashtable and close it
      //  3.) release the new pipe.

      if ((iOpenMode & NAOPEN_IOCTL) == NAOPEN_IOCTL)
      {
        // Undo the user added above. The last user removes the entry and closes the shared
        // connection, so a later open starts a fresh one.
        iote.iNumberOfUsers--;
        if (iote.iNumberOfUsers == 0)
        {
          htServerIoctlConnections.remove(szHash);
          iote.delete();
        }
      }
      pipe.delete();
      
      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAOpenHandle {1}: {2}", 
          args(szNAServer, szUNCName, e.toString(), e));
      }

      // I/O failures surface as -2202 with the cause attached. An RTIException from open is
      // rethrown unchanged below.
      throw new RTIException(RTIErrors.getRTIErrorMsg(RTIErrors.NA_OPEN_IO_ERR_NUM), RTIErrors.NA_OPEN_IO_ERR_NUM, e);
    }
    catch (RTIException e)
    {
      //if opening this pipe fails, unwind the operations completed up to this point:
      //  1.) If necessary, decrement iNumberOfUsers of the connection to the SybeRo service
      //  2.) If it has no users left, remove it from the Ioctl hashtable and close it
      //  3.) release the new pipe.

      if ((iOpenMode & NAOPEN_IOCTL) == NAOPEN_IOCTL)
      {
        iote.iNumberOfUsers--;
        if (iote.iNumberOfUsers == 0)
        {
          htServerIoctlConnections.remove(szHash);
          iote.delete();
        }
      }
      pipe.delete();

      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAOpenHandle {1}: {2}", 
          args(szNAServer, szUNCName, e.toString(), e));
      }
      throw e;
    }

    //update connection handles
    pipeList.set(iReturn, pipe);

    return iReturn;
  }

  /**
   * Create a pipe. <code>szUNC</code> is a "network path" specifying a physical network device,
   * a database alias, or a database table to connect to. Examples: "\TTYA\", "\DEM100", "\MYDATABASE\MYTABLE".<br>
   * Access modes are <code>NAOPEN_WRITE</code>, <code>NAOPEN_READ</code>, <code>NAOPEN_READWRITE</code>
   * (note that "read" means Get and "write" means Put). Without <code>NAOPEN_IOCTL</code>,
   * bit <code>NAOPEN_DATA</code> is implied.<br>
   *
   * @param szUNCName an address belonging to a device
   * @param iOpenMode open mode
   * @return handle of the pipe to use
   * @throws com.sybero.util.RTIException Thrown if the pipe couldn't be opened.
   *
   * @deprecated This method uses the default priority 5.
   */
  @Deprecated
  public int NAOpenHandle(String szUNCName, int iOpenMode) throws RTIException
  {
    // Priority 5 is the default used by all shorter overloads.
    return NAOpenHandle(szUNCName, iOpenMode, 5);
  }

  /**
   * Create a data pipe using default values:<br>
   * Access Mode: {@link SybeRo#NAOPEN_READ}<br>
   * Priority:    {@code 5}<br>
   *
   * @param szUNCName an address belonging to a device
   * @return handle of the pipe to use
   * @throws com.sybero.util.RTIException Thrown if the pipe couldn't be opened.
   *
   * @deprecated This method uses default argument values.
   */
  @Deprecated
  public int NAOpenHandle(String szUNCName) throws RTIException
  {
    // Read-only data pipe; NAOPEN_DATA is added by the main overload because IOCTL is not set.
    return NAOpenHandle(szUNCName, NAOPEN_READ, 5);
  }

  /**
   * Closes or destroys an object established with an open call.<br>
   * @param iHandle the handle of the connection to close
   * @throws com.sybero.util.RTIException thrown if there's a problem closing this pipe.
   *
   * @deprecated
   */
  @Deprecated
  public synchronized void NACloseHandle(int iHandle) throws RTIException
  {
    int[]            rc = new int[1];
    // NAOPEN_DONT_CARE matches any open pipe, data or IOCTL, in any direction. Only an empty or
    // out-of-range handle fails, with -2312.
    SybeRoPipe   pipe = getPipe(iHandle, NAOPEN_DONT_CARE, rc);

    if (rc[0] != 0)
    {
      setErrorReturn(rc[0], "NACloseHandle", null);
      throw new RTIException(RTIErrors.getRTIErrorMsg(rc[0]), rc[0]);
    }
    SybeRoIoctlPipe pipeToClose = null;

    //for a data pipe, also close its implicitly opened IOCTL pipe
    if (pipe instanceof SybeRoIoctlPipe == false)
    {
      //look for the background IOCTL Pipe
      SybeRoPipe tempPipe = null;
      // A data pipe may own an implicit IOCTL pipe created on its first IOCTL call. That slot is
      // freed here and the pipe closed below. An IOCTL pipe that was explicitly opened or adopted
      // is left alone.
      for (int i = 0; i < MAX_NA_PIPES; i++)
      {
        if ((tempPipe = pipeList.get(i)) != null)
        {
          if ((SybeRoIoctlPipe.class == tempPipe.getClass()) && tempPipe.equals(pipe))
          {
            if(((SybeRoIoctlPipe) tempPipe).bImplicitOpen)
            {
              pipeToClose = (SybeRoIoctlPipe) tempPipe;
              pipeList.set(i, null);
              break;
            }
          }
        }
      }
    }
    else
    {
      // Closing an IOCTL handle closes that pipe itself; its slot is freed at the end.
      pipeToClose = (SybeRoIoctlPipe) pipe;
    }

    if (pipeToClose != null) //the IOCTL pipe was found
    {
      // Same key form as the one built in getImplicitIoctlPipe.
      String szHash = pipe.szIPAddress + Integer.toString(pipe.iPortNumber);
      //close the IOCTL pipe
      pipeToClose.close();

      //the ioctl pipe for this connection has now been closed.
      //Now we decrement the number of connections accessing this SybeRo service
      ServerIoctlConnection iote = null;

      // If a background socket to the SybeRo service is found, decrement the number of users
      //    that are using this socket.
      if ((iote = htServerIoctlConnections.get(szHash)) != null)
      {
        // One user fewer on the shared connection. At zero the entry is dropped and the connection
        // closed, so no idle background socket remains.
        iote.iNumberOfUsers--;
        //When iNumberOfUsers reaches 0, we close the backgroundsocket
        // to the SybeRo service
        if (iote.iNumberOfUsers == 0)
        {
          htServerIoctlConnections.remove(szHash);
          iote.delete();
        }
      }
    }

    //remove from Pipe list array
    pipeList.set(iHandle, null);
    // The slot is cleared before delete, so the handle is free even if delete throws.
    pipe.delete();
  }

  /**
   * Configures the SybeRo connection so that it will
   * transmit ASCII or binary data, depending on the options
   * within the configuration file.
   * If applet is not null, the config file is located relative
   * to the applet's document base, otherwise, it is opened
   * as a local file.
   * This routine does not support background pipes, nor pipes
   * opened for read-only access. It should be used to configure
   * simple communications points only.
   *
   * @param iHandle A connection to a SybeRo communication
   * point. The connection must be open for write access.
   * @param applet An applet whose document base is used to
   * locate the configuration file, or null.
   * @param szFileName The name of the configuration file to use.
   * This is a .NAS file.
   * @return Returns 0 on success, or a standard error value.
   *
   * @deprecated No replacement.
   */
  @Deprecated
  public int NAConfig(int iHandle, Applet applet, String szFileName)
  {
    int[]            rc = new int[1];
    // Requires write access. An implicit IOCTL pipe carries its data pipe's open mode, DATA bit
    // included, so it can pass this check. The class test below rejects it with -2355.
    SybeRoPipe   pipe = getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA, rc);

    if (rc[0] != 0)
    {
      setErrorReturn(rc[0], "NAConfig");
      return rc[0];
    }
    if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn(RTIErrors.NA_PIPE_TYPE_ERR_NUM, "NAConfig");
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }

    BufferedReader file;
    try
    {
      // Without an applet or document base the name is a local file path; otherwise it resolves
      // against the document base URL. Any failure to open gives -2314.
      if ((applet == null) || (applet.getDocumentBase() == null))
      {
	// Lines are decoded with the platform default charset.
	file = new BufferedReader(new InputStreamReader(new FileInputStream(szFileName)));
      }
      else
      {
	URL url = new URL(applet.getDocumentBase(), szFileName);
	file = new BufferedReader(new InputStreamReader(url.openStream()));
      }
    }
    catch (Exception e)
    {
      setErrorReturn(RTIErrors.NA_DLOAD_OPEN_ERR_NUM, "NAConfig");
      return RTIErrors.NA_DLOAD_OPEN_ERR_NUM;
    }

    try
    {
      String szLine;
      while((szLine = file.readLine()) != null)
      {
        // Empty lines are skipped. readLine strips the terminator, so write appends CR LF to each
        // line: "BAUD 9600" goes out as 11 bytes.
        if (szLine.length() != 0)
        {
          // Any negative write result aborts the file with -2323. Lines already sent stay sent.
          if (NAPutString(iHandle, szLine) < 0)
          {
            setErrorReturn("NAConfig", RTIErrors.NA_DLOAD_WRITE_ERR_NUM);
            try
            {
              file.close();
            }
            catch (Exception e2)
            {
            }
            return RTIErrors.NA_DLOAD_WRITE_ERR_NUM;
          }
        }
      }
    }
    catch (IOException e3)
    {
      setErrorReturn("NAConfig", RTIErrors.NA_DLOAD_READ_ERR_NUM);
      try
      {
        file.close();
      }
      catch (Exception e2)
      {
      }
      return RTIErrors.NA_DLOAD_READ_ERR_NUM;
    }

    try
    {
      file.close();
    }
    catch (Exception e)
    {
    }
    return 0;
  }

  /**
   * Empties the receive buffer.
   * Specifically, if there is data in the buffer, this routine
   * reads and discards it, until no more data arrives
   * or until the timeout expires.
   *
   * @param iHandle A SybeRo handle opened with read
   * access.
   * @param lTimeout The maximum amount of time in milliseconds
   * to wait for the buffer to flush.
   * @param lSleep Period between checks for flushed buffer.
   * @param pBytes Returns the number of bytes discarded.
   * @return Returns 0 if the buffer was flushed, or a
   * standard negative error value otherwise.
   *
   * @deprecated This is deprecated because of the variability of
   * behavior, even for the same communications point.
   */
  @Deprecated
  public int NAFlush(int iHandle, long lTimeout, long lSleep, int[] pBytes)
  {
    int         iBytesRead = 0;
    // Discarded data is read in chunks of at most 255 bytes into this scratch buffer.
    byte[]      Buffer = new byte[255];
    int[]       rc = new int[1];
    SybeRoPipe pipe = getPipe(iHandle, NAOPEN_READ | NAOPEN_DATA, rc);
    int         iReturnValue = 0;

    if (rc[0] != 0)
    {
      setErrorReturn("NAFlush", rc[0]);
      return rc[0];
    }

    if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn("NAFlush", RTIErrors.NA_PIPE_TYPE_ERR_NUM);
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }

    // lTimeout is measured from this moment and checked before each read and each sleep.
    long lStartTime = System.currentTimeMillis();
    long lTimeOfTimeout = lTimeout;
    int iAvail;

    iAvail = NAGetAvailInternal((SybeRoDataPipe) pipe, 0);

    if (iAvail < 0)
    {
      iReturnValue = iAvail;
    }

    //drain the buffer, then sleep and check again until nothing more arrives
    do
    {
      // Drain everything currently available. A negative read or availability result is kept as
      // the return value and ends both loops.
      while ((iReturnValue >= 0) && (lTimeOfTimeout > (System.currentTimeMillis() - lStartTime)) && (iAvail > 0))
      {
        int iReadSize = iAvail;
        if (iReadSize > 255)
        {
          iReadSize = 255;
        }

        int read;
        if ((read = NAGetData(iHandle, iReadSize, Buffer)) > 0)
        {
          iBytesRead += read;
        }
        else
        {
          iReturnValue = read;
        }

        if (iReturnValue >= 0)
        {
          iAvail = NAGetAvailInternal((SybeRoDataPipe) pipe, 0);
          if (iAvail < 0)
          {
            iReturnValue = iAvail;
          }
        }
      }

      // After draining, wait lSleep and look again. The flush counts as done only when nothing new
      // arrived during a whole sleep. With lTimeout 10000 and lSleep 1000, an idle pipe returns 0
      // after about one second.
      if ((iReturnValue >= 0) && (lTimeOfTimeout > (System.currentTimeMillis() - lStartTime)))
      {
        try
        {
          // An interrupt just ends the sleep early and the loop carries on.
          Thread.sleep(lSleep);
        }
        catch (InterruptedException ex)
        {
        }

        iAvail = NAGetAvailInternal((SybeRoDataPipe) pipe, 0);

        if (iAvail < 0)
        {
          iReturnValue = iAvail;
        }
      }
    }
    while ((iReturnValue >= 0) && (lTimeOfTimeout > (System.currentTimeMillis() - lStartTime)) && (iAvail > 0));

    // Set on every path, errors included, to the bytes discarded so far.
    pBytes[0] = iBytesRead;

    // Data still waiting when the time ran out is reported as -2316.
    if ((iReturnValue >= 0) && (iAvail > 0)) {
      iReturnValue = RTIErrors.NA_FLUSH_ERR_NUM;
    }

    if (iReturnValue < 0) {
      setErrorReturn("NAFlush", iReturnValue);
    }

    return iReturnValue;
  }

  /**
   * Empties the receive buffer.
   * Specifically, if there is data in the buffer, this routine
   * reads and discards it, until no more data arrives
   * or until the timeout expires. This routine has a default timeout of
   * ten seconds, and a sleep period of 1 second.
   *
   * @param iHandle A SybeRo handle opened with read
   * access.
   * @return Returns 0 if the buffer was flushed, or a
   * standard negative error value otherwise.
   *
   * @deprecated This is deprecated because of the variability
   * of behavior, even for the same communications point.
   */
  @Deprecated
  public int NAFlush(int iHandle)
  {
    int[] pBytes = new int[1];
    // 10 s timeout, 1 s between checks.
    return NAFlush(iHandle, 10000, 1000, pBytes);
  }

  /**
   * Reads one line of data from an object already
   * established with an open call. Carriage returns are dropped
   * and the line is terminated with a 0 byte.
   *
   * @param iHandle A valid SybeRo handle.
   * @param szDest A preexisting byte array to store the string.
   * @return  Number of characters stored, or standard errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAGetString(int iHandle, byte[] szDest)
  {
    short iBytesRead = 0;
    int[]      rc = new int[1];
    byte[]     ByteToCheck = new byte[1];
    SybeRoPipe pipe = getPipe(iHandle, NAOPEN_READ | NAOPEN_DATA, rc);
    int    RVal;

    if (rc[0] != 0)
    {
      setErrorReturn("NAGetString", rc[0]);
      return rc[0];
    }

    if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn("NAGetString", RTIErrors.NA_PIPE_TYPE_ERR_NUM);
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }

    //get the first character.
    RVal = NAGetCharInternal((SybeRoDataPipe) pipe, ByteToCheck);
    // The line ends at LF, which is not stored, and CR bytes are dropped wherever they appear.
    // szDest must hold the line plus a terminating 0: "AB\r\n" stores 'A','B',0 and returns 2.
    if (RVal == 1)
    {
      while ((ByteToCheck[0] != '\n') && (RVal == 1))
      {
        if (ByteToCheck[0] != '\r')
        {
          szDest[iBytesRead++] = ByteToCheck[0];
        }
        RVal = NAGetCharInternal((SybeRoDataPipe) pipe, ByteToCheck);
      }
      szDest[iBytesRead] = 0;
    }
    if (RVal == 1)
    {
      return iBytesRead;
    }
    else
    {
      // A read error returns the error code instead of the count. A partial line is still
      // 0-terminated if at least one byte was read.
      return RVal;
    }
  }

  /**
   * Reads <code>iBytes</code> bytes from a data pipe already
   * established with an open call.
   * It will block (wait) until enough data arrives.
   *
   * @param iHandle A valid SybeRo handle.
   * @param iBytes Number of bytes requested.
   * @param pData This array must be preexisting and be at least
   * of size <code>iBytes</code>.
   * @return  Number of bytes read, or standard negative errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAGetData(int iHandle, int iBytes, byte[] pData)
  {
    int[]      rc = new int[1];
    SybeRoPipe pipe = getPipe(iHandle, NAOPEN_READ | NAOPEN_DATA, rc);

    if (rc[0] != 0)
    {
      setErrorReturn("NAGetData", rc[0]);
      return rc[0];
    }

    if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn("NAGetData", RTIErrors.NA_PIPE_TYPE_ERR_NUM);
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }

    // Blocks until all iBytes have arrived; see NAGetBufInternal.
    return NAGetBufInternal((SybeRoDataPipe) pipe, iBytes, pData);
  }

  /**
   * Reads a short from a data pipe already
   * established with an open call.<br>
   * It will block (wait) until enough data arrives.
   *
   * @param iHandle A valid SybeRo handle.
   * @param pData An array receiving the value
   * @return  Number of bytes read (2), or standard negative errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAGetData(int iHandle, short[] pData)
  {
    int[]      rc = new int[1];
    SybeRoPipe pipe = getPipe(iHandle, NAOPEN_READ | NAOPEN_DATA, rc);

    if (rc[0] != 0)
    {
      setErrorReturn("NAGetData", rc[0]);
      return rc[0];
    }

    if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn("NAGetData", RTIErrors.NA_PIPE_TYPE_ERR_NUM);
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }

    SybeRoDataPipe ddev = (SybeRoDataPipe) pipe;
    int iAvail;

    // Polls without sleeping until two bytes are buffered. A negative availability result is
    // returned as the error.
    while ((iAvail = NAGetAvailInternal(ddev, 2)) < 2)
    {
      if (iAvail < 0)
      {
        return iAvail;
      }
    }

    //we have the given amount in the socket
    ddev.getData(pData);

    return 2;
  }

  /**
   * Reads an int from a data pipe already
   * established with an open call.<br>
   * It will block (wait) until enough data arrives.
   *
   * @param iHandle A valid SybeRo handle.
   * @param pData An array receiving the value
   * @return  Number of bytes read (4), or standard negative errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAGetData(int iHandle, int[] pData)
  {
    int[]      rc = new int[1];
    SybeRoPipe pipe = getPipe(iHandle, NAOPEN_READ | NAOPEN_DATA, rc);

    if (rc[0] != 0)
    {
      setErrorReturn("NAGetData", rc[0]);
      return rc[0];
    }

    if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn("NAGetData", RTIErrors.NA_PIPE_TYPE_ERR_NUM);
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }

    SybeRoDataPipe ddev = (SybeRoDataPipe)pipe;
    int iAvail;

    // Same polling as the short overload, for four bytes.
    while((iAvail = NAGetAvailInternal(ddev, 4)) < 4)
    {
      if(iAvail < 0)
      {
        return iAvail;
      }
    }

    //we have the given amount in the socket
    ddev.getData(pData);

    return 4;
  }

  /**
   * Reads one byte from a data pipe already
   * established with an open call.<br>
   * It will block (wait) until the byte arrives.
   *
   * @param iHandle A valid SybeRo handle.
   * @param pData An array receiving the byte
   * @return  Number of bytes read (1), or standard negative errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAGetData(int iHandle, byte[] pData)
  {
    int[]      rc = new int[1];
    SybeRoPipe pipe = getPipe(iHandle, NAOPEN_READ | NAOPEN_DATA, rc);

    if (rc[0] != 0)
    {
      setErrorReturn("NAGetData", rc[0]);
      return rc[0];
    }

    if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn("NAGetData", RTIErrors.NA_PIPE_TYPE_ERR_NUM);
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }

   return NAGetCharInternal((SybeRoDataPipe) pipe, pData);
  }

  /**
   * Writes strings to an object already
   * established with an open call.
   *
   * @param iHandle Handle returned by
   * <code>NAOpenHandle</code>
   * @param szString String to write/send.
   * <br>
   * Note that a CR LF is appended unless the string ends with a LF.
   * @return Number of bytes written or standard errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAPutString(int iHandle, String szString)
  {
    return write(iHandle, szString);
  }

  /**
   * Writes bytes to an object already
   * established with an open call.
   *
   * @param iHandle Handle returned by
   * <code>NAOpenHandle</code>
   * @param iBytes Number of bytes in <code>pData</code> to
   * send.
   * @param pData Array of <code>iBytes</code> number of
   * bytes to send. <code>pData</code> must be preexisting
   * <code>iBytes</code> large.
   * @return Number of bytes written or standard errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAPutData(int iHandle, short iBytes, byte[] pData)
  {
    return write(iHandle, pData, iBytes);
  }

  /**
   * Writes a short to an object already
   * established with an open call. The machine-endian
   * equivalent bytes are sent, not an ASCII string.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Short to send.
   * @return Number of bytes written (sizeof(2)) or standard
   * errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAPutData(int iHandle, short x)
  {
    return write(iHandle, x);
  }

  /**
   * Writes a long to an object already
   * established with an open call. The machine-endian
   * equivalent bytes are sent, not an ASCII string.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Long to send.
   * @return Number of bytes written (sizeof(8)) or standard
   * errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAPutData(int iHandle, long x)
  {
    return write(iHandle, x);
  }

  /**
   * Writes an int to an object already
   * established with an open call. The machine-endian
   * equivalent bytes are sent, not an ASCII string.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Int to send.
   * @return Number of bytes written (sizeof(4)) or standard
   * errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAPutData(int iHandle, int x)
  {
    return write(iHandle, x);
  }

  /**
   * Writes a byte to an object already<br>
   * established with an open call.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Byte to send.
   * @return Number of bytes written (sizeof(1)) or standard
   * errors.
   *
   * @deprecated
   */
  @Deprecated
  public int NAPutData(int iHandle, byte x)
  {
    return write(iHandle, x);
  }

  /**
   * Writes a string to a data pipe. A CR LF is appended
   * unless the string ends with a LF.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param szString String to send.
   * @return Number of bytes written or standard errors.
   */
  public int write(int iHandle, String szString)
  {
    try
    {
      StringBuilder line = new StringBuilder(szString);
      // CR LF is added unless the text already ends with LF: "ABC" sends 5 bytes and "ABC\n" sends
      // 4.
      if (!szString.endsWith("\n"))
      {
        line.append("\r\n");
      }
      // Encoded with the platform default charset. sendData receives the length as a short, so the
      // byte count has to fit in 32767.
      byte[] bytes = line.toString().getBytes();
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(bytes, (short) bytes.length);
    }
    catch (DirectionException e)
    {
      // Lookup failures keep their own code (-2312, -2338 or -2355); only I/O failures map to
      // -2201.
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Writes bytes to a data pipe.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param pData bytes to send.
   * @param iBytes Number of bytes in <code>pData</code> to send.
   * @return Number of bytes written or standard errors.
   */
  public int write(int iHandle, byte[] pData, short iBytes)
  {
    try
    {
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(pData, iBytes);
    }
    catch (DirectionException e)
    {
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Writes a long to a data pipe.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Long to send.
   * @return Number of bytes written or standard errors.
   */
  public int write(int iHandle, long x)
  {
    try
    {
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(x);
    }
    catch (DirectionException e)
    {
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Writes an int to a data pipe.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Int to send.
   * @return Number of bytes written or standard errors.
   */
  public int write(int iHandle, int x)
  {
    try
    {
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(x);
    }
    catch (DirectionException e)
    {
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Writes a short to a data pipe.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Short to send.
   * @return Number of bytes written or standard errors.
   */
  public int write(int iHandle, short x)
  {
    try
    {
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(x);
    }
    catch (DirectionException e)
    {
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Writes a byte to a data pipe.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Byte to send.
   * @return Number of bytes written or standard errors.
   */
  public int write(int iHandle, byte x)
  {
    try
    {
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(x);
    }
    catch (DirectionException e)
    {
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Writes a double to an object already
   * established with an open call. The machine-endian
   * equivalent bytes are sent, not an ASCII string.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Double to send.
   * @return Number of bytes written (sizeof(8)) or standard
   * errors.
   */
  public int write(int iHandle, double x)
  {
    try
    {
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(x);
    }
    catch (DirectionException e)
    {
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Writes a float to an object already
   * established with an open call. The machine-endian
   * equivalent bytes are sent, not an ASCII string.
   *
   * @param iHandle Handle returned by <code>NAOpenHandle</code>
   * @param x Float to send.
   * @return Number of bytes written (sizeof(4)) or standard
   * errors.
   */
  public int write(int iHandle, float x)
  {
    try
    {
      return getPipe(iHandle, NAOPEN_WRITE | NAOPEN_DATA).sendData(x);
    }
    catch (DirectionException e)
    {
      setErrorReturn("NAPutData", e.Code);
      return e.Code;
    }
    catch (IOException e)
    {
      setErrorReturn("NAPutData", RTIErrors.NA_IO_ERR_NUM);
      return RTIErrors.NA_IO_ERR_NUM;
    }
  }

  /**
   * Close all SybeRo pipes
   * 
   * @throws IOException Never thrown
   */
  @Override
  public synchronized void close() throws IOException
  {
    // Each slot is cleared before its pipe is deleted, so handles are free even when a delete
    // fails. Shared IOCTL connections are then closed in one sweep, not by user count.
    for(int i = 0; i < pipeList.size(); i++)
    {
      SybeRoPipe pd = pipeList.get(i);
      pipeList.set(i, null);
      if (pd != null)
      {
        pd.delete();
      }
    }
    try
    {
      cleanupServerIoctlConnections();
    }
    catch(Exception e)
    {
      //ignored
    }
  }

  /**
   * Gets a data pipe
   * @param iHandle pipe handle
   * @param iMode open mode
   * @return data pipe at position {@code iHandle}
   * @throws DirectionException Thrown if the method failed to find a matching data pipe
   */
  private SybeRoDataPipe getPipe(int iHandle, int iMode) throws DirectionException
  {
    int[] rc = new int[1];
    SybeRoPipe pipe = getPipe(iHandle, iMode, rc);
    if(rc[0] != 0)
    {
      throw new DirectionException(rc[0]);
    }
    // Exact class test. An implicit IOCTL pipe keeps its data pipe's DATA bit and would otherwise
    // pass the mode check.
    if(pipe.getClass() == SybeRoIoctlPipe.class)
    {
      throw new DirectionException(RTIErrors.NA_PIPE_TYPE_ERR_NUM);
    }
    return (SybeRoDataPipe)pipe;
  }

  // Carries an error code out of getPipe(int,int). It extends IOException, so every catch for it
  // must come before the catch for IOException.
  private static class DirectionException extends IOException
  {
    public final int Code;

    DirectionException(int rc)
    {
      Code = rc;
    }
  }

  /**
   * Returns the number of bytes available to read from a data pipe.
   *
   * @param iHandle A SybeRo handle.
   * @return Returns ≥0 for the number of bytes available,
   * or a standard error value.
   *
   * @deprecated
   */
  @Deprecated
  public int NAGetAvail(int iHandle)
  {
    int[] rc = new int[1];
    SybeRoPipe pipe = getPipe(iHandle, NAOPEN_READ | NAOPEN_DATA, rc);
    if (rc[0] != 0)
    {
      setErrorReturn("NAGetAvail", rc[0]);
      return rc[0];
    }
    else if (pipe instanceof SybeRoIoctlPipe)
    {
      setErrorReturn("NAGetAvail", RTIErrors.NA_PIPE_TYPE_ERR_NUM);
      return RTIErrors.NA_PIPE_TYPE_ERR_NUM;
    }
    return NAGetAvailInternal((SybeRoDataPipe) pipe, 0);
  }

  /**
   * Sends an IOCTL write on a pipe. For a data pipe the implicitly
   * opened IOCTL pipe of the same device is used.
   *
   * @param hd A SybeRo handle.
   * @param pData The bytes to write.
   * @return The number of bytes written, or a negative
   * error value. If an error is returned then the message
   * will also be placed on the logger.
   *
   * @deprecated Use {@link SybeRoIoctlPipe#writeIoctl(short, byte[])} or emulate the above behavior.
   */
  @Deprecated
  public int NAWriteIoCtl(int hd, byte[] pData)
  {
    int[] rc = new int[1];
    SybeRoPipe pipe = getPipe(hd, NAOPEN_DONT_CARE, rc);
    if (rc[0] != 0)
    {
      setErrorReturn("NAWriteIoCtl", rc[0]);
      return rc[0];
    }
    // A data handle is served through its implicit IOCTL pipe, which is opened and takes a slot on
    // first use.
    return NAWriteIoCtlInternal(pipe, pData);
  }

  /**
   * Sends an IOCTL read on a pipe. For a data pipe the implicitly
   * opened IOCTL pipe of the same device is used.
   *
   * @param hd A SybeRo handle.
   * @param nBytes The maximum count of bytes to return (4=long, 2=short)
   * @param pData A preexisting location where the data bytes
   * are stored. This must provide space of at
   * least <code>nBytes+2</code>.
   * @return A zero value is returned if the buffer is
   * empty and/or if there is no relevant response
   * in the buffer. A positive value greater than zero
   * indicates the number of response bytes
   * returned (typically 2 or 4). A
   * negative value indicates an error or protocol
   * error. If an error is returned then the message
   * will also be placed on the logger. Standard
   * error values are returned on errors.
   *
   * @deprecated Use {@link SybeRoIoctlPipe#readIoctl(short, byte[])} or emulate the above behavior.
   */
  @Deprecated
  public int NAReadIoCtl(int hd, short nBytes, byte[] pData)
  {
    int[] rc = new int[1];
    SybeRoPipe pipe = getPipe(hd, NAOPEN_DONT_CARE, rc);
    if (rc[0] != 0)
    {
      setErrorReturn("NAReadIoCtl", rc[0]);
      return rc[0];
    }
    return NAReadIoCtlInternal(pipe, nBytes, pData);
  }

  /**
   * Returns the underlying server name for this connection
   */
  @Override
  public String toString()
  {
    return szNAServer;
  }

  /**
   * Main method prints the toolkit version information.
   *
   * @param args command arguments (ignored)
   */
  public static void main(String[] args)
  {
    System.out.println("SybeRo Java Client Toolkit");
    Package pkg = SybeRo.class.getPackage();
    // Both versions come from the jar manifest and print as "null" when it has none.
    System.out.println("Version: " + pkg.getSpecificationVersion());
    System.out.println("Build [" + pkg.getImplementationVersion() + ']');
    GregorianCalendar calendar = new GregorianCalendar();
    System.out.println("Copyright (c) 1996-" + calendar.get(Calendar.YEAR) + " SybeRo(R) Corporation.\n");
  }

  /**
   * Gets the version of the toolkit
   * @return The version
   */
  public static String getVersion()
  {
    return SybeRo.class.getPackage().getSpecificationVersion();
  }

  @Deprecated
  public static AuthenticationMethods.AuthenticationMethod NAGetAuthMethod(String szServerName)
    throws UnsupportedOperationException, NAServiceUnavailableException, IOException, RTIException
  {
    throw new UnsupportedOperationException("Not a menaingful measure of authentication");
  }

  public static void NAReboot(String szServerName, Credentials credentials, boolean bSoftReset)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    NARebootHelper(szServerName, credentials, bSoftReset, true, 0);
  }

  public static void NAReboot(String szServerName, Credentials credentials, boolean bSoftReset, int iGetPageFlags)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    NARebootHelper(szServerName, credentials, bSoftReset, true, iGetPageFlags);
  }

  private static void NARebootHelper(String szServerName, Credentials credentials, boolean bSoftReset, boolean first, int iGetPageFlags)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    if(credentials == null)
    {
      // A null credential means no authentication.
      credentials = NullCredentials.Singleton;
    }
    try
    {
      // The first attempt requests "/config/nareboot.htm?Restart=1" for a soft reset, or
      // "...Restart=0" otherwise. The retry sends the bare "/config/nareboot.htm?".
      StringBuilder requestString = new StringBuilder(RB_URI);
      boolean bParam = false;
      if (first)
      {
        if (bParam)
        {
          requestString.append('&');
        }
        requestString.append("Restart=");
        requestString.append(bSoftReset ? "1" : "0");
      }

      String Reply = NAGetPage(szServerName, requestString.toString(), credentials, true);

      //check for error-ness.
      int r;
      TextManager ParseReply = new TextManager(Reply, true);
      // A reply containing "failed: " is an error page. The text after it, up to the next '.',
      // becomes the exception message.
      if ((r = ParseReply.findGlobal("failed: ", false)) != -1)
      {
        ParseReply.setRangeStart(r, true);
        if ((r = ParseReply.findInRange(".", true)) != -1)
        {
          ParseReply.setRangeEnd(r, false);
        }
        ParseReply.trimToRange();
        throw new RTIException("Reboot failed: " + ParseReply.toString());
      }
    }
    catch (RTIException RE)
    {
      // Any RTIException on the first attempt, including a "failed: " reply, triggers exactly one
      // retry without the Restart parameter. A failure of the retry propagates.
      if(first)
      {
        //retry once without the Restart parameter
        NARebootHelper(szServerName, credentials, bSoftReset, false, iGetPageFlags);
      }
      else
      {
        throw RE;
      }
    }
  }

  /**
   * Reboots the server without credentials.
   *
   * @param szServerName the server to reboot
   *
   * @throws NAServiceUnavailableException it can't find the server
   * @throws IOException it can't connect
   * @throws RTIException unexpected result
   */
  public static void NAReboot(String szServerName) throws NAServiceUnavailableException, IOException, RTIException
  {
    NAReboot(szServerName, NullCredentials.Singleton, true);
  }

  /**
   * Retrieves a web page by automating the submission of a GET request.
   * This method can be used to query a server for metadata associated
   * with connection points.
   *
   * @param szServerName Name or IP address of the SybeRo server.
   * @param szRequestString A string containing the request string to
   * send after the "GET" key word. For example,
   * "/" may return the root Web page of the SybeRo server.
   * Parameters may be specified here too.
   *
   * @return Returns the received string.
   *
   * @throws NAServiceUnavailableException thrown if the server doesn't respond
   * @throws IOException thrown if there's a problem
   * @throws RTIException thrown if there's an unexpected problem
   *
   */
  public static String NAGetPage(String szServerName, String szRequestString)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    return NAGetPage(szServerName, szRequestString, NullCredentials.Singleton);
  }

  /**
   *
   * @param szServerName Name or IP address of the SybeRo server.
   * @param szRequestString A string containing the request string to
   * send after the "GET" key word. For example,
   * "/" may return the root Web page of the SybeRo server.
   * Parameters may be specified here too.
   * @param credentials the credentials for access
   * @return Returns the received string.
   *
   * @throws NAServiceUnavailableException thrown if the server doesn't respond
   * @throws IOException thrown if there's a problem
   * @throws RTIException thrown if there's an unexpected problem
   */
  public static String NAGetPage(String szServerName, String szRequestString, Credentials credentials)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    return NAGetPage(szServerName, szRequestString, credentials, true);
  }

  /**
   * Same as {@link #NAGetPage(String, String, Credentials, boolean)} with {@code true};
   * {@code iGetPageFlags} is ignored.
   * @param szServerName Name or IP address of the SybeRo server.
   * @param szRequestString A string containing the request string to
   * send after the "GET" key word. For example,
   * "/" may return the root Web page of the SybeRo server.
   * Parameters may be specified here too.
   * @param credentials the credentials for access
   * @param iGetPageFlags ignored
   * @return Returns the received string.
   *
   * @throws NAServiceUnavailableException thrown if the server doesn't respond
   * @throws IOException thrown if there's a problem
   * @throws RTIException thrown if there's an unexpected problem
   */
  public static String NAGetPage(String szServerName, String szRequestString, Credentials credentials, int iGetPageFlags)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    return NAGetPage(szServerName, szRequestString, credentials, true);
  }

  /**
   *
   * @param szServerName Name or IP address of the SybeRo server.
   * @param szRequestString A string containing the request string to
   * send after the "GET" key word. For example,
   * "/" may return the root Web page of the SybeRo server.
   * Parameters may be specified here too.
   * @param credentials the credentials for access
   * @param bThrowOnError if true then if the server does anything but return 200, throw an exception, otherwise, just report (whatever it returns)
   * @return Returns the received string.
   *
   * @throws NAServiceUnavailableException thrown if the server doesn't respond
   * @throws IOException thrown if there's a problem
   * @throws RTIException thrown if there's an unexpected problem
   */
  public static String NAGetPage(String szServerName, String szRequestString, Credentials credentials, boolean bThrowOnError)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    // The same flag governs both authentication/status errors and service-unavailable errors.
    return NAGetPage(szServerName, szRequestString, credentials, bThrowOnError, bThrowOnError);
  }

  /**
   * <p>This method fetches a web-page and returns it as a string in its entirety.</p>
   *
   * @param connection an httpurlconnection that has already been opened
   * @return the whole page
   * @throws NAServiceUnavailableException it can't find the hardware
   * @throws IOException it can't do the connection
   * @throws RTIException unexpected result
   */
  public static String NAGetPage(HttpURLConnection connection)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    // Authentication and other status errors come back as a status line; only unavailability
    // throws.
    return NAGetPage(connection, false, true);
  }

  /**
   * <p>This method fetches a web-page and returns it as a string in its entirety.</p>
   *
   * <p>On a response other than 200, either an exception is thrown or a
   * "HTTP/1.0 ..." status line with the simplified error content is returned.</p>
   *
   * @param connection an httpurlconnection that has already been opened
   * @param bThrowOnUnauthenticated if true, a WebException is thrown for 401/403 and for
   * other unexpected status codes; if false, the status and error content are returned instead
   * @param bThrowOnServiceUnavailable if true, a NAServiceUnavailableException is thrown for 408, 503
   *   and 404 "no orb" responses; if false, the status and error content are returned instead
   * @return the whole page or the error status and content
   * @throws NAServiceUnavailableException it can't find the hardware
   * @throws IOException it can't do the connection
   * @throws RTIException unexpected result
   */
  public static String NAGetPage(HttpURLConnection connection, boolean bThrowOnUnauthenticated, boolean bThrowOnServiceUnavailable)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    int responseCode = connection.getResponseCode();
    switch (responseCode)
    {
      case HttpURLConnection.HTTP_OK:
      {
        // The connection was successful, return the content of the page.
        return toString(connection.getInputStream());
      }
      case HttpURLConnection.HTTP_NOT_FOUND:
      {
        final String error =
          HttpUtils.simplifyContent(connection, HttpURLConnection::getErrorStream);
        // Only a 404 whose body mentions "no orb", in any case, counts as service unavailable. Any
        // other 404 falls through to the handling after the switch.
        if (error.trim().toLowerCase().contains("no orb"))
        {
          if(bThrowOnServiceUnavailable)
          {
            throw NAServiceUnavailableException.create(error);
          }
          return "HTTP/1.0 " + error;
        }
        break;
      }
      case HttpURLConnection.HTTP_UNAVAILABLE:
      // 408 and 503 always mean service unavailable.
      case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
      {
        final String error =
          HttpUtils.simplifyContent(connection, HttpURLConnection::getErrorStream);
        if(bThrowOnServiceUnavailable)
        {
          throw NAServiceUnavailableException.create(error);
        }
        return "HTTP/1.0 " + error;
      }
      case HttpURLConnection.HTTP_UNAUTHORIZED:
      case HttpURLConnection.HTTP_FORBIDDEN:
      {
        if(bThrowOnUnauthenticated)
        {
          final String error =
            HttpUtils.simplifyContent(connection, HttpURLConnection::getErrorStream);
          throw new RTIException.WebException(responseCode, "Authentication failed: " + error, connection);
        }
        // When not throwing, the caller gets "HTTP/1.0 401 <content>\r\n" instead of the page.
        return getResponse(connection);
      }
    }

    // Any other status, 3xx and 500 included, is either thrown as a WebException or returned as a
    // status line, under the same flag as 401/403.
    if (bThrowOnUnauthenticated)
    {
      final String error =
        HttpUtils.simplifyContent(connection, HttpURLConnection::getErrorStream);
      throw new RTIException.WebException(responseCode,
        "Server returned error: " + error, connection);
    }

    // There's been an error; return the status and error content.
    return getResponse(connection);
  }

  /**
   * Read the content of a webpage.<br>
   * If the server reports it is unavailable, it throws a {@link NAServiceUnavailableException}
   *
   *
   * @param szServerName Name or IP address of the SybeRo server.
   * @param szRequestString the path to the desired resource
   * @param credentials any valid credentials
   * @return the contents of the web page
   * @throws NAServiceUnavailableException the server doesn't exist or cannot be connected to
   * @throws IOException it can't connect or there's a problem
   * @throws RTIException some unexpected error
   */
  public static String read(String szServerName, String szRequestString, Credentials credentials)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    // Returns authentication and other error statuses as text, but throws when the service is
    // unavailable.
    return NAGetPage(szServerName, szRequestString, credentials, false, true);
  }

  /**
   * <p>Thrown when the SybeRo web service reports that it is unavailable
   * (HTTP 408 or 503, or a 404 "no orb" page).</p>
   */
  public static class NAServiceUnavailableException extends IOException
  {
    public NAServiceUnavailableException(String page, String title, String strong, String paragraph)
    {
      super(title + ": " + strong + " " + paragraph);
    }
    public NAServiceUnavailableException(String page, String title, String strong, String paragraph, Throwable cause)
    {
      super(title + ": " + strong + " " + paragraph, cause);
    }

    @SuppressWarnings("WeakerAccess")
    public NAServiceUnavailableException(final String message, final Throwable cause)
    {
      super(message, cause);
    }

    public NAServiceUnavailableException(String message)
    {
      super(message);
    }

    /**
     * Fixed at 503 whichever response (408, 503 or a 404 page) produced the exception.
     */
    public int getHttpResponseCode() { return HttpURLConnection.HTTP_UNAVAILABLE; }

    public static NAServiceUnavailableException create(String error, Throwable cause)
    {
      try
      {
        // The message is built from the page's title, first <strong> and first <p>. If any of them
        // is missing, the raw error text becomes the message.
        // "<head><title>Down</title></head><body><strong>Busy</strong><p>Retry.</p></body>" gives
        // "Down: Busy Retry.".
        String title = getContent("title", getContent("head", error));
        String body = getContent("body", error);
        String strong = getContent("strong", body);
        String paragraph = getContent("p", body);
        return cause == null
          ? new NAServiceUnavailableException(error, title, strong, paragraph)
          : new NAServiceUnavailableException(error, title, strong, paragraph, cause);
      }
      catch(ParseException pe)
      {
        return new NAServiceUnavailableException(error);
      }
    }

    @SuppressWarnings("WeakerAccess")
    public static NAServiceUnavailableException create(String error)
    {
      return create(error, null);
    }

    static String getContent(String container, String html) throws ParseException
    {
      if(html == null)
      {
        throw new ParseException(container, -1);
      }
      String start = '<' + container + '>';
      String end = "</" + container + '>';

      int startIndex = html.indexOf(start);
      if(startIndex >= 0)
      {
        startIndex += start.length();
        // Only the first closing tag in the whole text is used. When it is missing or sits before
        // the opening tag, everything after the opening tag is returned: "<p>abc" gives "abc".
        int endIndex = html.indexOf(end);
        if(endIndex < startIndex)
        {
          endIndex = html.indexOf('<');
        }
        if(endIndex < 0) //now it is a real error condition
        {
          throw new ParseException(html, endIndex);
        }
        return endIndex > startIndex
          ? html.substring(startIndex, endIndex)
          : html.substring(startIndex);
      }
      // A missing opening tag is a ParseException, which create turns into the plain-message form.
      throw new ParseException(html, startIndex);
    }
  }
  /**
   * Retrieves a web page by automating the submission of a GET request.
   * This method can be used to query a server for metadata associated
   * with connection points.
   *
   * @param szServerName Name or IP address of the SybeRo server.
   * @param szRequestString A string containing the request string to
   * send after the "GET" key word. For example,
   * "/" may return the root Web page of the SybeRo server.
   * Parameters may be specified here too.
   * @param Credentials Credentials for authentication if needed.
   * @param bThrowOnUnauthenticated if true then if the server does anything but return 200, throw an exception, otherwise, return the text returned by the server
   * @param bThrowOnServiceUnavailable if true, it causes NAGetPage to throw with a NAServiceUnavailableException
   *   if the server reports it is unavailable; if false, the error status and content will be returned instead
   * @return Returns the received string.
   *
   * @throws NAServiceUnavailableException thrown if the server doesn't respond
   * @throws IOException thrown if there's a problem
   * @throws RTIException thrown if there's an unexpected problem
   */
  public static String NAGetPage(String szServerName, String szRequestString, Credentials Credentials, boolean bThrowOnUnauthenticated, boolean bThrowOnServiceUnavailable)
    throws NAServiceUnavailableException, IOException, RTIException
  {
    Object urlConn = null;
    try
    {
      return NAGetPage(connect(szServerName, szRequestString, Credentials), bThrowOnUnauthenticated, bThrowOnServiceUnavailable);
    }
    catch (MalformedURLException e)
    {
      throw new RTIException("Invalid URL format.", e);
    }
  }

  /**
   * This is a convenience function so that other methods can move towards the better "NAGetPage(HTTPURLConnection...)" structure
   * @param szServerName Name or IP address of the SybeRo server (plus port number).
   * @param szRequestString A string containing the request string to
   * send after the "GET" key word. For example,
   * "/" may return the root Web page of the SybeRo server.
   * Parameters may be specified here too.
   * @param Credentials Credentials for authentication if needed.
   * @return an http url connection to the requested resource
   * @throws IOException thrown if there's a problem
   * @throws RTIException thrown if there's an unexpected problem
   */
  public static HttpURLConnection connect(String szServerName, String szRequestString, Credentials Credentials)
    throws IOException, RTIException
  {
    try
    {
      if(!szRequestString.startsWith("/"))
      {
        szRequestString = '/' + szRequestString;
      }
      return (HttpURLConnection) NaURL.connect("http://" + szServerName + szRequestString, Credentials);
    }
    catch(MalformedURLException x)
    {
      throw new RTIException("Invalid URL format.", x);
    }
  }

  /**
   * Returns the information contained in szIStream as a String.
   *
   * @param szIStream the stream from the HttpUrlConnection
   *
   * @return the lines read from the stream, each terminated with '\n';
   *    empty if the stream is null.
   */
  private static String toString(InputStream szIStream) throws IOException
  {
    // we build the page data as a single string
    StringBuilder returnData = new StringBuilder();

    if (szIStream != null)
    {
      // Lines are decoded with the platform default charset and rejoined with '\n'. So CR LF line
      // ends come back as LF, and non-empty content always ends with a newline.
      BufferedReader dIS = new BufferedReader(new InputStreamReader(szIStream));
      String line;
      while (null != (line = dIS.readLine()))
      {
        returnData.append(line).append('\n');
      }
    }

    return returnData.toString();
  }

  private static String getResponse(HttpURLConnection connection) throws IOException
  {
    int responseCode = connection.getResponseCode();
    String responseMessage = HttpUtils.simplifyContent(connection, HttpURLConnection::getErrorStream);
    // Format: "HTTP/1.0 <code> <simplified error content>\r\n".
    return "HTTP/1.0 " + responseCode + ' ' + responseMessage + "\r\n";
  }

  //***************************************************************************************

  /**
   * open read mode
   */
  public final static int NAOPEN_READ = 0x80000000;

  /**
   * open write mode
   */
  public static final int NAOPEN_WRITE = 0x40000000;

  /**
   * open IOCTL mode
   */
  public static final int NAOPEN_IOCTL = 0x00000001;

  /**
   * open data mode
   */
  public static final int NAOPEN_DATA = 0x00000002;

  /**
   * open read/write mode
   */
  public static final int NAOPEN_READWRITE = NAOPEN_READ | NAOPEN_WRITE;

  // Access bits sit in the high bits (READ is the sign bit) and type bits in the low nibble.
  // getPipe relies on this split by masking with ~0xf.
  private static final int NAOPEN_DATAIOCTL = NAOPEN_IOCTL | NAOPEN_DATA;

  // Matches every pipe in getPipe's check: any access bit and any type bit.
  private static final int NAOPEN_DONT_CARE = NAOPEN_READWRITE | NAOPEN_DATAIOCTL;

  /** Maximum number of pipes of a single connection **/
  private static final int MAX_NA_PIPES = 200;

  private static final String LOGGER = "com.sybero.io.Logger";
  private static final String LEVEL = "com.sybero.io.Level";
  static final Logger logger;

  // Logger name and level come from the LogManager properties named by LOGGER and LEVEL, with
  // SEVERE if unset.
  static
  {
    //Setup logger for the SybeRo class

    logger = LoggingUtilities.getLogger(LOGGER, new LoggingUtilities.LoggerBuilder(LOGGER, LEVEL, Level.SEVERE));
  }

  /**
   * Whether logging is enabled, determined once at construction
   */
  private final boolean doLog;

  private static final String RB_URI = "/config/nareboot.htm?";

  private final String szNAServer;
  private final int iNAServerPort;

  /**
   * Hashtable for Server IO Connection Entries associated with background connections to the SybeRo service:
   *The key for each entry identifies the TCP connection to the SybeRo service
   **/
  private final Map<String, ServerIoctlConnection> htServerIoctlConnections = new HashMap<>();
  // The index is the public handle, 0 to MAX_NA_PIPES - 1, and null marks a free slot. Explicit
  // pipes and implicit IOCTL pipes share this table.
  private final List<SybeRoPipe> pipeList = new ArrayList<>(MAX_NA_PIPES);

  //***************************************************************************************

  /*
  * Packs log message parameters into an array.
   */
  static Object[] args(Object... seq)
  {
    return seq;
  }

  //***************************************************************************************

  /**
   * Read an amount of data into a byte array
   *
   * @param ddev the pipe to read from
   * @param iBytes the amount to try to get
   * @param pData the place to store the stuff
   *
   * @return the amount read or an error code
   */
  private int NAGetBufInternal(SybeRoDataPipe ddev, int iBytes, byte[] pData)
  {
    // A count of 0 or less reads nothing and is returned as is. Otherwise this waits, chunk by
    // chunk, until all iBytes are in pData. With iBytes 10 and 4 available, 4 bytes go straight to
    // pData[0..3]; the next 6 arrive through the scratch buffer and are copied to pData[4..9].
    if (iBytes > 0)
    {
      byte[] RVal2 = null;
      int    iRemaining = iBytes;
      int    iOffset = 0;
      do
      {
        int RVal = NAGetAvailInternal(ddev, iRemaining);
        if (RVal < 0)
        {
          return RVal;
        }
        // The available count can exceed what is still needed, since buffered data may be larger;
        // take only the remainder.
        if (RVal > iRemaining)
        {
          RVal = iRemaining;
        }
        iRemaining -= RVal;
        // getData fills from index 0, so only the first chunk can land in pData directly. Later
        // chunks are staged and copied to iOffset.
        if (iOffset == 0)
        {
          ddev.getData(pData, (short)RVal);
        }
        else
        {
          if ((RVal2 == null) || (RVal2.length < RVal))
          {
            RVal2 = new byte[RVal];
          }
          ddev.getData(RVal2, (short)RVal);
          System.arraycopy(RVal2, 0, pData, iOffset, RVal);
        }
        iOffset += RVal;
      }
      while (iRemaining > 0);
    }

    return iBytes;
  }

  /**
   * Get a character
   * @param ddev pipe whence to read
   * @param pData bytes recieved
   * @return the number of characters or an error code
   */
  private int NAGetCharInternal(SybeRoDataPipe ddev, byte[] pData)
  {
    int RVal;
    // wait until a character is available

    while((RVal = NAGetAvailInternal(ddev, 1)) < 1)
    {
      if(RVal < 0)
      {
        return RVal;
      }
    }

    ddev.getData(pData, (short)1);
    return 1;
  }

  /**
   * Get the available bytes in a pipe
   * @param ddev pipe to use
   * @param iBytes number of bytes wanted
   * @return the available bytes or an error code
   */
  private int NAGetAvailInternal(SybeRoDataPipe ddev, int iBytes)
  {
    int iUsed, iRet = 0;
    // Data already buffered locally satisfies the request without a network call, while iBytes 0
    // always asks the server. The count returned is everything buffered, which can be more than
    // iBytes.
    if(iBytes > 0 && (iUsed = ddev.getUsed()) >= iBytes)
    {
      return iUsed;
    }

    try
    {
      iRet = ddev.peekPipe((short)iBytes);
    }
    catch(Exception e)
    {
      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAGetAvailInternal {1}: {2}", 
          args(szNAServer, ddev.toString(), e.toString(), e));
      }
      // Any failure, not only I/O, is reported as -1.
      return -1;
    }
    return iRet;
  }

  /**
   * Sends an IOCTL write for the pipe, using the implicit IOCTL pipe for a data pipe
   *
   * @param pipe the pipe to use
   * @param pData bytes to write
   * @return The number of bytes written or an error code
   */
  private synchronized int NAWriteIoCtlInternal(SybeRoPipe pipe, byte[] pData)
  {
    int RVal;
    int iBytes = pData.length;
    SybeRoIoctlPipe Ctl;
    // A data pipe goes through its implicit IOCTL pipe. If none can be had, Ctl is null, the call
    // below throws and -1 is returned.
    if(pipe instanceof SybeRoDataPipe)
    {
      Ctl = getImplicitIoctlPipe(pipe);
    }
    else
    {
      Ctl = (SybeRoIoctlPipe)pipe;
    }

    try
    {
      if((RVal = Ctl.writeIoctl((short)iBytes, pData)) >= 0)
      {
        // Success returns the request size, not writeIoctl's own result. A negative result is
        // logged and returned as is.
        return iBytes;
      }
      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAWriteIoCtlInternal {1}", args(szNAServer, pipe.toString()));
      }
    }
    catch(Exception e)
    {
      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAWriteIoCtlInternal {1}: {2}", 
          args(szNAServer, pipe.toString(), e.toString(), e));
      }
      return -1;
    }
    return RVal;
  }

  /**
   * Sends an IOCTL read for the pipe, using the implicit IOCTL pipe for a data pipe
   *
   * @param pipe the pipe to use
   * @param ioctlCode the value passed to the IOCTL read
   * @param pData buffer receiving the response
   * @return The number of bytes in the IOCTL response or an error code
   */
  private synchronized int NAReadIoCtlInternal(SybeRoPipe pipe, short ioctlCode, byte[] pData)
  {
    int RVal;
    SybeRoIoctlPipe spp;

    // Same data-to-IOCTL redirection as for writes; the short is passed straight to readIoctl.
    if(pipe instanceof SybeRoDataPipe)
    {
      spp = getImplicitIoctlPipe(pipe);
    }
    else
    {
      spp = (SybeRoIoctlPipe)pipe;
    }

    try
    {
      RVal = spp.readIoctl(ioctlCode, pData);
    }
    catch(Exception e)
    {
      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAReadIoCtlInternal {1}: {2}", 
          args(szNAServer, pipe.toString(), e.toString(), e));
      }
      return -1;
    }
    return RVal;
  }

  /**
   * @param pd possible {@link SybeRoDataPipe} to associate with IOCTL pipe
   * @return The IOCTL pipe associated with the given data pipe or {@code null}
   */
  private synchronized SybeRoIoctlPipe getImplicitIoctlPipe(SybeRoPipe pd)
  {
    SybeRoPipe sppTable = null;
    int            i, index = -1;
    // One pass finds an existing implicit IOCTL pipe with the same IP, port and UNC without host.
    // It also notes the first free slot in case a new one is needed. An explicitly opened IOCTL
    // pipe to the same device is not reused here.
    for (i = 0; i < MAX_NA_PIPES; i++)
    {
      if ((sppTable = pipeList.get(i)) == null)
      {
        if(index == -1)
        {
          index = i;
        }
        continue;
      }
      if (sppTable instanceof SybeRoIoctlPipe)
      {
        if (sppTable.szIPAddress.compareTo(pd.szIPAddress) == 0)
        {
          if (sppTable.iPortNumber == pd.iPortNumber)
          {
            if (sppTable.szUNCMinusHost.compareTo(pd.szUNCMinusHost) == 0)
            {
              if(((SybeRoIoctlPipe) sppTable).bImplicitOpen)
              {
                return (SybeRoIoctlPipe) sppTable;
              }
            }
          }
        }
      }
    }

    if (index == -1)
    {
      // No free slot, so no new pipe is created and the caller gets null.
      return null;
    }
    // Keyed as IP followed directly by port: "h" and 5000 give "h5000". NACloseHandle builds the
    // same key.
    String szHash = pd.szIPAddress + Integer.toString(pd.iPortNumber);

    ServerIoctlConnection iote = htServerIoctlConnections.get(szHash);
    NaProtocol naip = null;
    if (iote == null)
    {
      try
      {
        naip = new NaProtocol(pd.szIPAddress, pd.iPortNumber, true);
      }
      catch (Exception e)
      {
        if(doLog)
        {
          getLogger().log(Level.SEVERE, "{0}, NAOpenHandle {1}: {2}", 
            args(szNAServer, pd.toString(), e.toString(), e));
        }
        return null;
      }
      iote = new ServerIoctlConnection(pd.szIPAddress, pd.iPortNumber, naip);
      htServerIoctlConnections.put(szHash, iote);
    }
    else
    {
      iote.iNumberOfUsers++;
      naip = iote.naip;
    }

    // we must create the IOCTL PIPE before we open it as a result of the
    // implicit open
    SybeRoIoctlPipe ioctlPipe = new SybeRoIoctlPipe(pd.szUNCName, pd.iOpenMode, pd.iPriority, pd.szIPAddress, pd.iPortNumber, pd.szUNCMinusHost);

    try
    {
      // The pipe inherits the data pipe's open mode, DATA bit included. This is why callers test
      // the class rather than the mode to tell it apart.
      ioctlPipe.open(naip);
    }
    catch (IOException e)
    {
      //if opening this pipe fails, unwind the operations completed up to this point:
      //  1.) decrement iNumberOfUsers of the connection to the SybeRo service
      //  2.) If it has no users left, remove it from the Ioctl hashtable and close it
      //  3.) release the new pipe.

      iote.iNumberOfUsers--;
      if (iote.iNumberOfUsers == 0)
      {
        htServerIoctlConnections.remove(szHash);
        iote.delete();
      }

      ioctlPipe.delete();

      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAOpenHandle {1}: {2}", 
          args(szNAServer, pd.toString(), e.toString(), e));
      }

      return null;
    }
    catch (RTIException e)
    {
      iote.iNumberOfUsers--;
      if (iote.iNumberOfUsers == 0)
      {
        htServerIoctlConnections.remove(szHash);
        iote.delete();
      }

      ioctlPipe.delete();

      if(doLog)
      {
        getLogger().log(Level.SEVERE, "{0}, NAOpenHandle {1}: {2}", 
          args(szNAServer, pd.toString(), e.toString(), e));
      }

      return null;
    }

    // put the implicit IOCTL pipe in the pipe table
    this.pipeList.set(index, ioctlPipe);
    // Stored and flagged only after a successful open. The flag lets NACloseHandle close it with
    // its data pipe and lets NAOpenHandle adopt it.
    ioctlPipe.bImplicitOpen = true;
    return ioctlPipe;
  }

  /**
   * Helper function to find and validate the pipe
   *
   * @param iHandle pipe handle to get into vector
   * @param iMode access and type bits of which the pipe must share at least one each
   * @param rc returned error code
   *
   * @return {@code null} or the pipe
   */
  private SybeRoPipe getPipe(int iHandle, int iMode, int[] rc)
  {
    SybeRoPipe pipe = null;

    // Range is checked before the list lookup; out of range and empty slot both give -2312.
    if ((iHandle < 0) || (iHandle >= MAX_NA_PIPES) || ((pipe = getPipe(iHandle, rc)) == null))
    {
      rc[0] = RTIErrors.NA_ILLEGAL_HANDLE_ERR_NUM;
    }
    else if (((pipe.iOpenMode & ~0xf & iMode) != 0) && ((pipe.iOpenMode & NAOPEN_DATAIOCTL & iMode) != 0))
    {
      // The pipe must share at least one access bit (above the low nibble) and one type bit with
      // iMode. A pipe opened READ|DATA, asked for WRITE|DATA, shares no access bit and gets -2338.
      rc[0] = 0;
    }
    else
    {
      rc[0] = RTIErrors.NA_PIPE_IO_ERR_NUM;
    }

    // The pipe is returned even with -2338 in rc, so callers must test rc before using it.
    return pipe;
  }

  /**
   * Quick-retrieve version of {@link #getPipe(int,int,int[])}
   *
   * @param iHandle desired pipe handle
   * @param rc error code (-2312 if there is no pipe)
   *
   * @return {@code null} or the pipe
   */
  private SybeRoPipe getPipe(int iHandle, int[] rc)
  {
    SybeRoPipe pipe;
    // No range check here; the only caller passes 0 to MAX_NA_PIPES - 1.
    if((pipe = pipeList.get(iHandle)) == null)
    {
      rc[0] = RTIErrors.NA_ILLEGAL_HANDLE_ERR_NUM;
    }
    else
    {
      rc[0] = 0;
    }
    return pipe;
  }

  /**
   * This function logs any return codes
   * Used instead of logging directly because the logging takes place
   * in one place
   *
   * @param RTIReturn Return code to log
   * @param szFunction Function that called SybeRo to make the RTIReturn
   */
  private void setErrorReturn(String szFunction, int RTIReturn)
  {
    // Same as the other two-argument overload; only the argument order differs.
    setErrorReturn(RTIReturn, szFunction, null);
  }

  /**
   * This function logs any return codes
   * Used instead of logging directly because the logging takes place
   * in one place
   *
   * @param RTIReturn Return code to log
   * @param szFunction Function that called SybeRo to make the RTIReturn
   */
  private void setErrorReturn(int RTIReturn, String szFunction)
  {
    setErrorReturn(RTIReturn, szFunction, null);
  }

  /**
   * This function logs any return codes
   * Used instead of logging directly because the logging takes place
   * in one place
   *
   * @param RTIReturn Return code to log
   * @param szFunction Function that called SybeRo to make the RTIReturn
   * @param x Underlying exception causing the problem
   */
  private void setErrorReturn(int RTIReturn, String szFunction, Throwable x)
  {
    // Logs only when doLog is set; the caller returns the code either way.
    if(doLog)
    {
      if(x == null)
      {
        getLogger().log(Level.SEVERE, "{0}, {1} ({2}) {3}",
          args(szNAServer, szFunction, RTIReturn, RTIErrors.getRTIErrorMsg(RTIReturn)));
      }
      else
      {
        getLogger().log(Level.SEVERE, "{0}, {1} ({2}) {3}, exception: {4}",
          args(szNAServer, szFunction, RTIReturn, RTIErrors.getRTIErrorMsg(RTIReturn), x.toString(), x));
      }
    }
  }

  //***************************************************************************************

  /**
   * Closes all ioctl connections to SybeRo services and forgets them.
   */
  public synchronized void cleanupServerIoctlConnections()
  {
    // Closes every shared connection regardless of its user count. Pipes still holding a handle
    // are not deleted here.
    for(ServerIoctlConnection iote : htServerIoctlConnections.values())
    {
      iote.delete();
    }
    htServerIoctlConnections.clear();
  }

  /**
   * Returns the message for an error code.
   *
   * @param error the error code
   * @return the error message
   */
  public String NAGetErrorString(int error)
  {
    return RTIErrors.getRTIErrorMsg(error);
  }

  /**
   * Returns an empty string.
   */
  public String NAGetErrorString()
  {
    return "";
  }
}
