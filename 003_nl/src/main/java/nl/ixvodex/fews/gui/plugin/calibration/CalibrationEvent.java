/*
 * Carries a non-empty calibration message; toString returns it followed by a newline.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

public class CalibrationEvent
{
	protected String message;

	public CalibrationEvent( String message )
	{
		// Rejects null and empty text, so every constructed event starts with a message.
		if( message == null || message.length() == 0 )
		{
			throw new IllegalArgumentException("Message cannot be empty.");
		}
		this.message = message;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( message + "\n" );
		return buf.toString();
	}

	public String getMessage() {
		return message;
	}
}
