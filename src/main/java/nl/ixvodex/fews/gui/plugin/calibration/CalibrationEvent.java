/*
 * Holds one non-empty message for CalibrationListener callbacks; null or empty text is rejected
 * with IllegalArgumentException.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

public class CalibrationEvent
{
	protected String message;

	public CalibrationEvent(String message)
	{
		if (message == null || message.length() == 0)
		{
			throw new IllegalArgumentException("Message cannot be empty.");
		}
		this.message = message;
	}

	/**
	 * Adds a trailing newline, so "done" becomes "done\n"; getMessage returns the bare text.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(message + "\n");
		return sb.toString();
	}

	public String getMessage()
	{
		return message;
	}
}
