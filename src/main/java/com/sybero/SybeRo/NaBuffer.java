/*
 * Stores bytes in a fixed ring array, with write_circ_buf appending at write_index and
 * read_circ_buf consuming from read_index, both wrapping to zero at size. One slot always stays
 * empty so that equal indices mean empty, which makes size - 1 bytes the most it can hold at once.
 * peek_circ_buf copies the newest bytes, ending at write_index, without moving read_index.
 * total_write_count grows with every accepted write and is never lowered by reads.
 */
package com.sybero.SybeRo;

/**
 * A circular buffer for NaProtocol data.
 * <p>
 * THIS CLASS IS NOT THREAD SAFE.
 */
public class NaBuffer {
    private long size;
    private long total_write_count;
    private long read_index;
    private long write_index;
    private long base;

    /**
     * Indexed through int casts of the long positions, so size must fit in an int.
     */
    private byte[] aElements;
    
    public NaBuffer(long size) {
        this.size = size;
        this.aElements = new byte[(int) size];
        this.base = 0;
        this.read_index = 0;
        this.write_index = 0;
        this.total_write_count = 0;
    }
    
    /**
     * Capacity of 2000 bytes, of which 1999 are usable.
     */
    public NaBuffer() {
        this(2000);
    }

    /**
     * Writes all iSize bytes or none: it returns -1 when they exceed size or the free space,
     * otherwise it copies them and returns 0. Past the array end the copy splits, e.g. size 2000,
     * write_index 1900 and iSize 256 put 100 bytes at 1900..1999 and 156 at 0..155, leaving
     * write_index at 156.
     */
    public int write_circ_buf(byte[] aData, int iSize) {
        int SpaceAtEnd;
        int iWriteSize;

        if(iSize > size) {
            return -1; // You can't fit all that in here!
        }

        iWriteSize = iSize;

        if(iWriteSize > free_circ_buf()) {
            return -1; // You can't fit all that in here!
        }

        SpaceAtEnd = (int) (size - write_index);

        if(iWriteSize <= SpaceAtEnd) {
            System.arraycopy(aData, 0, aElements, (int) write_index, iWriteSize);
        } else {
            System.arraycopy(aData, 0, aElements, (int) write_index, SpaceAtEnd);
            System.arraycopy(aData, SpaceAtEnd, aElements, 0, iWriteSize - SpaceAtEnd);
        }

        write_index = write_index + iWriteSize;

        if(write_index >= size) {
            write_index -= size;
        }

        total_write_count += iWriteSize;
        return (0);
    }
    
    /**
     * Returns the number of bytes moved, min(used, iSize), or 0 when empty; like the write, it
     * splits the copy at the array end.
     */
    public int read_circ_buf(byte[] aData, int iSize) {
        int SpaceAtEnd;
        int iReadSize;

        if(used_circ_buf() == 0) {
            return 0;
        }

        iReadSize = used_circ_buf();

        if(iReadSize > iSize) {
            iReadSize = iSize;
        }

        SpaceAtEnd = (int) (size - read_index);
        if(iReadSize <= SpaceAtEnd) {
            System.arraycopy(aElements, (int) read_index, aData, 0, iReadSize);
        } else {
            System.arraycopy(aElements, (int) read_index, aData, 0, SpaceAtEnd);
            System.arraycopy(aElements, 0, aData, SpaceAtEnd, iReadSize - SpaceAtEnd);
        }

        read_index = read_index + iReadSize;

        if(read_index >= size) {
            read_index -= size;
        }

        return (iReadSize);
    }
    
    /**
     * Copies the last iSize bytes written, e.g. size 2000, write_index 100 and iSize 256 take 156
     * bytes from 1844..1999 and then 100 from 0..99. The guard compares against all bytes ever
     * written, not the unread count, and success returns 0 rather than a count.
     */
    public int peek_circ_buf(byte[] aData, int iSize) {
        int SpaceAtEnd;

        if(iSize > size) {
            return -1; // You can't get all that out of here!
        }

        if(total_write_count < iSize) {
            return -1; // You can't get all that out of here!
        }

        SpaceAtEnd = (int) write_index;

        if(iSize <= SpaceAtEnd) {
            System.arraycopy(aElements, (int) (write_index - iSize), aData, 0, iSize);
        } else {
            System.arraycopy(aElements, (int) (size - (iSize - SpaceAtEnd)), aData, 0, iSize - SpaceAtEnd);
            System.arraycopy(aElements, 0, aData, iSize - SpaceAtEnd, SpaceAtEnd);
        }
        
        return (0);
    }
    
    /**
     * A negative difference means the writer has wrapped; e.g. read 1900 and write 100 give -1800
     * + 2000 = 200 used.
     */
    public int used_circ_buf() {
        int val = (int) (write_index - read_index);

        if(val >= 0) {
            return val;
        } else {
            return (((int) size) + val);
        }
    }

    /**
     * Equals size - used - 1, so equal indices report size - 1 free, the one slot kept empty.
     */
    public int free_circ_buf() {
        int val = (int) (write_index - read_index);

        if(val >= 0) {
            return (int) (size - val - 1);
        } else {
            return (int) (size - (((int) size) + val) - 1);
        }
    }

    public long total_write_count_circ_buf() {
        return total_write_count;
    }

    /**
     * After two 256-byte writes 512 bytes are queued; the 500-byte read returns 500, the 12-byte
     * read takes the rest, and both indices end at 512.
     */
    public static void main(String[] args) {
        NaBuffer cb = new NaBuffer(2000);
        byte[] bWriteA = new byte[2000];
        byte[] bReadA = new byte[2000];

        for(int i = 0; i < cb.size; i++) {
            bWriteA[i] = (byte) (i % 256);
        }

        cb.write_circ_buf(bWriteA, 256);
        cb.write_circ_buf(bWriteA, 256);
        cb.read_circ_buf(bReadA, 500);
        cb.read_circ_buf(bReadA, 12);
    }
}
