/*
 * Declares a callback through which an implementing class receives a TimeZone.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import java.util.TimeZone;

public interface TimeZoneConsumer {
    public void setTimeZone(TimeZone timeZone);
}
