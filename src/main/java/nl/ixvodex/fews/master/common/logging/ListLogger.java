package nl.ixvodex.fews.master.common.logging;

import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.fews.master.common.root.MCException;

/**
 * The ListLogger collects and stores logentries in an internal arraylist
 */
public class ListLogger extends Logger {


	private ArrayList<LogEntry> entries;



	/**
	 * Represents single log entry.
	 */
	public static class LogEntry{


		/**
		 * Event type.
		 */
		private final int type;

		/**
		 * Prefix code for the log entry.
		 */
		private final String code;

		/**
		 * The severity level. This is any of<br>
		 * <table cellpadding="0" spacing="0" border="0">
		 * <tr> <td>DEBUG</td>          <td>=10000</td> </tr>
		 * <tr> <td>INFO</td>           <td>=20000</td> </tr>
		 * <tr> <td>WARNING</td>        <td>=30000</td> </tr>
		 * <tr> <td>ERROR</td>          <td>=40000</td> </tr>
		 * <tr> <td>FATAL</td>          <td>=50000</td> </tr>
		 * </table>
		 */
		private final int level;

		/**
		 * The textual part of the message.
		 */
		private final String text;

		/**
		 * Constructs a LogEntry given all required fields.
		 */
		public LogEntry(final int theType, final String theCode, final int theLevel, final String theText) {
		        this.type 	 = theType;
		        this.code  = theCode;
		        this.level = theLevel;
		        this.text  = theText;
		}
		
		public int getType() {
			return type;
		}

		public String getCode() {
			return code;
		}

		public int getLevel() {
			return level;
		}

		public String getText() {
			return text;
		}



	}

	public ListLogger() throws MCException {
		entries = new ArrayList<LogEntry>();
	}

	/**
	 * Reached only through Logger.logEntry for levels at or above the log level (INFO by default),
	 * so debug entries are not stored unless that level is lowered.
	 */
	@Override
	public void doLogEntry(int theType,String theCode, int theLevel, String theText)
			throws MCException {

		LogEntry newEntry = new LogEntry(theType, theCode, theLevel, theText);
		entries.add(newEntry);
	}

	/**
	 * A null source makes formatText omit the bracketed part.
	 */
	@Override
	public String getSourceString() throws MCException {
		
		return null;
	}
	
	/**
	 * Returns the internal list, not a copy, so caller changes alter this logger's contents.
	 */
	public ArrayList<LogEntry> getLogEntries() {
		return entries;
	}
	
	
	/**
	 * Matches the code exactly and returns a new list on every call.
	 */
	public ArrayList<LogEntry> getLogEntriesForCode(String eventCode) {
		ArrayList<LogEntry> returnList = new ArrayList<LogEntry>();
		Iterator<LogEntry> it = entries.iterator();
		while (it.hasNext()) {
			LogEntry logEntry = it.next();
			if (logEntry.getCode().equals(eventCode)) {
				returnList.add(logEntry);
			}
				
		}
		return returnList;
	}
	
	/**
	 * Exact level match, not a threshold.
	 */
	public ArrayList<LogEntry> getLogEntriesForLevel(int level) {
		ArrayList<LogEntry> returnList = new ArrayList<LogEntry>();
		Iterator<LogEntry> it = entries.iterator();
		while (it.hasNext()) {
			LogEntry logEntry = it.next();
			if (logEntry.getLevel() == level) {
				returnList.add(logEntry);
			}
				
		}
		return returnList;
	}
	
	public void clear() {
		entries.clear();
	}

}
