package nl.ixvodex.fews.adapterlauncher;

/**
 * Checked exception for errors in the launcher configuration file or during startup, raised before
 * any activity runs.
 */
public class FewsAdapterException extends Exception {

	// ///////////////////////////////////
	//
	// Fews Adapter Exception
	// Any exception which occured in the configuration file or startup client
	//
	// //////////////////////////////////

	public FewsAdapterException(String message) {
		super(message);
	}

	public FewsAdapterException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Prefixes the message with the class name, e.g.
	 * "nl.ixvodex.fews.adapterlauncher.FewsModuleAdapterLauncher : bad file".
	 */
	public FewsAdapterException(Class theClass, String message) {
		super(theClass.getName() + " : " + message);
	}

}
