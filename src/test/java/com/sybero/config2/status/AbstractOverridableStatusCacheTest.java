/*
 * Checks that an AbstractOverridableStatusCache passes on the delegate's change events only for
 * statuses without an override. Status a is overridden with 9 and b is not. The delegate's update
 * runs on the Swing event thread, and only b's id may be heard.
 */
package com.sybero.config2.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AbstractOverridableStatusCacheTest
{
    @Test
    void listenersHearTheDelegateOnlyForStatusesNotOverridden() throws Exception
    {
        StatusValue<Long> overridden = new AbstractStatusValue.StaticStatus<>("a", 1L, Type.Whole);
        StatusValue<Long> passed = new AbstractStatusValue.StaticStatus<>("b", 2L, Type.Whole);
        PlainStatusCache delegate = new PlainStatusCache("delegate");
        AbstractOverridableStatusCache cache = new AbstractOverridableStatusCache(delegate) {};
        // overrideMap is reached directly because the test shares the cache's package.
        cache.overrideMap.put(overridden.getId(), new AbstractStatusValue.StaticStatus<>("a", 9L, Type.Whole));
        List<String> heard = new ArrayList<>();
        cache.addPropertyChangeListener(e -> heard.add(e.getPropertyName()));

        delegate.setStatus(overridden, passed);
        SwingUtilities.invokeAndWait(delegate::updateImpl);
        assertEquals(List.of(passed.getId()), heard);
    }
}
