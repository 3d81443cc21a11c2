package nl.ixvodex.util;

/**
 * Takes the period to work on, e.g. the period a server parser asks its server for.
 */
public interface PeriodConsumer {
    void setPeriod(Period period);
}
