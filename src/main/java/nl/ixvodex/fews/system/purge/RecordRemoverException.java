/*
 * Checked exception raised when RecordRemover cannot open or parse its database document.
 */
package nl.ixvodex.fews.system.purge;

public class RecordRemoverException extends Exception {
	public RecordRemoverException(String acMessage) {
		super(acMessage);
	}

	public RecordRemoverException(Throwable acCause) {
		super(acCause);
	}

}
