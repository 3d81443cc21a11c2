/*
 * Lists the states an import candidate can have, each with a display title that toString returns
 * instead of the constant name. The candidate's constructor starts at STATUS_UNCHECKED, or at
 * STATUS_INVALID_FILENAME when reading the file metadata throws.
 */
package nl.ixvodex.fews.common.configupload;

public enum ConfigFileImportCandidateStatus
{
	STATUS_UNCHECKED("Unchecked"),
	STATUS_READY("Ready"),
	STATUS_INCONSISTENT_FILENAME("Inconsistent filename"),
	STATUS_INVALID_EXTENSION("Invalid file extension"),
	STATUS_EXCEPTION("Exception encountered"),
	STATUS_VALIDATION_FAILED("XML Validation failed"),
	STATUS_ILLEGAL_CHILD("Disallowed child"),
	STATUS_INCOMPATIBLE_TYPE("Incompatible config type"),
	STATUS_INVALID_ZIP_FILE("Invalid ZIP file"),
	STATUS_TOO_LARGE_ZIP_FILE("ZIP file too large"),
	STATUS_TOO_LARGE_CONFIG_FILE("Config file too large"),
	STATUS_INVALID_FILENAME("Invalid filename"),
	STATUS_EMPTY_FILE("Empty file"),
    STATUS_CASE_INSENSITIVE_DUPLICATE("Case insensitive duplicate"),
	;

	private final String title;

	/**
	 * Returns the title, e.g. Empty file for STATUS_EMPTY_FILE.
	 */
	@Override
	public String toString() {
		return title;
	}

	ConfigFileImportCandidateStatus(final String title) {
		this.title = title;
	}

}
