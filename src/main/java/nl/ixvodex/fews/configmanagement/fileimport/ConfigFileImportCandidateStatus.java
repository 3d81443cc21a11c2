/*
 * Outcomes that a file offered for config import can be given by checking, from not yet checked
 * and ready through the various rejection reasons.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

public enum ConfigFileImportCandidateStatus {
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
    STATUS_INVALID_FILENAME("Invalid filename");

    /**
     * Fixed English display text, not read from a resource bundle.
     */
    private final String title;

    /**
     * Returns the title, so STATUS_TOO_LARGE_ZIP_FILE prints as "ZIP file too large" rather than
     * as its constant name.
     */
    @Override
    public String toString() {
        return title;
    }

    ConfigFileImportCandidateStatus(String title) {
        this.title = title;
    }
}
