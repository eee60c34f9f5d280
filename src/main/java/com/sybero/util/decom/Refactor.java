package com.sybero.util.decom;

import com.sybero.util.decom.TelemetryMap.FirstBitOffset;
import com.sybero.util.decom.TelemetryMap.FirstWordOffset;
import com.sybero.util.decom.TelemetryMap.SubframeOffset;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents the transformation of values in an existing {@link TelemetryMap}.
 * Some transformations are valid only under restrictive conditions; use
 * {@link #isValid()} to check before calling {@link #refactor()}.
 * 
 */
public abstract class Refactor {
    
    /**
     * Changes from word-oriented bit location to absolute bit location for all
     * {@link Measurand}s in the {@link TelemetryMap}. Useful when preparing to
     * change word size.
     * 
     */
    public static class WordsToBitsRefactor extends Refactor {
        
        /**
         * Creates a {@link Refactor} that changes from word-oriented bit
         * location to absolute bit location for all {@link Measurand}s in the
         * given {@link TelemetryMap}. Useful when preparing to change word
         * size.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         */
        public WordsToBitsRefactor(TelemetryMap map) {
            super(map);
        }
        
        /**
         * Creates a {@link Refactor} that changes from word-oriented bit
         * location to absolute bit location for all given {@link Measurand}s.
         * The {@link Measurand}s are assumed to belong to the provided
         * {@link TelemetryMap}. Useful when preparing to change word size.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         * @param measurands
         *            {@link Measurand}s to refactor
         */
        public WordsToBitsRefactor(TelemetryMap map, Measurand... measurands) {
            super(map, measurands);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void refactor() {
            TelemetryMap map = getMap();
            FirstWordOffset firstOffset = map.getFirstWordOffset();
            // A 1-based word offset is shifted to 0-based before multiplying. For example, word
            // size 16, word 3 and start bit 5 give 16 * 2 + 5 = 37.
            int offset = (FirstWordOffset.One.equals(firstOffset) ? 1 : 0);
            int wordsize = map.getWordsize();
            
            for (Measurand measurand : getMeasurands()) {
                // Length is saved before the location setters run and written back after them, so
                // every measurand keeps its length through the move.
                int length = measurand.getLength();
                // The first-bit offset is not applied here, so the start bit keeps the map's bit
                // indexing and gains only the whole words before it.
                measurand.setStartBit((wordsize * (measurand.getWordOffset() - offset)) + measurand.getStartBit());
                // The whole location now lives in the start bit.
                measurand.setWordOffset(0);
                measurand.setLength(length);
                // The interval only matters when the superCom count is above 1. It changes from
                // words to bits: 4 words at size 16 become 64.
                if (measurand.getSuperComCount() > 1) {
                    measurand.setSuperComWordInterval(wordsize * measurand.getSuperComWordInterval());
                }
            }
            
            // This is set after the loop, which uses the word size read at the start. A word size
            // of 1 makes each word a single bit.
            map.setWordsize(1);
        }
    }
    
    /**
     * Changes from absolute bit location to word-oriented bit location for all
     * {@link Measurand}s in the {@link TelemetryMap}.
     * 
     */
    public static class BitsToWordsRefactor extends Refactor {
        private final int size;
        /**
         * This is true only when the subset constructor is used. Then superCom intervals keep
         * their value and only locations are converted.
         */
        private boolean refactorLocationOnly = false;
        
        /**
         * Creates a {@link Refactor} that changes from absolute bit location to
         * word-oriented bit location for all given {@link Measurand}s in the
         * given {@link TelemetryMap} using the given word size.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         * @param wordsize
         *            word size to use
         * @param measurands
         *            {@link Measurand}s to refactor
         */
        public BitsToWordsRefactor(TelemetryMap map, int wordsize, Measurand... measurands) {
            super(map, measurands);
            this.size = wordsize;
            this.refactorLocationOnly = true;
        }
        
        /**
         * Creates a {@link Refactor} that changes from absolute bit location to
         * word-oriented bit location for all {@link Measurand}s in the given
         * {@link TelemetryMap} using the given word size.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         * @param wordsize
         *            word size to use
         */
        public BitsToWordsRefactor(TelemetryMap map, int wordsize) {
            super(map);
            this.size = wordsize;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isValid() {
            /*
             * Every superCom interval must convert to a whole number of words.
             */
            for (Measurand measurand : getMeasurands()) {
                if (measurand.getSuperComCount() > 1) {
                    // A word size of 0 makes this throw ArithmeticException. With size 16, an
                    // interval of 48 passes and an interval of 40 fails.
                    if (measurand.getSuperComWordInterval() % size != 0) {
                        return false;
                    }
                }
            }
            return true;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void refactor() {
            TelemetryMap map = getMap();
            
            for (Measurand measurand : getMeasurands()) {
                int length = measurand.getLength();
                // The first-bit offset is not applied; the first-word offset is added back. For
                // example, start bit 37 with size 16 gives word 2 (3 when 1-based) and bit 5.
                int word = measurand.getStartBit() / size;
                int bit = measurand.getStartBit() % size;
                
                measurand.setWordOffset(word + (FirstWordOffset.One.equals(map.getFirstWordOffset()) ? 1 : 0));
                measurand.setStartBit(bit);
                measurand.setLength(length);
                if (!refactorLocationOnly && measurand.getSuperComCount() > 1) {
                    // Integer division truncates. It is exact only when isValid returned true.
                    measurand.setSuperComWordInterval(measurand.getSuperComWordInterval() / size);
                }
                
            }
            
            map.setWordsize(size);
        }
    }
    
    /**
     * Changes the indexing of first word offset for all {@link Measurand}s in
     * the {@link TelemetryMap}.
     * 
     */
    public static class WordOffsetRefactor extends Refactor {
        private final FirstWordOffset from, to;
        
        /**
         * Creates a {@link Refactor} that changes the indexing of first word
         * offset for all {@link Measurand}s in the given {@link TelemetryMap}.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         * @param from
         *            the <em>from</em> offset
         * @param to
         *            the <em>to</em> offset
         */
        public WordOffsetRefactor(TelemetryMap map, FirstWordOffset from, FirstWordOffset to) {
            super(map);
            this.from = from;
            this.to = to;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void refactor() {
            // When from equals to, neither the measurands nor the map change.
            if (!from.equals(to)) {
                TelemetryMap map = getMap();
                for (Measurand measurand : getMeasurands()) {
                    // Moving from Zero adds one to every word offset. Any other from value
                    // subtracts one.
                    measurand.setWordOffset(measurand.getWordOffset() + (FirstWordOffset.Zero.equals(from) ? 1 : -1));
                }
                map.setFirstWordOffset(to);
            }
        }
        
    }
    
    /**
     * Changes the indexing of first bit offset for all {@link Measurand}s in
     * the {@link TelemetryMap}.
     * 
     */
    public static class BitOffsetRefactor extends Refactor {
        private final FirstBitOffset from, to;
        
        /**
         * Creates a {@link Refactor} that changes the indexing of first bit
         * offset for all {@link Measurand}s in the given {@link TelemetryMap}.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         * @param from
         *            the <em>from</em> offset
         * @param to
         *            the <em>to</em> offset
         */
        public BitOffsetRefactor(TelemetryMap map, FirstBitOffset from, FirstBitOffset to) {
            super(map);
            this.from = from;
            this.to = to;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void refactor() {
            if (!from.equals(to)) {
                TelemetryMap map = getMap();
                for (Measurand measurand : getMeasurands()) {
                    // Length is saved and restored around the start bit change, as in the other
                    // refactors.
                    int length = measurand.getLength();
                    // Moving from Zero adds one to every start bit. Any other from value subtracts
                    // one.
                    measurand.setStartBit(measurand.getStartBit() + (FirstBitOffset.Zero.equals(from) ? 1 : -1));
                    measurand.setLength(length);
                }
                map.setFirstBitOffset(to);
            }
        }
        
    }
    
    /**
     * Changes the indexing of first subframe offset for all
     * {@link Measurand}s in the {@link TelemetryMap}.
     * 
     */
    public static class SubframeOffsetRefactor extends Refactor {
        private final SubframeOffset from, to;
        
        /**
         * Creates a {@link Refactor} that changes the indexing of first
         * subframe offset for all {@link Measurand}s in the given
         * {@link TelemetryMap}.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         * @param from
         *            the <em>from</em> offset
         * @param to
         *            the <em>to</em> offset
         */
        public SubframeOffsetRefactor(TelemetryMap map, SubframeOffset from, SubframeOffset to) {
            super(map);
            this.from = from;
            this.to = to;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void refactor() {
            if (!from.equals(to)) {
                TelemetryMap map = getMap();
                for (Measurand measurand : getMeasurands()) {
                    // Moving from Zero adds one to every subframe offset. Any other from value
                    // subtracts one.
                    measurand.setSubframeOffset(measurand.getSubframeOffset()
                            + (SubframeOffset.Zero.equals(from) ? 1 : -1));
                }
                map.setSubframeOffset(to);
            }
        }
        
    }
    
    /**
     * Flips the truth of {@link TelemetryMap#isLengthDisplay()}.
     * 
     */
    public static class WidthSpecificationRefactor extends Refactor {
        
        /**
         * Creates a {@link Refactor} that flips the truth of
         * {@link TelemetryMap#isLengthDisplay()}.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         */
        public WidthSpecificationRefactor(TelemetryMap map) {
            super(map);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void refactor() {
            // Each call toggles the flag, so running it twice restores the original value.
            getMap().setLengthDisplay(!getMap().isLengthDisplay());
        }
    }
    
    /**
     * Changes the word size for a {@link TelemetryMap} and corrects the
     * {@link Measurand}s so they keep referencing the same location.
     * 
     */
    public static class WordSizeRefactor extends Refactor {
        private final int to;
        
        /**
         * Creates a {@link Refactor} that changes the word size for the given
         * {@link TelemetryMap} and corrects the {@link Measurand}s and ensures
         * they are always referencing the intended location.
         * 
         * @param map
         *            {@link TelemetryMap} to refactor
         * @param to
         *            the new word size
         */
        public WordSizeRefactor(TelemetryMap map, int to) {
            super(map);
            this.to = to;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isValid() {
            /*
             * Every superCom interval, measured in bits, must convert to a
             * whole number of words of the new size.
             */
            int wordsize = getMap().getWordsize();
            for (Measurand measurand : getMeasurands()) {
                if (measurand.getSuperComCount() > 1) {
                    // Take an interval of 3 words at size 16, which is 48 bits. New size 12 gives
                    // 4 words and passes; new size 32 leaves 16 bits over and fails.
                    if ((measurand.getSuperComWordInterval() * wordsize) % to != 0) {
                        return false;
                    }
                }
            }
            return true;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void refactor() {
            TelemetryMap map = getMap();
            // Both offsets are removed before the conversion and added back after it, so the
            // results keep the map's indexing.
            int offset = FirstWordOffset.One.equals(map.getFirstWordOffset()) ? 1 : 0;
            int bitOffset = FirstBitOffset.One.equals(map.getFirstBitOffset()) ? 1 : 0;
            int wordsize = map.getWordsize();
            
            for (Measurand measurand : getMeasurands()) {
                int length = measurand.getLength();
                // This gives an absolute 0-based bit. With 1-based words and bits, size 16, word 3
                // and bit 6, it is 16 * 2 + 5 = 37. At new size 8 that becomes word 5, bit 6.
                int startBit = (wordsize * (measurand.getWordOffset() - offset))
                        + (measurand.getStartBit() - bitOffset);
                
                int wordOffset = startBit / to;
                measurand.setStartBit((startBit % to) + bitOffset);
                measurand.setWordOffset(wordOffset + offset);
                measurand.setLength(length);
                
                if (measurand.getSuperComCount() > 1) {
                    // Bits are divided by the new size, as in 3 * 16 / 12 = 4. The division is
                    // exact only when isValid returned true.
                    measurand.setSuperComWordInterval((measurand.getSuperComWordInterval() * wordsize) / to);
                }
            }
            // This is set after the loop, which uses the old word size read at the start.
            map.setWordsize(to);
            
        }
        
    }
    
    private final List<Measurand> targets;
    private final TelemetryMap map;
    
    /**
     * Constructs a {@link Refactor} targeting all {@link Measurand}s in the
     * given {@link TelemetryMap}.
     * 
     * @param map
     *            {@link TelemetryMap} to refactor
     */
    public Refactor(TelemetryMap map) {
        this.map = map;
        // The target list has the length the measurand array had at construction.
        this.targets = Arrays.asList(map.getMeasurands());
    }
    
    /**
     * Constructs a {@link Refactor} targeting the given {@link Measurand}s in
     * the given {@link TelemetryMap}. The {@link Measurand}s are assumed to be
     * in the given {@link TelemetryMap}.
     * 
     * @param map
     *            {@link TelemetryMap} to refactor
     * @param measurands
     *            {@link Measurand}s to refactor
     */
    public Refactor(TelemetryMap map, Measurand... measurands) {
        this.map = map;
        // An empty array targets no measurands. The list is backed by the caller's array, so
        // writes to that array show through.
        this.targets = Arrays.asList(measurands);
    }
    
    /**
     * Returns an unmodifiable view of the {@link Measurand}s this
     * {@link Refactor} may modify.
     * 
     * @return {@link Measurand}s that may be modified
     */
    public Collection<Measurand> getMeasurands() {
        // The view blocks changes to the collection only; the measurands in it are still changed
        // in place.
        return Collections.unmodifiableCollection(targets);
    }
    
    /**
     * Returns the {@link TelemetryMap} being modified by this {@link Refactor}.
     * 
     * @return modified {@link TelemetryMap}
     */
    public TelemetryMap getMap() {
        return map;
    }
    
    /**
     * Executes the refactor.
     */
    public abstract void refactor();
    
    /**
     * Returns {@code true} if the refactor can be performed without error.
     * 
     * @return {@code true} if the refactor can be performed without error
     */
    public boolean isValid() {
        // Refactors whose superCom intervals must divide evenly override this method.
        return true;
    }
}
