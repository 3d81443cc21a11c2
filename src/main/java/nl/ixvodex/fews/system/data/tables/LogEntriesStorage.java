/*
 * Declares what a log table store must offer: issuing a log id for a system activity, checking
 * whether a message is stored for an mcId, adding log4j events, acknowledging entries, reading
 * entries back by mcId, and closing.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;

import org.apache.log4j.spi.LoggingEvent;

public interface LogEntriesStorage
{
	public int newLogId(SystemActivityDescriptor descriptor) throws DataStoreException;

	public boolean isLogMessageInTable (final String mcId, final String message) throws DataStoreException;

	/**
	 * Same check as the overload above, but it also takes a filename along with the mcId and
	 * message.
	 */
	public boolean isLogMessageInTable (final String mcId, final String message, final String filename) throws DataStoreException;

	public void addLogEvents(LoggingEvent[] loggingEvent) throws SQLException, DataStoreException;

	public void acknowledgeAll() throws SQLException;

	public void close() throws DataStoreException;

    public String[] getLogentries(String mcId) throws DataStoreException;

}
