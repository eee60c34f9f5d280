package com.sybero.CORBA.recovery;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;

/**
 * Monitor used by CORBA recovery to detect that particular
 * SybeRo host is broken/repaired.
 */
public class HostMonitor {
    /** File on the SybeRo host read to test availability. */
    protected static final String STATUS_PAGE = "/natestp.txt";
    /** Hostname of SybeRo being monitored. */
    private final String hostname;
    /** Delay in milliseconds after a failed availability test. */
    private final int frequency;
    /** Credentials used for connection with the SybeRo server. */
    private Credentials credentials;
    /** Counter of detection attempts; a change means the host answered. */
    protected volatile int runNumber = 0;
    /**
     * Creates new HostMonitor.
     * @param hostname hostname of SybeRo to monitor
     */
    public
    HostMonitor(String hostname) {
        // The default is 3000 ms between failed tests.
        this(hostname, 3000);
    }
    /**
     * Creates new HostMonitor.
     * @param hostname hostname of SybeRo to monitor
     * @param frequency delay in milliseconds after a failed availability test
     */
    public
    HostMonitor(String hostname, int frequency) {
        if (hostname == null) {
            throw new NullPointerException("hostname cannot be null");
        }
        this.hostname = hostname;
        this.frequency = frequency;
    }
    /**
     * Initializes credentials that are required to access the host.
     * @param credentials credentials that are required to access the host
     */
    public synchronized void
    setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }
    /**
     * Returns {@link Credentials credentials} used for connecting
     * to SybeRo host.
     * @return credentials used for connecting to SybeRo host
     */
    public synchronized Credentials
    getCredentials() {
        return credentials;
    }
    /**
     * Returns hostname of SybeRo being monitored.
     * @return hostname of SybeRo being monitored
     */
    public String
    getHostname() {
        return hostname;
    }
    /**
     * Tests whether the host is alive by reading the status page in a
     * separate thread.
     * @param timeoutMillis time in milliseconds to wait for the host to answer
     * @return true if the host is alive(and the read succeeded in time),
     * false otherwise
     */
    public boolean
    isHostAlive(final int timeoutMillis) {
        // The counter is taken before the detector starts; the host counts as alive only if the
        // counter changes while this call waits.
        final int id = runNumber;
        Thread thread = new Thread(new Runnable() {
            public void
            run() {
                tryDetect();
            }
        });
        thread.start();
        try {
            // Waits at most timeoutMillis. A value of 0 waits until the detector ends, per
            // Thread.join. An interrupt ends the wait early and is ignored.
            thread.join(timeoutMillis);
        } catch (InterruptedException ignore) {
        }
        boolean res;
        synchronized(this) {
            // The counter is bumped even on success. For example, with id 5 and the detector done,
            // runNumber is 6, the result is true, and it becomes 7. A detector that finishes late
            // then sees its id no longer matching and cannot count toward a later call.
            res = (id != runNumber);
            ++runNumber;
        }
        return res;
    }
    /**
     * Reads the status page and advances the run counter on success,
     * unless the attempt has already been given up.
     */
    private void
    tryDetect() {
        try {
            // runNumber is volatile, so this unlocked read sees the latest value.
            int id = runNumber;
            SybeRo.read(hostname, STATUS_PAGE, credentials);
            synchronized(this) {
                if (id == runNumber) {
                    ++runNumber;
                }
            }
        }
        catch (Exception ex) {
            try {
                // After a failed read the detector thread stays alive for frequency ms, so the
                // caller's join can wait its full timeout before reporting false.
                Thread.sleep(frequency);
            }
            catch (InterruptedException ignore) {}
            catch (SecurityException ignore) {}
        }
    }
}
