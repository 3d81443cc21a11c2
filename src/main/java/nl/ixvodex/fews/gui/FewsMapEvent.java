/*
 * Pairs any source object with a message string for delivery to listeners; the constants below are
 * ready-made message values, and construction refuses a null or empty message.
 */
package nl.ixvodex.fews.gui;

public class FewsMapEvent
{
	public static String MAP_CLOSED = "MAP_CLOSED";
	public static String MAP_STOPPED = "MAP_STOPPED";
	public static String TIME_SERIES_INFO_REFRESHED = "TIME_SERIES_INFO_REFRESHED";

	protected Object source;
	protected String message;


	public FewsMapEvent(Object source, String message)
	{
		// The null test comes first, so a null message raises IllegalArgumentException rather than
		// NullPointerException.
		if (message == null || message.length() == 0)
			throw new IllegalArgumentException("Message cannot be empty.");

		this.source = source;
		this.message = message;
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// A null source prints as "null".
		sb.append(source + "\n");
		sb.append(message + "\n");
		return sb.toString();
	}


	public Object getSource()
	{
		return source;
	}


	public String getMessage()
	{
		return message;
	}


}
