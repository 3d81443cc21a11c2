/*
 * Checked exception for archive export failures, with a message and optionally an underlying
 * cause.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

public class ArchiveExportException extends Exception {

	public ArchiveExportException(String message, Throwable cause) {
		super(message, cause);
	}

	public ArchiveExportException(String message) {
		super(message);
	}


}
