/*
 * Checks that a negative simulated value is refused for an Unsigned measurand by two separate
 * checks: MapTableUtils.validateSimValue throws IOException, and
 * MeasurandValidator.validateSimValue throws its FieldValidationException.
 */
package com.sybero.util.decom;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class MapTableUtilsTest
{
    @Test
    void negativeSimValueIsRejectedForUnsigned()
    {
        Measurand measurand = new Measurand();
        measurand.setType(Measurand.MeasurandType.Unsigned);
        assertThrows(IOException.class, () -> MapTableUtils.validateSimValue("-5", measurand));
        // the map editor's cell check
        assertThrows(MeasurandValidator.FieldValidationException.class,
            () -> MeasurandValidator.validateSimValue(Measurand.MeasurandType.Unsigned, "-5"));
    }
}
