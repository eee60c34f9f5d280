package com.sybero.util.decom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RefactorTest
{
    @Test
    void oneBasedWordsSurviveTurningWordLayoutOffAndOn()
    {
        TelemetryMap map = new TelemetryMap("one-based");
        map.setWordsize(16);
        map.setFirstWordOffset(TelemetryMap.FirstWordOffset.One);
        Measurand alt = new Measurand();
        alt.setName("alt");
        alt.setWordOffset(3);
        alt.setStartBit(5);
        alt.setLength(8);
        map.add(alt);

        new Refactor.WordsToBitsRefactor(map).refactor();
        new Refactor.BitsToWordsRefactor(map, 16).refactor();

        assertEquals(3, alt.getWordOffset());
        assertEquals(5, alt.getStartBit());
        Measurand next = map.next(alt);
        assertEquals(3, next.getWordOffset());
        assertEquals(13, next.getStartBit());
    }
}
