/*
 * Runs a request/response exchange of fixed-layout PDUs over two TCP connections to one address
 * and port: a data connection and an ioctl connection. Each sendXxx method stores its arguments in
 * the protected fields, calls send to write the inherited header and a body chosen by PDU ID, then
 * calls receive, which reads a header and fills the same fields from the reply. The caller gets
 * results through one-element arrays and a PROTOCOL_SUCCESS or PROTOCOL_ERROR return, while
 * IOExceptions propagate. Because request and reply share those fields, the request methods are
 * synchronized on the instance.
 */
package com.sybero.SybeRo;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class NaProtocol extends NaPDUHdr implements java.io.Closeable {
     /**
      * Return codes of the sendXxx methods, separate from the server's own iRCode copied back to
      * callers.
      */
     public static final int PROTOCOL_SUCCESS = 0;
     public static final int PROTOCOL_ERROR = -1;

    private DataOutputStream dos = null;
    private DataOutputStream ios = null;
    private DataInputStream dis = null;
    private DataInputStream iis = null;
    private Socket data = null;
    private Socket ioctl = null;

    //naUDP Server Version Number
     protected static final int PROTOCOL_VERSION = 512;
     protected static final int CLIENT_ID = 1;
     protected static final int SERVER_ID = 2;
     /**
      * Passed as the revision of every request sent by the sendXxx methods.
      */
     protected static final int CLIENTID_REV = 33554433;
     protected static final int SERVERID_REV = 33554434;

    //PDU Identifiers
     protected static final int PDU_NULL = 0;
     /**
      * PDU IDs, sent through the header and dispatched on in send and receive; requests are odd
      * and each reply is the next even number.
      */
     protected static final int PDU_IOCTLOPENREQ = 1;
     protected static final int PDU_IOCTLOPENRSP = 2;
     protected static final int PDU_IOCTLREADREQ = 3;
     protected static final int PDU_IOCTLREADRSP = 4;
     protected static final int PDU_IOCTLWRITEREQ = 5;
     protected static final int PDU_IOCTLWRITERSP = 6;
     protected static final int PDU_DATAOPENREQ = 7;
     protected static final int PDU_DATAOPENRSP = 8;
     protected static final int PDU_IOCTLCLOSEREQ = 9;
     protected static final int PDU_IOCTLCLOSERSP = 10;
     protected static final int PDU_IOCTLSETSCANSZREQ = 11;
     protected static final int PDU_IOCTLSETSCANSZRSP = 12;
     protected static final int PDU_IOCTLGETLASTSCANREQ = 13;
     protected static final int PDU_IOCTLGETLASTSCANRSP = 14;
     protected static final int PDU_IOCTLGETHNDLSREQ = 15;
     protected static final int PDU_IOCTLGETHNDLSRSP = 16;

    //Other Size Info
     protected static final int IOCTL_DATA_LEN_MAX = 256;
     /**
      * Upper bound on the name bytes that receive accepts in the open request caps.
      */
     protected static final int UNC_NAME_LEN_MAX = 256;

    /**
     * Turns the endpoint's socket address into a host string and port and delegates, so both
     * connections go to that one port.
     */
    NaProtocol(SybeRoPipe.PipeEndpoint endpoint, boolean ioctlOnly) throws Exception {
        this(endpoint.getAddress().getAddress().getHostAddress(), endpoint.getAddress().getPort(), ioctlOnly);
    }
    
    /**
     * Only the data streams are set here, so of the request methods only sendDataOpenReq has its
     * streams.
     */
    NaProtocol(Socket data) throws SocketException, IOException {
        if (data == null)
            throw new IllegalArgumentException("dataSocket cannot be null");
        this.data = data;
        this.data.setTcpNoDelay(true);
        this.dos = new DataOutputStream(this.data.getOutputStream());
        this.dis = new DataInputStream(this.data.getInputStream());
    }

    /**
     * Opens the data socket first unless ioctlOnly, then the ioctl socket; on an IOException it
     * closes what it can, suppressing errors from closing, and rethrows the original exception.
     */
    public NaProtocol(String serverAddress, int serverPort, boolean ioctlOnly) throws IOException {
        try {
            if (!ioctlOnly) {
                this.data = new Socket(serverAddress, serverPort);
                this.dos = new DataOutputStream(this.data.getOutputStream());
                this.dis = new DataInputStream(this.data.getInputStream());
                this.data.setTcpNoDelay(true);
            }
            this.ioctl = new Socket(serverAddress, serverPort);
            this.ioctl.setTcpNoDelay(true);
            this.ios = new DataOutputStream(this.ioctl.getOutputStream());
            this.iis = new DataInputStream(this.ioctl.getInputStream());
        } catch (IOException iOException) {
            try {
                if (data != null)
                    data.close();
                ioctl.close();
            } catch (Exception suppress) {
            }
            throw iOException;
        }
    }

    /**
     * Wraps the streams of both sockets (each only if it's non-null).
     * @param dataSocket the data socket, may be null
     * @param ioctlSocket the ioctl socket, may be null
     * @throws IOException 
     */
    @Deprecated
    public NaProtocol(Socket dataSocket, Socket ioctlSocket) throws IOException {
        // The sockets are not kept in data or ioctl, so close reaches them only through their
        // streams; closing a socket's stream closes the socket.
        if (dataSocket != null) {
            dataSocket.setTcpNoDelay(true);
            this.dos = new DataOutputStream(dataSocket.getOutputStream());
            this.dis = new DataInputStream(dataSocket.getInputStream());
        }
        if (ioctlSocket != null) {
            ioctlSocket.setTcpNoDelay(true);
            this.ios = new DataOutputStream(ioctlSocket.getOutputStream());
            this.iis = new DataInputStream(ioctlSocket.getInputStream());
        }
    }

    /**
     * Takes ownership of the given streams.
     */
    @Deprecated
    public NaProtocol(DataOutputStream dataOutputStream, DataInputStream dataInputStream, DataOutputStream ioctlOutputStream, DataInputStream ioctlInputStream) {
        // No sockets are involved; close later closes these four streams.
        dos = dataOutputStream;
        dis = dataInputStream;
        ios = ioctlOutputStream;
        iis = ioctlInputStream;
    }

    /**
     * Same as close.
     */
    public void delete() throws IOException {
        close();
    }

    /**
     * Closes all streams and sockets, ignoring all errors.
     */
    @Override
    public synchronized void close() {
        // Streams are closed before sockets, with all errors swallowed; only the socket references
        // are nulled, so a second call closes the streams again harmlessly.
        close(dos);
        close(dis);
        close(ios);
        close(iis);
        close(data);
        close(ioctl);
        ioctl = null;
        data = null;
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

     @Override
     public boolean send(DataOutputStream out, int iPDUID, int iRevision, int iPDUSize) throws IOException {
        // Header fields are set first because sendPDUHdr writes them from this object's state.
        setID(iPDUID);
        setVersion(iRevision);
        setSize(iPDUSize);
        
        if (!sendPDUHdr(out)) {
            return false;
        }
        
        // Writes the body as big-endian ints plus raw bytes; e.g. an open request with a 20-byte
        // name has a 12 + 20 = 32-byte body.
        switch (iPDUID) {
        case PDU_IOCTLOPENREQ:
            out.writeInt(iOpenMode);
            out.writeInt(iPriority);
            out.writeInt(iNameSize);
            if (iNameSize > 0) {
                out.write(arUNCName, 0, iNameSize);
            }
            break;
        case PDU_IOCTLOPENRSP:
            out.writeInt(iRCode);
            out.writeInt(iHandle);
            break;
        case PDU_IOCTLREADREQ:
            out.writeInt(iHandle);
            out.writeInt(iDataSize);
            if (iDataSize > 0)
                out.write(arData, 0, iDataSize);
            break;
        case PDU_IOCTLREADRSP:
            out.writeInt(iRCode);
            out.writeInt(iDataSize);
            if (iDataSize > 0)
                out.write(arData, 0, iDataSize);
            break;
        case PDU_IOCTLWRITEREQ:
            out.writeInt(iHandle);
            out.writeInt(iDataSize);
            if (iDataSize > 0)
                out.write(arData, 0, iDataSize);
            break;
        case PDU_IOCTLWRITERSP:
            out.writeInt(iRCode);
            break;
        case PDU_DATAOPENREQ:
            out.writeInt(iOpenMode);
            out.writeInt(iPriority);
            out.writeInt(iNameSize);
            if (iNameSize > 0)
                out.write(arUNCName, 0, iNameSize);
            break;
        case PDU_DATAOPENRSP:
            out.writeInt(iRCode);
            break;
        case PDU_IOCTLCLOSEREQ:
            out.writeInt(iHandle);
            break;
        case PDU_IOCTLCLOSERSP:
            out.writeInt(iRCode);
            break;
        // These two PDUs have no body.
        case PDU_IOCTLSETSCANSZREQ:
            break;
        case PDU_IOCTLSETSCANSZRSP:
            break;
        case PDU_IOCTLGETLASTSCANREQ:
            out.writeInt(iHandle);
            break;
        case PDU_IOCTLGETLASTSCANRSP:
            out.writeInt(iRCode);
            out.writeInt(iDataSize);
            out.writeInt(iMore);
            if (iDataSize > 0) {
                out.write(arData, 0, iDataSize);
            }

            break;        
        case PDU_IOCTLGETHNDLSREQ:
            // Nothing to add.
            break;
        // Each pipe contributes two ints taken from consecutive slots of arHandles, so 3 pipes
        // write 6 ints after the code and count.
        case PDU_IOCTLGETHNDLSRSP:
            out.writeInt(iRCode);
            out.writeInt(iNumPipes);
            for (int i = 0; i < iNumPipes; i++) {
                out.writeInt(arHandles[2 * i]);
                out.writeInt(arHandles[2 * i + 1]);
            }
            break;
        // An unknown ID returns false with no body and no flush.
        default:
            return false;
        }
        // Reached only for known IDs, so every successful send pushes the whole PDU out.
        out.flush();
        return true;
     }
     
     @Override
     public boolean receive(DataInputStream in, int[] receivedPDUID) throws IOException {
        // For each PDU the declared header size is checked against a cap before the body is read,
        // and declared byte counts must fit the current buffer; a failed check returns false
        // without reading that body.
        if (!receivePDUHdr(in)) {
            return false;
        }
        
        // The ID is stored before the body is checked, so the caller sees it even when false is
        // returned.
        receivedPDUID[0] = getID();
        switch(getID()) {
            case PDU_IOCTLOPENREQ:
                // Cap is three ints plus the longest name, 12 + 256 = 268 bytes.
                if (getSize() > (12 + UNC_NAME_LEN_MAX))
                    return false;
                iOpenMode = in.readInt();
                iPriority = in.readInt();
                iNameSize = in.readInt();
                // The target buffer is whatever array arUNCName holds at this moment.
                if (!fitsIn(arUNCName, iNameSize))
                    return false;
                if (iNameSize > 0) {
                    in.read(arUNCName, 0, iNameSize);
                }
                break;
            case PDU_IOCTLOPENRSP:
                if (getSize() > 8)
                    return false;
                iRCode = in.readInt();
                iHandle = in.readInt();
                break;
            case PDU_IOCTLREADREQ:
                if (getSize() > 8 + IOCTL_DATA_LEN_MAX)
                    return false;
                iHandle = in.readInt();
                iDataSize = in.readInt();
                if (!fitsIn(arData, iDataSize))
                    return false;
                if (iDataSize > 0)
                    in.read(arData, 0, iDataSize);
                break;
            case PDU_IOCTLREADRSP:
                if (getSize() > 8 + IOCTL_DATA_LEN_MAX)
                    return false;
                iRCode = in.readInt();
                iDataSize = in.readInt();
                if (!fitsIn(arData, iDataSize))
                    return false;
                // readFully blocks until all iDataSize bytes arrive or throws EOFException.
                if (iDataSize > 0)
                    in.readFully(arData, 0, iDataSize);
                break;
            case PDU_IOCTLWRITEREQ:
                if (getSize() > 8 + IOCTL_DATA_LEN_MAX)
                    return false;
                iHandle = in.readInt();
                iDataSize = in.readInt();
                if (!fitsIn(arData, iDataSize))
                    return false;
                if (iDataSize > 0)
                    in.read(arData, 0, iDataSize);
                break;
            case PDU_IOCTLWRITERSP:
                // The body read here is only the return code.
                if (getSize() > 8 + IOCTL_DATA_LEN_MAX)
                    return false;
                iRCode = in.readInt();
                break;
            case PDU_DATAOPENREQ:
                if (getSize() > 12 + UNC_NAME_LEN_MAX)
                    return false;
                iOpenMode = in.readInt();
                iPriority = in.readInt();
                iNameSize = in.readInt();
                if (!fitsIn(arUNCName, iNameSize))
                    return false;
                if (iNameSize > 0)
                    in.read(arUNCName, 0, iNameSize);
                break;
            case PDU_DATAOPENRSP:
                if (getSize() > 4)
                    return false;
                iRCode = in.readInt();
                break;
            case PDU_IOCTLCLOSEREQ:
                if (getSize() > 4)
                    return false;
                iHandle = in.readInt();
                break;
            case PDU_IOCTLCLOSERSP:
                if (getSize() > 4)
                    return false;
                iRCode = in.readInt();
                break;
            case PDU_IOCTLSETSCANSZREQ:
                break;
            case PDU_IOCTLSETSCANSZRSP:
                break;
            case PDU_IOCTLGETLASTSCANREQ:
                // The request body is only the handle.
                if (getSize() > (4 + IOCTL_DATA_LEN_MAX))
                   return false;
                iHandle = in.readInt();
                break;
            case PDU_IOCTLGETLASTSCANRSP:
                if (getSize() > (12 + IOCTL_DATA_LEN_MAX))
                   return false;
                iRCode = in.readInt();
                iDataSize = in.readInt();
                iMore = in.readInt();
                if (!fitsIn(arData, iDataSize))
                   return false;
                if (iDataSize > 0)
                   in.readFully(arData, 0, iDataSize);
                break;
            case PDU_IOCTLGETHNDLSREQ:
                // No body is read for this request.
                if (getSize() > 256)
                 return false;
                break;
            case PDU_IOCTLGETHNDLSRSP:
                if (getSize() > 260)               
                    return false;
                iNumPipes = in.readInt();
                // Each pass writes indices 2i and 2i+1, so the array must hold two ints per pipe.
                // For example, 3 pipes need a length of at least 6.
                if (iNumPipes > 0 && (arHandles == null || 2 * iNumPipes > arHandles.length))
                    return false;
                for (int i = 0; i < iNumPipes; i++) {
                    arHandles[2*i] = in.readInt();                        
                    arHandles[2*i+1] = in.readInt();
                }
                break;
            default:
                return false;
        }
        return true;  		        
     }
            
     /**
      * iNameSize is the string's char count while the bytes come from getBytes in the platform
      * charset; the declared size 4 + 8 + iNameSize matches the 12-byte fixed part plus the name.
      * Results come back in iHandle[0] and iRC[0].
      */
     public synchronized int sendIoctlOpenReq(int iOpenMode, int iPriority, String arUNCName, int[] iHandle, int[] iRC) throws IOException {
        int[] iType = new int[1];
        this.iOpenMode = iOpenMode;
        this.iPriority = iPriority;
	    iNameSize = arUNCName.length();

        this.arUNCName = new byte[UNC_NAME_LEN_MAX];
        this.arUNCName = arUNCName.getBytes();
        
        // Ioctl requests go out on ios and are answered on iis.
        if(!send(ios, PDU_IOCTLOPENREQ, CLIENTID_REV, 4 + 8 + iNameSize))
            return PROTOCOL_ERROR;
        
        if(!receive(iis, iType))
            return PROTOCOL_ERROR;
        
        if (iType[0] != PDU_IOCTLOPENRSP) {
            return PROTOCOL_ERROR;
        } else {
            iRC[0] = this.iRCode; iHandle[0] = this.iHandle; // Unwrap PDU
            return PROTOCOL_SUCCESS;
        }
    }
    
    public synchronized int sendIoctlCloseReq(int iHandle, int[] iRC) throws IOException {
        int[] iType = new int[1];
	    this.iHandle = iHandle;

        if(!send(ios, PDU_IOCTLCLOSEREQ, CLIENTID_REV, 4))
            return PROTOCOL_ERROR;

        if(!receive(iis, iType))
            return PROTOCOL_ERROR;

        if(iType[0] != PDU_IOCTLCLOSERSP) 
            return PROTOCOL_ERROR;
        
        iRC[0] = this.iRCode; // Unwrap PDU
        return PROTOCOL_SUCCESS;
    }
        
    /**
     * iSize[0] is both the number of request bytes sent from arData and, on success, the number of
     * reply bytes read back into that same array. The array reference is dropped afterwards so the
     * field does not keep the caller's buffer.
     */
    public synchronized int sendIoctlReadReq(int iHandle, int[] iSize, byte[] arData, int[] iRC) throws IOException {
	    int[] iType = new int[1];

	    this.iHandle = iHandle;
	    iDataSize = iSize[0];
        this.arData = arData;

        if (!send(ios, PDU_IOCTLREADREQ, CLIENTID_REV, 8 + iDataSize))
            return PROTOCOL_ERROR;
        
        if (!receive(iis, iType))
            return PROTOCOL_ERROR;

        if (iType[0] != PDU_IOCTLREADRSP)
            return PROTOCOL_ERROR;
        
        iRC[0] = this.iRCode; iSize[0] = this.iDataSize; // Unwrap PDU
        
        this.arData = null;
        return PROTOCOL_SUCCESS;
    }
     
    /**
     * The write reply carries only a return code, so iSize[0] gets back the request's iDataSize.
     */
    public synchronized int sendIoctlWriteReq(int iHandle, int[] iSize, byte[] arData, int[] iRC) throws IOException {
        int[] iType = new int[1] ;

        this.iHandle = iHandle;
        iDataSize = iSize[0];
        this.arData = arData; 

        if (!send(ios, PDU_IOCTLWRITEREQ, CLIENTID_REV, 8 + iDataSize))
            return PROTOCOL_ERROR;
        
        if (!receive(iis, iType))
            return PROTOCOL_ERROR;

        if (iType[0] != PDU_IOCTLWRITERSP)
            return PROTOCOL_ERROR;
        
        iRC[0] = this.iRCode; iSize[0] = this.iDataSize; // Unwrap PDU
        this.arData = null;        
        return PROTOCOL_SUCCESS;
    }
    
    /**
     * On success aiNumPipes[0] gets the pipe count and aiHandles holds two ints per pipe.
     */
    public synchronized int sendIoctlGetScanHndls(int[] aiNumPipes, int[] aiHandles, int[] iRC) throws IOException {
        int[] iType = new int[1];
	    // aiHandles must hold two ints for each pipe the server reports, otherwise receive fails
	    // and PROTOCOL_ERROR is returned.
	    this.arHandles = aiHandles;

        if (!send(ios, PDU_IOCTLGETHNDLSREQ, CLIENTID_REV, 0))
            return PROTOCOL_ERROR;

        if (!receive(iis,iType))
            return PROTOCOL_ERROR;

        if (iType[0] != PDU_IOCTLGETHNDLSRSP)
            return PROTOCOL_ERROR;

        aiNumPipes[0] = this.iNumPipes;
        iRC[0] = this.iRCode;
        this.arHandles = null;
        return PROTOCOL_SUCCESS;
    }

    /**
     * The request carries only the handle; the reply fills arData and reports its byte count in
     * iSize[0] and the server's iMore flag in iMore[0].
     */
    public synchronized int sendIoctlGetLastScan(int iHandle, int[] iSize, int[] iMore, byte[] arData, int[] iRC) throws IOException {
        int[] iType = new int[1];
        this.iHandle = iHandle;
        this.arData = arData;
        
        if (!send(ios, PDU_IOCTLGETLASTSCANREQ, CLIENTID_REV, 4))
            return PROTOCOL_ERROR;

        if (!receive(iis, iType))
            return PROTOCOL_ERROR;

        if (iType[0] != PDU_IOCTLGETLASTSCANRSP)
            return PROTOCOL_ERROR;


        iRC[0] = this.iRCode;
        iSize[0] = this.iDataSize;
        iMore[0] = this.iMore;
        this.arData = null;
        return PROTOCOL_SUCCESS;
    }

    /**
     * Runs on the data streams dos and dis, so it needs a connection opened with a data socket.
     */
    public synchronized int sendDataOpenReq(int iOpenMode, int iPriority, String arUNCName, int[] iRC) throws IOException {
        int[] iType = new int[1];

        this.iOpenMode = iOpenMode;
        this.iPriority = iPriority;
	    this.iNameSize = arUNCName.length();
        this.arUNCName = new byte[UNC_NAME_LEN_MAX];
        this.arUNCName = arUNCName.getBytes();

        if (!send(dos, PDU_DATAOPENREQ, CLIENTID_REV, 12 + iNameSize))
            return PROTOCOL_ERROR;

        if (!receive(dis, iType))
            return PROTOCOL_ERROR;
        
        if (iType[0] != PDU_DATAOPENRSP) {
            return PROTOCOL_ERROR;
        } else {
            iRC[0] = this.iRCode; // Unwrap PDU
    	    return PROTOCOL_SUCCESS;
        }        
    }

        /**
         * These return the live streams; the caller shares them with this object and close still
         * closes them.
         */
        public DataOutputStream getDataOutputStream() {
            return dos;
        }
        public DataOutputStream getIoctlOutputStream() {
            return ios;
        }
        public DataInputStream getDataInputStream() {
            return dis;
        }
        public DataInputStream getIoctlInputStream() {
            return iis;
        }

        /**
         * Null is skipped and close errors are dropped so every remaining resource still gets
         * closed.
         */
        private void close(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception suppress) {
                }
            }
        }
        
        /**
         * A count of zero or less fits any buffer, even null; e.g. 300 bytes into a 256-byte array
         * fails.
         */
        private static boolean fitsIn(byte[] buffer, int count) {
            return count <= 0 || (buffer != null && count <= buffer.length);
        }

        private void close(Socket socket) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception suppress) {
                }
            }
        }
        
         /**
          * Scratch state for one PDU at a time: each request method writes it before send and
          * receive overwrites it with the reply.
          */
         protected int iRCode;
         protected int iHandle;
         protected int iComPipe;
         protected int iOpenMode;
         protected int iPriority;
         protected int iADType;
         protected int iDirection;
         protected int iNameSize;
         protected byte[] arUNCName;
         protected int iDataSize;
         protected byte[] arData;
         /**
          * Pairs of ints, two slots per pipe; set only while sendIoctlGetScanHndls runs.
          */
         protected int []arHandles;
         /**
          * Filled only from a last-scan reply.
          */
         protected int iMore;
         protected int iNumPipes;
}
