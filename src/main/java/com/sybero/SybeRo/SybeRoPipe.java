package com.sybero.SybeRo;

import com.sybero.unc.NaUNC;
import com.sybero.util.AppletUtilities;
import com.sybero.util.RTIException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Base for pipe streams. A pipe's identity is its resolved host address, port and UNC path without
 * the host, which is what both equals overloads compare; szUNCName is only used for display.
 */
public abstract class SybeRoPipe
{
  /**
   * Holds the relevant information required for a client to connect to a given pipe.
   * This is extracted from a string having the following format:
   * <p>
   * <pre>
   * <code>
   * //SybeRoName[:port]/DeviceName/InstanceNumber/ChannelNameAndNumber
   * </code>
   * </pre>
   * </p>
   */
  static class PipeEndpoint {

    /**
     * Attempts to parse the given string into the appropriate structures for 
     * connecting to a pipe. The string format will be:
     * <pre>//&lt;host_specifier&gt;/DeviceName/InstanceNumber/ChannelNameAndNumber</pre>
     * where <code>&lt;host_specifier&gt;</code> is a designation for the SybeRo in
     * which the channels reside. <code>&lt;host_specifier&gt;</code> may be
     * specified in any of the following manners:
     * <dl>
     * <dt>host_name[:port]</dt> <dd>The host name is a resolvable network host name that specifies
     *                               the target SybeRo. The default port will be used for
     *                               communication if an explicit port is unspecified, otherwise the
     *                               given port will be used.</dd>
     * <dt>ip_address[:port]</dt> <dd>The IP address should follow the same rules as outlined for hosts.
     *                                An IPv6 address with a port must be enclosed in brackets.</dd>
     * <dt>.</dt> <dd>This format denotes that the pipe is local to the SybeRo to which
     *                this client is connected.</dd>
     * </dl>
     * @param sPipeName a properly formatted pipe specification string
     * @param iDefaultPort the port to use if an explicit port is not specified
     *        in the pipe specifier string
     * @param sConnectedHostName the name of the host for which this connection will be
     *        established. This allows for locally specified pipes for which the client
     *        needs to specify an explicit hostname
     * @throws RTIException on parsing failures
     * @see #PIPE_SPECIFICATION
     */
    private PipeEndpoint (String sPipeName, int iDefaultPort, String sConnectedHostName) throws RTIException {
      // Normalize first so that the slash stripping and the split below only have to handle one
      // form of the name.
      String sPipe = NaUNC.format(sPipeName);  // Consolidate alternate formats to a common form for processing
      // Make sure either a UNC path, or a path relative to the point of connection was provided
      String[] asTempParts = NaUNC.split (sPipe.startsWith("/") ? sPipe.substring(1) : sPipe);
      // Host plus device, instance and channel make four elements at minimum; shorter names are
      // rejected before any host lookup.
      if (asTempParts.length < 4) { // At least 4 elements of UNC are required (top level UNC + level 2 format: this is both a local and an overall UNC format)
        throw new RTIException(sPipeName + " does not conform to UNC specification: " +
          PIPE_SPECIFICATION, RTIErrors.NA_UNC_SYNTAX_ERR_NUM);
      }
      // Extract host name (or an indication of a local host) from the path
      String sHost = asTempParts[0].trim();
      // sReducedSpec is cut down to the bare host, while sHost keeps the full specifier so the
      // port can be taken from it and quoted in errors.
      String sReducedSpec = sHost;
      String sPort = null;
      // Stays the default unless a port suffix is found and decodes.
      int iPort = iDefaultPort;
      String sFullHostSpecifier = null;
      // "." reuses the host this client is connected to; no port is parsed on this path, so the
      // default port always applies.
      if (".".equals(sReducedSpec)) { // A period, "." specifies a local host connection
        sFullHostSpecifier = sConnectedHostName;
      }
      else {
        // Evaluate host specifier
        if (AppletUtilities.isIpV6(sHost)) { // This is an IPv6 address
          // Any remaining specifier must be a port
          int index = sReducedSpec.indexOf ("]:");
          // Only a bracketed address followed by "]:" carries a port; e.g. "[fe80::1]:5000" gives
          // index 8, host "fe80::1" and port "5000". An unbracketed address has no "]:" and stays
          // whole.
          if (index > 0) {
            sReducedSpec = sReducedSpec.substring(1,index); // Remove leading [ and trailing ]:  <port>
            sPort = sHost.substring(index+2);
          }
        }
        else { // Either an IPv4 address, or a host name
          //
          // Any explicitly specified port number will be appended to the string via
          // a colon separator, so detect the presence of one, if it exists. Otherwise,
          // just use the assumed default.
          //
          int index = sReducedSpec.indexOf (':');
          // The first colon separates host from port, e.g. "host:5000" gives "host" and "5000"; a
          // colon at position 0 is not taken as a separator.
          if (index > 0) {
            sReducedSpec = sReducedSpec.substring(0,index);
            sPort = sHost.substring(index+1);
          }
        }
        // Removes brackets left on an IPv6 address given without a port, e.g. "[::1]" becomes
        // "::1".
        sFullHostSpecifier = sReducedSpec.replace("[", "").replace("]", ""); // in case there was no port 
        // An empty host or "[]" leaves nothing here.
        if (sFullHostSpecifier.isEmpty()) {
          throw new RTIException("No host provided", RTIErrors.NA_UNC_NO_SERVER_ERR_NUM);
        }
        if (null != sPort) {
          try {
            // Integer.decode also accepts hex ("0x1F90") and leading-zero octal ("010" is port 8).
            // No range check is made here; a value outside 0..65535 makes the InetSocketAddress
            // constructor throw IllegalArgumentException.
            iPort = Integer.decode(sPort);
          }
          catch (NumberFormatException e) {
            throw new RTIException("Illegal port specification " + sHost, RTIErrors.NA_UNC_INVALID_SERVER_PORT_ERR_NUM);
          }
        }
      }
      // Drop the host element; device, instance and channel form the UNC kept for connecting and
      // matching.
      String[] asUNCElems = new String[asTempParts.length - 1];
      System.arraycopy(asTempParts, 1, asUNCElems, 0, asUNCElems.length);
      unc = NaUNC.create(asUNCElems);
      try {
        // Name resolution happens at parse time and may block on DNS; an unresolvable host is
        // reported as RTIException -2203.
        address = new InetSocketAddress(InetAddress.getByName(sFullHostSpecifier), iPort);
      }
      catch (UnknownHostException e) {
        throw new RTIException(e.getLocalizedMessage(), RTIErrors.NA_OPEN_HOST_ERR_NUM, e);
      }
    }

    private final NaUNC unc;
    private final InetSocketAddress address;

    public InetSocketAddress getAddress () {
      return address;
    }

    public NaUNC getUnc() {
      return unc;
    }

    public String getHash () {
      return address.getAddress().getHostAddress()  + Integer.toString(address.getPort());
    }

    /**
     * Argument order differs from the constructor: connected host name comes before default port.
     */
    public static PipeEndpoint parse(String sPipeName, String sConnectedHostName, int iDefaultPort) throws RTIException {
      return new PipeEndpoint(sPipeName, iDefaultPort, sConnectedHostName);
    }
  }

  /**
   * Quoted in the parse error for names with too few elements.
   */
  public static final String PIPE_SPECIFICATION = "//SybeRoName/DeviceName/InstanceNumber/ChannelNameAndNumber";

  /**
   * Constructor
   * @param szUNCName pipe name
   * @param iOpenMode how the pipe has been opened (see pipe documentation for a list of open modes)
   * @param iPriority priority for the pipe
   * @param pipeEndpoint The corresponding information to use for connecting to this pipe
   * @see PipeInputStream
   * @see PipeOutputStream
   */
  SybeRoPipe (String szUNCName,
       int iOpenMode,
       int iPriority,
       PipeEndpoint pipeEndpoint) {
    // Stores the resolved numeric address, so a pipe named by host name and one named by IP
    // compare equal once resolved.
    this (szUNCName,
          iOpenMode,
          iPriority,
          pipeEndpoint.getAddress().getAddress().getHostAddress(),
          pipeEndpoint.getAddress().getPort(),
          pipeEndpoint.getUnc().getPath());
  }
  /**
   * Constructor
   * @param szUNCName pipe name
   * @param iOpenMode how the pipe has been opened (see pipe documentation for a list of open modes)
   * @param iPriority priority for the pipe
   * @param szIPAddress the IP address of the SybeRo to which this client should connect
   * @param iPortNumber the port number for the SybeRo to which this client should connect
   * @param szUNCMinusHost the UNC path from this pipe minus the host's name
   * @see PipeInputStream
   * @see PipeOutputStream
   */
  public SybeRoPipe (String szUNCName,
       int iOpenMode,
       int iPriority,
       String szIPAddress,
       int iPortNumber,
       String szUNCMinusHost)
  {
    // store the parameters
    this.szUNCName = szUNCName;
    this.iOpenMode = iOpenMode;
    this.iPriority = iPriority;
    this.szIPAddress = szIPAddress;
    this.iPortNumber = iPortNumber;
    this.szUNCMinusHost = szUNCMinusHost;
  }
  
  public String toString() {
    return this.szUNCName;
  }

  /**
   * Releases the protocol connection used by this pipe, ignoring I/O errors.
   */
  protected void delete() {
    // nap starts null, so only a protocol that has been set is released; I/O errors on release are
    // dropped.
    try {
      if (null != nap) {
        nap.delete();
      }
    } catch (IOException e) {
      // ignore
    }
  }

  /**
   * open the pipe using the given protocol.
   * @throws IOException general IO error
   * @throws RTIException SybeRo or runtime specific error
   * @see com.sybero.SybeRo.PipeInputStream#read
   * @see com.sybero.SybeRo.PipeOutputStream#write
   */
  protected abstract void open(NaProtocol nap) throws IOException, RTIException;

  /**
   * reports whether two pipe objects point to the same pipe
   * @param pipe pipe for which you want to find out whether it is equal to this pipe object
   * @return <CODE>true if the <i>pipe</i> given as parameter is equal to this pipe object, false otherwise</CODE>
   */
  public boolean equals (SybeRoPipe pipe) {
    // Compares address, port and host-less UNC rather than szUNCName, so different spellings of
    // one pipe are equal. pipe must be non-null.
    return
      pipe.szIPAddress.equals  (this.szIPAddress) &&
      pipe.iPortNumber == this.iPortNumber &&
      pipe.szUNCMinusHost.equals(this.szUNCMinusHost);
  }

  /**
   * reports whether this pipe object points to the endpoint given
   * 
   * @param pipeEndpoint endpoint to match
   * @return <CODE>true</CODE> if the <i>pipeEndpoint</i> given as parameter is equal to this pipe object (this points to the same pipe), false otherwise
   */
  boolean equals (PipeEndpoint pipeEndpoint) {
    InetSocketAddress sockAddr = pipeEndpoint.getAddress();
    String hostAddress = sockAddr.getAddress().getHostAddress();
    // Rebuild as NaUNC so the path is compared by NaUNC.equals rather than raw string equality.
    NaUNC naunc = new NaUNC (this.szUNCMinusHost);
    return
       this.szIPAddress.equals      (hostAddress) &&
       this.iPortNumber == sockAddr.getPort() &&
       naunc.equals(pipeEndpoint.getUnc());
 }

  protected boolean bConnectionEstablished = false;
  protected final String szUNCName;
  protected final String szUNCMinusHost;
  protected final int iOpenMode;
  protected int iPriority;
  protected int iPortNumber;
  protected final String szIPAddress;
  protected NaProtocol nap = null;

}
