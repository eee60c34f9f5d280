/*
 * Writes one INFO record per alarm event to the alarm logger. The record carries six parameters in
 * a fixed order: local wall-clock time with milliseconds, the live trigger timestamp formatted in
 * UTC, the alarm's display name, the live value, a caller-supplied text, and the alarm's limits
 * joined by spaces.
 */
package com.sybero.desktop.alarms;

import com.sybero.desktop.alarms.Alarm.AlarmEvent;
import com.sybero.desktop.alarms.Limit.TriggerType;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.Timestamp;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AlarmLogHandler {

  /**
   * The event timestamp is formatted in UTC; the local field below uses the JVM default zone and
   * adds milliseconds.
   */
  private final TimeUtils remote = TimeUtils.getDateTimeFormat(true, Locale.US, TimeZone.getTimeZone("UTC"));
  private final SimpleDateFormat local = TimeUtils.create(TimeUtils.getISO8601Pattern() + ".SSS", Locale.US, TimeZone.getDefault());
  /**
   * Reused and cleared on each call, like the SimpleDateFormat above, so one instance must not log
   * from several threads at once.
   */
  private final StringBuilder limits = new StringBuilder(250);
  private final Logger logger = LoggingManager.getDefault().alarm();

  public AlarmLogHandler() {
    super();
  }

  public void log(final AlarmEvent event) {
    // The default text is the live UI label, which is the lead live limit's UI or the alarm's
    // nominal UI.
    log(event, event.getNewValue().getUI(TriggerType.Live).getText());
  }

  public void log(final AlarmEvent event, final String text) {

    final AlarmTriggerInfo triggers = event.getNewValue();
    final Timestamp timestamp = triggers.getTimestamp(TriggerType.Live);
    final Alarm alarm = triggers.getAlarm();
    limits.setLength(0);
    alarm.getLimits().forEach(limit -> {
      limits.append(limit).append(' ');
    });

    // The message is empty, so the record's content is carried only in the parameter array for the
    // alarm log's formatter.
    logger.log(Level.INFO, "",
        new Object[]{
            local.format(Date.from(Instant.now())),
            remote.format(timestamp),
            alarm.getDisplayName(),
            triggers.getValue(TriggerType.Live),
            text,
            limits.toString()
        });
  }
}
