/*
 * Turns a log entry into a popup category and a one-line summary. The summary joins the present
 * fields with spaces and passes the result through TextUtils.left with a limit of 100.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;

public final class PopupLogEntryUtils
{
	private PopupLogEntryUtils()
	{
	}

	// 0 = error, 1 = info, 2 = warning
	public static int getPopupLevel(final LogEntry entry)
	{
		// In log4j a lower intLevel is more severe, so ERROR, FATAL and OFF give 0; WARN (300) is
		// above ERROR (200) and gives 2, and DEBUG gives 1.
		if (entry.getLevel().intLevel() <= Level.ERROR.intLevel())
			{
			return 0;
			}
		else if (entry.getLevel() == Level.WARN)
			{
			return 2;
			}
		else
			{
			return 1;
			}
	}

	public static String formatMessage(final LogEntry entry, final DateFormat dateFormat)
	{
		final List list = new ArrayList();
		// Long.MIN_VALUE marks an entry without event time, so no date is added.
		if (entry.getEventTime() != Long.MIN_VALUE)
			{
			list.add(dateFormat.format(entry.getEventTime()));
			}
		if (entry.getUserId() != null)
			{
			list.add(entry.getUserId());
			}
		if (entry.getTemplateId() != null)
			{
			list.add(entry.getTemplateId());
			}
		if (entry.getTopologyNodeId() != null)
			{
			list.add(entry.getTopologyNodeId());
			}
		// The event code, followed by a colon, is added only when the synch level is not 5.
		if (entry.getSynchLevel() != 5 && entry.getEventCode() != null)
			{
			list.add(entry.getEventCode() + ":");
			}
		if (entry.getMessage() != null)
			{
			list.add(entry.getMessage());
			}
		return TextUtils.left(TextUtils.join(list, ' ', '\0'), 100);
	}
}
