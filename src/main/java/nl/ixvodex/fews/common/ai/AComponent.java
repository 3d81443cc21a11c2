/*
 * Abstracts a running component. It gives its data source, master controller descriptor and id,
 * configuration, date format, session task run id and log appender, and lets callers rebuild its
 * index, update its failover state and close it.
 */
package nl.ixvodex.fews.common.ai;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.FastDateFormat;

public interface AComponent
{
    String getSessionTaskRunId();

    LogEntriesTableLogAppender getLogEntriesTableLogAppender();


    void close();

    ExtendedDataSource getDataSource();

    McDescriptor getMc();

    String getMcId();

    void rebuildIndex();

    void updateFailoverState(FailoverStatus failoverStatus);

    boolean isFailover();

    String[] getVisibleMcIds();

    McConfig getMcConfig();

    FastDateFormat getDateFormat();
}
