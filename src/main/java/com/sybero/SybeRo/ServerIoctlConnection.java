package com.sybero.SybeRo;

import java.io.IOException;

/**
 * Implementation of a connection specifically focused on retrieving information regarding a 
 * SybeRo server's IOCTLs like overruns, source IPs, etc.  Specifically excluded is any
 * connection specific to any device or instance control.
 */
class ServerIoctlConnection {
  
  /**
   * Constructor
   * 
   * @param pipeEndpoint Endpoint information specifying the SybeRo to which a connection should
   *    be established
   * @param naip The protocol with which the connection is to be made
   */
  ServerIoctlConnection (SybeRoPipe.PipeEndpoint pipeEndpoint,
                                        NaProtocol naip)
  {
    // The server string is the resolved numeric address, not the name given in the pipe
    // specification.
    this(pipeEndpoint.getAddress().getAddress().getHostAddress(),
         pipeEndpoint.getAddress().getPort(),
         naip);
  }

  /**
   * Constructor
   * 
   * @param szServer The host name of the SybeRo to which a connection should be established
   * @param iPort The port number of the SybeRo to which a connection should be established
   * @param naip The protocol with which the connection is to be made
   */
  public ServerIoctlConnection (String szServer,
                                        int iPort,
                                        NaProtocol naip)
  {
    // copy parameters to data members
    this.szServer = szServer;
    this.iPortNumber = iPort;
    this.naip = naip;
    // A new connection starts with one user.
    this.iNumberOfUsers = 1;
  }

  /**
   * Releases the protocol used by this connection, ignoring I/O errors.
   */
  public void delete() {
    // naip must be non-null; I/O errors on release are dropped.
    try {
      this.naip.delete();
    } catch (IOException e) {
      // ignore
    }
  }


  protected String szServer;
  protected int iPortNumber;
  protected int iNumberOfUsers;
  protected NaProtocol naip;

}
