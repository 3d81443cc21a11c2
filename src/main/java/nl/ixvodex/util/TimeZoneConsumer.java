package nl.ixvodex.util;

import java.util.TimeZone;

/**
 * A display that shows its times in a time zone that can be changed while it is open.
 */
public interface TimeZoneConsumer {
    void setTimeZone(TimeZone timeZone);
}
