package nl.ixvodex.fews.adapter.lisflood;

/**
 * Checked failure of an adapter step. initialize turns it into a log text and return code 1.
 */
@Deprecated
public class AdapterException extends Exception
{
	@Deprecated
	public AdapterException(String message) {
		super(message);
	}

	@Deprecated
	public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
