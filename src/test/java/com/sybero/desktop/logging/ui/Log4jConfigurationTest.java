/*
 * Checks that switching off security on a syslog appender parsed from a log4j XML file removes the
 * SSL child element from its DOM, even when indentation text surrounds that element.
 */
package com.sybero.desktop.logging.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class Log4jConfigurationTest
{
    @Test
    void secureSyslogReadFromFileTurnsOff(@TempDir Path dir) throws Exception
    {
        // the SSL element followed by indentation, as save writes it
        Path file = Files.writeString(dir.resolve("logger.xml"), "<Configuration><Appenders>\n"
                + "<Syslog name=\"s\" host=\"h\" protocol=\"TCP\" port=\"514\" facility=\"LOCAL0\">\n  <SSL/>\n</Syslog>\n"
                + "</Appenders></Configuration>\n");
        // parse is given a listener that ignores its values; the first appender in the file is the
        // syslog one.
        Log4jConfiguration.SysLogModel syslog = (Log4jConfiguration.SysLogModel)Log4jConfiguration.parse(file, v -> {}).getAppenders().get(0);

        syslog.setSecure(false);

        assertEquals(0, ((Element)syslog.getRoot()).getElementsByTagName("SSL").getLength());
    }
}
