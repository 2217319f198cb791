/*
 * Turns second-precision date-time text into a java.sql.Timestamp through one shared formatter.
 */
package com.ai.abc.util.datatype;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class TimestampUtils {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one static instance serves every caller;
     * for example "2026-01-01 10:30:00" gives that local time with zero nanoseconds.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text. Any other text throws DateTimeParseException.
     */
    public static Timestamp dateTimeStringToTimestamp(String dateTime) {
        return Timestamp.valueOf(LocalDateTime.parse(dateTime, DATE_TIME_FORMAT));
    }
}
