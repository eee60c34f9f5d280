package com.sybero.util.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.RemotingException;
import com.sybero.config2.Configurable;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ReconfigurationPaneBaseTest
{
    @Test
    void aRestartWhoseFirstServerReadFailsLeavesThePaneFree() throws Exception
    {
        ReconfigurationPaneBase pane = new ReconfigurationPaneBase("localhost", false) {
            @Override
            public NA_System getSystem() {
                return null;
            }

            @Override
            protected RestartProbe createProbe() {
                return new RestartProbe(getScheduler()) {
                    @Override
                    public void schedule() throws RemotingException {
                        throw new RemotingException(new IOException("server unreachable"));
                    }

                    @Override
                    public boolean isSuccessful() {
                        return false;
                    }
                };
            }
        };
        try {
            assertThrows(ExecutionException.class,
                () -> pane.execute(Configurable.ReconfigurationAction.Restart).get(10, TimeUnit.SECONDS));
            assertFalse(pane.isWorking());
        } finally {
            pane.dispose();
        }
    }
}
