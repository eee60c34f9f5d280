package com.sybero.io;

/**
 * Modes for opening a stream, given as open flags.
 */
public enum StreamMode
{
  /**
   * Integer.MIN_VALUE is 1 << 31, so ReadWrite is exactly Read | Write.
   */
  Read(Integer.MIN_VALUE), // bit 31
  Write(1 << 30), // bit 30
  ReadWrite(1 << 31 | 1 << 30); // bits 31 and 30

  public int getFlags()
  {
    return flags;
  }

  StreamMode(final int value)
  {
    this.flags = value;
  }

  private final int flags;
}
