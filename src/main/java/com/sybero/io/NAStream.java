/*
 * Wraps one remote stream handle opened through a SybeRo connection and offers typed reads and
 * writes on it. The constructors funnel into the path form, which builds the UNC from the server's
 * hostname, picks a tunnelled or direct route, and opens the handle with the mode's flags. Each
 * read and write first checks that the stream is not closed and, in the typed methods, that the
 * mode permits the direction. A negative result from the connection is then turned into an
 * IOException by ResultCheck. Primitive reads fill a buffer sized to the type and decode it with
 * ByteUtils.
 */
package com.sybero.io;

import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.NAServer;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo;
import com.sybero.unc.NaUNC;
import com.sybero.util.RTIException;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

public class NAStream implements Closeable
{
  protected NAStream(final NAServer forServer,
                     final NA_UNC toStream,
                     final StreamMode allow)
      throws NaURL.ProtocolRequirementException,
             IOException,
             RuntimeCredentialException
  {
    // Converts the CORBA UNC into an NaUNC so construction continues through the path-based
    // constructor.
    this(forServer, new NaUNC(toStream), allow);
  }
  protected NAStream(final NAServer forServer,
                     final NaUNC toStream,
                     final StreamMode allow)
      throws NaURL.ProtocolRequirementException,
             IOException,
             RuntimeCredentialException
  {
    // Only the path part of the UNC is used; the host always comes from forServer.
    this(forServer, toStream.getPath(), allow);
  }
  protected NAStream(final NAServer forServer,
                     String pathToStream,
                     final StreamMode allow)
      throws NaURL.ProtocolRequirementException,
             IOException,
             RuntimeCredentialException
  {
    hostname = forServer.getHostname();
    port = forServer.getStreamPortNumber();
    mode = allow;

    // For host srv and path pipe/a this gives //srv/pipe/a, which getUnc reports and which is
    // opened when no tunnel is used.
    pipeUnc = "//" + hostname + "/" + pathToStream;
    // usingTunnel may replace the port held here; the SybeRo connection uses that value, but
    // getPort keeps returning the server's stream port.
    final AtomicInteger localPort = new AtomicInteger(port);

    usesTunnel = forServer.usingTunnel(localPort);
    // When the server demands HTTPS and no tunnel is available, construction fails here, before
    // any SybeRo connection is made.
    if (forServer.isHttpsRequired() && !usesTunnel)
      throw new NaURL.ProtocolRequirementException(forServer.getHostname(),
                                                   "Encryption not enabled.");

    try {
      machine = new SybeRo(hostname, localPort.get());
      handle = machine.NAOpenHandle(usesTunnel ? "//127.0.0.1/" + pathToStream : pipeUnc,
                                    allow.getFlags());
    } catch (RTIException rte) {
      // Adds the stream path and mode to the message so the IOException identifies which open
      // failed.
      final String message = rte.getLocalizedMessage() + ", stream (" + pathToStream + "), mode (" + allow + ")";
      throw new IOException(message, rte);
    }
  }

  public boolean isReadable()
  {
    // ReadWrite counts as readable, so both read-capable modes pass ReadCheck.
    return getMode() == StreamMode.ReadWrite || getMode() == StreamMode.Read ;
  }
  public boolean isWriteable()
  {
    return getMode() == StreamMode.ReadWrite || getMode() == StreamMode.Write;
  }
  public boolean isEncrypted()
  {
    return usesTunnel;
  }

  public StreamMode getMode()
  {
    return mode;
  }
  public int getPort()
  {
    return port;
  }
  public String getUnc()
  {
    return pipeUnc;
  }
  public long getTimeout()
  {
    return time;
  }
  public void setTimeout(final long value)
  {
    time = value;
  }
  public long getWaitTime()
  {
    return wait;
  }
  public void setWaitTime(final long value)
  {
    wait = value;
  }

  public void dispose() throws IOException
  {
    close();
  }
  @Override
  public void close() throws IOException
  {
    if (!isClosed()) {
      // A handle below zero was never opened, so only the flag is set. If NACloseHandle throws,
      // closed stays false and close can be called again.
      if (handle >= 0)
        try { machine.NACloseHandle(handle); }
        catch (RTIException exc) {
          throw new IOException(exc);
        }
      closed = true;
    }
  }

  public int flush() throws IOException
  {
    DisposeCheck();

    final int[] statusCode = new int[1];
    // The timeout and wait time set on this stream are passed to the flush. The status code comes
    // back through the one-element array, while the return value is only checked for being
    // negative.
    ResultCheck(machine.NAFlush(handle, getTimeout(), getWaitTime(), statusCode),
                "Flush failure");
    return statusCode[0];
  }

  public int available() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final int size = machine.NAGetAvail(handle);
    ResultCheck(size, "Available failure");
    return size;
  }

  public byte readByte() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final byte[] buffer = new byte[1];
    ResultCheck(read(buffer, buffer.length), "Read failure");
    return buffer[0];
  }
  public char readChar() throws IOException
  {
    // Reads two bytes (Character.SIZE / Byte.SIZE) and decodes them as UTF-16.
    return readChar(Character.SIZE / Byte.SIZE, JavaDefaultCharset);
  }
  public char readChar(final int numberOfBytes, final Charset encoding) throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final byte[] buffer = new byte[numberOfBytes];
    ResultCheck(read(buffer, buffer.length), "Read failure");
    // Only the first char of the decoded string is returned; any further decoded chars are
    // dropped.
    return new String(buffer, encoding).charAt(0);
  }

  public short readShort() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final byte[] buffer = new byte[Short.SIZE / Byte.SIZE];
    ResultCheck(read(buffer, buffer.length), "Read failure");
    return ByteUtils.toShort(buffer);
  }
  public int readInt() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final byte[] buffer = new byte[Integer.SIZE / Byte.SIZE];
    ResultCheck(read(buffer, buffer.length), "Read failure");
    return ByteUtils.toInteger(buffer);
  }
  public long readLong() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final byte[] buffer = new byte[Long.SIZE / Byte.SIZE];
    ResultCheck(read(buffer, buffer.length), "Read failure");
    return ByteUtils.toLong(buffer);
  }

  public float readFloat() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final byte[] buffer = new byte[Float.SIZE / Byte.SIZE];
    ResultCheck(read(buffer, buffer.length), "Read failure");
    // Four bytes are assembled into an int by ByteUtils.toInteger and reinterpreted as float bits,
    // so the byte order is whatever ByteUtils uses.
    return Float.intBitsToFloat(ByteUtils.toInteger(buffer));
  }
  public double readDouble() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final byte[] buffer = new byte[Double.SIZE / Byte.SIZE];
    ResultCheck(read(buffer, buffer.length), "Read failure");
    return Double.longBitsToDouble(ByteUtils.toLong(buffer));
  }

  public int read(final byte[] buffer, final int offset) throws IOException
  {
    DisposeCheck();
    ReadCheck();

    // The size from NAGetData is returned once ResultCheck has rejected negative values; the
    // callers in this class pass the buffer's length as the second argument.
    final int size = machine.NAGetData(handle, offset, buffer);
    ResultCheck(size, "Read failure");
    return size;
  }
  public String readString() throws IOException
  {
    DisposeCheck();
    ReadCheck();

    final StringBuilder buffer = new StringBuilder();
    boolean endOfLineCharacter = false;
    final byte[] nextByte = new byte[1];
    int bytesRead = read(nextByte, nextByte.length);
    // Reads one byte at a time until a newline or a read returning zero; negative reads have
    // already thrown inside read. For bytes a, b, \r, \n the result is ab: the carriage return is
    // skipped and the newline is consumed but not stored.
    while (bytesRead > 0 && !endOfLineCharacter) {
      // Each byte is cast straight to a char, so no charset decoding is applied.
      final char nextChar = (char)nextByte[0];
      endOfLineCharacter = nextChar == '\n';
      if (!endOfLineCharacter) {
        if (nextChar != '\r')
          buffer.append(nextChar);
        bytesRead = read(nextByte, nextByte.length);
      }
    }
    return buffer.toString();
  }

  public int write(final byte value) throws IOException
  {
    DisposeCheck();
    WriteCheck();

    final int bytesWritten = machine.write(handle, value);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }
  public int write(final char value) throws IOException
  {
    DisposeCheck();
    WriteCheck();

    final byte[] bytes = ByteUtils.toBytes(value);
    final int bytesWritten = machine.write(handle, bytes, (short)bytes.length);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }
  public int write(final short value) throws IOException
  {
    DisposeCheck();
    WriteCheck();

    final byte[] bytes = ByteUtils.toBytes(value);
    final int bytesWritten = machine.write(handle, bytes, (short)bytes.length);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }
  public int write(final int value) throws IOException
  {
    DisposeCheck();
    WriteCheck();

    final byte[] bytes = ByteUtils.toBytes(value);
    final int bytesWritten = machine.write(handle, bytes, (short)bytes.length);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }
  public int write(final long value) throws IOException
  {
    DisposeCheck();
    WriteCheck();

    final byte[] bytes = ByteUtils.toBytes(value);
    final int bytesWritten = machine.write(handle, bytes, (short)bytes.length);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }
  public int write(final float value) throws IOException
  {
    DisposeCheck();
    WriteCheck();

    final byte[] bytes = ByteUtils.toBytes(value);
    final int bytesWritten = machine.write(handle, bytes, (short)bytes.length);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }
  public int write(final double value) throws IOException
  {
    DisposeCheck();
    WriteCheck();

    final byte[] bytes = ByteUtils.toBytes(value);
    final int bytesWritten = machine.write(handle, bytes, (short)bytes.length);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }

  public int write(final byte[] buffer, final Number count) throws IOException
  {
    DisposeCheck();

    // count is narrowed with shortValue because the connection's write takes a short length, so
    // only counts up to 32767 keep their value.
    final int bytesWritten = machine.write(handle, buffer, count.shortValue());
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }
  public int write(final String value) throws IOException
  {
    DisposeCheck();

    final int bytesWritten = machine.write(handle, value);
    ResultCheck(bytesWritten, "Write failure");
    return bytesWritten;
  }

  private void DisposeCheck() throws IOException
  {
    if (isClosed())
      throw new IOException("Cannot use an NaStream that has been closed.");
  }
  private void ReadCheck() throws IOException
  {
    if (!isReadable())
      throw new IOException("Stream does not support reading");
  }
  private void WriteCheck() throws IOException
  {
    if (!isWriteable())
      throw new IOException("Stream does not support writing");
  }
  private void ResultCheck(final int valueReturned, final String messageWhenFailed) throws IOException
  {
    // Zero and positive results pass. A negative one is looked up in the default ErrorCodes table,
    // and messageWhenFailed is used when no message is known.
    if (valueReturned < 0) {
      final String errorMessage = ErrorCodes.getDefault().getMessage(valueReturned);
      throw new IOException(errorMessage != null ? errorMessage : messageWhenFailed);
    }
  }

  public boolean isClosed()
  {
    return closed;
  }

  private final String hostname;
  private final int port;
  private final StreamMode mode;
  private final boolean usesTunnel;
  private final String pipeUnc;

  /**
   * Stays -1 until NAOpenHandle succeeds; close uses the sign to decide whether there is a handle
   * to release.
   */
  private int handle = -1;
  private SybeRo machine = null;
  private boolean closed = false;
  /**
   * Default timeout and wait time handed to NAFlush; setTimeout and setWaitTime change them for
   * later flushes.
   */
  private long time = 10000;
  private long wait = 1000;

  /**
   * Used by readChar() together with a width of two bytes per char.
   */
  private static final Charset JavaDefaultCharset = Charset.forName("UTF-16");
}
