/*
 * Reads lines of a file in either direction through one cached block of bytes and a position that
 * readLine moves and seek resets. readLine finds a line's bounds byte by byte through byteAt,
 * strips its terminator, decodes it with the given charset and returns it with its offsets, so a
 * caller can come back to any line with seek. A block is refilled only when an offset falls
 * outside it, so long runs in one direction read the file once per block.
 */
package com.sybero.desktop.naps.logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * Reads a text file line by line in either direction from any line. The reader keeps a position
 * between two lines: reading forward returns the line after it, reading backward the line before
 * it, and moves the position past that line. A line ends at "\n" or "\r\n"; the end of the file
 * also ends the last line.
 */
public class RandomLinesFileReader implements Closeable {

    /**
     * One line and where it lies in the file: from its first byte at the offset up to the end,
     * which is just past its line terminator. The line is null when the reader was at either end
     * of the file.
     */
    public static class ReadResult {

        private final String line;
        private final long offset;
        private final long end;

        public ReadResult(String line, long offset, long end) {
            this.line = line;
            this.offset = offset;
            this.end = end;
        }

        public String getLine() {
            return line;
        }

        public long getOffset() {
            return offset;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ReadResult)) {
                return false;
            }
            ReadResult other = (ReadResult) obj;
            return offset == other.offset && end == other.end && Objects.equals(line, other.line);
        }

        @Override
        public int hashCode() {
            return Objects.hash(line, offset, end);
        }

        @Override
        public String toString() {
            return line;
        }
    }

    private final RandomAccessFile file;
    private final Charset charset;
    private final byte[] block;
    private long blockStart = 0;
    private int blockLength = 0;
    /**
     * Always a line boundary (0, the file length or just past a "\n") as long as seek gets only
     * results from this reader.
     */
    private long position;

    /**
     * @param fromStart true to start at the beginning of the file, false at its end
     */
    public RandomLinesFileReader(File file, int blockSize, Charset charset, boolean fromStart) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        this.charset = charset;
        this.block = new byte[blockSize];
        // Starting at the end, the first backward read returns the last line and a forward read
        // returns a null line.
        this.position = fromStart ? 0 : this.file.length();
    }

    /**
     * Starts at the end of the file, to read it backward.
     */
    public RandomLinesFileReader(File file, Charset charset) throws IOException {
        this(file, 4096, charset, false);
    }

    /**
     * Moves the position to the start of the result's line, so the next forward read returns that
     * line again and a backward read the one before it.
     */
    public void seek(ReadResult result) {
        position = result.getOffset();
    }

    /**
     * Reads the next line in the given direction. Never null: at either end of the file the
     * result's line is null.
     */
    public ReadResult readLine(boolean forward) throws IOException {
        final long length = file.length();
        final long start;
        final long end;
        long contentEnd;

        if (forward) {
            if (position >= length) {
                return new ReadResult(null, position, position);
            }
            start = position;
            long p = start;
            while (p < length && byteAt(p, true) != '\n') {
                p++;
            }
            contentEnd = p;
            // For "ab\ncd" read forward from 0: start 0, contentEnd 2, end 3; the next forward
            // read gives "cd" with start 3 and end 5.
            end = p < length ? p + 1 : p;
        } else {
            if (position <= 0) {
                return new ReadResult(null, position, position);
            }
            end = Math.min(position, length);
            contentEnd = end;
            // A "\n" just before the position ends the line being read, so it is skipped before
            // scanning back; from the end of "ab\ncd\n" this gives "cd" with start 3 and end 6.
            if (byteAt(contentEnd - 1, false) == '\n') {
                contentEnd--;
            }
            long p = contentEnd;
            while (p > 0 && byteAt(p - 1, false) != '\n') {
                p--;
            }
            start = p;
        }

        // A "\r" right before the terminator or the end of file is dropped, so "\r\n" lines decode
        // like "\n" lines, while a "\r" inside a line stays.
        if (contentEnd > start && byteAt(contentEnd - 1, forward) == '\r') {
            contentEnd--;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) (contentEnd - start));
        for (long p = start; p < contentEnd; p++) {
            bytes.write(byteAt(p, true));
        }
        // Forward moves past the terminator and backward to the line's first byte, so reading
        // forward and then backward returns the same line twice.
        position = forward ? end : start;
        return new ReadResult(new String(bytes.toByteArray(), charset), start, end);
    }

    /**
     * The byte at the offset, read through a block that is filled onward from the offset when
     * reading forward and backward from it otherwise.
     */
    private byte byteAt(long offset, boolean forward) throws IOException {
        if (offset < blockStart || offset >= blockStart + blockLength) {
            // A backward fill ends at the offset: with a 4096-byte block and offset 10000 the
            // block covers 5905 to 10000, and near the start of the file it begins at 0.
            blockStart = forward ? offset : Math.max(0, offset - block.length + 1);
            file.seek(blockStart);
            blockLength = Math.max(0, file.read(block, 0, block.length));
        }
        return block[(int) (offset - blockStart)];
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
