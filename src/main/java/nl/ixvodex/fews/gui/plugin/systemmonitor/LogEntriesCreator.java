/*
 * Declares a disposable dialog for creating log entries: setters fill its title, choice lists and
 * listener, and getResult returns the entries it produced.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.event.ActionListener;

import nl.ixvodex.fews.castor.MessageTemplateComplexType;
import nl.ixvodex.util.Disposable;

import org.apache.logging.log4j.Level;

public interface LogEntriesCreator  extends Disposable
	{
	void setDialogTitle(final String title);
	void updateEventTime(final long eventTime);
	void hideDialog();
	void showDialog();
	void setLogLevels(final Level[] logLevels);
	void setUsers(final String[] users);
	void setEventCodes(final LogEntryEventCode[] eventCodes);
	void setTemplates(final MessageTemplateComplexType[] templates);
	void setActionListener(final ActionListener actionListener);
	LogEntriesCreatorResult[] getResult();
	}
