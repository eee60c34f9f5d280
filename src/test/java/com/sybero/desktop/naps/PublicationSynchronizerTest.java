package com.sybero.desktop.naps;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sybero.desktop.HeadlessApplication;
import com.sybero.desktop.demo.DemoServer;
import com.sybero.naps.PublicationType;
import com.sybero.util.Timestamp;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PublicationSynchronizerTest
{
    @BeforeAll
    static void application() throws Exception
    {
        HeadlessApplication.prepare();
    }

    @Test
    void disposeEndsAStartStillWaitingForANewerLiveEvent() throws Exception
    {
        // The Demo server sends nothing for a name it does not know, so only the events below arrive.
        PublicationSynchronizer synchronizer = new PublicationSynchronizer(new DemoServer(), new PublicationUpdateListenerAdapter(), "quiet");
        synchronizer.update(event(1000L));
        Thread start = new Thread(() -> synchronizer.start(Long.MAX_VALUE, TimeUnit.DAYS));
        start.setDaemon(true);
        start.start();
        // The same live value over and over, never newer than the first one.
        for (int i = 0; i < 60; i++) {
            synchronizer.update(event(2000L));
            Thread.sleep(50);
        }
        synchronizer.dispose();
        start.join(5000);
        assertFalse(start.isAlive());
    }

    private static PublicationChangeEvent event(long time)
    {
        PublicationEvent value = new PublicationEvent.NumericPublicationEvent(1.0, new Timestamp(time), PublicationType.REAL64, "quiet");
        return new PublicationChangeEvent(value, value);
    }
}
