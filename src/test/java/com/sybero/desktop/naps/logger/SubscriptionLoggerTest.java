/*
 * Tests logging demo publications to a CSV file and replaying them. A logger subscribed to a demo
 * server writes a header and rows of values. A replayer given a replay server reads the file back,
 * sends values to listeners and reports the replay time. Other tests check the row written on
 * stop, that reading one log does not change the times read from another, and that a replay server
 * keeps its replay role.
 */
package com.sybero.desktop.naps.logger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybero.desktop.HeadlessApplication;
import com.sybero.desktop.demo.DemoServer;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationUpdateListenerAdapter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubscriptionLoggerTest
{
    @TempDir
    Path dir;

    @BeforeAll
    static void application() throws Exception
    {
        HeadlessApplication.prepare();
    }

    @Test
    void loggedDemoPublicationsReplayFromTheFile() throws Exception
    {
        DemoServer demo = new DemoServer();
        String[] names = {demo.getPublicationNames()[0], demo.getPublicationNames()[1]};
        Path file = dir.resolve("log.csv");

        SubscriptionLogger logger = new SubscriptionLogger();
        logger.setServer(demo);
        logger.setPublications(names);
        // The configuration is fetched, changed and handed back, which is how the log file is set.
        SubscriptionLogger.Configuration config = logger.getConfiguration();
        config.setLogFile(file.toString());
        logger.setConfiguration(config);
        logger.start();
        // Polls every 100 ms, for up to about 10 seconds, until three rows are written.
        for (int i = 0; i < 100 && logger.getLoggedRows() < 3; i++)
            Thread.sleep(100);
        logger.stop();
        assertTrue(logger.getLoggedRows() >= 3);

        List<String> lines = Files.readAllLines(file);
        String names_row = lines.stream().filter(l -> l.startsWith("Date,Time,")).findFirst().orElse(null);
        // The names row ends with a comma: with names a and b, it reads "Date,Time,a,b,".
        assertEquals("Date,Time," + names[0] + "," + names[1] + ",", names_row);
        // The first data row follows the names row; field 1 is its time, and field 2 is the first
        // publication's value.
        String[] first = lines.get(lines.indexOf(names_row) + 1).split(",");
        // A log without a Timezone line counts as UTC; substring(9) drops "Timezone,", so
        // "Timezone,Asia/Tokyo" gives "Asia/Tokyo".
        String zone = lines.stream().filter(l -> l.startsWith("Timezone,")).findFirst().orElse("Timezone,UTC").substring(9);

        SubscriptionReplayer replayer = new SubscriptionReplayer(new ReplayServer("replay"));
        SubscriptionLogger.Configuration replay = replayer.getConfiguration();
        replay.setLogFile(file.toString());
        replayer.setConfiguration(replay);
        BlockingQueue<PublicationChangeEvent> received = new ArrayBlockingQueue<>(100);
        replayer.addListener(names[0], new PublicationUpdateListenerAdapter() {
            @Override
            public void update(PublicationChangeEvent data) {
                received.add(data);
            }
        });
        try {
            // One step forward reads the first row. This makes the log's publications available in
            // their column order and sends the value of names[0] to the listener.
            replayer.performCommand(SubscriptionReplayer.CommandEnum.STEP_FORWARD);
            assertArrayEquals(names, replayer.getAvailablePublications());
            PublicationChangeEvent event = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(event);
            assertEquals(Double.parseDouble(first[2]), event.getNewValue().getNumeric().doubleValue());
            // The first 12 characters of the time field are HH:mm:ss.SSS; the replay time shown in
            // the log's zone must match them.
            assertEquals(first[1].substring(0, 12), DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
                .format(replayer.getStatus().getCurrentTS().atZone(TimeZone.getTimeZone(zone).toZoneId())));
        } finally {
            // Stop and dispose run even when an assertion fails.
            replayer.performCommand(SubscriptionReplayer.CommandEnum.STOP);
            replayer.dispose();
        }
    }

    @Test
    void stopWritesTheLastReceivedRow() throws Exception
    {
        DemoServer demo = new DemoServer();
        SubscriptionLogger logger = new SubscriptionLogger();
        logger.setServer(demo);
        logger.setPublications(demo.getPublicationNames()[0]);
        SubscriptionLogger.Configuration config = logger.getConfiguration();
        config.setLogFile(dir.resolve("last.csv").toString());
        logger.setConfiguration(config);
        logger.start();
        for (int i = 0; i < 100 && logger.getLoggedRows() < 2; i++)
            Thread.sleep(100);
        // Pausing, then waiting, leaves a stable row count before stop.
        logger.setPaused(true);
        Thread.sleep(300);
        long rows = logger.getLoggedRows();
        logger.stop();
        // Stop writes exactly one more row, the last values received.
        assertEquals(rows + 1, logger.getLoggedRows());
    }

    @Test
    void logWithoutTimeZoneKeepsItsTimesAfterOneWithAZone() throws Exception
    {
        Path zoned = Files.writeString(dir.resolve("zoned.csv"),
            "Format,1\nHost,demo\nTimezone,Asia/Tokyo\nType,,Real64\nDate,Time,a,\n12/15/2026,06:00:00.0,1,\n");
        Path legacy = Files.writeString(dir.resolve("legacy.csv"), "Host,demo\n\nDate,Time,a,\n12/15/2026,06:00:00.0,1,\n");
        // The legacy log is read before and after a log with a zone, and it must give the same
        // first time both times.
        Instant first = SubscriptionReplayer.getLogInfo(legacy).getFirstTS();
        SubscriptionReplayer.getLogInfo(zoned);
        assertEquals(first, SubscriptionReplayer.getLogInfo(legacy).getFirstTS());
    }

    @Test
    void replayServerStoppedBackToLiveKeepsItsReplaySource()
    {
        // The Logger/Replayer's Stop switches every server but the Demo server back to LIVE.
        ReplayServer server = new ReplayServer("replay-stop");
        // Asked to become a LIVE provider, the replay server stays a REPLAY provider and has no
        // publications.
        server.makePublicationProvider(PublicationProvider.ProviderEnum.LIVE);
        assertTrue(server.isAPublicationProvider(PublicationProvider.ProviderEnum.REPLAY));
        assertArrayEquals(new String[0], server.getPublicationNames());
    }
}
