/*
 * Lists the states a config entry can have relative to a revision, and each constant carries a
 * message resource key. getText resolves that key through the shared language messages on first
 * use and caches the result, falling back to the constant's name when there is no key or no
 * translation. toString delegates to getText, so UI components show the localized label.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.util.language.Messages;

public enum ConfigRevisionModificationType {
    UNKNOWN("RevisionDetailsTableModel.modification.unknown"),
    UNCHANGED("RevisionDetailsTableModel.modification.unchanged"),
    MODIFIED("RevisionDetailsTableModel.modification.modified"),
    NEW("RevisionDetailsTableModel.modification.new"),
    DELETED("RevisionDetailsTableModel.modification.deleted");

    /**
     * This is fetched once, when the enum class is first initialized.
     */
    private static Messages language = ConfigManagementApplication.getLanguage();
    private String resourceKey;
    private String text;

    ConfigRevisionModificationType(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getText() {
        if (text == null) {
            if (resourceKey != null && resourceKey.length() > 0) {
                String value = language.getString(resourceKey);
                if (value != null) text = value;
            }
        }
        if (text == null) {
            text = name();
        }
        return text;
    }

    @Override
    public String toString() {
        return getText();
    }
}
